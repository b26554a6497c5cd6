/*
 * A platform TimePicker switched to 24-hour form at construction, so hours run 0 to 23 with no
 * AM/PM control.
 */
package simonvt.net.holopicker.timepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform TimePicker in 24-hour form; setCurrentHour/Minute and getCurrentHour/Minute come
 * from it.
 */
public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIs24HourView(true);
    }
}
