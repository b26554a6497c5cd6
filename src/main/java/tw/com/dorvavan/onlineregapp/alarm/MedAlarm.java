/*
 * Schedules and cancels medicine reminder alarms for the records stored in MedicineRecord's
 * preferences. addAlarm loads a record for every stored key. For each record whose isNotify flag
 * is "1", it either arms an RTC_WAKEUP alarm that broadcasts to AlarmReceiver at the stored notify
 * time or, when that time has passed, calls cancelAlarm. cancelAlarm sets the flag to "0" and
 * removes the alarm by rebuilding the same intent shape.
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
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;

public class MedAlarm {
  public static void addAlarm(Context context) {
    ArrayList<MedicineRecord> medList = new ArrayList<>();
    MedicineRecord getRecord = new MedicineRecord(context);
    Map<String, ?> data = getRecord.getPref().getAll();
    // An empty preference store means nothing is scheduled or cancelled.
    if (data.size() > 0) {
      for (Map.Entry<String, ?> entry : data.entrySet()) {
        MedicineRecord medRecord = new MedicineRecord(context);
        // Each preference key is handed to setData so the record loads its own fields before it
        // joins the list.
        medRecord.setData(entry.getKey());
        medList.add(medRecord);
      }

      // The key concatenates four record fields, so one record always yields the same key. It
      // serves as the intent category here and travels as the "key" extra back to cancelAlarm.
      for (MedicineRecord record : medList) {
        // alarm extras include
        // 1. title
        // 2. idNo (病歷號)
        // 3. key
        // 4. loc (看診地點)
        // 5. date (看診日期)
        String key =
            record.getHospitalId()
                + record.getChLngDiagCardNo()
                + record.getIntDoneQty()
                + record.getFvDate();
        // Records whose flag is not "1" are skipped without touching any alarm.
        if (record.getIsNotify().equals("1")) {
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
          Calendar calNotify = Calendar.getInstance();
          try {
            // The stored time must match yyyy-MM-dd HH:mm:ss. If parsing fails, calNotify keeps
            // the current time it got from getInstance.
            calNotify.setTime(sdf.parse(record.getNotifyTime()));
          } catch (ParseException e) {
            e.printStackTrace();
          }

          Calendar calNow = Calendar.getInstance();

          // A time already in the past cancels the alarm and turns the flag off, so later runs
          // skip this record.
          if (calNow.getTimeInMillis() > calNotify.getTimeInMillis()) {
            cancelAlarm(context, key);
            continue;
          }

          Intent intent = new Intent(context, AlarmReceiver.class);
          Bundle bundle = new Bundle();

          bundle.putString("title", "med");
          bundle.putString("idNo", record.getChMRNo());
          bundle.putString("key", key);
          bundle.putString("loc", "範例診所");
          bundle.putString("date", record.getChSeeDate());

          intent.putExtras(bundle);
          // Categories take part in intent matching. The key therefore makes each record's
          // PendingIntent distinct even though all of them share request code 1.
          intent.addCategory(key);

          PendingIntent sender =
              PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

          AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
          // Setting an alarm with a matching PendingIntent replaces the earlier one.
          // FLAG_UPDATE_CURRENT refreshes its extras, so rerunning addAlarm reschedules rather
          // than duplicates.
          am.set(AlarmManager.RTC_WAKEUP, calNotify.getTimeInMillis(), sender);
          Log.d("demo", "add alarm: " + key);
        }
      }
    }
  }

  /**
   * Clears the record's isNotify first, then rebuilds an intent with the same component and
   * category as addAlarm. getBroadcast then returns the matching PendingIntent for cancel, since
   * extras play no part in matching.
   */
  public static void cancelAlarm(Context context, String key) {
    MedicineRecord record = new MedicineRecord(context);
    record.update(key, "isNotify", "0");

    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.addCategory(key);

    PendingIntent sender =
        PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(sender);
    Log.d("demo", "cancel alarm: " + key);
  }
}
