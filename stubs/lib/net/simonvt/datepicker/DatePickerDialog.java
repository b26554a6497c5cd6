/*
 * Stand-in for the net.simonvt.datepicker DatePickerDialog (the fork with ROC-year arguments), written for this
 * project: an AlertDialog holding a DatePicker whose OK button reports the date. The ROC display arguments are
 * accepted but the platform picker shows AD years.
 */
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;

public class DatePickerDialog extends AlertDialog {
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth,
                            boolean rocYear, int yearOffset, String[] yearLabels) {
        super(context);
        DatePicker picker = new DatePicker(context);
        picker.init(year, monthOfYear, dayOfMonth, null);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            picker.clearFocus();
            listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
