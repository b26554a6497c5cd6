/*
 * Tests paying bills from the query form through the fee list, the bank picker and the result
 * handed back to MainActivity. The shadows only record which activities are started, so each
 * screen is built with Robolectric from the intent the one before it started. query keeps the
 * form's request intent in the request field, so the fee list's result can later be delivered to
 * MainActivity with receiveResult. The tests cover the form's toasts and saved login, bill
 * selection and totals including the bank fee, account-number checks, the payer added to the
 * family list, the detail of a tapped bill, and the notice screen.
 */
package tw.com.valrolin.cidtpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tw.com.dorvavan.onlineregapp.ScreenTestBase;
import tw.com.dorvavan.onlineregapp.record.Family;
import tw.com.dorvavan.onlineregapp.record.PaymentLogin;

public class PayTest extends ScreenTestBase {
    /**
     * Reassigned by every query() call; the payment test needs the latest one to route the fee
     * list's result back to MainActivity.
     */
    private Intent request;

    private void openQuery() {
        menu("線上繳費");
        press(android.R.id.button2);
        waitUntil(() -> activity.findViewById(R.id.btnQuery) != null);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps 查詢 and starts the fee list the form asked for, once its bills have arrived. */
    private M10_I03_Fee_List query() {
        tap(R.id.btnQuery);
        // getNextStartedActivityForResult removes the entry from the queue, so each query reads
        // the form's newest request exactly once.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The fee list is not started for real, so it is built from the recorded intent and the
        // code waits until its adapter exists.
        M10_I03_Fee_List fees = Robolectric.buildActivity(M10_I03_Fee_List.class, request).setup().get();
        waitUntil(() -> fees.findViewById(R.id.lst_m10i03_feelist) != null
                && ((ListView) fees.findViewById(R.id.lst_m10i03_feelist)).getAdapter() != null);
        return fees;
    }

    private M10_I03_Fee_List feesOfA() {
        openQuery();
        ((EditText) activity.findViewById(R.id.edtIdNo)).setText("a123456789");
        tap(R.id.edtBirthday);
        pick(79, 4, 14);
        return query();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The amount shown on a fee row. */
    private static int amount(ListView list, int row) {
        // parseInt fails the test if the row shows anything but a plain integer.
        return Integer.parseInt(text(list, row, R.id.txt_m10i03_sum));
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void payChosenBillsWithBankFee() {
        openQuery();
        tap(R.id.btnQuery);
        assertEquals("請輸入身分證(10碼)", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edtIdNo)).setText("a123456789");
        tap(R.id.btnQuery);
        assertEquals("請選擇生日", ShadowToast.getTextOfLatestToast());
        tap(R.id.edtBirthday);
        pick(79, 4, 14);
        // Ticking cb_save before the query is what the later PaymentLogin check relies on; the ID
        // is read back in upper case even though it was typed in lower case.
        tap(R.id.cb_save);
        M10_I03_Fee_List fees = query();
        PaymentLogin login = new PaymentLogin(activity);
        login.setData();
        assertEquals("A123456789 0800515", login.getIdNo() + " " + login.getBirthday());

        ListView list = fees.findViewById(R.id.lst_m10i03_feelist);
        assertEquals("王小明共有3筆待繳費用 :", text(fees, R.id.textView1));
        // The opening dialog's text is four string resources joined around the count 1, so it is
        // compared by concatenation rather than against a literal.
        assertEquals(fees.getString(R.string.PaymentYouHave) + 1 + fees.getString(R.string.PaymentTotalCountString)
                + fees.getString(R.string.PaymentData) + fees.getString(R.string.PaymentPresent), msg());
        press(android.R.id.button1);
        // The total shows only the first two rows; tapping the third row's check image shows a
        // message instead, and the later total of sum plus fee shows that the row was never added.
        int sum = amount(list, 0) + amount(list, 1);
        assertEquals(String.valueOf(sum), text(fees, R.id.txt_m10i03_total_fee));
        list.getAdapter().getView(2, null, list).findViewById(R.id.img_m10i03_imageCheck).performClick();
        assertEquals(fees.getString(R.string.PaymentThePayPresent), msg());
        press(android.R.id.button1);

        fees.findViewById(R.id.btn_pay).performClick();
        // Paying before the precautions box is ticked shows a message, and the box is ticked
        // afterwards.
        assertEquals(fees.getString(R.string.PaymentNotAgreePrecautions), msg());
        press(android.R.id.button1);
        fees.findViewById(R.id.ck_m10i03_precautions).performClick();

        fees.findViewById(R.id.tr_m10i03_Bank).performClick();
        Intent bankRequest = shadowOf(fees).getNextStartedActivityForResult().intent;
        M11_I05_Bank bank = Robolectric.buildActivity(M11_I05_Bank.class, bankRequest).setup().get();
        ListView banks = bank.findViewById(R.id.listView);
        waitUntil(() -> banks.getAdapter() != null);
        ((EditText) bank.findViewById(R.id.inputSearch)).setText("土地");
        // The bank filter runs asynchronously, so the code waits until exactly one bank matches
        // before tapping it.
        waitUntil(() -> banks.getAdapter().getCount() == 1);
        item(banks, 0);
        // Hands the bank screen's result intent back to the fee list under the same request intent
        // it started.
        shadowOf(fees).receiveResult(bankRequest, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
        // The bank fee reads "0" until the fee list has processed the chosen bank, so the code
        // waits for it to change.
        waitUntil(() -> !text(fees, R.id.txt_m10i03_bank_fee).equals("0"));
        assertEquals("土地銀行", text(fees, R.id.txt_m10i03_Bank));
        int fee = Integer.parseInt(text(fees, R.id.txt_m10i03_bank_fee));
        assertEquals(String.valueOf(sum + fee), text(fees, R.id.txt_m10i03_total_fee));

        ((EditText) fees.findViewById(R.id.edt_m10i03_account_id)).setText("1234567");
        fees.findViewById(R.id.btn_pay).performClick();
        assertEquals(fees.getString(R.string.PaymentBankAccountError), msg());
        press(android.R.id.button1);
        ((EditText) fees.findViewById(R.id.edt_m10i03_account_id)).setText("12345678901");
        fees.findViewById(R.id.btn_pay).performClick();
        // A seven-digit account number is rejected and an eleven-digit one accepted; the
        // confirmation must quote the new total, for example a bill sum of 500 and a fee of 15
        // give 515.
        assertTrue(msg().contains(fees.getString(R.string.PaymentTotalFee) + (sum + fee)));
        press(android.R.id.button1);
        waitUntil(fees::isFinishing);
        // The fee list's result goes back to MainActivity under the stored request, which then
        // shows the success message.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(fees).getResultIntent());
        assertTrue(msg().startsWith("繳費成功"));
        press(android.R.id.button1);

        Family family = new Family(activity);
        // The payer is stored in Family under the ID's key; the returned array holds the name at
        // index 0 and the slashed ROC birthday at index 2.
        String[] payer = family.getData(family.getRecKey("A123456789"));
        assertEquals("王小明 080/05/15", payer[0] + " " + payer[2]);
        // Querying again with the same form finds one bill left, three minus the two that were
        // paid.
        M10_I03_Fee_List again = query();
        assertEquals("王小明共有1筆待繳費用 :", text(again, R.id.textView1));
    }

    @Test
    public void detailShowsTheTappedBillsReceipt() {
        M10_I03_Fee_List fees = feesOfA();
        press(android.R.id.button1);
        ListView list = fees.findViewById(R.id.lst_m10i03_feelist);
        while (shadowOf(fees).getNextStartedActivity() != null) ;
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_m10i03_detail).performClick();
        waitUntil(() -> shadowOf(fees).peekNextStartedActivity() != null);
        Intent detail = shadowOf(fees).getNextStartedActivity();
        assertEquals("", detail.getStringExtra("receiveMedicineNo"));
        M10_I05_Pay_Detail screen = Robolectric.buildActivity(M10_I05_Pay_Detail.class, detail).setup().get();
        String shown = texts(screen.getWindow().getDecorView());
        // The department part before "/" on the row must appear on the detail screen, and the
        // screen's text must end with the fee label, an empty line and the row's amount.
        assertTrue(shown, shown.contains(text(list, 1, R.id.txt_m10i03_item_dept_and_doctor).split("/")[0]));
        assertTrue(shown, shown.endsWith(screen.getString(R.string.PaymentFee) + "\n\n" + amount(list, 1) + "\n"));
        List<TextView> views = new ArrayList<>();
        find(screen.getWindow().getDecorView(), TextView.class, views);
        // The category label contains a newline, so its layout must have two lines, with the
        // second one reading the bracketed part.
        Layout category = views.stream().filter(v -> v.getText().toString().equals("部分負擔\n(門診)")).findFirst().get().getLayout();
        assertEquals(2, category.getLineCount());
        assertEquals("(門診)", category.getText().subSequence(category.getLineStart(1), category.getLineEnd(1)).toString());
    }

    @Test
    public void noticeOpensFromFeeList() {
        M10_I03_Fee_List fees = feesOfA();
        press(android.R.id.button1);
        fees.findViewById(R.id.txt_m10i03_precautions).performClick();
        Intent notice = shadowOf(fees).getNextStartedActivityForResult().intent;
        M10_I07_PayNotice screen = Robolectric.buildActivity(M10_I07_PayNotice.class, notice).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.PaymentNoticeText)));
        screen.findViewById(R.id.btn_m10i07_Back).performClick();
        assertTrue(screen.isFinishing());
        // The notice's own result code and intent are handed back to the fee list, which must stay
        // open afterwards.
        shadowOf(fees).receiveResult(notice, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(fees.isFinishing());
    }
}
