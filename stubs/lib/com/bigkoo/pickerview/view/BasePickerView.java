/*
 * Stand-in for Android-PickerView's BasePickerView, written for this project: shows the picker as an AlertDialog of
 * NumberPicker wheels side by side; confirm reports the wheels' values, cancel calls the cancel listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
    }

    /** Creates the wheels, adding the shown ones to row. */
    protected abstract void addWheels(LinearLayout row);

    /** Brings wheels and selection into line: from the wheels' values, or from the set selection. */
    protected abstract void sync(boolean fromWheels);

    protected abstract void submit(LinearLayout row);

    protected NumberPicker wheel(LinearLayout row, boolean shown) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setOnValueChangedListener((picker, oldValue, newValue) -> sync(true));
        if (shown) row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void show() {
        LinearLayout row = new LinearLayout(options.context);
        addWheels(row);
        sync(false);
        new AlertDialog.Builder(options.context).setView(row).setCancelable(options.cancelable)
                .setPositiveButton(options.textSubmit, (dialog, which) -> {
                    sync(true);
                    submit(row);
                })
                .setNegativeButton(options.textCancel, (dialog, which) -> {
                    // Cancel gets the row of wheels as its view, where Android-PickerView passes
                    // the clicked cancel button.
                    if (options.cancelListener != null) options.cancelListener.onClick(row);
                })
                .show();
    }
}
