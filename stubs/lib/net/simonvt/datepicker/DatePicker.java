/*
 * Stand-in for the net.simonvt.datepicker DatePicker widget, written for this project: a FrameLayout around the
 * platform DatePicker, with the calls AlertDialogFragment makes.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final android.widget.DatePicker picker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.DatePicker(context);
        addView(picker);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        picker.init(year, monthOfYear, dayOfMonth, listener == null ? null : (v, y, m, d) -> listener.onDateChanged(this, y, m, d));
    }

    public void setCalendarViewShown(boolean shown) {
        picker.setCalendarViewShown(shown);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
