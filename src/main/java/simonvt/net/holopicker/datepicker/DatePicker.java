/*
 * Three NumberPickers side by side hold year, a 1-based month and day. A spin in any of them runs
 * onDateChanged, which first narrows the day spinner to the length of the chosen month and then
 * reports the date to the listener. The month spinner shows 1 to 12, while init and getMonth use 0
 * to 11, the numbering GregorianCalendar expects. When setYearLabels is used, it must come before
 * init so the year value lands inside the labelled range.
 */
package simonvt.net.holopicker.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.GregorianCalendar;

/**
 * Year, month and day spinners. The year spinner can show labels instead of the year numbers, e.g.
 * ROC years with offset 1911; getYear() still returns the real year. Months are 0-based.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker mYearPicker, mMonthPicker, mDayPicker;
    private OnDateChangedListener mOnDateChangedListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Before init, days run 1 to 31; init and every later change cut the maximum to the chosen
        // month's real length.
        mYearPicker = addPicker(1900, 2100);
        mMonthPicker = addPicker(1, 12);
        mDayPicker = addPicker(1, 31);
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onDateChanged());
        addView(picker);
        return picker;
    }

    /**
     * The year spinner then covers yearOffset .. yearOffset + yearLabels.length - 1, showing
     * yearLabels[year - yearOffset].
     */
    public void setYearLabels(int yearOffset, String[] yearLabels) {
        // Labels are cleared first so the old labels are never paired with the new range while min
        // and max change. Example: offset 100 with three labels gives the range 100 to 102, and
        // value 101 shows the second label.
        mYearPicker.setDisplayedValues(null);
        mYearPicker.setMinValue(yearOffset);
        mYearPicker.setMaxValue(yearOffset + yearLabels.length - 1);
        mYearPicker.setDisplayedValues(yearLabels);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        mYearPicker.setValue(year);
        mMonthPicker.setValue(monthOfYear + 1);
        updateDayRange();
        // NumberPicker wraps a value past its maximum, so a day the month lacks becomes its last day.
        mDayPicker.setValue(Math.min(dayOfMonth, mDayPicker.getMaxValue()));
        mOnDateChangedListener = onDateChangedListener;
    }

    /** Only spinners are shown: there is no calendar view to show or hide. */
    public void setCalendarViewShown(boolean shown) {
    }

    private void onDateChanged() {
        updateDayRange();
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    /** The day spinner ends at the last day of the chosen month; a later day is moved onto it. */
    private void updateDayRange() {
        // Day 1 is used so the calendar is always built on a valid date. Example: a leap-year
        // February (month 1) yields 29, so a chosen day of 31 drops to 29.
        mDayPicker.setMaxValue(new GregorianCalendar(getYear(), getMonth(), 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    public int getMonth() {
        return mMonthPicker.getValue() - 1;
    }

    public int getDayOfMonth() {
        return mDayPicker.getValue();
    }
}
