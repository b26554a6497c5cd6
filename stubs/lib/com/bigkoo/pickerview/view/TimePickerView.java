/*
 * Stand-in for Android-PickerView's TimePickerView, written for this project: one wheel per shown field (year, month,
 * day, hour, minute, second), days following the chosen month, the result kept inside the range; confirm reports the
 * Date (hidden fields keep the set date's values, milliseconds are 0).
 */
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Calendar date;

    public TimePickerView(PickerOptions options) {
        super(options);
        setDate(options.date);
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
    }

    @Override
    protected void addWheels(LinearLayout row) {
        for (int i = 0; i < 6; i++) {
            wheels[i] = wheel(row, options.type[i]);
            String label = options.label != null ? options.label[i] : "";
            wheels[i].setFormatter(value -> value + label);
        }
    }

    @Override
    protected void sync(boolean fromWheels) {
        Calendar c = (Calendar) date.clone();
        if (fromWheels) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.YEAR, wheels[0].getValue());
            c.set(Calendar.MONTH, wheels[1].getValue() - 1);
            c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            for (int i = 3; i < 6; i++) c.set(FIELDS[i], wheels[i].getValue());
        }
        c.set(Calendar.MILLISECOND, 0);
        if (options.startDate != null && c.before(options.startDate)) c = (Calendar) options.startDate.clone();
        if (options.endDate != null && c.after(options.endDate)) c = (Calendar) options.endDate.clone();
        date = c;
        int[] min = {options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
        int[] max = {options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100, 12, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            wheels[i].setMaxValue(max[i]);
            wheels[i].setMinValue(min[i]);
            wheels[i].setValue(c.get(FIELDS[i]) + (i == 1 ? 1 : 0));
        }
    }

    @Override
    protected void submit(LinearLayout row) {
        // The wheel row is passed as the view here; Android-PickerView passes the clicked confirm
        // button.
        options.timeSelectListener.onTimeSelect(date.getTime(), row);
    }
}
