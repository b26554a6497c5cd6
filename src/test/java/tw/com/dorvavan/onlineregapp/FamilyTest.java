/*
 * Robolectric screen tests of the patient list: adding and editing a patient with the bank picker,
 * rotating while the bank list loads, leaving the payment form, deleting in edit mode, and filling
 * the payment form from a chosen patient, then checking the resulting fee total. Each test drives
 * the shared activity through ScreenTestBase helpers and checks stored records through Family.
 */
package tw.com.dorvavan.onlineregapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


import tw.com.dorvavan.onlineregapp.activity.MainActivity;
import tw.com.dorvavan.onlineregapp.fragment.BankListFragment;
import tw.com.dorvavan.onlineregapp.fragment.FamilyInsertFragment;
import tw.com.dorvavan.onlineregapp.fragment.FamilyListFragment;
import tw.com.dorvavan.onlineregapp.fragment.FamilyUpdateFragment;
import tw.com.dorvavan.onlineregapp.record.Family;
import tw.com.valrolin.cidtpayment.M10_I03_Fee_List;

public class FamilyTest extends ScreenTestBase {

    /**
     * Reads a TextView from any activity; used for the fee screen, which is built outside the main
     * activity.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers just as typing would, which the bank search relies
     * on.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    @Test
    public void addAndEditPatientWithBankPicker() {
        menu("系統設定");
        click(R.id.cnsFamilyList);
        click(R.id.btnInsert);
        click(R.id.btnSave);
        // An empty form yields all three validation lines at once, each ending in a newline.
        assertEquals("請輸入姓名\n請選擇生日\n身份證字號錯誤\n", msg());
        press(android.R.id.button1);

        type(R.id.editTextName, "王小明");
        // Typed in lower case; the stored record checked at the end holds the ID upper-cased.
        type(R.id.editTextIdNo, "a123456789");
        click(R.id.editTextBirthday);
        pick(79, 4, 14);
        click(R.id.editTextBank);
        waitUntil(() -> top() instanceof BankListFragment);
        // Rotating while the bank list shows checks that the recreated list still filters and
        // still returns its choice.
        rotate();
        ListView banks = view(R.id.listView);
        int all = banks.getAdapter().getCount();
        type(R.id.inputSearch, "商業");
        // Filtering runs off the main thread, so the test waits for the count to drop instead of
        // reading it at once.
        waitUntil(() -> banks.getAdapter().getCount() < all);
        assertEquals("812台新國際商業銀行\n822中國信託商業銀行\n", texts(banks.getAdapter().getView(0, null, banks)) + texts(banks.getAdapter().getView(1, null, banks)));
        assertEquals(2, banks.getAdapter().getCount());
        item(banks, "822");
        // The bank field shows the bank name followed by its code in parentheses.
        assertEquals("中國信託商業銀行(822)", ((EditText) view(R.id.editTextBank)).getText().toString());
        type(R.id.editTextAccount, "12345678901");
        click(R.id.btnSave);
        assertEquals("儲存成功", msg());
        press(android.R.id.button1);

        assertTrue(top() instanceof FamilyListFragment);
        ListView list = view(R.id.listView);
        item(list, "王小明");
        EditText id = view(R.id.editTextIdNo);
        // The ID field's transformation hides the middle characters, while its text keeps the full
        // ID.
        assertEquals("A12***6789", new StringBuilder(id.getTransformationMethod().getTransformation(id.getText(), id)).toString());
        type(R.id.editTextName, "王大明");
        click(R.id.btnSave);
        assertEquals("修改成功", msg());
        press(android.R.id.button1);
        Family family = new Family(activity);
        // A stored record holds name, ID, birthday, bank code, bank name and account, in that
        // order.
        assertArrayEquals(new String[]{"王大明", "A123456789", "080/05/15", "822", "中國信託商業銀行", "12345678901"},
                family.getData(family.getRecKey("A123456789")));
        ListView after = view(R.id.listView);
        assertEquals("王大明\n", texts(after.getAdapter().getView(0, null, after)));
    }

    /** The device turns: the activity is recreated with its fragments. */
    private void rotate() {
        // recreate builds a new activity. The controller, read from the shadow's private field,
        // hands back that new instance; the old reference would still point at the destroyed one.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity.recreate();
        idle();
        activity = (MainActivity) controller.get();
    }

    /** Taps the bank field and turns the device before the bank list arrives. */
    private void rotateWhileBanksLoad() throws InterruptedException {
        Fragment form = top();
        view(R.id.editTextBank).performClick();
        rotate();
        // Waits until the reply reaches the form captured before rotation, then sleeps and idles
        // so any work the reply posts runs before the caller checks the screen.
        waitUntil(() -> ReflectionHelpers.getField(form, "response") != null);
        Thread.sleep(100);
        idle();
    }

    @Test
    public void bankListArrivingAfterRotationKeepsTheForm() throws InterruptedException {
        twoPatients();
        menu("系統設定");
        click(R.id.cnsFamilyList);
        click(R.id.btnInsert);
        rotateWhileBanksLoad();
        // A reply landing on the old form must leave the new form on top; this is checked for
        // insert here and for update below.
        assertTrue(top() instanceof FamilyInsertFragment);
        activity.onBackPressed();
        idle();
        item(view(R.id.listView), "李美華");
        rotateWhileBanksLoad();
        assertTrue(top() instanceof FamilyUpdateFragment);
    }

    private int copies(int id) {
        List<View> all = new ArrayList<>();
        // Collects every view under the main frame, so copies counts the duplicates of one id.
        find(activity.findViewById(R.id.frameLayoutMain), View.class, all);
        int n = 0;
        for (View v : all) if (v.getId() == id) n++;
        return n;
    }

    @Test
    public void paymentFormLeavesWithItsScreen() {
        menu("線上繳費");
        press(android.R.id.button2);
        waitUntil(() -> activity.findViewById(R.id.btnFamily) != null);
        activity.findViewById(R.id.btnFamily).performClick();
        idle();
        assertTrue(top() instanceof FamilyListFragment);
        // The payment form must not stay in the view tree under the family list.
        assertEquals(0, copies(R.id.btnQuery));
        activity.onBackPressed();
        // Stops on either two copies or the restored form's own button, so a duplicate fails the
        // next check instead of timing out.
        waitUntil(() -> copies(R.id.btnQuery) == 2 || top().requireView().findViewById(R.id.btnQuery) != null);
        assertEquals(1, copies(R.id.btnQuery));
    }

    private Family twoPatients() {
        Family family = new Family(activity);
        // The first patient has no bank data; the second has a bank code, name and account for the
        // fee screen.
        family.insert("王小明", "A123456789", "080/05/15", "", "", "");
        family.insert("李美華", "B223456782", "072/03/08", "812", "台新國際商業銀行", "22334455667");
        return family;
    }

    @Test
    public void listDeletesInEditMode() {
        Family family = twoPatients();
        menu("系統設定");
        click(R.id.cnsFamilyList);
        ListView list = view(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        click(R.id.btnEdit);
        assertEquals("儲存", ((Button) view(R.id.btnEdit)).getText().toString());
        // Row order is not assumed; the second patient's row is found by name.
        int row = ((Family) list.getAdapter().getItem(0)).getName().equals("李美華") ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.imgBtnDelete).performClick();
        idle();
        assertEquals("確定刪除資料?", msg());
        press(android.R.id.button1);
        assertEquals(1, list.getAdapter().getCount());
        // getRecKey answers an empty string once the ID is gone.
        assertEquals("", family.getRecKey("B223456782"));
        click(R.id.btnEdit);
        assertEquals("王小明\n", texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void chooseFamilyFillsIdAndBirthday() {
        twoPatients();
        menu("線上繳費");
        // button2 is the dialog's negative button.
        press(android.R.id.button2);
        waitUntil(() -> activity.findViewById(R.id.btnSelectFamily) != null);
        activity.findViewById(R.id.btnSelectFamily).performClick();
        idle();
        View dlg = activity.getSupportFragmentManager().findFragmentByTag("FamilyDialogFragment").requireView();
        item((ListView) dlg.findViewById(R.id.listView), "李美華");
        dlg.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("B223456782", ((EditText) activity.findViewById(R.id.edtIdNo)).getText().toString());
        assertEquals("072/03/08", ((EditText) activity.findViewById(R.id.edtBirthday)).getText().toString());

        activity.findViewById(R.id.btnQuery).performClick();
        M10_I03_Fee_List fees = Robolectric.buildActivity(M10_I03_Fee_List.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> fees.findViewById(R.id.txt_m10i03_bank_fee) != null && !text(fees, R.id.txt_m10i03_bank_fee).equals("0"));
        ListView bills = fees.findViewById(R.id.lst_m10i03_feelist);
        assertEquals("台新國際商業銀行 22334455667", text(fees, R.id.txt_m10i03_Bank) + " " + text(fees, R.id.edt_m10i03_account_id));
        int bill = Integer.parseInt(texts(bills.getAdapter().getView(0, null, bills).findViewById(R.id.txt_m10i03_sum)).trim());
        // The total must equal the first bill's sum plus the bank fee, which the wait above
        // requires to be nonzero.
        assertEquals(bill + Integer.parseInt(text(fees, R.id.txt_m10i03_bank_fee)), Integer.parseInt(text(fees, R.id.txt_m10i03_total_fee)));
    }
}
