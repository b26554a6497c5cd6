/*
 * Shows one of four dialogs, picked by a type byte that the static factories store in the
 * arguments Bundle. The four are a message with two buttons, a spinner progress dialog, a date
 * picker, and a combined date and time picker. onCreate reads the type, and onCreateDialog builds
 * the matching dialog from the remaining arguments. Button clicks, date selection and, for message
 * dialogs only, cancellation are reported to OnDialogFragmentListener as (type, button, result
 * string), and then the fragment dismisses itself. The listener is held only in a field and not in
 * the arguments, so it has to be set through setOnDialogFragmentListener.
 */
package tw.com.dorvavan.onlineregapp.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import tw.com.dorvavan.onlineregapp.R;

/**
 * 可同時搞定各種類型的對話框
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * The type is stored in the Bundle as a byte. The listener receives it widened to int.
     */
    public static final byte TYPE_MESSAGE = 0;
    public static final byte TYPE_DATE_PICKER = 1;
    public static final byte TYPE_DATE_TIME_PICKER = 2;
    public static final byte TYPE_PROGRESS = 3;

    /**
     * These mirror the platform button constants, so a listener can check `which` without using
     * DialogInterface.
     */
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_MESSAGE = "MESSAGE";
    private static final String KEY_POSITIVE = "POSITIVE";
    private static final String KEY_NEGATIVE = "NEGATIVE";
    private static final String KEY_HOUR = "HOUR";
    private static final String KEY_MINUTE = "MINUTE";
    private static final String KEY_YEAR = "YEAR";
    private static final String KEY_MONTH = "MONTH";
    private static final String KEY_DAY = "DAY";

    /**
     * The two picker fields are assigned only when the date-time type is built, and only onClick
     * reads them for that type.
     */
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    private byte mType;
    private OnDialogFragmentListener mListener;

    /**
     * A progress dialog gets no buttons and cannot be cancelled, so it stays up until code
     * dismisses it.
     */
    public static AlertDialogFragment newProgressDialog(final String title, final String message){
        final Bundle args = new Bundle();
        args.putByte(AlertDialogFragment.KEY_TYPE, AlertDialogFragment.TYPE_PROGRESS);
        args.putString(AlertDialogFragment.KEY_TITLE, title);
        args.putString(AlertDialogFragment.KEY_MESSAGE, message);
        return newInstance(args);
    }

    /**
     * The date and time values are passed to the pickers exactly as given. No offset is applied.
     */
    public static AlertDialogFragment newDateTimePickerDialog(final String positive, final String negative, final int year, final int month, final int day , final int hour, final int minute){
        final Bundle args = new Bundle();
        args.putByte(AlertDialogFragment.KEY_TYPE, AlertDialogFragment.TYPE_DATE_TIME_PICKER);
        args.putString(AlertDialogFragment.KEY_POSITIVE, positive);
        args.putString(AlertDialogFragment.KEY_NEGATIVE, negative);
        args.putInt(AlertDialogFragment.KEY_YEAR, year);
        args.putInt(AlertDialogFragment.KEY_MONTH, month);
        args.putInt(AlertDialogFragment.KEY_DAY, day);
        args.putInt(AlertDialogFragment.KEY_HOUR, hour);
        args.putInt(AlertDialogFragment.KEY_MINUTE, minute);
        return newInstance(args);
    }

    public static AlertDialogFragment newDatePickerDialog(final int year, final int month, final int day){
        final Bundle args = new Bundle();
        args.putByte(AlertDialogFragment.KEY_TYPE, AlertDialogFragment.TYPE_DATE_PICKER);
        args.putInt(AlertDialogFragment.KEY_YEAR, year);
        args.putInt(AlertDialogFragment.KEY_MONTH, month);
        args.putInt(AlertDialogFragment.KEY_DAY, day);
        return newInstance(args);
    }

    public static AlertDialogFragment newMessageDialog(final String title, final String message, final String positive, final String negative){
        final Bundle args = new Bundle();
        args.putByte(AlertDialogFragment.KEY_TYPE, AlertDialogFragment.TYPE_MESSAGE);
        args.putString(AlertDialogFragment.KEY_TITLE, title);
        args.putString(AlertDialogFragment.KEY_MESSAGE, message);
        args.putString(AlertDialogFragment.KEY_POSITIVE, positive);
        args.putString(AlertDialogFragment.KEY_NEGATIVE, negative);
        return newInstance(args);
    }

    /**
     * Every factory goes through here, so getArguments is always non-null in instances they
     * create.
     */
    private static AlertDialogFragment newInstance(final Bundle args){
        final AlertDialogFragment f = new AlertDialogFragment();
        f.setArguments(args);
        return f;
    }

    public void setOnDialogFragmentListener(final OnDialogFragmentListener listener){
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is read once here and then used by onCreateDialog, onCancel and onClick.
        mType = getArguments().getByte(KEY_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        switch (mType){
            case TYPE_MESSAGE:
                return new AlertDialog.Builder(getActivity())
                        .setTitle(args.getString(KEY_TITLE))
                        .setMessage(args.getString(KEY_MESSAGE))
                        .setPositiveButton(args.getString(KEY_POSITIVE), this)
                        .setNegativeButton(args.getString(KEY_NEGATIVE), this)
                        .create();
            case TYPE_PROGRESS:
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(args.getString(KEY_TITLE));
                progressDialog.setMessage(args.getString(KEY_MESSAGE));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // The fragment is also marked non-cancellable, because DialogFragment applies its
                // own cancelable flag to the dialog it shows.
                this.setCancelable(false);
                return progressDialog;
            case TYPE_DATE_PICKER:
                // This builds labels "0" to "199" and passes them, with the other arguments, to
                // the library date dialog. This fragment is that dialog's date-set listener.
                final String[] days = new String[200];
                for (int i=0; i < 200; ++i){
                    days[i] = String.valueOf(i);
                }

                return new DatePickerDialog(getActivity(), this, args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY), true, 1911, days);

            case TYPE_DATE_TIME_PICKER:
                final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The view is inflated with no parent because the AlertDialog hosts it through
                // setView.
                final View view = inflater.inflate(R.layout.dialog_datetime, null);

                mDatePicker = (DatePicker)view.findViewById(R.id.datePicker);
                mDatePicker.init(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY),null);
                // The calendar view is hidden on API levels above 10, which leaves only the
                // spinners.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
                    mDatePicker.setCalendarViewShown(false);
                }
                mTimePicker = (TimePicker)view.findViewById(R.id.timePicker);
                mTimePicker.setCurrentHour(args.getInt(KEY_HOUR));
                mTimePicker.setCurrentMinute(args.getInt(KEY_MINUTE));

                return new AlertDialog.Builder(getActivity())
                        .setView(view)
                        .setPositiveButton(args.getString(KEY_POSITIVE), this)
                        .setNegativeButton(args.getString(KEY_NEGATIVE), this)
                        .create();
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Only message dialogs report a cancel. It reaches the listener as a negative-button click
        // that carries the message text.
        if (mListener != null && mType == AlertDialogFragment.TYPE_MESSAGE){
            final String message = getArguments().getString(AlertDialogFragment.KEY_MESSAGE);
            mListener.onDialogFragmentClick(mType, AlertDialogFragment.BUTTON_NEGATIVE, message);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String result;
        if (mType == TYPE_DATE_TIME_PICKER){

            // Focus is cleared first so that a value still being typed into a picker field is
            // taken before the values are read.
            mDatePicker.clearFocus();
            mTimePicker.clearFocus();

            // The fields are joined with "/" and no padding. For example, 2024, 1, 5, 9, 30 gives
            // "2024/1/5/9/30".
            result = mDatePicker.getYear()+"/"+mDatePicker.getMonth()+"/"+mDatePicker.getDayOfMonth()
                    +"/"+mTimePicker.getCurrentHour()+"/"+mTimePicker.getCurrentMinute();
        }else
            result = getArguments().getString(KEY_MESSAGE);


        if (mListener != null){
            mListener.onDialogFragmentClick(mType, which, result);
        }
        // The listener is called before the dialog closes.
        this.dismiss();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (mListener != null){
            // A chosen date is always reported as the positive button, in the form
            // "year/month/day".
            mListener.onDialogFragmentClick(mType, BUTTON_POSITIVE,  year+"/"+monthOfYear+"/"+dayOfMonth);
        }
        this.dismiss();
    }
}
