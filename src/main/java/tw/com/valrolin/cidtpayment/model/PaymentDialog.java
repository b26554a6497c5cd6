/*
 * Shows simple alert dialogs through one AlertDialog.Builder kept per instance. Both full create
 * overloads set the title, message, both buttons and the cancel listener on every call, so no
 * setting from an earlier call carries over, and then dialogShow builds and shows a new
 * AlertDialog. A value of -1 for the title or negative label means none: the title becomes empty
 * and the negative button gets an empty label with no listener. While a dialog from this instance
 * is still showing, further create calls change the builder but show nothing.
 */
package tw.com.valrolin.cidtpayment.model;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import tw.com.valrolin.cidtpayment.R;

public class PaymentDialog {

    private Context mContext;
    private AlertDialog.Builder mDialogBuilder;
    /**
     * The last dialog built; dialogShow checks whether it is still showing before building
     * another.
     */
    private AlertDialog mAlertDialog;

    public PaymentDialog(Context c) {
        if (mDialogBuilder == null) {
            mDialogBuilder = new AlertDialog.Builder(c);
        }
        mContext = c;
    }

    public void create(@StringRes int msg) {
        create(-1, msg, R.string.sure, null, -1, null, null);
    }

    public void create(String msg) {
        create("",  msg, R.string.sure, null, -1, null, null);
    }

    public void create(@StringRes int title, @StringRes int msg, @StringRes int positiveLabel, DialogInterface.OnClickListener positiveListener,
                       @StringRes int negativeLabel, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener onCancelListener) {
        // Setting an empty title in the else branch clears a title left on the shared builder by
        // an earlier call.
        if (title > -1) {
            mDialogBuilder.setTitle(title);
        } else {
            mDialogBuilder.setTitle("");
        }
        mDialogBuilder.setMessage(msg);
        mDialogBuilder.setPositiveButton(positiveLabel, positiveListener);
        if (negativeLabel > -1) {
            mDialogBuilder.setNegativeButton(negativeLabel, negativeListener);
        } else {
            mDialogBuilder.setNegativeButton("", null);
        }
        mDialogBuilder.setOnCancelListener(onCancelListener);
        dialogShow();
    }

    public void create(String title, String msg, @StringRes int positiveLabel, DialogInterface.OnClickListener positiveListener,
                       @StringRes int negativeLabel, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener onCancelListener) {
        // A null or an empty title both lead to an empty title.
        if (title != null && !title.equals("")) {
            mDialogBuilder.setTitle(title);
        } else {
            mDialogBuilder.setTitle("");
        }
        mDialogBuilder.setMessage(msg);
        mDialogBuilder.setPositiveButton(positiveLabel, positiveListener);
        if (negativeLabel > -1) {
            mDialogBuilder.setNegativeButton(negativeLabel, negativeListener);
        } else {
            mDialogBuilder.setNegativeButton("", null);
        }
        mDialogBuilder.setOnCancelListener(onCancelListener);
        dialogShow();
    }

    private void dialogShow() {
        // Example: if create("A") shows a dialog and create("B") follows while it is still open, B
        // is never shown, because this check skips building while mAlertDialog is showing.
        if (mDialogBuilder != null && !(mAlertDialog != null && mAlertDialog.isShowing())) {
            mAlertDialog = mDialogBuilder.create();
            // getButton can return null at this point, so the null check comes before the label is
            // read.
            if(mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null &&
               mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().equals("")) {
                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            }
            mAlertDialog.setCanceledOnTouchOutside(false); // 在dialog以外的區域是否可以被click
            mAlertDialog.show();
        }
    }
}
