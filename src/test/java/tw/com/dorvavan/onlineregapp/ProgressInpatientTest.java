/*
 * Exercises the progress-query and inpatient-service screens through the UI. The counter screens
 * are checked with refresh: it keeps the first adapter, triggers a refresh and subtracts the
 * numbers that numbers parses from every row. Admission lists are reached with
 * MedicineReserveTest.form, and loaded lays them out so getChildAt returns real rows. A server
 * reply is detected either by the adapter being replaced or by a newer AlertDialog appearing. The
 * web-page items are checked through the last URL their WebView loaded.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import tw.com.dorvavan.onlineregapp.fragment.InpatientServiceReserveListFragment;
import tw.com.dorvavan.onlineregapp.fragment.WebViewFragment;

public class ProgressInpatientTest extends ScreenTestBase {

    @Test
    public void pharmacyAndBillingCountersMoveOnRefreshAndConsultationPageOpens() {
        menu("進度查詢");
        item(view(R.id.listView), "門診領藥進度");
        assertTrue(texts(view(R.id.txvQryTime)).startsWith("查詢時間 : "));
        // Each element is one number's change between two replies, in row order. A 1 means that
        // number went up by one.
        assertArrayEquals(new int[] {1, 2, 1}, refresh(R.id.btnUpdate));  // current numbers move by each counter's step
        click(R.id.btnBack);
        item(view(R.id.listView), "批價進度");
        assertArrayEquals(new int[] {1, 0, 2, -1}, refresh(R.id.txt_update));  // current, waiting per counter
        // Only the next refresh is affected, because the list has already loaded.
        System.setProperty("onlineregapp.ws.url", "http://127.0.0.1:1/");  // the network drops
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(R.id.btnUpdate);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("查無資料", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(R.id.btnBack);
        item(view(R.id.listView), "看診進度");
        // This item opens a web page instead of a list.
        assertTrue(top() instanceof WebViewFragment);
        assertEquals("看診進度\n", texts(view(R.id.txvTitle)));
        assertEquals("https://opd.hospital.example/opdstatus/loginstatus.aspx?DShospital=HLWSopd",
                shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void countersAnsweringAfterTheUserLeavesTheAppStillShow() {
        menu("進度查詢");
        item(view(R.id.listView), "門診領藥進度");
        ListView list = view(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        ListAdapter first = list.getAdapter();
        // Saving state between the tap and the reply recreates Home being pressed mid-request.
        view(R.id.btnUpdate).performClick();
        new Instrumentation().callActivityOnSaveInstanceState(activity, new Bundle());  // home pressed before the reply
        // This wait ends only if the late reply still replaces the adapter.
        waitUntil(() -> list.getAdapter() != first);
    }

    @Test
    public void admissionRoomTypeIsChangedByIdAndReloaded() {
        menu("住院服務");
        item(view(R.id.listView), "預約住院查詢");
        // Reuses the ID/birthday form helper with the same wheel indexes.
        MedicineReserveTest.form(top(), "A123456789", 79, 4, 14);
        ListView list = loaded();
        // The row text holds the name, department, a three-digit ROC date, the doctor and the room
        // type. (?s).* allows further lines after them.
        assertTrue(texts(list.getChildAt(0)).matches("王小明\n科別  外科\n預約日期  \\d{3}/\\d\\d/\\d\\d\n醫師  黃建國\n預約房型  健保房\n(?s).*"));
        Spinner roomType = list.getChildAt(0).findViewById(R.id.spnRoomType);
        // The spinner starts at index 0, which matches the 健保房 room type shown in the row text.
        assertEquals(0, roomType.getSelectedItemPosition());
        roomType.setSelection(2);
        idle();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Applying sends the selected index 2 to the server, which confirms the change as 單人房.
        list.getChildAt(0).findViewById(R.id.btnApply).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("預約房型已變更為單人房", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the change the screen is replaced, so loaded waits again and returns a different
        // ListView.
        ListView reloaded = loaded();
        assertTrue(reloaded != list && texts(reloaded.getChildAt(0)).contains("預約房型  單人房\n"));
        // The reloaded spinner preselects the stored room type.
        assertEquals(2, ((Spinner) reloaded.getChildAt(0).findViewById(R.id.spnRoomType)).getSelectedItemPosition());
    }

    @Test
    public void inpatientLookupShowsBedAndStationThenVisitingNotes() {
        menu("住院服務");
        item(view(R.id.listView), "住院病患查詢");
        Fragment form = top();
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        MedicineReserveTest.form(form, "B223456782", 71, 2, 7);  // not admitted: the server's own message
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != none);
        assertEquals("查無住院資料", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pops the back stack once before the held form fragment is reused for a second patient.
        activity.getSupportFragmentManager().popBackStackImmediate();
        MedicineReserveTest.form(form, "C198765432", 64, 8, 19);
        ListView list = view(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        // The row shows the name, the bed and the nursing station.
        assertEquals("陳大同\n床號 : 7A-12-1\n護理站 : 7A護理站\n", texts(list.getAdapter().getView(0, null, list)));
        click(R.id.btnNote);
        assertEquals("探病注意事項\n", texts(view(R.id.txvTitle)));
        assertEquals("https://hospital.example/home/index.php/guide/adm/adm-1#07", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
    }

    /** Waits for the first load, taps refresh, waits again; returns how each number on the rows changed. */
    private int[] refresh(int refreshId) {
        ListView list = view(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        ListAdapter first = list.getAdapter();
        click(refreshId);
        // A refresh installs a new adapter instead of updating the old one, so the test waits for
        // the adapter's identity to change.
        waitUntil(() -> list.getAdapter() != first);
        // first still holds the old data, so reading it gives the values from before the refresh.
        int[] before = numbers(first), after = numbers(list.getAdapter());
        // Subtracts in place. Both arrays must be the same length, or an index exception is
        // thrown.
        for (int i = 0; i < after.length; i++) after[i] -= before[i];
        return after;
    }

    /** The numbers shown after each row's name. */
    private static int[] numbers(ListAdapter rows) {
        StringBuilder all = new StringBuilder();
        // Drops each row's first line, the name, and keeps the rest. For example, a row
        // "name\n12\n3\n" contributes "12\n3\n".
        for (int i = 0; i < rows.getCount(); i++) all.append(texts(rows.getView(i, null, null)).replaceFirst("^[^\n]*\n", ""));
        // split drops trailing empty strings. parseInt throws on any line that is not an integer.
        return Arrays.stream(all.toString().split("\n")).mapToInt(Integer::parseInt).toArray();
    }

    /** Waits for the admission list of the screen on top, laid out. */
    private ListView loaded() {
        waitUntil(() -> top() instanceof InpatientServiceReserveListFragment && ((ListView) view(R.id.listView)).getAdapter() != null);
        ListView list = view(R.id.listView);
        // Unspecified measure specs followed by a 1080×1920 layout make the ListView create its
        // child views. Without this step, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
