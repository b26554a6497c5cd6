/*
 * Receives the alarms armed by RegAlarm and MedAlarm and turns each into a notification. The
 * "title" extra picks the branch. Each branch first cancels its alarm through the matching class,
 * which also sets the record's flag to "0" so a later addAlarm skips it. It then posts a
 * notification that opens MainActivity on channel "reg" or "med".
 */
package tw.com.dorvavan.onlineregapp.broadcastReciver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.activity.MainActivity;
import tw.com.dorvavan.onlineregapp.alarm.MedAlarm;
import tw.com.dorvavan.onlineregapp.alarm.RegAlarm;

public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();

    // The "reg" branch reads the extras RegAlarm put in its bundle.
    if (bundle.get("title").equals("reg")) {
      String idNo = bundle.getString("idNo");
      String loc = bundle.getString("loc");
      String date = bundle.getString("date");
      String key = bundle.getString("key");
      // Cancelling here marks the registration record as notified, so rerunning RegAlarm.addAlarm
      // does not re-arm it.
      RegAlarm.cancelAlarm(context, key);

      NotificationManager nm =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      Intent notifyIntent = new Intent(context, MainActivity.class);
      // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another copy.
      notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // Request code 2 keeps this content intent apart from the medicine one, which uses 3.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, 2, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      Notification notification =
          new NotificationCompat.Builder(context, "reg")
              .setSmallIcon(R.mipmap.icon_notify)
              .setContentTitle("掛號通知")
              .setContentText(idNo + "\n看診地點:" + loc + "\n看診日期:" + date)
              .setStyle(new NotificationCompat.BigTextStyle())
              .setContentIntent(pendingIntent)
              .setPriority(NotificationCompat.PRIORITY_DEFAULT)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
              .build();
      // The fixed id 2 means a newer registration notification replaces the previous one rather
      // than adding another.
      nm.notify(2, notification);
    }

    // A second if rather than else. A title can match only one of the two strings, so at most one
    // branch runs.
    if (bundle.get("title").equals("med")) {
      String idNo = bundle.getString("idNo");
      String loc = bundle.getString("loc");
      String date = bundle.getString("date");
      String key = bundle.getString("key");
      // Marks the medicine record as notified so MedAlarm.addAlarm skips it afterwards.
      MedAlarm.cancelAlarm(context, key);

      NotificationManager nm =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      Intent notifyIntent = new Intent(context, MainActivity.class);
      notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, 3, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      Notification notification =
          new NotificationCompat.Builder(context, "med")
              .setSmallIcon(R.mipmap.icon_notify)
              .setContentTitle("慢籤通知")
              .setContentText(idNo + "\n領藥地點:" + loc + "\n看診日期:" + date)
              .setStyle(new NotificationCompat.BigTextStyle())
              .setContentIntent(pendingIntent)
              .setPriority(NotificationCompat.PRIORITY_DEFAULT)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
              .build();
      // Id 3 differs from the registration id, so the two kinds of notification never replace each
      // other.
      nm.notify(3, notification);
    }
  }
}
