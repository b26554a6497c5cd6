/*
 * Checks start-up: nine menu entries, the reg and med notification channels, and an enabled boot
 * receiver. Then it checks that menu names open their fragments and that back on the main screen
 * asks for confirmation before finishing the activity.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.dorvavan.onlineregapp.broadcastReciver.BootUpReceiver;
import tw.com.dorvavan.onlineregapp.fragment.RegisterServiceFunListFragment;
import tw.com.dorvavan.onlineregapp.fragment.SystemSettingFragment;

public class StartTest extends ScreenTestBase {

    @Test
    public void startShowsMenuRoutesByNameAndAsksBeforeClosing() {
        GridView grid = activity.findViewById(R.id.gridViewMainMenu);
        assertEquals(9, grid.getAdapter().getCount());
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("reg"));
        assertNotNull(nm.getNotificationChannel("med"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, BootUpReceiver.class)));

        menu("系統設定");
        assertTrue(top() instanceof SystemSettingFragment);
        activity.onBackPressed();
        idle();
        menu("掛號服務");
        assertTrue(top() instanceof RegisterServiceFunListFragment);
        // The service list shows a notice dialog once the server answers, so the test waits for it
        // and dismisses it before going back.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the notice (WS01)
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.onBackPressed();
        idle();

        // Back on the main menu shows a confirmation dialog, and only its positive button finishes
        // the activity.
        activity.onBackPressed();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要關閉應用程式?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
