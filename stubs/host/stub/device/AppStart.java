/*
 * The start command (see README): Robolectric stands in for the device and launches MainActivity the way the
 * launcher does, with the stand-in servers on 127.0.0.1; it writes a screenshot and prints the texts shown.
 * Not a test: surefire runs it only when asked by name (-Dtest=AppStart).
 */
package stub.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stub.hospital.HospitalServer;
import stub.payment.PaymentServer;
import tw.com.dorvavan.onlineregapp.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Installs the device stand-ins and points the app at the stand-in servers. */
    public static void device() {
        AndroidKeyStoreProvider.install();
        System.setProperty("onlineregapp.ws.url", HospitalServer.start());
        System.setProperty("cidtpayment.ws.url", PaymentServer.start());
    }

    @Test
    public void start() throws Exception {
        device();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screenshot: " + png.getAbsolutePath() + "\nShown:" + texts);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof AdapterView) out.append("\n  (").append(((AdapterView<?>) v).getCount()).append(" entries)");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
