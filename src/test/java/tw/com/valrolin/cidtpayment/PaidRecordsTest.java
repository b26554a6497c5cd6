/*
 * Tests the payment activities one screen at a time, building each next activity with the helpers
 * imported from PaymentFamilyTest. idEnter reaches the ID entry screen by going from the menu
 * through the query form, the fee list and a payment detail, then that detail's back button. scan
 * hands a barcode result to that screen. The tests search for fees by ID and birthday or by
 * scanned code, check the entry errors, and follow a family member's paid records to the detail
 * and the certificate. The certificate's QR code is decoded with ZXing and compared with the web
 * service's voucher number.
 */
package tw.com.valrolin.cidtpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.back;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.dialogText;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.member;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.members;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.next;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.shown;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.start;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.tap;
import static tw.com.valrolin.cidtpayment.PaymentFamilyTest.type;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import tw.com.dorvavan.onlineregapp.ScreenTestBase;

/** P4 (ID entry and barcode scan) and P5 (paid records, receipt and certificate). */
public class PaidRecordsTest extends ScreenTestBase {
    /**
     * Format of the dates shown on the paid-record rows and the detail screen.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    /** 線上繳費 → 帳戶 → the query for 王小明 → the fee list → a row's 明細 → M10_I05 → its back → M10_I02. */
    private M10_I02_ID_Enter idEnter() throws Exception {
        menu("線上繳費");
        // The second button of the payment dialog leads to the in-app query form, whose query
        // button the code waits for.
        press(android.R.id.button2);
        waitUntil(() -> activity.findViewById(R.id.btnQuery) != null);
        ((EditText) activity.findViewById(R.id.edtIdNo)).setText("A123456789");
        activity.findViewById(R.id.edtBirthday).performClick();
        pick(79, 4, 14);
        activity.findViewById(R.id.btnQuery).performClick();
        M10_I03_Fee_List fees = next(activity);
        ListView rows = rows(fees, R.id.lst_m10i03_feelist);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_m10i03_detail).performClick();
        // The detail screen is started after background work, so the fee list's queue of started
        // activities is peeked, without removing anything, until an entry appears.
        waitUntil(() -> shadowOf(fees).peekNextStartedActivity() != null);
        M10_I05_Pay_Detail detail = next(fees);
        tap(detail, R.id.btn_m10i05_back);
        return next(detail);
    }

    private static ListView rows(Activity a, int id) {
        // Waits until the list exists and has an adapter, so its rows can be built.
        waitUntil(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
        return a.findViewById(id);
    }

    /** Scans a code: the scanner hands back its result as zxing's CaptureActivity does; returns what M10_I02 starts. */
    private static Intent scan(M10_I02_ID_Enter idEnter, String code) {
        // Grants CAMERA first, so the tap on the scan button runs with the permission already
        // held.
        shadowOf(idEnter.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(idEnter, R.id.btnScanCode);
        Intent scanner = shadowOf(idEnter).getNextStartedActivity();
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scanner.getComponent().getClassName());
        // receiveResult delivers RESULT_OK with the SCAN action and the SCAN_RESULT and
        // SCAN_RESULT_FORMAT extras to the screen's result handling; the activity started next is
        // what the screen opens for that code.
        shadowOf(idEnter).receiveResult(scanner, Activity.RESULT_OK, new Intent("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODE_39"));
        return shadowOf(idEnter).getNextStartedActivity();
    }

    @Test
    public void idEntryFindsFeesByIdAndByScannedCode() throws Exception {
        M10_I02_ID_Enter idEnter = idEnter();
        // The ID is typed in lower case and must still find that patient's bills.
        type(idEnter, R.id.at_m10i02_id_num, "b223456782");
        tap(idEnter, R.id.btn_m10i02_Birthday);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so the month argument is one less than the
        // calendar month.
        picker.updateDate(1983, 2, 8);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tap(idEnter, R.id.btn_m10i02_query);
        M10_I03_Fee_List byId = next(idEnter);
        rows(byId, R.id.lst_m10i03_feelist);
        assertEquals("李美華共有1筆待繳費用 :", shown(byId, R.id.textView1));
        assertEquals("800", shown(byId, R.id.txt_m10i03_total_fee));

        // The scanned code must lead to a different patient's fee list than the typed ID did,
        // which shows that the code, not the form, chose the patient.
        M10_I03_Fee_List byCode = start(scan(idEnter, "C1000002"));
        ListView rows = rows(byCode, R.id.lst_m10i03_feelist);
        assertEquals("王小明共有1筆待繳費用 :", shown(byCode, R.id.textView1));
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("380"));
    }

    @Test
    public void idEntryMistakesShortScanCodesAndIdTypes() throws Exception {
        M10_I02_ID_Enter idEnter = idEnter();
        tap(idEnter, R.id.btn_m10i02_query);
        // A query with an empty ID and a query with an ID but no birthday each show their own
        // message.
        assertTrue(dialogText().contains(idEnter.getString(R.string.PaymentPleaseInputIDNumbers)));
        type(idEnter, R.id.at_m10i02_id_num, "A123456789");
        tap(idEnter, R.id.btn_m10i02_query);
        assertTrue(dialogText().contains(idEnter.getString(R.string.PaymentPleaseInputBirthday)));

        // a code shorter than 8 characters is sent as "0"; the fee list hands back the server's answer
        Intent toFees = scan(idEnter, "1234567");
        assertEquals("0", toFees.getStringExtra("clinicNo"));
        // The fee list finishes by itself; after back(idEnter, none), the ID screen is expected to
        // show the no-fees message.
        M10_I03_Fee_List none = start(toFees);
        waitUntil(none::isFinishing);
        back(idEnter, none);
        assertTrue(dialogText().contains("查無待繳費用"));
    }

    @Test
    public void paidRecordsShowTheTappedRowsReceiptAndCertificate() throws Exception {
        members(activity, member(1, "王小明", "A123456789", "19910515"));
        // one more bill paid now, so the list has two rows with different transactions
        assertEquals("Y", new CCallWebServices().GetPayment("", "APP", "O:C1000002:380", "10", "390", "1", "",
                "A123456789", "0800515", "004", "0123456789", "zh-TW", "1")[0].isSuccess);

        M10_I02_ID_Enter idEnter = idEnter();
        tap(idEnter, R.id.btn_m10i02_payment_query);
        M11_I02_My_Family_List family = next(idEnter);
        item((ListView) family.findViewById(R.id.lst_m10i10_familylist), "王小明");
        M10_I06_Query paid = next(family);
        ListView rows = rows(paid, R.id.lst_m10i06_feelist);
        // Row 1 is the earlier bill, not the one paid just now.
        assertEquals(2, rows.getAdapter().getCount());
        // That bill's visit is fourteen days back and its payment twelve days back. BASIC_ISO_DATE
        // writes yyyyMMdd, so the transaction number starts with T, then eight date digits, then
        // 103000, matching the 10:30:00 time shown.
        LocalDate paidOn = LocalDate.now().minusDays(12);
        String row = texts(rows.getAdapter().getView(1, null, rows));
        assertTrue(row, row.contains(LocalDate.now().minusDays(14).format(SHOWN)) && row.contains("家醫科") && row.contains("200"));

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_m10i06_detail).performClick();
        waitUntil(() -> shadowOf(paid).peekNextStartedActivity() != null);
        M10_I05_Pay_Detail detail = next(paid);
        assertTrue(shown(detail, R.id.txt_m10i05_trans_no1).startsWith("T" + paidOn.format(DateTimeFormatter.BASIC_ISO_DATE) + "103000"));
        assertEquals(paidOn.format(SHOWN) + " 10:30:00", shown(detail, R.id.txt_m10i05_trans_time1));
        // The detail intent carries receiveMedicineNo, and the certificate must show the same
        // value.
        assertEquals("2051", detail.getIntent().getStringExtra("receiveMedicineNo"));

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_payment_cert).performClick();
        M10_I08_Certification cert = next(paid);
        ImageView qr = cert.findViewById(R.id.imageBarCode);
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Pixels are read as ARGB ints and passed through RGBLuminanceSource and HybridBinarizer
        // so that QRCodeReader can decode them; decode throws if no code is found, which fails the
        // test.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String voucher = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The decoded text must equal the voucher number the receipt service returns for that
        // bill's code.
        assertEquals(new CCallWebServices().GetReceipt("", "C1000004", "Y", "zh-TW", "1")[0].voucherNo, voucher);
        assertEquals("2051", shown(cert, R.id.txt_m10i08_item_medicineNo));
    }
}
