/*
 * Shows the app's modal dialogs on one shared Dialog built with the NoticeDialog style. Each show
 * method loads a layout into it with setContentView, looks up that layout's views, fills in the
 * text, wires the buttons and then calls show. Most button handlers close the dialog through
 * dismiss before running the caller's listener, so a listener can open the next dialog on the same
 * helper. creat2 and creatAndDo instead work through dismiss or cancel listeners, picked by
 * Android version, that finish the calling Activity or run a named public method of the context.
 * Because the Dialog is shared, opening a new dialog replaces the content of one already showing.
 */
package tw.com.valrolin.cidtpayment.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tw.com.valrolin.cidtpayment.R;

/**
 * Wraps one Dialog that every show method reuses. Each call swaps only the content view; the
 * dismiss and cancel listeners of creat2 and creatAndDo remove themselves when they fire, so they
 * do not run again for a later dialog.
 */
public class DialogHelper {

    /**
     * The single Dialog that every show method reconfigures; it is created once in the constructor
     * and never replaced.
     */
    private Dialog dialog;
    /**
     * Context from the constructor; it resolves string resources in creat(int, ...) and is the
     * object whose method creatAndDo invokes by reflection.
     */
    private Context context;

    public DialogHelper(Context ctx) {
        dialog = new Dialog(ctx, R.style.NoticeDialog);
        context = ctx;
    }

    public void dismiss() {
        // The isShowing check lets button handlers and listeners call this even when the dialog
        // has already closed.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public void creatDialog() {
        dialog.setContentView(R.layout.dialog_register_notice);
        View item02View = dialog.findViewById(R.id.item02);
        View item03View = dialog.findViewById(R.id.item03);
        // Both rows share the notice id, so each TextView is looked up inside its own row view
        // rather than on the dialog, which would only find one of them.
        TextView noticeView02 = (TextView) item02View.findViewById(R.id.notice);
        TextView noticeView03 = (TextView) item03View.findViewById(R.id.notice);

        noticeView02.setText(R.string.register_notice_02);
        noticeView03.setText(R.string.register_notice_03);
        Button btn = (Button) dialog.findViewById(R.id.confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the fixed first-register layout; its confirm button only closes the dialog.
     */
    public void showFirstRegister(){
        dialog.setContentView(R.layout.dialog_first_register);

        Button btn = (Button) dialog.findViewById(R.id.confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Resolves the string resource through the stored context and delegates to creat(String,
     * OnClickListener).
     */
    public void creat(int message, final View.OnClickListener sure) {
        creat(context.getString(message), sure);
    }

    /**
     * Same confirm dialog as creat(String, ...), but the title and the divider image are set to
     * GONE, so the layout gives no space to them.
     */
    public void creatNoonTitle(final String message, final View.OnClickListener sure) {
        dialog.setContentView(R.layout.dialog_confirm);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        ImageView image_line = (ImageView) dialog.findViewById(R.id.image_line);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        image_line.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        Button btn = (Button) dialog.findViewById(R.id.confirm);
        String str[] = message.split("\n");
        // Caps the message at 15 visible lines; the ScrollingMovementMethod set below lets longer
        // text scroll inside the view instead of growing the dialog.
        messageView.setMaxLines(15);
        messageView.setText(message);
        messageView.setMovementMethod(new ScrollingMovementMethod());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback matters: if the callback opens another dialog on
                // this helper it reuses the same Dialog, and a dismiss after the callback would
                // close that new dialog.
                dismiss();
                if (sure != null)
                    sure.onClick(v);
            }
        });

        dialog.show();
    }


    /**
     * Confirm dialog that finishes the Activity passed as activityContext however it is closed;
     * that context must be an Activity for the cast to succeed.
     */
    public void creat2(final String message, final Context activityContext) {
        dialog.setContentView(R.layout.dialog_confirm);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        Button btn = (Button) dialog.findViewById(R.id.confirm);
        messageView.setText(message);

        // From API 17 a dismiss listener is set, which also runs when the dialog is cancelled;
        // below that only a cancel listener is set, so a button press there relies on the button
        // handler to finish the Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog.setOnDismissListener(null);
                    dismiss();
                    ((Activity) activityContext).finish();
                }
            });
        } else
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.setOnCancelListener(null);
                    dismiss();
                    ((Activity) activityContext).finish();
                }
            });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((Activity) activityContext).finish();
            }
        });

        dialog.show();
    }

    /**
     * Confirm dialog where both the confirm button and a cancel, such as the back key, end in the
     * caller's OnCancelListener; title must not be null, and an empty title leaves the layout's
     * default title text.
     */
    public void creatWithOnCancelListener(String title, String message, final DialogInterface.OnCancelListener sure) {
        dialog.setContentView(R.layout.dialog_confirm);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        if (!title.equalsIgnoreCase("")) {
            titleView.setText(title);
        }
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        Button btn = (Button) dialog.findViewById(R.id.confirm);
        String str[] = message.split("\n");

        messageView.setMaxLines(15);
        messageView.setText(message);
        messageView.setMovementMethod(new ScrollingMovementMethod());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The shared Dialog is passed as the DialogInterface argument, the same object
                // Android hands to the cancel listener below.
                if (sure != null)
                    sure.onCancel(dialog);
            }
        });
        // This listener is not cleared when it fires, so it stays on the shared Dialog and also
        // runs when a later dialog from this helper is cancelled, until another call sets a
        // different cancel listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
                if (sure != null)
                    sure.onCancel(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Basic single-button message dialog that the other creat overloads all end in; a null
     * listener means the button only closes the dialog.
     */
    public void creat(final String message, final View.OnClickListener sure) {
        dialog.setContentView(R.layout.dialog_confirm);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        Button btn = (Button) dialog.findViewById(R.id.confirm);
        String str[] = message.split("\n");

        messageView.setMaxLines(15);
        messageView.setText(message);
        messageView.setMovementMethod(new ScrollingMovementMethod());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sure != null)
                    sure.onClick(v);
            }
        });

        dialog.show();
    }

    public void creat(String message) {
        creat(message, null);
    }

    public void creat(int message) {
        creat(message, null);
    }

    /**
     * Two-button yes/no dialog; message is a string resource id passed straight to
     * TextView.setText, and each button closes the dialog before calling its own listener if one
     * is given.
     */
    public void creatCustom(String title, int message, final View.OnClickListener yes, final View.OnClickListener no) {
        dialog.setContentView(R.layout.dialog_custom);

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        // An empty title hides the title view so no blank row is left; title must not be null
        // because equalsIgnoreCase is called on it.
        if (!title.equalsIgnoreCase("")) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView text = (TextView) dialog.findViewById(R.id.message);

        Button btn_yes = (Button) dialog.findViewById(R.id.yes);

        Button btn_no = (Button) dialog.findViewById(R.id.no);

        text.setText(message);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (yes != null)
                    yes.onClick(v);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (no != null)
                    no.onClick(v);
            }
        });

        dialog.show();
    }


    /**
     * Like creat(String, ...) plus a title and a gravity value, such as a Gravity constant, for
     * the message text; an empty title only skips the visibility and text change, so the title
     * view keeps whatever the layout defines.
     */
    public void creatCustomDialog(final String message, String title, final View.OnClickListener sure, int setGravity) {
        dialog.setContentView(R.layout.dialog_confirm);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        if (!title.equalsIgnoreCase("")) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        TextView dialogMessage = (TextView) dialog.findViewById(R.id.message);
        dialogMessage.setGravity(setGravity);
        Button btn = (Button) dialog.findViewById(R.id.confirm);
        String str[] = message.split("\n");

        dialogMessage.setMaxLines(15);
        dialogMessage.setText(message);
        dialogMessage.setMovementMethod(new ScrollingMovementMethod());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sure != null)
                    sure.onClick(v);
            }
        });

        dialog.show();
    }

    /**
     * Shows a message and, once the dialog closes, calls the public no-argument method named by
     * funcation on the context object from the constructor.
     */
    public void creatAndDo(String message, String title, String funcation) {
        dialog.setContentView(R.layout.dialog_confirm);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        if (!title.equalsIgnoreCase("")) {
            titleView.setText(title);
        }
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        Button btn = (Button) dialog.findViewById(R.id.confirm);
        messageView.setText(message);

        // Look up the no-argument method of the context to run once the dialog closes
        final Method finalMethod;
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included; if none matches, the
            // exception is printed and method stays null, so closing the dialog then runs nothing
            // extra.
            method = context.getClass().getMethod(funcation);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Copied into a final local because method is reassigned above, and the anonymous
        // listeners below can only capture final or effectively final variables.
        finalMethod = method;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog.setOnDismissListener(null);
                    if (finalMethod != null) {
                        try {
                            // An exception thrown by the target method arrives wrapped in
                            // InvocationTargetException and is only printed, so the dialog still
                            // closes.
                            finalMethod.invoke(context);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });
        } else
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.setOnCancelListener(null);
                    if (finalMethod != null) {
                        try {
                            finalMethod.invoke(context);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button picks the close path that reaches the listener registered above:
                // dismiss triggers the dismiss listener on API 17 and later, while older versions
                // register only a cancel listener, which dismiss alone would not fire.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dialog.dismiss();
                } else {
                    dialog.cancel();
                }
            }
        });

        dialog.show();
    }

    /**
     * Two-button dialog with caller-supplied texts; an empty btnYes or btnNo keeps the layout's
     * label, and title and message are set as given, so an empty title shows as a blank view
     * rather than hidden.
     */
    public void creatCustom2(String title, String message, String btnYes, String btnNo, final View.OnClickListener yes, final View.OnClickListener no) {
        dialog.setContentView(R.layout.dialog_custom);

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        Button btn_yes = (Button) dialog.findViewById(R.id.yes);
        if (!btnYes.equalsIgnoreCase("")) {
            btn_yes.setText(btnYes);
        }
        Button btn_no = (Button) dialog.findViewById(R.id.no);
        if (!btnNo.equalsIgnoreCase("")) {
            btn_no.setText(btnNo);
        }

        titleView.setText(title);
        messageView.setText(message);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (yes != null)
                    yes.onClick(v);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (no != null)
                    no.onClick(v);
            }
        });

        dialog.show();
    }
}
