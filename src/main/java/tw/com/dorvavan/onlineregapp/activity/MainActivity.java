/*
 * Hosts the app's single fragment container. On creation it enables the boot receiver component,
 * shows the main menu fragment on a fresh start, and registers two notification channels with ids
 * "med" and "reg". Back with an empty fragment back stack asks for confirmation before leaving;
 * otherwise back pops the stack as usual.
 */
package tw.com.dorvavan.onlineregapp.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.broadcastReciver.BootUpReceiver;
import tw.com.dorvavan.onlineregapp.fragment.MainMenuFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The boot receiver is enabled on each launch; DONT_KILL_APP keeps the running process
        // alive while the component state changes.
        ComponentName receiver = new ComponentName(this, BootUpReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, and replacing it again would discard that restored state.
        if (savedInstanceState == null) viewFragmentNoBack(new MainMenuFragment());

        // Creating a channel whose id already exists updates its name and description instead of
        // adding another channel, so repeating this on each launch leaves exactly the two
        // channels.
        createNotifyChannel();
    }

    @Override
    public void onBackPressed() {
        // Only at the root of the back stack: "是" runs the default back handling and closes the
        // activity, while "否" or cancelling just dismisses the dialog.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否要關閉應用程式?").setTitle("系統資訊")
                    .setPositiveButton("是", (di, i) -> super.onBackPressed())
                    .setNegativeButton("否", (di, i) -> {
                    })
                    .setCancelable(true);

            builder.create().show();
        } else super.onBackPressed();
    }

    /**
     * The transaction is not added to the back stack, so this fragment becomes the root and back
     * from it reaches the exit dialog.
     */
    private void viewFragmentNoBack(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayoutMain, fragment);
        ft.commit();
    }

    private void createNotifyChannel() {
        NotificationChannel medChannel = new NotificationChannel("med", "預約慢籤通知", NotificationManager.IMPORTANCE_DEFAULT);
        medChannel.setDescription("提醒您預約慢籤的時間已經到了");
        NotificationChannel regChannel = new NotificationChannel("reg", "預約掛號通知", NotificationManager.IMPORTANCE_DEFAULT);
        regChannel.setDescription("提醒您預約掛號的時間已經到了");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(medChannel);
        manager.createNotificationChannel(regChannel);
    }
}
