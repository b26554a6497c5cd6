/*
 * Ties an activity to a broadcast action. registBroad registers a receiver on context that
 * finishes activity when the action arrives, and unregistBroad removes it. Call registBroad first,
 * and unregister through the same context before that context goes away.
 */
package tw.com.valrolin.cidtpayment.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Closes an activity when a broadcast arrives. Screens register for FINISH_ACTIVITY, and
 * sendBroadcast(new Intent(FINISH_ACTIVITY)) closes every registered screen at once.
 */
public class FinishActivity {
    public static final String FINISH_ACTIVITY = "tw.com.valrolin.cidtpayment.FINISH_ACTIVITY";

    private Context context;
    private Activity activity;
    private BroadcastReceiver receiver;

    public FinishActivity(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void registBroad(String action) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For receivers registered this way, onReceive runs on the main thread, so
                // finish() is called there.
                activity.finish();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(action));
    }

    public void unregistBroad() {
        context.unregisterReceiver(receiver);
    }
}
