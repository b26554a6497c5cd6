/*
 * Starts MainActivity under Robolectric before each test and gives screen tests helpers that tap
 * views, main-menu entries, list rows, dialog buttons and picker wheels. Each helper drains the
 * main looper afterwards, so the effects of a tap are visible on return. View lookups go through
 * top(), the newest fragment that has a view and is not a dialog, so view(id) always targets
 * whatever screen the last tap opened. waitUntil polls for results produced on worker threads, and
 * find and texts walk view trees to read what is shown.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.device.AppStart;
import tw.com.dorvavan.onlineregapp.activity.MainActivity;

/** Starts the app as the launcher does, with the stand-in servers, and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Runs before the activity is built, so the app starts against the device setup it
        // prepares.
        AppStart.device();
        // setup() takes the activity through create, start, resume and visible, so the menu grid
        // exists when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected static void idle() {
        // Runs only tasks already queued on the main looper; work that other threads post later
        // needs another call, which is why waitUntil loops.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (server calls answer on worker threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Fails with "timed out" after 15 seconds instead of hanging the test run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The 10 ms sleep lets worker threads make progress between drains; an interrupt is
            // rethrown as an unchecked exception.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One last drain after the condition holds, so that UI work posted together with the
        // result also runs.
        idle();
    }

    /** The screen on top: the last fragment added that is not a dialog. */
    protected Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Scans from newest to oldest and skips dialog fragments and fragments that have no view.
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (!(fragments.get(i) instanceof DialogFragment) && fragments.get(i).getView() != null) return fragments.get(i);
        throw new AssertionError("no screen");
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong expected type shows up as a ClassCastException at the
        // call site; an id that is not on screen gives null.
        return (T) top().requireView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void menu(String name) {
        // Uses the name's index in the main_menu_button_icon_name_array resource as the grid
        // position; an unknown name gives -1.
        List<String> names = Arrays.asList(activity.getResources().getStringArray(R.array.main_menu_button_icon_name_array));
        item(activity.findViewById(R.id.gridViewMainMenu), names.indexOf(name));
    }

    protected static void item(AdapterView<?> list, int position) {
        // performItemClick needs a row view, so a fresh one is built with getView.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the row of a list screen that shows the given text. */
    protected static void item(AdapterView<?> list, String text) {
        // A row matches when any of its visible TextView texts contains the given text, and the
        // first matching row is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) { item(list, i); return; }
        throw new AssertionError("no row " + text);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog. */
    public static String msg() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the latest dialog (android.R.id.button1 = positive). */
    public static void press(int button) {
        dialog().findViewById(button).performClick();
        idle();
    }

    /** Turns the wheels of the picker on screen (year, month, day, ...) as a user scrolls them, and confirms. */
    public static void pick(int... values) {
        idle();
        // Takes the most recent AlertDialog, so the picker must be the last dialog shown; the idle
        // before it lets a picker the previous tap requested appear.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        find(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // setValue does not notify the listener, so onValueChange is called by hand to act
            // like scrolling. Values go to the NumberPickers in the order find meets them in the
            // view tree.
            wheel.setValue(values[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> void find(View v, Class<T> type, List<T> out) {
        // Depth-first and pre-order, so a parent is added before its children.
        if (type.isInstance(v)) out.add((T) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** All texts shown under a view, one per line. */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden labels
        // never count for texts or for item(list, text).
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
