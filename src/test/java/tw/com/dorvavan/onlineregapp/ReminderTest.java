/*
 * Stores registration reminders directly in RegRecord's preferences and checks them through
 * Robolectric's AlarmManager and NotificationManager shadows. Opening a record from the local
 * history must arm an RTC_WAKEUP alarm at its stored time. Sending that alarm's PendingIntent must
 * post a notification whose id, title, text and channel match the record's kind, and clear the
 * record's isNotify flag. A boot broadcast must re-arm only future reminders. Records are found
 * again by their preference keys, which contain the ROC date that roc builds.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.dorvavan.onlineregapp.activity.MainActivity;
import tw.com.dorvavan.onlineregapp.fragment.MedicineReserveFinishFragment;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

/** H3: stored reminders are armed, fire the notification of their kind, and are re-armed on boot. */
public class ReminderTest extends ScreenTestBase {
    /**
     * Matches the notifyTime strings that storeReg writes, so parse(at) gives the epoch
     * milliseconds the alarm must carry; like any SimpleDateFormat it reads the time in the JVM's
     * default time zone.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

    @Test
    public void storedRegReminderOpenedFromLocalRecordsFiresAndItsTapReopensTheApp() throws Exception {
        // The visit is three days ahead and the reminder two days ahead, so the reminder time is
        // still in the future when it is armed.
        String seeDate = roc(LocalDate.now().plusDays(3)), at = LocalDate.now().plusDays(2) + " 08:00:00";
        // isNotify "1" marks the reminder as pending; after it fires, the test expects "0".
        storeReg(seeDate, "1", at);
        menu("系統設定");
        click(R.id.cnsLocalHistory);
        item(view(R.id.listView), 0);

        // getNextScheduledAlarm returns the earliest queued alarm, and only one record exists
        // here, so this is that reminder's alarm.
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(TIME.parse(at).getTime(), alarm.getTriggerAtMs());
        // Sending the operation PendingIntent delivers what AlarmManager would deliver at trigger
        // time; idle then runs the main looper so the receiver posts its notification.
        alarm.operation.send();
        idle();
        // Registration reminders use notification id 2 on the reg channel, while medicine
        // reminders use id 3 on med, so a notification of one kind never replaces one of the
        // other.
        Notification n = notification(2, "掛號通知", "A123456789\n看診地點:範例診所\n看診日期:" + seeDate);
        assertEquals("reg", n.getChannelId());
        RegRecord stored = new RegRecord(activity);
        // Only one record is stored, so the first preference key belongs to it; setData reloads it
        // so the cleared flag can be read back.
        stored.setData((String) stored.getPref().getAll().keySet().toArray()[0]);
        assertEquals("0", stored.getIsNotify());

        n.contentIntent.send();
        idle();
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MainActivity.class), open.getComponent());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a single bit because other flags may be set on the
        // same intent.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void bootRearmsFutureRemindersDropsPastOnesAndMedFiresItsOwnNotification() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        storeReg(roc(tomorrow), "1", tomorrow + " 09:30:00");
        // This record's reminder time was yesterday, so boot must not arm it and must reset its
        // isNotify to "0"; the key search on today's ROC date below picks out this record.
        storeReg(roc(LocalDate.now()), "1", LocalDate.now().minusDays(1) + " 08:00:00");
        menu("慢箋預約");
        item(view(R.id.listView), "慢箋預約");
        ((EditText) view(R.id.edtIdNo)).setText("A123456789");
        ((EditText) view(R.id.edtBirthday)).setText("080/05/15");
        click(R.id.btnQuery);
        // The refill query answers on a worker thread, so the code waits for the list adapter
        // before it builds the first row and taps its reserve button.
        waitUntil(() -> ((ListView) view(R.id.listView)).getAdapter() != null);
        ListView refills = view(R.id.listView);
        refills.getAdapter().getView(0, null, refills).findViewById(R.id.btnReserve).performClick();
        waitUntil(() -> top() instanceof MedicineReserveFinishFragment);
        click(R.id.txvNotifyTime);
        // Picks tomorrow at 09:30, the same instant as the future registration reminder, so both
        // re-armed alarms share one trigger time.
        pick(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth(), 9, 30);

        // Cancels every alarm set so far, so any alarm queued afterwards can only come from the
        // boot receiver.
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) activity.getSystemService(AlarmManager.class).cancel(a.operation);
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<ScheduledAlarm> armed = alarms().getScheduledAlarms();
        // Two alarms are expected, the future registration reminder and the medicine reminder; the
        // reminder whose time has passed adds none.
        assertEquals(2, armed.size());
        for (ScheduledAlarm a : armed) assertEquals(TIME.parse(tomorrow + " 09:30:00").getTime(), a.getTriggerAtMs());
        RegRecord regs = new RegRecord(activity);
        // findFirst().get() throws if no key contains today's ROC date, so this also checks that
        // the past record is still stored.
        regs.setData(regs.getPref().getAll().keySet().stream().filter(k -> k.contains(roc(LocalDate.now()))).findFirst().get());
        assertEquals("0", regs.getIsNotify());

        MedicineRecord med = new MedicineRecord(activity);
        med.setData((String) med.getPref().getAll().keySet().toArray()[0]);
        // Both alarms have the same trigger time, so their order in the list is not fixed; the
        // saved intent's "title" extra picks the med alarm, and if the first alarm is not med the
        // second one is used.
        ScheduledAlarm medAlarm = armed.get(shadowOf(armed.get(0).operation).getSavedIntent().getStringExtra("title").equals("med") ? 0 : 1);
        medAlarm.operation.send();
        idle();
        Notification n = notification(3, "慢籤通知", med.getChMRNo() + "\n領藥地點:範例診所\n看診日期:" + med.getChSeeDate());
        assertEquals("med", n.getChannelId());
        // After the medicine alarm fires, only the registration alarm is left in the queue.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /**
     * Only seeDate, isNotify and notifyTime change between calls; the other fields are fixed
     * values. The record is inserted through a RegRecord bound to the activity, so it lands in the
     * same preferences that the app reads.
     */
    private void storeReg(String seeDate, String isNotify, String notifyTime) {
        RegRecord r = new RegRecord();
        r.setHospitalId("1145010010"); r.setIdNo("A123456789"); r.setChSecNo("101"); r.setChSecName("家醫科");
        r.setChSeeDate(seeDate); r.setChPNC("1"); r.setChRoom("0101"); r.setChRoomName("家醫科第1診"); r.setChDocNo("D101");
        r.setChDocName("王大明"); r.setRegNumber("4"); r.setEstiTime("08:45"); r.setMemo(""); r.setIsNotify(isNotify);
        r.setNotifyTime(notifyTime);
        new RegRecord(activity).insert(new ArrayList<>(List.of(r)));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * If nothing was posted under the id, getNotification returns null and reading extras fails
     * the test with a NullPointerException.
     */
    private Notification notification(int id, String title, String text) {
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return n;
    }

    /**
     * Builds the ROC date: the year minus 1911, zero-padded to three digits, followed by a
     * two-digit month and day, seven digits in all. Locale.ROOT keeps the digits ASCII whatever
     * the default locale is.
     */
    private static String roc(LocalDate d) {
        return String.format(Locale.ROOT, "%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }
}
