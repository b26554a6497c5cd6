/*
 * Drives MainActivity's menu to test the settings screen, the hospital information pages and the
 * links to other apps. The settings test checks that each entry opens its fragment and that the
 * save switch keeps its state after the screen is left and reopened. It then registers with the
 * switch off and scans the log for patient data. The hospital-page test compares each WebView's
 * last loaded URL and the external intents. The app-link tests register activities and intent
 * filters with the PackageManager shadow, which decides whether the other app is started or its
 * store page is offered.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import tw.com.dorvavan.onlineregapp.fragment.FamilyListFragment;
import tw.com.dorvavan.onlineregapp.fragment.MedicineReserveLocalHistoryFragment;
import tw.com.dorvavan.onlineregapp.fragment.RegLocalHistoryFragment;
import tw.com.dorvavan.onlineregapp.fragment.RegisterServiceRegisterFinishFragment;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

/** H1 settings, H2 hospital pages, H4 other apps. */
public class SettingsPagesTest extends ScreenTestBase {

    @Test
    public void settingsSwitchIsKeptAndHonouredByRegistration() {
        menu("系統設定");
        assertEquals("(1.2.05)", ((TextView) view(R.id.txvAppVersion)).getText().toString());
        click(R.id.cnsFamilyList);
        assertTrue(top() instanceof FamilyListFragment);
        // back() pops the entry screen, so the next click targets the settings view again.
        back();
        click(R.id.cnsLocalHistory);
        assertTrue(top() instanceof RegLocalHistoryFragment);
        back();
        click(R.id.cnsMedicalHistory);
        assertTrue(top() instanceof MedicineReserveLocalHistoryFragment);
        back();
        assertTrue(((Switch) view(R.id.switchIsSave)).isChecked());
        // Turns the switch off; reopening settings through the menu must still show it off, so the
        // value outlives the fragment.
        click(R.id.switchIsSave);
        back();
        menu("系統設定");
        assertFalse(((Switch) view(R.id.switchIsSave)).isChecked());
        back();

        // registration: finish screen without reminder, the record is stored all the same (as written)
        menu("掛號服務");
        item(view(R.id.listView), "行動掛號");
        // Sections are loaded on a worker thread, so the code waits until the expandable list has
        // rows.
        waitUntil(() -> ((ListView) view(R.id.expandableListView)).getCount() > 0);
        item(view(R.id.expandableListView), "家醫科");
        // view() returns null while the room screen is not yet on top, so the null check must come
        // before the cast.
        waitUntil(() -> view(R.id.listView) != null && ((ListView) view(R.id.listView)).getCount() > 0);
        ListView rooms = view(R.id.listView);
        View row = rooms.getAdapter().getView(0, null, rooms);
        // Taps the first of the three row buttons that has a click listener; if none has one,
        // nothing is tapped and the wait for the finish screen times out.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3})
            if (row.findViewById(id).hasOnClickListeners()) { row.findViewById(id).performClick(); break; }
        idle();
        idForm(R.id.btnReg);
        waitUntil(() -> top() instanceof RegisterServiceRegisterFinishFragment);
        // With saving turned off, the reminder switch row on the finish screen is GONE.
        assertEquals(View.GONE, view(R.id.cnsSwitch).getVisibility());
        assertEquals(1, new RegRecord(activity).getPref().getAll().size());
        // ShadowLog keeps every log line written during the test, so each message can be checked
        // for the ID and the success text.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) // neither the request nor the decrypted reply goes to the log
            assertFalse(log.msg, log.msg.contains("A123456789") || log.msg.contains("掛號成功"));
    }

    @Test
    public void hospitalPagesOpenTheirUrlsAndIntents() {
        menu("慈院簡介");
        item(view(R.id.listView), "交通資訊");
        item(view(R.id.listView), "Google地圖");
        // getNextStartedActivity removes the intent from the shadow's queue, so each later call
        // returns the next activity started.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=範例市範例路1號", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        page("區間車時刻表", "區間車時刻表", "https://hospital.example/home/index.php/about/traffic#time");
        page("停車場平面地圖", "停車場平面地圖", "https://hospital.example/home/index.php/about/traffic#03parking");
        page("公車資訊", "公車資訊", "https://hospital.example/home/index.php/about/traffic#04bus");
        // Leaves the traffic list so the next item call runs on the hospital list again.
        back();

        item(view(R.id.listView), "就醫指南");
        item(view(R.id.listView), "文件申請");
        Intent doc = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://clinic-portal.example/home/index.php/component/k2/item/1334", doc.getDataString());
        assertEquals("com.android.chrome", doc.getPackage());
        item(view(R.id.listView), "病症參考");
        String guide = "https://clinic-portal.example/home/index.php/guide/disease#";
        page("內科篇", "內科篇", guide + "med");
        page("外科", "外科", guide + "surg");
        page("婦兒科", "婦兒科", guide + "fuer");
        page("其他專科", "其他專科", guide + "other");
        // Two back presses leave the disease list and the guide list.
        back();
        back();

        item(view(R.id.listView), "醫院簡介");
        // Both rows show the same page title but must load different pages.
        page("院區導覽", "關於本院", "https://hospital.example/home/index.php/about/guide");
        page("關於花蓮慈濟醫院", "關於本院", "https://hospital.example/home/index.php/about/about");
    }

    @Test
    public void otherAppsOpenWhenInstalledElseOfferTheStore() {
        // The other app is registered with a MAIN/LAUNCHER filter, so the menu entry starts its
        // component directly with no offer dialog.
        ComponentName tzucare = install("tw.com.shoutrunk.tzucare", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        menu("衛教天地");
        assertEquals(tzucare, shadowOf(activity).getNextStartedActivity().getComponent());

        menu("線上繳費");
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("下載「醫指付APP」繳費", offer());
        // Without checkActivities the shadow starts any intent, so the market: URI is recorded as
        // started.
        assertEquals("market://details?id=com.cphealthcare.EHealthpay", shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName pay = install("com.cphealthcare.EHealthpay", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        menu("線上繳費");
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(pay, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutAStoreAppTheStorePageOpensInTheBrowser() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // market: URI cannot open and the test expects the https store page, which the browser
        // registered next can handle.
        shadowOf(activity.getApplication()).checkActivities(true);
        install("org.example.browser", Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "https");
        menu("衛教天地");
        assertEquals("即將前往下載慈濟之衛教APP\n花東衛教資源共享平台", offer());
        assertEquals("https://play.google.com/store/apps/details?id=tw.com.shoutrunk.tzucare",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    /** Fills the ID/birthday form with a patient of the stand-in and taps its button. */
    private void idForm(int button) {
        ((EditText) view(R.id.edtIdNo)).setText("A123456789");
        ((EditText) view(R.id.edtBirthday)).setText("080/05/15");
        click(button);
    }

    private void page(String row, String title, String url) {
        // Checks the title and the WebView's last loaded URL, then goes back, so consecutive page
        // calls all start from the same list.
        item(view(R.id.listView), row);
        assertEquals(title, ((TextView) view(R.id.txvTitle)).getText().toString());
        assertEquals(url, shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        back();
    }

    /** The store-offer dialog's message; taps 前往下載. */
    private static String offer() {
        // Keeps the dialog object before tapping, so its message can still be read once the tap
        // has closed it.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(offer).getMessage().toString();
    }

    /**
     * Registers an activity named pkg + ".Main" with one intent filter. CATEGORY_DEFAULT is added
     * because implicit startActivity only resolves activities that declare it, and a null scheme
     * adds no data scheme.
     */
    private ComponentName install(String pkg, String action, String category, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }
}
