/*
 * Exercises the registration screens through the UI: the notice dialog, the department tree, the
 * schedule ranges and date strip, and the booking form. It also covers reminders on the finish
 * screen, local records, query and cancel, ID and birthday checks, replies that arrive during
 * lifecycle changes, and an unreachable server. Expected texts are computed from TODAY: roc gives
 * ROC dates, weekday the Chinese day character, label the date-strip text, and key the RegRecord
 * key. alertAfter runs an action and returns the message of the first newer AlertDialog. records,
 * record and alarm read RegRecord preferences and the shadowed AlarmManager.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.hospital.HospitalServer;
import tw.com.dorvavan.onlineregapp.activity.MainActivity;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.fragment.MainMenuFragment;
import tw.com.dorvavan.onlineregapp.fragment.RegisterServiceQueryCanceListFragment;
import tw.com.dorvavan.onlineregapp.fragment.RegisterServiceRegisterFinishFragment;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

/** Registration (掛號服務) jobs R1–R6 and the rules they rest on, against the stand-in hospital server. */
public class RegistrationTest extends ScreenTestBase {
    /**
     * Fixed when the class loads. Every expected date is an offset from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void noticeDepartmentsScheduleBookingAndLocalRecords() {
        // R1: notice, then the departments grouped
        assertTrue(alertAfter(() -> menu("掛號服務")).startsWith("網路掛號請於看診前一日完成"));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        item(view(R.id.listView), "行動掛號");
        AdapterView<?> departments = view(R.id.expandableListView);
        waitUntil(() -> departments.getAdapter() != null);
        // rows joins every row's trimmed text with spaces, so group titles and departments appear
        // in list order.
        assertEquals("內科系 家醫科 內科 外科系 外科 骨科 兒科系 小兒科", rows(departments));

        // R2: ranges, the dates that have sessions, rooms with doctor buttons (full ones disabled)
        item(departments, "家醫科");
        RadioGroup dates = view(R.id.radioGroupDate);
        waitUntil(() -> dates.getChildCount() > 0);
        Spinner ranges = view(R.id.spnSchedule);
        // The first range runs from today to six days later, and the second covers the following
        // week. Both are shown as ROC dates.
        assertEquals(roc(day(0)) + " ~ " + roc(day(6)), ranges.getAdapter().getItem(0));
        assertEquals(roc(day(7)) + " ~ " + roc(day(13)), ranges.getAdapter().getItem(1));
        List<String> strip = new ArrayList<>();
        for (int i = 0; i < dates.getChildCount(); i++) strip.add(((TextView) dates.getChildAt(i)).getText().toString());
        // Only days 0 to 4 have sessions. Each label is MM/dd, a newline, then the weekday in
        // parentheses.
        assertEquals(List.of(label(0), label(1), label(2), label(3), label(4)), strip);
        // Passing false selects without animation. The third range is a week with no sessions, so
        // an alert appears.
        assertEquals("此期間無門診資料", alertAfter(() -> { ranges.setSelection(2, false); idle(); }));  // a week with no sessions
        // Going back to the first range reloads the strip, so the test waits for dates again.
        ranges.setSelection(0, false);
        waitUntil(() -> dates.getChildCount() > 0);
        AdapterView<?> rooms = view(R.id.listView);
        assertEquals("王大明", texts(row(rooms, 0)).trim());
        View full = row(rooms, 1).findViewById(R.id.btn2);
        // A full slot shows 額滿 and has no click listener, so it cannot be booked.
        assertTrue(((TextView) full).getText().toString().contains("額滿") && !full.hasOnClickListeners());
        // Two next taps move the strip to day 2. There, the first room row lists the same doctor
        // in two slots.
        click(R.id.imgNext);
        click(R.id.imgNext);
        assertEquals("王大明\n\n王大明", texts(row(rooms, 0)).trim());

        // R3: the form refuses a wrong ID, takes the ROC birthday from the picker, books as a first visit
        row(rooms, 0).findViewById(R.id.btn1).performClick();
        idle();
        // The confirm screen shows day 2, the morning session and the department.
        assertTrue(text(R.id.txvData).contains("時間 : " + roc(day(2)) + " (" + weekday(2) + ")\n時段 : 上午\n科別 : 家醫科"));
        // Nine characters break the ten-character ID rule.
        type(R.id.edtIdNo, "A12345678");
        assertEquals("身分證(10碼)錯誤", alertAfter(() -> click(R.id.btnReg)));
        type(R.id.edtIdNo, "A123456789");
        click(R.id.edtBirthday);
        // The wheel values are indexes, one below each number, which is why the field reads
        // 080/05/15.
        pick(79, 4, 14);
        assertEquals("080/05/15", text(R.id.edtBirthday));
        // Choosing a first visit reveals the phone field, and the booking needs it filled.
        click(R.id.radioBtnFst);
        assertEquals(View.VISIBLE, view(R.id.edtTel).getVisibility());
        type(R.id.edtTel, "0912345678");
        click(R.id.btnReg);
        waitUntil(() -> top() instanceof RegisterServiceRegisterFinishFragment);
        assertTrue(text(R.id.txvData).contains("科別 : 家醫科"));
        assertTrue(text(R.id.txvData).endsWith("醫師 : 王大明\n說明 : \n診號 : 4\n預估時間 : 08:45"));
        // The key is the prefix, the ROC date without slashes, then the given suffix.
        String key = key(2, "1D1014");
        // Exactly one record is stored for the booking.
        assertEquals(Set.of(key), records().keySet());

        // A reminder already past is turned off; a future one is scheduled
        click(R.id.txvNotifyTime);
        // A reminder time before now is rejected: the flag stays "0" and no alarm exists.
        pick(day(-1).getYear(), day(-1).getMonthValue(), day(-1).getDayOfMonth(), 7, 30);
        assertEquals("0", record(key).getIsNotify());
        assertNull(alarm(key));
        click(R.id.txvNotifyTime);
        pick(day(2).getYear(), day(2).getMonthValue(), day(2).getDayOfMonth(), 7, 30);
        assertEquals("1", record(key).getIsNotify());
        // The stored time is the ISO date from LocalDate.toString followed by " 07:30:00".
        assertEquals(day(2) + " 07:30:00", record(key).getNotifyTime());
        assertEquals(day(2).atTime(7, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm(key).triggerAtTime);
        // Writes each screen's arguments into a Parcel. It throws if any value cannot be parceled.
        parcelScreens();

        // R6: 完成 → menu; 系統設定 → 本機紀錄: the record, its detail and reminder, then delete it
        click(R.id.btnFinish);
        assertTrue(top() instanceof MainMenuFragment);
        menu("系統設定");
        click(R.id.cnsLocalHistory);
        AdapterView<?> local = view(R.id.listView);
        // The ID is masked in the middle. The rows join the date, session, department, doctor and
        // number.
        assertEquals("A12****789\n時間 : " + roc(day(2)) + "(" + weekday(2) + ")\n時段 : 上午\n科別 : 家醫科\n醫師 : 王大明\n診號 : 4",
                rows(local));
        item(local, 0);
        assertTrue(text(R.id.txvData).contains("科別 : 家醫科\n診間 : 家醫科第1診"));
        assertTrue(((Switch) view(R.id.switchIsNotify)).isChecked());
        assertTrue(text(R.id.txvNotifyTime).endsWith(" 07:30"));
        click(R.id.switchIsNotify);
        assertEquals("0", record(key).getIsNotify());
        assertNull(alarm(key));
        // Back returns from the detail screen to the local list.
        activity.onBackPressed();
        idle();
        click(R.id.btnEdit);
        assertEquals("刪除紀錄不會取消掛號預約，您確定要刪除嗎?", alertAfter(() -> row(local, 0).findViewById(R.id.imgBtnDelete).performClick()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(records().isEmpty());
        // The same list's adapter is now empty, so the list updates in place.
        assertEquals(0, local.getAdapter().getCount());
    }

    @Test
    public void queryOffersToSaveWithRemindersThenCancelOne() {
        // R4: patient B's two bookings; saving them schedules the reminders (08:00 the day before)
        alertAfter(() -> menu("掛號服務"));
        item(view(R.id.listView), "掛號查詢/取消");
        type(R.id.edtIdNo, "B223456782");
        click(R.id.edtBirthday);
        pick(71, 2, 7);
        // Querying finds bookings that are not stored locally and offers to add them all, with
        // reminders.
        assertEquals("有未加入「掛號紀錄」的掛號資料，是否全部加入並設定「預約提醒」", alertAfter(() -> click(R.id.btnQuery)));
        AdapterView<?> list = view(R.id.listView);
        assertEquals("B22****782\n時間 : " + roc(day(1)) + "(" + weekday(1) + ")\n時段 : 上午\n科別 : 內科\n醫師 : 陳志明\n診號 : 11 "
                + "B22****782\n時間 : " + roc(day(3)) + "(" + weekday(3) + ")\n時段 : 下午\n科別 : 骨科\n醫師 : 劉志強\n診號 : 7", rows(list));
        // Accepting stores both bookings and schedules their reminders.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String kept = key(1, "1D20111"), cancelled = key(3, "2D3027");
        assertEquals(Set.of(kept, cancelled), records().keySet());
        // The default reminder is 08:00 on the day before the booking, so the day-3 booking gets
        // day 2.
        assertEquals(day(2) + " 08:00:00", record(cancelled).getNotifyTime());
        assertEquals(day(2).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm(cancelled).triggerAtTime);

        // R5: the detail, 取消 → the server's message; the record and its alarm go, the list reloads
        item(list, "劉志強");
        assertTrue(text(R.id.txvData).contains("科別 : 骨科\n診間 : 骨科第1診\n醫師 : 劉志強\n說明 : \n診號 : 7\n預估時間 : 14:00"));
        assertTrue(((Switch) view(R.id.switchIsNotify)).isChecked());
        // The server's message names the ROC date, the doctor and the number.
        assertEquals("已取消 " + roc(day(3)) + " 劉志強 醫師第7號掛號", alertAfter(() -> click(R.id.btnCancel)));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the cancelled record and its alarm go away. The other booking is untouched.
        assertEquals(Set.of(kept), records().keySet());
        assertNull(alarm(cancelled));
        assertTrue(top() instanceof RegisterServiceQueryCanceListFragment);
        AdapterView<?> reloaded = view(R.id.listView);
        waitUntil(() -> reloaded.getAdapter() != null);
        assertEquals(1, reloaded.getAdapter().getCount());
        // The reload lists only the remaining booking.
        assertTrue(rows(reloaded).endsWith("醫師 : 陳志明\n診號 : 11"));
    }

    @Test
    public void queryFormChecksIdPerTypeAndPickerGivesRocDates() {
        alertAfter(() -> menu("掛號服務"));
        item(view(R.id.listView), "掛號查詢/取消");
        type(R.id.edtIdNo, "A12345678");
        assertEquals("身分證(10碼)錯誤", alertAfter(() -> click(R.id.btnQuery)));
        Spinner idType = view(R.id.spinner_certificate);
        // Index 2 switches the ID type to a residence permit, and the error text changes to 居留證號.
        idType.setSelection(2);
        idle();
        // Ten characters, but the number is still rejected for this ID type.
        type(R.id.edtIdNo, "A1B2345678");
        assertEquals("居留證號(10碼)錯誤", alertAfter(() -> click(R.id.btnQuery)));

        // the picker opens on 民國55/06/15, follows leap years (民國89 = 2000 has 02/29)
        click(R.id.edtBirthday);
        // pick with no values accepts the picker's opening position.
        pick();
        assertEquals("055/06/15", text(R.id.edtBirthday));
        click(R.id.edtBirthday);
        // Gregorian 2000 was a leap year, so the picker offers 02/29 for ROC year 89.
        pick(88, 1, 28);
        assertEquals("089/02/29", text(R.id.edtBirthday));

        // a lower-case ID is a valid 身分證; the server finds patient C without bookings
        idType.setSelection(0);
        idle();
        // The lowercase ID is accepted for the 身分證 type.
        type(R.id.edtIdNo, "c198765432");
        click(R.id.edtBirthday);
        pick(64, 8, 19);
        assertEquals("查無掛號資料", alertAfter(() -> click(R.id.btnQuery)));
        // Even with no bookings, the query list screen stays on top.
        assertTrue(top() instanceof RegisterServiceQueryCanceListFragment);
    }

    @Test
    public void repliesThatArriveAfterLeavingOrTurningTheScreenDoNotStopTheApp() {
        // Builds its own activity so the controller can pause, stop, resume and recreate it.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        idle();
        // The stand-in server answers only once this thread lets go of its lock.
        synchronized (HospitalServer.class) {
            menu("掛號服務");
            // Holding the lock means the notice reply can only arrive after the activity has
            // stopped.
            app.pause().stop();
        }
        // The action does nothing, so this just waits for the late notice to show.
        assertTrue(alertAfter(() -> { }).startsWith("網路掛號請於看診前一日完成"));
        // The activity is resumed before the next screen is used.
        app.start().resume();
        item(view(R.id.listView), "掛號查詢/取消");
        type(R.id.edtIdNo, "B223456782");
        click(R.id.edtBirthday);
        pick(71, 2, 7);
        synchronized (HospitalServer.class) {
            click(R.id.btnQuery);
            // Recreates the activity while the query is pending. The field is replaced so the
            // helpers act on the new instance.
            activity = app.recreate().get();
        }
        AdapterView<?> list = view(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        // The late reply still fills the recreated screen's list with both bookings.
        assertEquals(2, list.getAdapter().getCount());
        // No progress dialog fragment may remain after the reply is handled.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof CircleProgressBarDialogFragment);  // no spinner left over the list
    }

    @Test
    public void aQueryTheServerCannotAnswerIsReported() {
        alertAfter(() -> menu("掛號服務"));
        item(view(R.id.listView), "掛號查詢/取消");
        type(R.id.edtIdNo, "B223456782");
        click(R.id.edtBirthday);
        pick(71, 2, 7);
        // The previous URL is restored in finally, so later tests can still reach the server.
        String url = System.getProperty("onlineregapp.ws.url");
        System.setProperty("onlineregapp.ws.url", "http://127.0.0.1:1/");
        try {
            assertEquals("查無資料", alertAfter(() -> click(R.id.btnQuery)));
        } finally {
            System.setProperty("onlineregapp.ws.url", url);
        }
        // After the failure, no adapter has been set on the list.
        assertNull(((AdapterView<?>) view(R.id.listView)).getAdapter());
    }

    private static LocalDate day(int n) {
        return TODAY.plusDays(n);
    }

    private static String roc(LocalDate d) {
        // The year is minus 1911, zero-padded to three digits. For example, year 2000 gives "089".
        return String.format("%03d/%02d/%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    private static char weekday(int n) {
        // getValue is 1 for Monday through 7 for Sunday. Taking % 7 maps Sunday to index 0 (日) and
        // Monday to 1 (一).
        return "日一二三四五六".charAt(day(n).getDayOfWeek().getValue() % 7);
    }

    private static String label(int n) {
        // substring(4) drops the year and its slash, leaving MM/dd.
        return roc(day(n)).substring(4) + "\n(" + weekday(n) + ")";
    }

    private static String key(int n, String pncDocNo) {
        // The seven-digit ROC date has its slashes removed before the suffix is added.
        return "1145010010" + roc(day(n)).replace("/", "") + pncDocNo;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Each row's texts, rows joined by a space. */
    private static String rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // Trimming removes trailing newlines so the joined text compares cleanly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(texts(row(list, i)).trim());
        return String.join(" ", out);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the action and returns the message of the alert it brings up, once the server has answered. */
    private static String alertAfter(Runnable action) {
        // Captured before the action so an earlier dialog is never taken for the new one.
        AlertDialog old = alert();
        action.run();
        waitUntil(() -> alert() != old);
        return shadowOf(alert()).getMessage().toString();
    }

    private Map<String, ?> records() {
        // Every stored registration record, keyed by record key.
        return new RegRecord(activity).getPref().getAll();
    }

    private RegRecord record(String key) {
        RegRecord r = new RegRecord(activity);
        // A fresh instance is loaded each time, so it reflects what is persisted right now.
        r.setData(key);
        return r;
    }

    private ScheduledAlarm alarm(String key) {
        // Matches an alarm by the key carried as an intent category. Returns null when none is
        // scheduled, which is what assertNull relies on.
        for (ScheduledAlarm a : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().hasCategory(key)) return a;
        return null;
    }

    /** Leaving the app (Home) parcels every screen's arguments with the activity's saved state. */
    private void parcelScreens() {
        Parcel parcel = Parcel.obtain();
        // Writing to a Parcel forces each screen's arguments to be flattened.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) parcel.writeBundle(f.getArguments());
        // Returns the Parcel to the pool once writing has succeeded.
        parcel.recycle();
    }
}
