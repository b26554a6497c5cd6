/*
 * Robolectric tests that drive the payment family screens, from the 繳費 menu entry through
 * M11_I02_My_Family_List, the M11_I03_Family_Add form, the M11_I05_Bank picker and the camera, and
 * then check what FamilyDaoImpl reads back from Realm. The static helpers chain the screens
 * together: next() builds whichever activity was started last from its intent, and back() hands a
 * finished screen's result to its caller. Every test must call back() before it reads the list or
 * the store. The stored members are shared state that outlives each test, so members() resets them
 * before every test. The JVM-wide cidtpayment.ws.url property is changed only inside try/finally.
 */
package tw.com.valrolin.cidtpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import io.realm.Realm;
import simonvt.net.holopicker.datepicker.DatePickerDialog;
import tw.com.dorvavan.onlineregapp.ScreenTestBase;
import tw.com.valrolin.cidtpayment.DataClass.DB.CFamily_Realm;
import tw.com.valrolin.cidtpayment.DataClass.DB.FamilyDaoImpl;
import tw.com.valrolin.cidtpayment.DataClass.DB.RealmUtil;

/** P3: 繳費 → the payment family list (Realm) and the add/edit screen. */
public class PaymentFamilyTest extends ScreenTestBase {

    /**
     * Runs before every test so each one starts with no members, whatever an earlier test stored.
     */
    @Before
    public void noMembers() {
        // Passing no members turns the call into a plain delete of every CFamily_Realm.
        members(activity);
    }

    /** Replaces the stored members (the Realm stand-in lives as long as the test JVM). */
    static void members(Activity a, CFamily_Realm... members) {
        Realm realm = RealmUtil.getIntance(a).getRealm();
        realm.beginTransaction();
        for (CFamily_Realm f : realm.where(CFamily_Realm.class).findAll()) f.deleteFromRealm();
        // copyToRealm stores managed copies, so the objects passed in stay unmanaged and later
        // edits to them do not reach the store.
        for (CFamily_Realm f : members) realm.copyToRealm(f);
        // The deletes and inserts commit as one transaction before close, so FamilyDaoImpl then
        // sees exactly the given members.
        realm.commitTransaction();
        realm.close();
    }

    static CFamily_Realm member(int key, String name, String id, String birthday) {
        // Every field the test does not name is empty, and the ID type is "2", which is what the
        // form stored for a new member in addWithEditAndDelete; that is why the FamilyExist clash
        // in the second test matches on ID type.
        CFamily_Realm f = new CFamily_Realm(key, "", "", name, id, "", birthday, "", "", "2", "", "", "");
        f.setIsAuth("N");
        return f;
    }

    /** Creates the activity an intent names, as Android would on startActivity. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent is passed on, so its extras reach the new screen, and setup() runs it through
        // to resumed; a null intent (nothing started) fails here on getComponent().
        T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Lets work posted during start-up, such as list loading, finish before the caller
        // asserts.
        idle();
        return a;
    }

    /** The activity the app started last (from any screen). */
    static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so each started screen can be picked up only
        // once.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Hands the finished screen's result back to the screen that started it for one. */
    static void back(Activity caller, Activity done) {
        // The request is matched by the intent that done was started with, so done must have been
        // started for a result by caller; the result code and data are whatever done set before it
        // finished.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets dialogs and posted work show up before the next check.
        idle();
    }

    static String dialogText() {
        return texts(dialog().getWindow().getDecorView());
    }

    private static List<CFamily_Realm> stored(Activity a) throws Exception {
        // Reads through the app's own DAO, so the checks see what the app would load.
        return new FamilyDaoImpl(a).getAllFamily();
    }

    private static void pick(M11_I03_Family_Add fa, int y, int m, int d) {
        tap(fa, R.id.btn_m11i03_Birthday);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months start at 0, so pick(…, 1991, 5, 15) calls init(1991, 4, 15), and the
        // form then stores "19910515"; a null listener sets the date with no callback, and the
        // positive button confirms it as a user would.
        picker.getDatePicker().init(y, m - 1, d, null);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves; a refused form stays open and says why. */
    private static void refused(M11_I03_Family_Add fa, int why) {
        tap(fa, R.id.btn_m11i03_Save);
        // A refused save leaves the form open, so isFinishing() stays false.
        assertFalse(fa.isFinishing());
        assertTrue(dialogText().contains(fa.getString(why)));
        // Dismissed so the form is free for the next step and the next dialog() finds a new
        // dialog.
        dialog().dismiss();
        idle();
    }

    private M11_I02_My_Family_List familyList() throws Exception {
        menu("繳費");
        // The menu entry starts the list, and next() builds it from that intent.
        return next(activity);
    }

    @Test
    public void addEditAndDeleteAMember() throws Exception {
        M11_I02_My_Family_List list = familyList();
        tap(list, R.id.btn_m10i10_add);
        M11_I03_Family_Add add = next(list);
        type(add, R.id.edt_m11i03_name, "王小明");
        add.findViewById(R.id.edt_m11i03_id_num).requestFocus();
        type(add, R.id.edt_m11i03_id_num, "A123456789");
        pick(add, 1991, 5, 15);
        tap(add, R.id.ll_SetBank);
        M11_I05_Bank bank = next(add);
        ListView banks = bank.findViewById(R.id.listView);
        // The bank list fills asynchronously, so the test waits for an adapter before it picks a
        // row by its text.
        waitUntil(() -> banks.getAdapter() != null);
        // This row is stored as bank number "004" plus bank name "臺灣銀行", as the assertion below
        // shows.
        item(banks, "004臺灣銀行");
        back(add, bank);
        // A 13-digit account is accepted, while the 9-digit "123456789" in the next test is
        // refused.
        type(add, R.id.edt_m11i03_account, "0123456789012");
        // photo from the camera: the camera app hands back a 240x320 thumbnail
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(add, R.id.relativeLayout2);
        // The first chooser item leads to ACTION_IMAGE_CAPTURE, which is checked just below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bitmap goes in the "data" extra, where camera apps put their thumbnail.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)));
        tap(add, R.id.btn_m11i03_Save);
        // Only after the form's result reaches the list does the list show the new member.
        back(list, add);

        CFamily_Realm f = stored(list).get(0);
        // Key 1 is the first key on an empty store; the fields run key, birthday as yyyyMMdd, ID
        // type 2, full ID, bank number, bank name, account and isAuth N.
        assertEquals("1|19910515|2|A123456789|004|臺灣銀行|0123456789012|N", f.getMemberKey() + "|" + String.join("|",
                f.getBirthday(), f.getIdType(), f.getIdNumber(), f.getBankNo(), f.getBankName(), f.getBankAccount(), f.getIsAuth()));
        byte[] png = Base64.decode(f.getPhoto(), Base64.DEFAULT);
        // The photo is stored as a Base64 image, and the 320-pixel-high thumbnail comes back 160
        // high, so it is scaled down before storing.
        assertEquals(160, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
        ListView rows = list.findViewById(R.id.lst_m10i10_familylist);
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("王小明"));

        // edit: the form shows the stored member with a masked ID; the name changes, the key stays
        item(rows, 0);
        M11_I03_Family_Add edit = next(list);
        // The ID is masked, keeping 3 characters at each end ("A123456789" → "A12****789"), the
        // birthday shows as yyyy/MM/dd, and the bank shows by name only.
        assertEquals("A12****789|1991/05/15|臺灣銀行", shown(edit, R.id.edt_m11i03_id_num) + "|"
                + shown(edit, R.id.btn_m11i03_Birthday) + "|" + shown(edit, R.id.txt_m11i03_Bank));
        type(edit, R.id.edt_m11i03_name, "王大明");
        tap(edit, R.id.btn_m11i03_Save);
        back(list, edit);
        f = stored(list).get(0);
        // The key stays 1 and the stored ID is still the full number, even though the form showed
        // it masked.
        assertEquals("1|王大明|A123456789", f.getMemberKey() + "|" + f.getName() + "|" + f.getIdNumber());
        // Saving an edit replaces the row instead of adding a second one.
        assertEquals(1, stored(list).size());

        // delete in edit mode, after the confirmation
        tap(list, R.id.btn_m10i10_edit);
        // Edit mode puts a delete button in each row; a freshly built row view for row 0 is enough
        // to reach its click handler.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_m11i10_delete).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, stored(list).size());
        // Both the store and the list adapter must be empty, so the list refreshes after the
        // delete.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void formRefusesMistakesAndDuplicatesAndNewKeysFollowTheLargest() throws Exception {
        // With member 5 stored, a new member is expected to get key 6 (largest key plus one)
        // rather than 2 (count plus one).
        members(activity, member(5, "王小明", "A123456789", "19910515"));
        M11_I02_My_Family_List list = familyList();
        tap(list, R.id.btn_m10i10_add);
        M11_I03_Family_Add add = next(list);
        type(add, R.id.edt_m11i03_name, "李美華");
        // With a name only, the missing ID is the first refusal.
        refused(add, R.string.PaymentPleaseInputIDNumbers);
        type(add, R.id.edt_m11i03_id_num, "A12345678"); // an ID card number has 10 characters
        refused(add, R.string.PaymentPleaseCorrectID);
        type(add, R.id.edt_m11i03_id_num, "A123456789");
        // The ID is now valid, so the missing birthday is what gets refused.
        refused(add, R.string.PaymentPleaseInputBirthday);
        pick(add, 1991, 5, 15);
        type(add, R.id.edt_m11i03_account, "123456789");
        // A 9-digit account is refused.
        refused(add, R.string.PaymentBankAccountError);
        // An empty account passes the account check, so the duplicate rule is what refuses the
        // next save.
        type(add, R.id.edt_m11i03_account, "");
        refused(add, R.string.FamilyExist); // same ID type, ID and birthday as member 5
        // Refused saves store nothing, so only member 5 is there.
        assertEquals(1, stored(list).size());

        // Another birthday with the same ID "A123456789" no longer clashes, so a duplicate needs
        // ID type, ID and birthday all to match.
        pick(add, 1983, 3, 8);
        tap(add, R.id.btn_m11i03_Save);
        back(list, add);
        // Index 1 is the member just added, and its key is 5 + 1.
        assertEquals(6, stored(list).get(1).getMemberKey());

        // editing member 6 onto member 5's birthday clashes too
        item((ListView) list.findViewById(R.id.lst_m10i10_familylist), "李美華");
        M11_I03_Family_Add edit = next(list);
        pick(edit, 1991, 5, 15);
        // Edits are checked against the other members too, not only new entries.
        refused(edit, R.string.FamilyExist);
    }

    @Test
    public void bankSearchAfterAFailedLoadDoesNotCrash() throws Exception {
        M11_I02_My_Family_List list = familyList();
        tap(list, R.id.btn_m10i10_add);
        M11_I03_Family_Add add = next(list);
        // Kept so the finally block can restore it, since the property is shared by the whole JVM.
        String server = System.getProperty("cidtpayment.ws.url");
        // the payment server cannot be reached, so the bank list fails to load
        System.setProperty("cidtpayment.ws.url", "http://127.0.0.1:1/bank2.asmx");
        try {
            tap(add, R.id.ll_SetBank);
            M11_I05_Bank bank = next(add);
            // Waits for the progress dialog to give way to the failure dialog.
            waitUntil(() -> !(dialog() instanceof ProgressDialog));
            // Closing the failure dialog leaves the bank screen open with nothing loaded.
            dialog().findViewById(R.id.confirm).performClick();
            idle();
            type(bank, R.id.inputSearch, "004");
            // Searching with no loaded list neither throws nor creates an adapter.
            assertNull(((ListView) bank.findViewById(R.id.listView)).getAdapter());
        } finally {
            System.setProperty("cidtpayment.ws.url", server);
        }
    }

    @Test
    public void aReusedRowWithoutPhotoShowsThePlaceholder() throws Exception {
        CFamily_Realm withPhoto = member(1, "王小明", "A123456789", "19910515");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7-pixel-wide image tells member 1's photo apart from whatever member 2's row shows.
        Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        withPhoto.setPhoto(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // Member 2 has no photo, so its row must not keep member 1's image.
        members(activity, withPhoto, member(2, "李美華", "B223456782", "19830308"));
        ListView rows = familyList().findViewById(R.id.lst_m10i10_familylist);
        // the first member's row is reused for the second while its photo is still decoding
        View row = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
        ImageView photo = row.findViewById(R.id.imageFamily);
        // The image turns visible only once it is set, so the test waits for that before checking
        // it.
        waitUntil(() -> photo.getVisibility() == View.VISIBLE);
        // A width other than 7 means member 1's image, decoded late, did not land in member 2's
        // reused row.
        assertNotEquals(7, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }
}
