/*
 * Wraps a DatePicker in an AlertDialog with confirm and cancel buttons. The constructor sets an
 * optional labelled year range and then the starting date. Only the confirm button, through
 * onClick, passes the picker's values to the OnDateSetListener.
 */
package simonvt.net.holopicker.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import simonvt.net.holopicker.R;

/**
 * A dialog holding a DatePicker. With rocYear its year spinner shows yearLabels (ROC years with
 * yearOffset 1911), otherwise AD years. The confirm button reports the picked date, with the AD year.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth,
                            boolean rocYear, int yearOffset, String[] yearLabels) {
        super(context);
        mCallBack = callBack;
        mDatePicker = new DatePicker(context, null);
        if (rocYear) {
            // Must run before init, so the starting year is placed within the labelled range
            // rather than the default 1900 to 2100.
            mDatePicker.setYearLabels(yearOffset, yearLabels);
        }
        mDatePicker.init(year, monthOfYear, dayOfMonth, null);
        setView(mDatePicker);
        setButton(BUTTON_POSITIVE, context.getString(R.string.sure), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing focus makes a spinner whose text is being typed commit that text, so the values
        // read next include the edit.
        mDatePicker.clearFocus();
        mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
    }

    public DatePicker getDatePicker() {
        return mDatePicker;
    }
}
