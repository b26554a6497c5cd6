/*
 * Builds one of four dialogs (message, date picker, date-time picker or spinner progress) from a
 * type byte and values that the static factories store in the arguments Bundle. onCreate reads the
 * type, and onCreateDialog switches on it to build the matching dialog. Button clicks, cancels and
 * picked dates return through onClick, onCancel and onDateSet to one OnDialogFragmentListener as a
 * type, a button value and a string. The host sets that listener after construction through a
 * setter, so it lives in a field, not in the arguments.
 */
package simonvt.net.holopicker;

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

import androidx.fragment.app.DialogFragment;

import simonvt.net.holopicker.datepicker.DatePicker;
import simonvt.net.holopicker.datepicker.DatePickerDialog;
import simonvt.net.holopicker.timepicker.TimePicker;

/**
 * Acts as its own button listener for the AlertDialogs and as the date listener for
 * DatePickerDialog, so every result path ends in this class.
 */
public class MyAlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    //TYPE 0:message,1:datepicker,2:datetimepicker  3:progress,
    public static final byte TYPE_MESSAGE = 0;
    public static final byte TYPE_DATE_PICKER = 1;
    public static final byte TYPE_DATE_TIME_PICKER = 2;
    public static final byte TYPE_PROGRESS = 3;
    /**
     * These match DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so the "which" value from
     * onClick can be compared with them directly.
     */
    public final static int BUTTON_POSITIVE = -1;
    public final static int BUTTON_NEGATIVE = -2;
    /**
     * Set in onCreate, and read by onCreateDialog, onCancel and onClick to choose their behaviour.
     */
    private byte mType;
    private OnDialogFragmentListener mListener;
    /**
     * Assigned only in the date-time branch of onCreateDialog, and onClick reads them only for
     * that type.
     */
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * Bundle keys that the factories write and that onCreateDialog, onCancel and onClick read
     * back.
     */
    private final static String KEY_TYPE = "TYPE";
    private final static String KEY_TITLE = "TITLE";
    private final static String KEY_MESSAGE = "MESSAGE";
    private final static String KEY_POSITIVE = "POSITIVE";
    private final static String KEY_NEGATIVE = "NEGATIVE";
    private final static String KEY_YEAR = "YEAR";
    private final static String KEY_MONTH = "MONTH";
    private final static String KEY_DAY = "DAY";
    private final static String KEY_HOUR = "HOUR";
    private final static String KEY_MINUTE = "MINUTE";
    /**
     * Consulted only by the date picker branch, once its dialog is shown.
     */
    private OnDialogFragmentListener.OnDialogFragmentOptionalsListener mOptionalsListener;

    /**
     * for single message dialog creator
     *
     * @param title    title
     * @param message  message to show
     * @param positive positive button name
     * @param negative negative button name
     * @return
     */
    public static MyAlertDialogFragment newMessageDialog(String title, String message, String positive, String negative) {
        Bundle args = new Bundle();
        args.putByte(KEY_TYPE, TYPE_MESSAGE);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE, positive);
        args.putString(KEY_NEGATIVE, negative);
        return newInstance(args);
    }

    /**
     * for simple date picker dialog creator
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static MyAlertDialogFragment newDatePickerDialog(int year, int month, int day) {
        // The month is stored as given, and onDateSet adds 1 to the month it reports, so callers
        // pass it in the picker's own numbering.
        Bundle args = new Bundle();
        args.putByte(KEY_TYPE, TYPE_DATE_PICKER);
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        return newInstance(args);
    }

    /**
     * for simple date time picker dialog creator
     *
     * @param positive
     * @param negative
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @return
     */
    public static MyAlertDialogFragment newDateTimePickerDialog(String positive, String negative, int year, int month, int day, int hour, int minute) {
        // Also stores hour and minute, plus button labels, because this type uses a custom layout
        // with an AlertDialog's buttons.
        Bundle args = new Bundle();
        args.putByte(KEY_TYPE, TYPE_DATE_TIME_PICKER);
        args.putString(KEY_POSITIVE, positive);
        args.putString(KEY_NEGATIVE, negative);
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        args.putInt(KEY_HOUR, hour);
        args.putInt(KEY_MINUTE, minute);
        return newInstance(args);
    }

    /**
     * for progress dialog creator
     *
     * @param title    title
     * @param message  message to show
     * @return
     */
    public static MyAlertDialogFragment newProgressDialog(String title, String message) {
        // No button labels are stored, since the progress dialog has no buttons and cannot be
        // cancelled.
        Bundle args = new Bundle();
        args.putByte(KEY_TYPE, TYPE_PROGRESS);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        return newInstance(args);
    }

    /**
     * Every factory goes through here, and onCreate reads the type from these arguments, so the
     * fragment must be created this way.
     */
    private static MyAlertDialogFragment newInstance(Bundle args) {
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 在activity中，實作OnDialogFragmentListener介面來關連要顯示此Dialog的activity。
     * 當任一按鈕按下後，會由介面中的OnDialogFragmentClick()返回按下的按鈕ID及訊息內容（如是datetimepicker，則返回日期、時間字串。）
     *
     * @param listener
     */
    public void setOnDialogFragmentListener(OnDialogFragmentListener listener) {
        // Leaves any optional show listener set earlier in place.
        mListener = listener;
    }

    /**
     * when show a dialog,some can do after show must extends this
     * @param listener OnDialogFragmentListener
     * @param onShowListener OnDialogFragmentOptionalsListener
     */
    public void setOnDialogFragmentListener(OnDialogFragmentListener listener,OnDialogFragmentListener.OnDialogFragmentOptionalsListener onShowListener){
        mListener = listener;
        mOptionalsListener = onShowListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getByte returns 0 for a missing key, which is TYPE_MESSAGE.
        mType = getArguments().getByte(KEY_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        switch (mType) {
            case TYPE_DATE_PICKER:
                // Builds the labels "0" to "199", one per index, and passes them to
                // DatePickerDialog with the other constructor arguments.
                String strYear[] = new String[200];
                for (int i = 0; i < strYear.length; i++) {
                    strYear[i] = String.valueOf(i);
                }
                // Passing this as the date listener sends a confirmed date to onDateSet rather
                // than onClick.
                DatePickerDialog myDialogPicker = new DatePickerDialog(getActivity(), this, args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY), false, 1911, strYear);
                // Gives the optional listener the picker after the dialog appears, so the host can
                // adjust it then.
                myDialogPicker.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(mOptionalsListener != null)
                            mOptionalsListener.onDialogFragmentShow(myDialogPicker.getDatePicker());
                    }
                });
                return myDialogPicker;
            case TYPE_DATE_TIME_PICKER:
                // The inflated layout must contain views with the ids datePicker and timePicker,
                // or the casts and calls below fail.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rootView =
                        inflater.inflate(R.layout.dialog_datetime, null);
                mDatePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
                // No change listener is attached, because the values are read only when a button
                // is pressed.
                mDatePicker.init(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY), null);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
                    mDatePicker.setCalendarViewShown(false);
                }
                mTimePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
                mTimePicker.setCurrentHour(args.getInt(KEY_HOUR));
                mTimePicker.setCurrentMinute(args.getInt(KEY_MINUTE));
                // Both buttons route to onClick, which reads the two pickers.
                return new AlertDialog.Builder(getActivity())
                        .setView(rootView)
                        .setPositiveButton(args.getString(KEY_POSITIVE), this)
                        .setNegativeButton(args.getString(KEY_NEGATIVE), this)
                        .create();
            case TYPE_PROGRESS:
                ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setTitle(args.getString(KEY_TITLE));
                pd.setMessage(args.getString(KEY_MESSAGE));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                // The fragment-level flag is cleared as well, because DialogFragment applies its
                // own cancelable setting to the dialog it shows, so back and outside touches
                // cannot close it and only the host's dismissal can.
                setCancelable(false);

                return pd;
            case TYPE_MESSAGE:
                return new AlertDialog.Builder(getActivity())
                        .setTitle(args.getString(KEY_TITLE))
                        .setMessage(args.getString(KEY_MESSAGE))
                        .setPositiveButton(args.getString(KEY_POSITIVE), this)
                        .setNegativeButton(args.getString(KEY_NEGATIVE), this)
                        .create();
            // Any other type value falls back to DialogFragment's plain dialog.
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only message dialogs report a cancel, and they report it as the negative button along
        // with the message text.
        if (mType == TYPE_MESSAGE && mListener != null)
            mListener.onDialogFragmentClick(mType, BUTTON_NEGATIVE, getArguments().getString(KEY_MESSAGE));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String strValue = "";
        if (mType == TYPE_DATE_TIME_PICKER) {
            mDatePicker.clearFocus();
            mTimePicker.clearFocus();
            int year = mDatePicker.getYear();
            // Adds 1 to the picker's month, so a getMonth of 4 is reported as 05.
            int month = mDatePicker.getMonth() + 1;
            int day = mDatePicker.getDayOfMonth();
            int hour = mTimePicker.getCurrentHour();
            int minute = mTimePicker.getCurrentMinute();

            // Gives zero-padded, slash-separated fields, for example 2014/05/19/08/05 for 19 May
            // 2014 at 08:05.
            strValue = String.format("%04d",year)   + "/" + String.format("%02d",month) + "/"
                    + String.format("%02d",day) + "/" + String.format("%02d",hour) + "/" + String.format("%02d",minute);
        } else {
            // Message dialogs report their own message text as the value, whichever button was
            // pressed.
            strValue = getArguments().getString(KEY_MESSAGE);
        }
        if (mListener != null) {
            mListener.onDialogFragmentClick(mType, which, strValue);
        }
        // Runs after the listener call, so the fragment is still attached while the host handles
        // the result.
        dismiss();
    }

    @Override
    //DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (mListener != null) {
            // A year of 2014, monthOfYear of 4 and dayOfMonth of 19 give "2014/05/19".
            String strValue = String.format("%04d",year)   + "/" + String.format("%02d",monthOfYear + 1) + "/"
                    + String.format("%02d",dayOfMonth);
            mListener.onDialogFragmentClick(mType, BUTTON_POSITIVE, strValue);
        }
        // Dismisses even when no listener is set.
        dismiss();
    }
}
