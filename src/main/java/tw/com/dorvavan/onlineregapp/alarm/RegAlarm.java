/*
 * Mirrors the medicine alarm logic for registration records from RegRecord's preferences. addAlarm
 * walks every stored key and arms a broadcast to AlarmReceiver at each flagged record's notify
 * time, with the title extra set to "reg". cancelAlarm, called both for past times and by the
 * receiver when an alarm fires, sets isNotify to "0" and cancels the matching PendingIntent.
 */
package tw.com.dorvavan.onlineregapp.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import tw.com.dorvavan.onlineregapp.broadcastReciver.AlarmReceiver;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

public class RegAlarm {
  public static void addAlarm(Context context) {
    ArrayList<RegRecord> regList = new ArrayList<>();
    RegRecord regRecord = new RegRecord(context);
    Map<String, ?> data = regRecord.getPref().getAll();
    if (data.size() > 0) {
      // Every preference key is assumed to be a record key that setData can load.
      for (Map.Entry<String, ?> entry : data.entrySet()) {
        RegRecord record = new RegRecord(context);
        record.setData(entry.getKey());
        regList.add(record);
      }

      for (RegRecord record : regList) {
        // Five fields make up the key: hospital, see date, chPNC, doctor and registration number.
        // Two registrations differing in any one of them get separate alarms.
        String key =
            record.getHospitalId()
                + record.getChSeeDate()
                + record.getChPNC()
                + record.getChDocNo()
                + record.getRegNumber();
        if (record.getIsNotify().equals("1")) {
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
          Calendar calNotify = Calendar.getInstance();
          try {
            // An unparsable time leaves calNotify at the current instant from getInstance.
            calNotify.setTime(sdf.parse(record.getNotifyTime()));
          } catch (ParseException e) {
            e.printStackTrace();
          }

          Calendar calNow = Calendar.getInstance();

          // Past notify times are not armed. The record is switched off and the loop moves on.
          if (calNow.getTimeInMillis() > calNotify.getTimeInMillis()) {
            cancelAlarm(context, key);
            continue;
          }

          Intent intent = new Intent(context, AlarmReceiver.class);
          Bundle bundle = new Bundle();
          bundle.putString("title", "reg");
          // The idNo extra comes from getIdNo here, while the medicine alarms send getChMRNo.
          bundle.putString("idNo", record.getIdNo());
          bundle.putString("key", key);
          // The location extra is a fixed literal, not a record field.
          bundle.putString("loc", "範例診所");
          bundle.putString("date", record.getChSeeDate());
          intent.putExtras(bundle);
          // The key as category keeps each record's PendingIntent separate under the shared
          // request code 1.
          intent.addCategory(key);

          PendingIntent sender =
              PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

          AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
          am.set(AlarmManager.RTC_WAKEUP, calNotify.getTimeInMillis(), sender);
          Log.d("demo", "add alarm: " + key);
        }
      }
    }
  }

  /**
   * Must build the intent exactly as addAlarm does, with the same receiver class and category, or
   * cancel would not find the scheduled alarm.
   */
  public static void cancelAlarm(Context context, String key) {
    RegRecord regRecord = new RegRecord(context);
    regRecord.update(key, "isNotify", "0");
    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.addCategory(key);

    PendingIntent sender =
        PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(sender);
    Log.d("demo", "cancel alarm: " + key);
  }
}
