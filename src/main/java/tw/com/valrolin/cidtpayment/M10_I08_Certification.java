/*
 * Shows a payment receipt's details passed in through the launching intent and renders the
 * receipt's voucher number as a QR code. Two worker threads run in sequence: getReceipt fetches
 * receipts through CCallWebServices and posts to the field handler, which on success stores the
 * first voucherNo and calls getData. getData then encodes voucherNo with encodeAsBitmap on a
 * second thread and posts to its own handler, which shows the image. myReceiptList, voucherNo and
 * bitmap are written on worker threads and read only in handlers, after the posted message, so
 * getData must not run before the receipt fetch completes.
 */
package tw.com.valrolin.cidtpayment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import tw.com.valrolin.cidtpayment.DataClass.CReceipt;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.DialogHelper;

public class M10_I08_Certification extends FragmentActivity implements View.OnClickListener {
    final CCallWebServices myWebServices = new CCallWebServices();
    private TextView txtHosp, txtDate, txtDiv, txtDoctor, txtName, txtMedicineNo, txtSum, txtNoon, txtMedicineNoDesc;
    private Button btnBack;
    private String hospitalID, hospitalName, opdDate, deptName, doctorName, opdTimeName, Name,
            receiveMedicineNo, payAmt, clinicNo,voucherNo;
    private ImageView imageBarCode;
    private ProgressDialog myDialog;
    private CReceipt[] myReceiptList;
    private DialogHelper dialogHelper;
    private Bitmap bitmap;

    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * views; it closes the dialog opened by getReceipt in both branches.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Success needs both an empty error ID and at least one receipt; only the first
            // receipt's voucher number is used.
            if (myWebServices.strErrorID.equals("") && myReceiptList.length != 0) {
                voucherNo = myReceiptList[0].voucherNo;
                myDialog.dismiss();
                getData();
            } else {
                myDialog.dismiss();
                // An empty list with no error ID also lands here, so the message comes from
                // whatever error fields the web service left.
                dialogHelper.creat(CCommon.getErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg));
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m10_i08_certification);

        Bundle bData = this.getIntent().getExtras();
        dialogHelper = new DialogHelper(this);
        hospitalID = bData.getString("hospitalID");
        hospitalName = bData.getString("hospitalName");
        opdDate = bData.getString("opdDate");
        deptName = bData.getString("deptName");
        doctorName = bData.getString("doctorName");
        receiveMedicineNo = bData.getString("receiveMedicineNo");
        payAmt = bData.getString("payAmt");
        clinicNo = bData.getString("clinicNo");

        txtHosp = (TextView) findViewById(R.id.txt_m10i08_item_hospitalTitle);
        txtHosp.setText(hospitalName);
        txtDate = (TextView) findViewById(R.id.txt_m10i08_item_date);
        txtDate.setText(opdDate);
        txtDiv = (TextView) findViewById(R.id.txt_m10i08item_div);
        txtDiv.setText(deptName);
        txtDoctor = (TextView) findViewById(R.id.txt_m10i08_item_doctor);
        txtDoctor.setText(doctorName);
        txtMedicineNo = (TextView) findViewById(R.id.txt_m10i08_item_medicineNo);
        txtMedicineNo.setText(receiveMedicineNo);

        txtSum = (TextView) findViewById(R.id.txt_m10i08_sum);
        txtSum.setText(payAmt);
        btnBack = (Button) findViewById(R.id.btn_m10i08_back);
        btnBack.setOnClickListener(this);

        imageBarCode = (ImageView) findViewById(R.id.imageBarCode);
        // Starts the fetch last, after every view is bound, because the result handler chain ends
        // by writing into imageBarCode.
        getReceipt();
    }

    private void getReceipt() {
        // The dialog is shown on the UI thread before the worker starts and is dismissed by the
        // handler.
        myDialog = ProgressDialog.show(M10_I08_Certification.this,"",getString(R.string.PaymentLoading), true);
        Thread thread = new Thread() {
            public void run() {
                // The blocking web call stays off the UI thread; the handler message is the only
                // signal back.
                myReceiptList = myWebServices.GetReceipt(hospitalID, clinicNo, "Y", "zh-TW","1");
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    private void getData() {
        myDialog = ProgressDialog.show(M10_I08_Certification.this, "", getString(R.string.PaymentLoading), true);
        // This local handler shadows the field; getData is called from a handleMessage on the UI
        // thread, so it is also bound to the main looper.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // 為了確定Handler要用的資料已經都載入了，看是要在Thread的什麼地方都行
                // 但要記得在進到handleMessage這裡的時候關閉ProgressDialog
                // 這個動作是一定要做的，只不過是再拉一個handler來做而已。
                myDialog.dismiss();

                if (bitmap != null) {
                    imageBarCode.setImageBitmap(bitmap);
                } else {
                    dialogHelper.creat(CCommon.getErrorMessage(getApplicationContext(), "Err00", ""));
                }
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Both sides derive from screen width, giving a square code; on a 1080-pixel-wide
                // screen, 1080 * 80 / 100 = 864, so 864x864 is requested.
                int codeWidth = (dm.widthPixels * 80) / 100;
                int codeHeight = (dm.widthPixels * 80) / 100;
                String str = voucherNo;
                // Reset first so a stale image from an earlier run is never shown if encoding
                // fails.
                bitmap = null;
                try {
                    bitmap = encodeAsBitmap(
                            str,
                            BarcodeFormat.QR_CODE,
                            codeWidth,
                            codeHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is sent after the try/catch so the dialog closes even when encoding throws.
                // In that case bitmap stays null and the error message is shown.
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    // format : barcode format to encode the string into
    // width : define width of qrcode
    // height : define height of qrcode
    private Bitmap encodeAsBitmap(String content, BarcodeFormat format,int width, int height) throws WriterException {
        String contentsToEncode = content;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        // Hints stay null for Latin-1-only content, letting the writer use its default character
        // set.
        Map<EncodeHintType, Object> hints = null;
        if (encoding != null) {
            hints = new HashMap<EncodeHintType, Object>(2);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contentsToEncode, format, width, height, hints);


        // The matrix's own dimensions are used, not the requested width and height, so pixels and
        // bitmap always match what was encoded.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row-major layout: with w = 864, row y = 2 starts at index 1728.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Stride w matches the row layout filled above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, otherwise null; "A123" yields null,
     * while any Chinese character yields "UTF-8". Empty content yields null.
     */
    private String guessAppropriateEncoding(CharSequence contents) {
        int i;
        for (i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_m10i08_back) {
            finish();
        }

    }
}
