/*
 * Drives the chronic-prescription (慢箋) screens through the UI and checks three outcomes: what the
 * app shows, what it stores in MedicineRecord preferences, and what it schedules with
 * AlarmManager. Each flow starts with query, which opens a menu function, fills the ID/birthday
 * form and returns the list once the server's rows arrive. pickDate, remind, record and alarms
 * then read back notices, stored records and scheduled alarms. The tests build record keys
 * themselves, so the keys must match the ones the app stores. remindAt is always tomorrow at
 * 09:30, so every reminder the tests set lies in the future.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import tw.com.dorvavan.onlineregapp.fragment.MedicineReserveFinishFragment;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;

public class MedicineReserveTest extends ScreenTestBase {
    /**
     * Formatter for the Gregorian yyyy/MM/dd dates shown in the rows. It is used both to parse
     * those dates and to build the expected text.
     */
    static final DateTimeFormatter AD = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /**
     * Captured once when the class loads. Every date the tests compute is relative to this value.
     */
    static final LocalDate TODAY = LocalDate.now();
    /**
     * One day after TODAY at 09:30, so the reminder that remind sets is never in the past and is
     * always scheduled.
     */
    final LocalDateTime remindAt = TODAY.plusDays(1).atTime(9, 30);

    @Test
    public void reserveRefusesTodayAndSundayRemindsThenLocalRecordDetailAndDelete() {
        ListView list = query("慢箋預約");
        assertEquals("王小明 您共有2筆慢箋紀錄 :", texts(view(R.id.txvDataCount)).trim());
        // Pulls the start of the first row's 領藥期限 start~end window out of the row text. (?s) lets
        // .* run across the row's line breaks.
        LocalDate first = LocalDate.parse(texts(row(list, 0)).replaceAll("(?s).*領藥期限 : (\\S+)~.*", "$1"), AD);
        // Picking today and picking the next Sunday are both refused. pickDate returns the notice
        // each refusal shows.
        assertEquals(activity.getString(R.string.medicine_reserve_now_date_notice), pickDate(list, TODAY));
        assertEquals(activity.getString(R.string.medicine_reserve_sunday_notice), pickDate(list, TODAY.with(TemporalAdjusters.next(DayOfWeek.SUNDAY))));
        // After both refusals the row still shows the window start, so a refused pick leaves the
        // reserved date unchanged.
        assertTrue(texts(row(list, 0)).contains("預約領藥日 : " + first.format(AD)));
        // The date that should be accepted: the window start, or the following Monday when the
        // start is a Sunday, because Sundays are refused.
        String fv = (first.getDayOfWeek() == DayOfWeek.SUNDAY ? first.plusDays(1) : first).format(AD);
        // null means no notice replaced the picker, so the pick was accepted.
        assertEquals(null, pickDate(list, LocalDate.parse(fv, AD)));
        assertTrue(texts(row(list, 0)).contains("預約領藥日 : " + fv));

        row(list, 0).findViewById(R.id.btnReserve).performClick();
        // Reserving goes through the server, so the finish screen appears later and the test waits
        // for it.
        waitUntil(() -> top() instanceof MedicineReserveFinishFragment);
        assertTrue(texts(view(R.id.txvData)).contains("科別 : 內科\n醫師 : 陳志明\n預約領藥日期 : " + fv));
        // The key is a fixed prefix, the prescription number, "1" and the pickup date, joined in
        // that order. record loads the stored entry by this key.
        String key = "1145010010" + "L1130001" + "1" + fv;
        assertEquals("王小明", record(key).getChPatName());
        remind(key);

        click(R.id.btnFinish);
        menu("系統設定");
        click(R.id.cnsMedicalHistory);
        ListView local = view(R.id.listView);
        // The local-history row shows the masked ID, the stored visit date and the reserved pickup
        // date, each on its own line.
        assertEquals("A12****789\n看診日期 : " + record(key).getChSeeDate_Disp() + "\n科別 : 內科\n醫師 : 陳志明\n預約領藥日期 : " + fv + "\n",
                texts(row(local, 0)));
        item(local, 0);
        assertTrue(((Switch) view(R.id.switchIsNotify)).isChecked());
        // The dot in the regex accepts whichever one-character weekday sits in the parentheses.
        assertTrue(texts(view(R.id.txvNotifyTime)).matches(remindAt.format(AD) + "\\(.\\) 09:30\n"));
        // Turning the switch off must clear the stored flag to "0" and also remove the alarm.
        click(R.id.switchIsNotify);
        assertEquals("0", record(key).getIsNotify());
        assertTrue(alarms().isEmpty());
        click(R.id.btnBack);
        click(R.id.btnEdit);
        // Delete buttons appear only after btnEdit puts the list into edit mode.
        row(local, 0).findViewById(R.id.imgBtnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("刪除紀錄不會取消掛號預約，您確定要刪除嗎?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the deletion leaves no MedicineRecord entries in preferences at all.
        assertTrue(new MedicineRecord(activity).getPref().getAll().isEmpty());
    }

    @Test
    public void cancelRemovesLocalRecordAndReminderThenReloads() {
        ListView list = query("慢箋預約");
        Button reserve = row(list, 1).findViewById(R.id.btnReserve);
        // This row's button carries the pay-first label, yet tapping it still reaches the finish
        // screen.
        assertEquals("領藥日請先至櫃檯繳費", reserve.getText().toString());
        // The pickup date here is taken from the row's own record, not from a date pick, so the
        // key uses whatever date the row already holds.
        String fv = ((MedicineRecord) list.getAdapter().getItem(1)).getFvDate();
        reserve.performClick();
        waitUntil(() -> top() instanceof MedicineReserveFinishFragment);
        String key = "1145010010" + "L1130002" + "1" + fv;
        remind(key);
        click(R.id.btnFinish);

        ListView reserved = query("取消慢箋預約");
        assertEquals("您共有1筆已預約慢箋紀錄 :", texts(view(R.id.txvDataCount)).trim());
        LocalDate d = LocalDate.parse(fv, AD);
        // The reserved list shows an ROC date: the year minus 1911, zero-padded to three digits,
        // followed by MM/dd cut from fv. For example, year 2000 gives 089.
        assertTrue(texts(row(reserved, 0)).startsWith(String.format("預約領藥日 : %03d/%s\n", d.getYear() - 1911, fv.substring(5))));
        // The current dialog is kept so alertAfter can tell when a newer one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(reserved, 0).findViewById(R.id.btnCancelReserve).performClick();
        AlertDialog done = alertAfter(before);
        assertEquals("已取消預約領藥", shadowOf(done).getMessage().toString());
        // Dismissing the confirmation reloads the reserved list. With nothing left, the reload
        // raises one more alert.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new MedicineRecord(activity).getPref().contains(key));
        assertTrue(alarms().isEmpty());
        assertEquals("查無已預約之慢箋資料", shadowOf(alertAfter(done)).getMessage().toString());
    }

    @Test
    public void saveSwitchOffLeavesNoLocalRecordAndFinishScreenSurvivesLeavingTheApp() {
        menu("系統設定");
        // Turning the save switch off means reservations are not kept locally. The finish screen
        // then hides its reminder area.
        click(R.id.switchIsSave);
        click(R.id.btnBack);
        ListView list = query("慢箋預約");
        row(list, 0).findViewById(R.id.btnReserve).performClick();
        waitUntil(() -> top() instanceof MedicineReserveFinishFragment);
        assertEquals(View.GONE, view(R.id.cnsSwitch).getVisibility());
        assertTrue(new MedicineRecord(activity).getPref().getAll().isEmpty());
        Bundle state = new Bundle();  // leaving the app saves and parcels the finish screen's arguments
        // Saving state and then writing the Bundle into a Parcel throws if any saved argument
        // cannot be parceled. The test passes simply by not throwing.
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        Parcel.obtain().writeBundle(state);
    }

    @Test
    public void reserveWhenTheNetworkDropsSaysSo() {
        ListView list = query("慢箋預約");
        // The URL is changed only after the list has loaded, so only the reserve request fails.
        System.setProperty("onlineregapp.ws.url", "http://127.0.0.1:1/");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(list, 0).findViewById(R.id.btnReserve).performClick();
        assertEquals("查無資料", shadowOf(alertAfter(before)).getMessage().toString());
    }

    /** 慢箋預約 → function → the form for 王小明; waits for the server's list. */
    private ListView query(String function) {
        menu("慢箋預約");
        item(view(R.id.listView), function);
        // The wheel values are indexes, one below each number: ROC year 80, month 5, day 15.
        form(top(), "A123456789", 79, 4, 14);
        ListView list = view(R.id.listView);
        // An adapter appears only once the server's reply has been handled.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Fills an ID/birthday form (身分證), the birthday picked on the ROC wheels (index = number - 1), and taps 查詢. */
    static void form(Fragment form, String id, int... birthdayWheels) {
        ((EditText) form.requireView().findViewById(R.id.edtIdNo)).setText(id);
        // The birthday is not typed. Tapping the field opens a picker, and pick sets its wheels.
        form.requireView().findViewById(R.id.edtBirthday).performClick();
        pick(birthdayWheels);
        form.requireView().findViewById(R.id.btnQuery).performClick();
        idle();
    }

    /** Taps the row, picks the date; returns the notice shown, or null. */
    private static String pickDate(ListView list, LocalDate date) {
        // Tapping the row's data area opens the date picker dialog.
        row(list, 0).findViewById(R.id.cnsLytData).performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        pick(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // If the picker is still the latest dialog, no notice appeared, so the method returns
        // null.
        return notice == picker ? null : shadowOf(notice).getMessage().toString();
    }

    /** Sets the reminder on the finish screen and checks it is stored and scheduled. */
    private void remind(String key) {
        click(R.id.txvNotifyTime);
        pick(remindAt.getYear(), remindAt.getMonthValue(), remindAt.getDayOfMonth(), 9, 30);
        assertEquals("1", record(key).getIsNotify());
        ScheduledAlarm alarm = alarms().get(0);
        // The trigger time is remindAt in the system zone, converted to epoch milliseconds.
        assertEquals(remindAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime);
        // The record key is carried as an intent category, which ties the alarm to its record.
        assertTrue(shadowOf(alarm.operation).getSavedIntent().hasCategory(key));
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row with no recycled view, so it reflects the adapter's current data even
        // if the row is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    private MedicineRecord record(String key) {
        // A new instance is loaded each time, so it reflects what is persisted right now.
        MedicineRecord r = new MedicineRecord(activity);
        r.setData(key);
        return r;
    }

    private List<ScheduledAlarm> alarms() {
        // Holds only alarms that are still scheduled. Cancelled ones have already been removed.
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static AlertDialog alertAfter(AlertDialog before) {
        // Compares by identity, so an older dialog that is still showing never counts as the new
        // one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
