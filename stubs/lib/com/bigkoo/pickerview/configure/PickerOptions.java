/*
 * Stand-in for Android-PickerView's PickerOptions, written for this project: the settings a builder collects and
 * its picker view reads.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public View.OnClickListener cancelListener;
    /**
     * Button texts default to fixed strings here; the library leaves them unset and its views then
     * fall back to the library's string resources.
     */
    public String textSubmit = "確定";
    public String textCancel = "取消";
    public boolean cancelable = true;
    /** Which of year, month, day, hour, minute, second the time picker shows. */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] label;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
}
