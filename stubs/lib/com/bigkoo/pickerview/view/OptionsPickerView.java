/*
 * Stand-in for Android-PickerView's OptionsPickerView, written for this project: one wheel per option level (up to
 * three), where level 2 lists the items of the chosen level-1 index and level 3 those of the chosen level-1/2 pair.
 */
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private final int[] selected = new int[3];
    private NumberPicker[] wheels;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    private List<?> level(int i) {
        return i == 0 ? items1 : i == 1 ? items2.get(selected[0]) : items3.get(selected[0]).get(selected[1]);
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheels = new NumberPicker[items3 != null ? 3 : items2 != null ? 2 : 1];
        for (int i = 0; i < wheels.length; i++) wheels[i] = wheel(row, true);
    }

    @Override
    protected void sync(boolean fromWheels) {
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheels[i];
            List<?> items = level(i);
            int value = fromWheels ? wheel.getValue() : selected[i];
            String[] names = new String[items.size()];
            for (int j = 0; j < names.length; j++) names[j] = String.valueOf(items.get(j));
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(Math.max(names.length - 1, 0));
            wheel.setDisplayedValues(names.length > 0 ? names : null);
            wheel.setValue(Math.max(0, Math.min(value, names.length - 1)));
            selected[i] = wheel.getValue();
        }
    }

    @Override
    protected void submit(LinearLayout row) {
        // The wheel row is passed as the view here; Android-PickerView passes the clicked confirm
        // button.
        options.optionsSelectListener.onOptionsSelect(selected[0], selected[1], selected[2], row);
    }
}
