/*
 * A DialogFragment that shows only an indeterminate circle. It builds a titleless, not-cancelable
 * dialog with a transparent window, and its content view is a bare ProgressBar. It closes only
 * when code dismisses it.
 */
package tw.com.dorvavan.onlineregapp.dialogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

/**
 * Modal spinning progress circle shown while a server call runs. Callers dismiss it when the reply
 * arrives and may show the same instance again later.
 */
public class CircleProgressBarDialogFragment extends DialogFragment {

    public CircleProgressBarDialogFragment() {
        // Back presses and outside taps leave it up, so the screen stays blocked until a reply
        // handler dismisses it.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system restores after the screen is recreated has no caller left to close it.
        if (savedInstanceState != null) dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must come before any content is set, which DialogFragment does after this returns; the
        // transparent background drops the dialog frame so only the circle shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default ProgressBar style is the indeterminate spinning circle.
        return new ProgressBar(getContext());
    }
}
