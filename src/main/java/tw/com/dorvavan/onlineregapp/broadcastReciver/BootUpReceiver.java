/*
 * Re-arms every stored registration and medicine reminder whenever this receiver gets a broadcast,
 * ignoring the intent. AlarmManager alarms do not survive a device restart.
 */
package tw.com.dorvavan.onlineregapp.broadcastReciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.dorvavan.onlineregapp.alarm.MedAlarm;
import tw.com.dorvavan.onlineregapp.alarm.RegAlarm;

public class BootUpReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    RegAlarm.addAlarm(context);
    MedAlarm.addAlarm(context);
  }
}
