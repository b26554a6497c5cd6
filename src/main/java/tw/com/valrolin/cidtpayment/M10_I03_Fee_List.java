/*
 * Lists one patient's unpaid fees fetched from a remote call, lets the user tick unlocked items,
 * choose a bank and account, and submit a payment or open a receipt. The fee layout is inflated
 * off the main thread. When it is ready, bindData reads the intent extras and the stored scan
 * list, bindView wires the views, and getData starts the fetch. Each remote call writes a field on
 * a new thread and then messages a Handler that updates the screen. The running total is always
 * iSum plus the bank-fee text, and hmChecked holds the ticked row indexes. A QR scan restarts this
 * same activity with the scanned value.
 */
package tw.com.valrolin.cidtpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.wasabeef.blurry.Blurry;

import tw.com.valrolin.cidtpayment.DataClass.CBank;
import tw.com.valrolin.cidtpayment.DataClass.CPayInfo;
import tw.com.valrolin.cidtpayment.DataClass.CPayResult;
import tw.com.valrolin.cidtpayment.DataClass.CReceipt;
import tw.com.valrolin.cidtpayment.DataClass.DB.CFamily_Realm;
import tw.com.valrolin.cidtpayment.DataClass.DB.FamilyDao;
import tw.com.valrolin.cidtpayment.DataClass.DB.FamilyDaoImpl;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.FinishActivity;
import tw.com.valrolin.cidtpayment.model.ObjectSerializer;
import tw.com.valrolin.cidtpayment.model.PaymentDialog;
import tw.com.valrolin.cidtpayment.model.SingleLineTextView;
import tw.com.valrolin.cidtpayment.utils.LogUtil;

public class M10_I03_Fee_List extends AppCompatActivity implements View.OnClickListener{
    /**
     * Marks an instance started from a QR scan. It is passed as the "type" extra when the activity
     * restarts, and addFamily checks it.
     */
    private static final String Type_Scan = "S";
    public static final String ALERT_CONFIRM_TIME = "Alert_confirm_time";

    private Context mContext;

    private String strType;

    private EditText editBankAccount;

    /**
     * Filled by getReceipt's worker thread. Only the first element is ever read.
     */
    private CReceipt myReceiptList[];

    private ImageView btnBack;
    private ImageButton btnBank;
    /**
     * Each network method replaces this with a newly shown dialog, so a handler dismisses the most
     * recent one.
     */
    private ProgressDialog myDialog;
    private Button btnScan;
    private AppCompatTextView btnPay;
    private SingleLineTextView txtPrecautions;
    private TextView txtCountInfo;
    private TextView txtBank;
    private TextView txtGenFee;
    private TextView txtBankFee;
    private SingleLineTextView txtTotal;
    private ListView myListView;
    private CheckBox ck_precautions;
    /**
     * Set true when the user confirms payment and false when goPay's result arrives. onBackPressed
     * ignores the back key while it is true.
     */
    private boolean bPaying = false;

    /**
     * Raw map whose keys and values are both a row index as a string, such as "0" or "2". goPay
     * walks its keys, and HashMap iteration order is unspecified, so the submitted rows need not
     * follow row order.
     */
    private HashMap hmChecked;
    /**
     * Deserialized from the "myScanFile" preferences. getData reads only the first element's
     * specialFlag and lockYN.
     */
    private ArrayList<CPayInfo> scanPayInfoList;
    private String strBankAccount;
    /**
     * Sent to GetPayment. It switches to "AppWithAdminFee" when the address screen returns Checked
     * as "true".
     */
    private String strPayMedia = "1";
    private String idType = "2";
    private String phoneNumber = "";

    private String strZip;
    private String strChecked;
    private String strCityPosition;
    private String strCityDivPosition;
    private String strMailAddress;
    private CBank myBank;
    private String hospitalID,hospitalName, IDNumber,formatBirthday;
    private String strBankNo;
    private String strBankName;
    private String birthday, birthdayROC;
    /**
     * Written by getData's worker thread and then read on the main thread by the handler, setData
     * and the adapter.
     */
    private CPayInfo[] myPayInfoList;

    private CPayResult[] myPayResultList;
    /**
     * iSum is the sum of payAmt over ticked rows, iCount is the number of ticked rows, and iLock
     * is the number of locked rows. bindData resets all three and setData fills them.
     */
    private int iSum,iCount,iLock;
    private TextView txtTotalDes;
    private boolean isSavePNA = true;

    private CFamily_Realm familyData;

    private String chartNo;

    /**
     * Built only after inflation finishes. Any path that shows a dialog therefore depends on the
     * inflate callback having run.
     */
    private PaymentDialog paymentDialog;
    private TableRow tr_Bank;



    /**
     * Shows a placeholder layout first. Once the real layout is inflated it blurs and reveals the
     * content, then runs bindData, bindView and getData in that order. getData needs the extras
     * from bindData and the views from bindView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // AsyncLayoutInflater inflates on a background thread and delivers the result through the
        // callback on the main thread.
        new AsyncLayoutInflater(this).inflate(
                R.layout.m10_i03_fee_list,
                null,
                new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(View view, int resid, ViewGroup parent) {
                        setContentView(view);
                        // Blurry pic

                        findViewById(R.id.fee_content).postDelayed(new Runnable() {
                            // Runs on a zero-delay post, after the new content view is attached. A
                            // blur failure is swallowed, and fee_content becomes visible either
                            // way.
                            @Override
                            public void run() {
                                try {
                                    Blurry.with(mContext)
                                            .radius(25)
                                            .sampling(2)
                                            .onto((ViewGroup)findViewById(R.id.fee_content));
                                } catch (Exception e) {

                                }
                                findViewById(R.id.fee_content).setVisibility(View.VISIBLE);
                            }
                        }, 0);

                        // Must exist before getData, because getData may show a warning
                        // immediately.
                        paymentDialog = new PaymentDialog(mContext);

                        // init data
                        bindData();
                        bindView();
                        getData();
                    }
                });

        // Executes before the inflate callback, which arrives later on the main thread, so this
        // empty layout is what the screen shows at first.
        setContentView(R.layout.empty_layout);
    }


    /**
     * Loads the stored scan list and the remind flag, resets the counters, and copies the caller's
     * extras into fields. getExtras() must not be null here, or the first extras read throws.
     */
    private void bindData() {
        SharedPreferences settings = getSharedPreferences("myScanFile", MODE_PRIVATE);
        try {
            // The default is a serialized empty list, so a missing key yields an empty list. If
            // deserialization throws, the exception is printed and scanPayInfoList keeps its
            // previous value.
            scanPayInfoList = (ArrayList<CPayInfo>) ObjectSerializer
                    .deserialize(settings.getString("myScan", ObjectSerializer.serialize(new ArrayList<CPayInfo>())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences settingsSaveUserData = getSharedPreferences("SaveUserData", MODE_PRIVATE);
        isSavePNA = settingsSaveUserData.getBoolean("RemindCheck", true);

        hmChecked = new HashMap();
        iSum = 0;
        iCount = 0;
        iLock = 0;

        Bundle extras = this.getIntent().getExtras();
        strType = extras.getString("type");
        hospitalID = extras.getString("hospitalID");
        hospitalName = extras.getString("hospitalName");
        IDNumber = extras.getString("IDNumber");
        // Replaces the "2" default with the caller's value, which is null when the extra is
        // absent.
        idType = extras.getString("idType");
        birthday = extras.getString("Birthday");
        formatBirthday = extras.getString("formatBirthday");

        // clinicNo selects getData's query. Null queries by ID number and birthday, "again" skips
        // the query, and any other value queries by that clinic number.
        clinicNo = extras.getString("clinicNo");
        chartNo = extras.getString("chartNo");

        strBankNo = extras.getString("BankNo");
        strBankAccount = extras.getString("BankAccount");
        strBankName = extras.getString("BankName");

    }
    /**
     * Finds and wires the screen's views and prefills the bank name and account from the extras.
     * Clicks on the back button, bank row, pay button, notice text and checkbox all go to onClick.
     */
    private void bindView() {
        editBankAccount = (EditText) findViewById(R.id.edt_m10i03_account_id);
        // Enter in the account field only hides the keyboard; see KeyBoradOnKeyListener.
        editBankAccount.setOnKeyListener(new M10_I03_Fee_List.KeyBoradOnKeyListener());

        txtBank = (TextView) findViewById(R.id.txt_m10i03_Bank);
        if (strBankName != null) {
            txtBank.setText(strBankName);
        }
        if (null != strBankAccount) {
            editBankAccount.setText(strBankAccount);
        }

        btnBack = (ImageView) findViewById(R.id.btn_m10i03_back);
        btnBack.setOnClickListener(this);
        btnBank = (ImageButton) findViewById(R.id.btn_m10i03_Arrow2);
        btnBank.setOnClickListener(this);
        btnPay = (AppCompatTextView) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        tr_Bank = (TableRow) findViewById(R.id.tr_m10i03_Bank);
        tr_Bank.setOnClickListener(this);
        txtCountInfo = (TextView) findViewById(R.id.textView1);
        txtBankFee = (TextView) findViewById(R.id.txt_m10i03_bank_fee);
        txtTotal = (SingleLineTextView) findViewById(R.id.txt_m10i03_total_fee);

        txtPrecautions = (SingleLineTextView) findViewById(R.id.txt_m10i03_precautions);
        txtPrecautions.setOnClickListener(this);
        ck_precautions = (CheckBox) findViewById(R.id.ck_m10i03_precautions);
        ck_precautions.setOnClickListener(this);
        myListView = (ListView) findViewById(R.id.lst_m10i03_feelist);

        myBank = new CBank();

        //從所有頁跳回來時 finish
        fActivity = new FinishActivity(this, M10_I03_Fee_List.this);
        // The receiver registered here is removed in onDestroy.
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    }
    /**
     * Builds a fresh adapter that reads myPayInfoList directly, so it must run after the list has
     * been fetched.
     */
    private void setAdapter() {
        M10_I03_Fee_List.MyAdapter adapter = new M10_I03_Fee_List.MyAdapter(this);
        if (myListView != null) {
            myListView.setAdapter(adapter);
        }
    }

    FinishActivity fActivity;

    /**
     * The null check covers an activity destroyed before the inflate callback ran bindView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fActivity != null) {
            fActivity.unregistBroad();
        }
    }

    /**
     * Restarts this screen with clinicNo "again" and type S, then finishes the current one. With
     * "again", getData issues no query.
     */
    public void reScanFuncation(){
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("IDNumber", IDNumber);
        bundle.putString("clinicNo", "again");
        bundle.putString("type", Type_Scan);


        Intent mIntent = new Intent(this, M10_I03_Fee_List.class);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
        finish();
    }
    private void dismissProgressBar(){
        if(myDialog != null && myDialog.isShowing())
            myDialog.dismiss();
    }

    private String clinicNo;

    /**
     * Optionally warns about a flagged scan, shows a progress dialog, and fetches the pay list on
     * a worker thread. The Handler, created here on the main thread, then fills the screen.
     */
    private void getData() {
        // Warns only for an instance started with a real clinic number whose first stored scan
        // item has specialFlag or lockYN equal to "Y", ignoring case.
        if (clinicNo != null && !clinicNo.equalsIgnoreCase("again") && scanPayInfoList.size() > 0 && (scanPayInfoList.get(0).specialFlag.equalsIgnoreCase("Y") || scanPayInfoList.get(0).lockYN.equalsIgnoreCase("Y")))
        {
            StringBuilder strMsg = new StringBuilder(getString(R.string.system_info)).append(System.getProperty("line.separator")).append(getString(R.string.PaymentPresent));
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", strMsg.toString()));
        }
        // One service object per request. The handler reads its strErrorID and strErrMsg after the
        // worker has finished.
        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M10_I03_Fee_List.this, "", getString(R.string.PaymentLoading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (myDialog != null && myDialog.isShowing())
                    myDialog.dismiss();
                // A null or empty strErrorID means the call reported no error.
                if (myWebServices.strErrorID == null || myWebServices.strErrorID.equals("")) {
                    if (myPayInfoList == null || myPayInfoList.length == 0)
                    {
                        CCommon.returnErrorMsg(M10_I03_Fee_List.this, super.getClass(), myWebServices.strErrMsg);

                        return;
                    }
                    else if (myPayInfoList.length > 100 && clinicNo == null && strType == null && !myPayInfoList[0].birthday.equalsIgnoreCase(birthdayROC))
                    {
                        // Reached when more than 100 items came back, no clinic number or type was
                        // given, and the first item's birthday differs from birthdayROC.
                        paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", getString(R.string.PaymentBirthErr)));
                        return;
                    }
                    else
                    {
                        try {
                            // Removes the blur overlay before the list is shown. Failures are
                            // ignored.
                            Blurry.delete((ViewGroup)findViewById(R.id.fee_content));
                        } catch (Exception e) {

                        }
                        try {
                            // An exception from setData, such as parseInt on a non-numeric payAmt,
                            // is reported through returnErrorMsg instead of crashing.
                            setData();
                            txtBankFee.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CCommon.returnErrorMsg(M10_I03_Fee_List.this, super.getClass(), e.toString());
                        }
                    }
                } else {
                    CCommon.returnErrorMsg( M10_I03_Fee_List.this, super.getClass(), myWebServices.strErrMsg );
                }

            }
        };
        new Thread() {
            public void run() {
                if (clinicNo != null)
                {
                    // With "again", myPayInfoList keeps its current value, which is null on a
                    // fresh instance, so the handler takes the empty-list branch.
                    if (!clinicNo.equalsIgnoreCase("again"))
                        myPayInfoList = myWebServices.GetPayInfo3(hospitalID, "", "" , "", clinicNo, "", "N", "zh-TW", "");
                }
                else
                    myPayInfoList = myWebServices.GetPayInfo3(hospitalID, IDNumber, idType, birthday, "", "", "N", "zh-TW", "");

                // Sent only after myPayInfoList is assigned, so the handler sees the fetched list.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Filled from the first item's patient name in setData when it is still empty, and overwritten
     * by addFamily.
     */
    private String showName = "";


    /**
     * Sends a local broadcast named "ACTION_SAVE_FAMILY" whose "DataFamily" extra is a six-string
     * array: name, ID number, birthday, bank number, bank name and account.
     */
    private void addFamilyBroadcast() {

        String name, idnumber, birthday, bankNumber, bankName, bankAccount;
        // The name falls back in order: the first item's non-empty patient name, then familyData's
        // name, then the ID number.
        name = IDNumber;
        if (this.myPayInfoList[0].patientName != null && !this.myPayInfoList[0].patientName.equals("")) {
            name = myPayInfoList[0].patientName;
        } else if (familyData != null) {
            name = familyData.getName();
        }

        idnumber = IDNumber;

        String strBirthday = this.birthday;

        // A birthday without "/" must have at least seven characters, or substring throws. For
        // example, "0850312" becomes "085/03/12".
        if (!strBirthday.contains("/"))
            strBirthday = strBirthday.substring(0, 3) + "/" + strBirthday.substring(3, 5) + "/" + strBirthday.substring(5, 7);

        // This assigns the local variable, which shadows the field, so this.birthday keeps its
        // unformatted value for goPay.
        birthday = strBirthday;

        bankNumber = strBankNo;
        bankName = strBankName;
        bankAccount = strBankAccount;

        String[] data = {name, idnumber, birthday, bankNumber, bankName, bankAccount};
        Intent intent = new Intent("ACTION_SAVE_FAMILY");
        intent.putExtra("DataFamily", data);
        intent.setPackage("tw.com.dorvavan.onlineregapp");
        intent.setAction("ACTION_SAVE_FAMILY");
        LocalBroadcastManager.getInstance(M10_I03_Fee_List.this).sendBroadcast(intent);
    }

    /**
     * Takes the ID number, birthday and clinic number from the first item, broadcasts the family
     * data, and ticks every unlocked row. It then sizes the list, shows the total, and starts a
     * fee lookup when a bank is preset. It requires at least one item, which the handler checks
     * first.
     */
    private void setData() throws Exception {
        IDNumber = myPayInfoList[0].idNum;
        birthday = myPayInfoList[0].birthday;
        clinicNo = myPayInfoList[0].clinicNo;
        addFamilyBroadcast();
        if ((showName == null) || showName.equals(""))
            showName = this.myPayInfoList[0].patientName;

        // setUserInfo
        txtCountInfo.setText(showName + "共有" + myPayInfoList.length + "筆待繳費用 :" );

        // create check hash
        for (int i = 0; i < myPayInfoList.length; i ++) {
            // Rows are ticked by default unless locked. For example, amounts 100, 50 (locked) and
            // 30 give hmChecked {"0","2"}, iSum 130, iLock 1 and iCount 2.
            if (!myPayInfoList[i].lockYN.equalsIgnoreCase("Y")) {
                hmChecked.put(String.valueOf(i), String.valueOf(i));
                iSum += Integer.parseInt(myPayInfoList[i].payAmt);
            }
            else
            {
                iLock += 1;
            }
        }
        iCount = myPayInfoList.length - iLock;
        // With nothing payable, the fee text is forced to "0" so later parseInt calls on it
        // succeed.
        if (iCount == 0) {
            txtBankFee.setText("0");
        }

        setAdapter();
        // Must follow setAdapter, because the height is measured from the adapter's rows.
        setListViewHeightBasedOnChildren(myListView);

        // Uses the fee text when it parses as an integer and 0 otherwise. For example, iSum 130
        // and fee "15" give "145".
        Integer bankFee = CCommon.isInteger(txtBankFee.getText().toString()) ? Integer.parseInt(txtBankFee.getText().toString()) : 0; // 手續費
        txtTotal.setText(String.valueOf(iSum + bankFee));
        if(txtBank != null){
            // bankChange runs asynchronously, so its fee and total replace the values just shown
            // once its handler runs.
            if (strBankNo != null && !strBankNo.equals(""))
                bankChange(strBankNo);
        }

        // Tells the user how many rows are locked and excluded from payment.
        if (iLock > 0) {

            StringBuilder strMsg = new StringBuilder(getString(R.string.PaymentYouHave)).append(String.valueOf(iLock)).append(getString(R.string.PaymentTotalCountString)).append(getString(R.string.PaymentData)).append(getString(R.string.PaymentPresent));

            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", strMsg.toString()));
        }
    }

    /**
     * Fetches the receipt for one row's clinic number. On success it opens the detail screen with
     * the first receipt's fields plus the row's transNo and receiveMedicineNo.
     */
    private void getReceipt(final int position) {
        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M10_I03_Fee_List.this, "", getString(R.string.PaymentLoading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (myDialog != null && myDialog.isShowing())
                    myDialog.dismiss();
                // Proceeds only when strErrorID is empty and at least one receipt came back.
                if (myWebServices.strErrorID.equals("") && myReceiptList.length != 0) {
                    if (myPayInfoList != null && myPayInfoList.length != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hospitalID", hospitalID);

                        bundle.putString("opdTimeName", myReceiptList[0].opdTimeName);
                        bundle.putString("clinicNo", myReceiptList[0].clinicNo);
                        bundle.putString("opdDate", myReceiptList[0].opdDate);
                        bundle.putString("insuranceInfo", myReceiptList[0].insuranceInfo);
                        bundle.putString("deptName", myReceiptList[0].deptName);
                        bundle.putString("patientClass", myReceiptList[0].patientClass);
                        bundle.putString("doctorName", myReceiptList[0].doctorName);
                        bundle.putString("idNum", myReceiptList[0].idNum);
                        bundle.putString("idNum_hidden", myReceiptList[0].idNum_hidden);
                        bundle.putString("chartNo", myReceiptList[0].chartNo);
                        bundle.putString("patientName", myReceiptList[0].patientName);
                        bundle.putString("birthday", myReceiptList[0].birthday);
                        bundle.putString("sex", myReceiptList[0].sex);
                        // Account rows use keys "account" plus row plus column. Row 0 is the
                        // header from string resources, and rows 1 to a_count hold Category,
                        // NHIInsuranceAmt and PatientOwnAmt in columns 0 to 2. Two accounts
                        // produce account10 to account12 and account20 to account22.
                        bundle.putInt("a_count", myReceiptList[0].account.length);
                        bundle.putString("account" + "00", getResources().getString(R.string.PaymentCategory));
                        bundle.putString("account" + "01", getResources().getString(R.string.PaymentNHPay));
                        bundle.putString("account" + "02", getResources().getString(R.string.PaymentPPay));

                        for (int i = 1; i < myReceiptList[0].account.length + 1; i++) {
                            // Moves each bracketed part of the category onto its own line by
                            // inserting a newline before "(".
                            bundle.putString("account" + String.valueOf(i) + "0", myReceiptList[0].account[i -1].Category.replace("(", "\n("));
                            bundle.putString("account" + String.valueOf(i) + "1", myReceiptList[0].account[i - 1].NHIInsuranceAmt);
                            bundle.putString("account" + String.valueOf(i) + "2", myReceiptList[0].account[i - 1].PatientOwnAmt);
                        }

                        bundle.putString("receiptNo", myReceiptList[0].receiptNo);
                        bundle.putString("payAmt", myReceiptList[0].payAmt);
                        // Taken from the tapped pay-info row rather than the receipt, as is
                        // receiveMedicineNo below.
                        bundle.putString("transNo", myPayInfoList[position].transNo);
                        bundle.putString("transTime", myReceiptList[0].transTime);

                        bundle.putString("transInfo", "");
                        bundle.putString("type", "B");
                        bundle.putString("receiveMedicineNo", myPayInfoList[position].receiveMedicineNo);
                        Intent it = new Intent(M10_I03_Fee_List.this, M10_I05_Pay_Detail.class);
                        it.putExtras(bundle);
                        startActivity(it);

                    } else {
                        paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg));
                    }
                } else {
                    paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg));
                }

            }
        };
        new Thread() {
            public void run() {
                // position is the row whose detail button was tapped, so its clinic number selects
                // the receipt.
                myReceiptList = myWebServices.GetReceipt(hospitalID, myPayInfoList[position].clinicNo, "N", "zh-TW", "1");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }


    /**
     * Dispatches clicks by view ID. Back clears the stored scan list before finishing, and the
     * checkbox's state is only read later, by goConfirm.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_m10i03_back) {
            cleanPayList();
            finish();
        } else if (id == R.id.tr_m10i03_Bank) {
            getBank();
        } else if (id == R.id.btn_pay) {
            goConfirm();
        } else if (id == R.id.btn_m10i03_next) {
            btnScanCode();
        } else if (id == R.id.txt_m10i03_precautions) {
            PaymentNotice();
        } else if (id == R.id.ck_m10i03_precautions) {
            CheckBox ck = (CheckBox) v;
            ck.isChecked();
        }
    }

    /**
     * Removes every key in the "myScanFile" preferences. commit writes synchronously before
     * returning.
     */
    private void cleanPayList() {
        SharedPreferences settings = getSharedPreferences("myScanFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Needs a network connection, otherwise it shows Err01. It opens the QR scanner, and the
     * scanner's result reaches onActivityResult's default branch.
     */
    private void btnScanCode() {
        if (!CCommon.haveInternet(getApplicationContext())) {
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "Err01", ""));
            return;
        }

        IntentIntegrator integrator = new IntentIntegrator(this);
        // 條碼的編碼類型
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        // 0 後置鏡頭 1 前置鏡頭
        integrator.setCameraId(0);
        // 設置自定義的掃描activity
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);

        // 是否鎖定方向
        integrator.setOrientationLocked(true);
        // 开始掃描
        integrator.initiateScan();
    }
    /**
     * Submits the ticked rows with the fee, total, bank and account on a worker thread. The
     * handler then shows the failure, or hands the server message or success text to
     * returnErrorMsg.
     */
    protected void goPay() {
        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M10_I03_Fee_List.this, "", getString(R.string.PaymentPayAlert), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared on every outcome, so the back key works again once a result arrives.
                bPaying = false;
                String strMsg = getResources().getString(R.string.PaymentPaySuccess);
                if (myDialog != null && myDialog.isShowing())
                    myDialog.dismiss();
                if (myWebServices.strErrorID != null && !myWebServices.strErrorID.equals("")) {
                    paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg));
                } else {
                    if (myPayInfoList != null && myPayInfoList.length != 0) {
                        // isSuccess "N" means failure. The server's errorMessage is shown when
                        // present, otherwise a generic failure text.
                        if (myPayResultList[0].isSuccess.equals("N")){

                            if (myPayResultList[0].errorMessage != null && !myPayResultList[0].errorMessage.equals(""))
                                strMsg = myPayResultList[0].errorMessage;
                            else
                                strMsg = getString(R.string.PaymentPayFail);
                            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", strMsg));
                        } else {
                            // On success, a non-empty server message takes the place of the
                            // success text.
                            if (myPayResultList != null &&  !myPayResultList[0].errorMessage.equals("")) {
                                CCommon.returnErrorMsg(M10_I03_Fee_List.this, super.getClass(), myPayResultList[0].errorMessage);
                            } else {
                                CCommon.returnErrorMsg(M10_I03_Fee_List.this, super.getClass(), getString(R.string.PaymentPaySuccess));
                            }
                        }
                    }else{
                        paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg));
                    }
                }
            }
        };
        new Thread() {
            public void run() {
                // Builds "patientClass:clinicNo:payAmt" for each ticked row, joined by commas. For
                // example, rows 0 and 2 give "c0:n0:a0,c2:n2:a2" in map iteration order.
                String strPay = "";
                Iterator it = hmChecked.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    LogUtil.d("pay", key);
                    if (!strPay.equalsIgnoreCase("")) {
                        strPay += ",";
                    }

                    strPay += myPayInfoList[Integer.parseInt(key)].patientClass + ":" + myPayInfoList[Integer.parseInt(key)].clinicNo + ":" + myPayInfoList[Integer.parseInt(key)].payAmt;
                }
                // Fee and total are sent as the displayed strings, so they match the figures the
                // confirm dialog showed.
                myPayResultList = myWebServices.GetPayment(
                        hospitalID,
                        "APP",
                        strPay,
                        txtBankFee.getText().toString(),
                        txtTotal.getText().toString(),
                        strPayMedia,
                        phoneNumber,
                        IDNumber,
                        birthday,
                        strBankNo,
                        strBankAccount,
                        "zh-TW",
                        "1");

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Validates in order: notice accepted, a positive ticked total, a bank chosen, and an account
     * of at least eight characters after trimming. It then asks for confirmation showing the
     * clinic fee, bank fee and total.
     */
    private void goConfirm() {

        if (!ck_precautions.isChecked()){
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", getString(R.string.PaymentNotAgreePrecautions)));
            return;
        }
        if (iSum <= 0){
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", getString(R.string.PaymentPleaseSelectData)));
            return;
        }
        if (strBankNo == null) {
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", getString(R.string.PaymentPleaseInputAccount)));
            return;
        }

        // Stored before the length check, so the trimmed text is kept even when validation then
        // fails.
        strBankAccount = editBankAccount.getText().toString().trim();

        if ("".equals(editBankAccount.getText().toString().trim()) || editBankAccount.getText().toString().trim().length() < 8) {
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", getString(R.string.PaymentBankAccountError)));
            return;
        }

        // For example, iSum 130, fee "15" and total "145" produce three lines carrying those
        // figures.
        StringBuilder strHint = new StringBuilder(getString(R.string.PaymentClinicFee)).append(String.valueOf(iSum)).append(System.getProperty("line.separator"))
                .append(getString(R.string.PaymentBankFee)).append(txtBankFee.getText().toString())
                .append(System.getProperty("line.separator"))
                .append(getString(R.string.PaymentTotalFee)).append(txtTotal.getText().toString()).append(getString(R.string.PaymentYan));

        // On confirm, clears the stored scan list, marks payment in progress, and starts goPay.
        // goPay reads only fields, not these preferences.
        paymentDialog.create(getString(R.string.PaymentRealyPay), strHint.toString(), R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cleanPayList();
                            bPaying = true;
                            goPay();
                            SharedPreferences settings = getSharedPreferences("myScanFile", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            try {
                                editor.clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            editor.commit();
                        }
                    }, R.string.cancel,null, null);

    }

    /**
     * Looks up the saved family record for this ID number and birthday and, if found, fills the
     * bank fields and views from it. It then builds a record from the current data and inserts it
     * with a new key or updates the existing one.
     */
    private void addFamily() {
        FamilyDao familyDao = new FamilyDaoImpl(this);
        try {
            // The lookup uses the fixed first argument "2" whatever idType holds.
            familyData = familyDao.getFamily("2", IDNumber, birthday);

             if (familyData != null) {
                showName = familyData.getName();
                strBankNo = familyData.getBankNo();
                strBankName = familyData.getBankName();
                strBankAccount = familyData.getBankAccount();
                 // 轉帳銀行
                txtBank.setText(strBankName != null && !strBankName.equals("") ? strBankName : "");
                 // 轉帳帳號
                editBankAccount.setText(strBankAccount != null && !strBankAccount.equals("") ? strBankAccount : "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        CFamily_Realm cFamily = new CFamily_Realm();
        boolean isInsert = false;
        // No stored record means insert; otherwise the existing record's key is reused for an
        // update.
        if (familyData == null) {
            isInsert = true;
        }

        // 名子
        showName = myPayInfoList[0].patientName;
        // The same order as addFamilyBroadcast applies: the first item's name, then the stored
        // name, then the ID number.
        if (showName != null && !showName.equals("")) {
            showName = myPayInfoList[0].patientName;
        } else if (familyData != null) {
            showName = familyData.getName();
        } else {
            showName = IDNumber;
        }

        cFamily.setName(showName);

        // A scanned instance stores the chart number from the scan with ID type "1". ID type "1"
        // stores the first item's chart number, and any other type stores the ID number.
        if (strType != null && strType.equals(Type_Scan)) {
            cFamily.setChartNo(chartNo);
            cFamily.setIdType("1");
        }
        else if (idType.equals("1")) {
            cFamily.setChartNo(myPayInfoList[0].chartNo);
            cFamily.setIdType(idType);

        } else {
            cFamily.setIdNumber(IDNumber);
            cFamily.setIdType(idType);
        }

        cFamily.setBirthday(birthday);
        int nMemberKey = 0;
        try {
            // A failed key lookup aborts the save and shows FamilySaveFail.
            nMemberKey = familyDao.getMaxFamilyKey();
        } catch (Exception e) {
            e.printStackTrace();
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", getString(R.string.FamilySaveFail)));
            return;
        }

        ImageView imgFamily = new ImageView(this);
        // A new ImageView has no drawable, so the default picture is always used.
        if (imgFamily.getDrawable() == null)
            imgFamily.setImageResource(R.drawable.payment_img_p9_pic);
        // Size 101 makes ResizePicAndConvertBase64 keep scale 1, so the default picture is stored
        // at full size as Base64 PNG.
        cFamily.setPhoto(ResizePicAndConvertBase64(((BitmapDrawable) imgFamily.getDrawable()).getBitmap(), 101));
        String strDateTime = CCommon.getDateTime();
        // New records take the largest existing key plus one and get a creation time. Updates keep
        // their key and send an empty creation date.
        if (isInsert) {
            cFamily.setMemberKey(nMemberKey + 1);
            cFamily.setCreateDate(strDateTime);
        } else {
            cFamily.setMemberKey(familyData.getMemberKey());
            cFamily.setCreateDate("");
        }
        cFamily.setUpdateDate(strDateTime);
        // 存轉帳資料
        if (strBankNo != null && strBankNo.length() > 0) {
            cFamily.setBankNo(strBankNo);
            cFamily.setBankName(strBankName);
        }
        // The bank number and name are copied only when the number is non-empty, but the account
        // is always copied, even when null.
        cFamily.setBankAccount(strBankAccount);
        cFamily.setAuthCode("");
        cFamily.setIsAuth("N");

        try {
            if (isInsert)
                familyDao.insert(cFamily);
            else
                familyDao.updateFamily(cFamily);
        }catch (Exception e) {
            // A failed insert or update cancels the DAO transaction. Errors are only printed and
            // no dialog is shown.
            try {
                familyDao.canceTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }


    /**
     * Needs a network connection. It opens the bank picker under request code 200, handled in
     * onActivityResult.
     */
    private void getBank() {
        if (!CCommon.haveInternet(getApplicationContext())) {
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "Err01", ""));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);

        Intent it = new Intent(M10_I03_Fee_List.this,
                M11_I05_Bank.class);
        it.putExtras(bundle);
        startActivityForResult(it, 200);
    }

    /**
     * Needs a network connection. It opens the address screen under request code 104, prefilled
     * with the current city, district and address.
     */
    private void getMailAddress() {
        if (!CCommon.haveInternet(getApplicationContext())) {
            paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "Err01", ""));
            return;
        }
        Bundle bundle = new Bundle();

        bundle.putString("hospitalID", hospitalID);
        bundle.putString("CityPosition", strCityPosition);
        bundle.putString("CityDivPosition", strCityDivPosition);
        bundle.putString("MailAddress", strMailAddress);

        Intent it = new Intent(M10_I03_Fee_List.this,
                M10_I04_Address.class);
        it.putExtras(bundle);
        startActivityForResult(it, 104);

    }

    /**
     * Handles only RESULT_OK. Request codes 200, 103 and 104 come from the bank and address
     * screens, and any other code is treated as a possible scan result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // parseActivityResult returns null unless the request code is the scanner integrator's
            // own, which the default branch relies on.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            Bundle extras = intent.getExtras();
            switch (requestCode) {
                case 200:
                    strBankNo = extras.getString("BankNo");
                    strBankName = extras.getString("BankName");

                    txtBank.setText(strBankName);

                    bankChange(strBankNo);
                    break;
                case 103:
                    strBankNo = extras.getString("BankNo");
                    strBankAccount = extras.getString("BankAccount");
                    // Shows the bank number without its first three characters, for example
                    // "ABCDEFG" shows "DEFG". A number shorter than three characters throws.
                    txtBank.setText(strBankNo.substring(3, strBankNo.length()));
                    bankChange(strBankNo);
                    break;
                case 104://mailaddress
                    strZip = extras.getString("Zip");
                    // Keeps only the first three characters of a longer zip code.
                    if (strZip != null && strZip.length() > 3)
                        strZip = strZip.substring(0, 3);
                    strCityPosition = extras.getString("CityPosition");
                    strCityDivPosition = extras.getString("CityDivPosition");
                    strMailAddress = extras.getString("MailAddress");
                    strChecked = extras.getString("Checked");
                    // Either way the total is recomputed from iSum and the fee text. Only a
                    // Checked value of "true" changes the payment media.
                    if (strChecked.equalsIgnoreCase("true")) {
                        strPayMedia = "AppWithAdminFee";
                        txtTotal.setText(String.valueOf(iSum + Integer.parseInt(txtBankFee.getText().toString())));
                    } else {
                        txtTotal.setText(String.valueOf(iSum + Integer.parseInt(txtBankFee.getText().toString())));
                    }
                    break;

                default:
                    // handle scan result
                    if (scanResult != null) {
                        if (resultCode == RESULT_OK) {

                            // The whole scanned value becomes the new instance's clinicNo, which
                            // its getData then queries.
                            String scanResultValue = intent.getStringExtra("SCAN_RESULT");
                            Bundle bundle = new Bundle();
                            bundle.putString("hospitalID", hospitalID);
                            bundle.putString("IDNumber", IDNumber);
                            bundle.putString("clinicNo", scanResultValue);
                            // The chart number is taken as characters 1 to 8 of the scanned value;
                            // a value shorter than 9 characters is used whole.
                            bundle.putString("chartNo", scanResultValue.length() < 9 ? scanResultValue : scanResultValue.substring(1, 9));
                            bundle.putString("type", Type_Scan);

                            Intent mIntent = new Intent(M10_I03_Fee_List.this, M10_I03_Fee_List.class);
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                            // Finishing leaves only the new instance showing the scanned fees.
                            finish();

                        }
                        break;
                    }
            }
        }
    }


    /**
     * Looks up the fee for the chosen bank, then sets the fee and the total. A failed lookup, or a
     * fee that is not an integer, shows the error and keeps the previous fee and total.
     */
    private void bankChange(final String strBkNo) {
        // The worker replaces myBank with the lookup result. The handler reads it on the main
        // thread.
        final CCallWebServices myWebServices = new CCallWebServices();
        myDialog = ProgressDialog.show(M10_I03_Fee_List.this, "", getString(R.string.PaymentLoading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                if (!CCommon.isInteger(myBank.bankFee)) {
                    // The error code is "Err00" when the lookup gave no message, otherwise
                    // "ErrUser" with that message.
                    paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), TextUtils.isEmpty(myBank.errorMessage) ? "Err00" : "ErrUser", myBank.errorMessage));
                    return;
                }
                txtBankFee.setText(myBank.bankFee);
                // For example, iSum 130 and a fetched fee of "20" show a total of "150".
                txtTotal.setText(String.valueOf(iSum + Integer.parseInt(txtBankFee.getText().toString())));
            }
        };
        new Thread() {
            public void run() {
                myBank = myWebServices.GetBankByHospital(hospitalID, strBkNo, "zh-TW", "");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Caches a row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    public final class ViewHolder {
        ImageView imgCheck;
        TextView txtHospitalName;
        SingleLineTextView txtDate;
        SingleLineTextView txtDeptAndDoctor;
        SingleLineTextView txtSum;
        Button btnDetail;
    }


    /**
     * Opens the payment notice under request code 107. No case in onActivityResult matches 107.
     */
    private void PaymentNotice() {
        Intent intent = new Intent(M10_I03_Fee_List.this, M10_I07_PayNotice.class);
        startActivityForResult(intent,107);
    }

    /**
     * Renders one row per pay-info item from myPayInfoList. getItem returns null and getItemId
     * returns 0 for every position.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // A null or empty list gives zero rows, so the list stays blank until data arrives.
            if (myPayInfoList == null || myPayInfoList.length <= 0)
                return 0;

            return myPayInfoList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            M10_I03_Fee_List.ViewHolder holder;
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.m10_i03_fee_list_item, null);
                holder = new M10_I03_Fee_List.ViewHolder();
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_m10i03_imageCheck);
                holder.txtHospitalName = (TextView) convertView.findViewById(R.id.txt_m10i03_item_hospitalName);
                holder.txtDate = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i03_item_date);
                holder.txtDeptAndDoctor = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i03_item_dept_and_doctor);
                holder.txtSum = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i03_sum);
                holder.btnDetail = (Button) convertView.findViewById(R.id.btn_m10i03_detail);

                convertView.setTag(holder);
            } else {
                holder = (M10_I03_Fee_List.ViewHolder) convertView.getTag();
            }
            // Every row shows the hospital name from the extras, not a per-item value.
            holder.txtHospitalName.setText(hospitalName);
            // Department and patient class are joined with "/" only when both are present. For
            // example, "D" and "P" give "D/P", and "P" alone stays "P".
            StringBuilder departAndDoctor = new StringBuilder();
            if(!TextUtils.isEmpty(myPayInfoList[position].deptName)){
                departAndDoctor.append(myPayInfoList[position].deptName);
            }
            if (!TextUtils.isEmpty(myPayInfoList[position].patientClass)) {
                if(!TextUtils.isEmpty(departAndDoctor.toString())){
                    departAndDoctor.append("/");
                }
                departAndDoctor.append(myPayInfoList[position].patientClass);
            }
            holder.txtDeptAndDoctor.setText(departAndDoctor.toString());

            if(TextUtils.isEmpty(myPayInfoList[position].opdDate)){
                holder.txtDate.setText("");
            }else {
                String strOPDDate = myPayInfoList[position].opdDate;
                // A seven-character date "abcdefg" shows as "abc/de/fg", a five-character one as
                // "abc/de", and any other length as is.
                if (myPayInfoList[position].opdDate.length() == 7)
                    strOPDDate = myPayInfoList[position].opdDate.substring(0, 3) + '/' + myPayInfoList[position].opdDate.substring(3, 5) + '/' + myPayInfoList[position].opdDate.substring(5, 7);
                else if (myPayInfoList[position].opdDate.length() == 5)
                    strOPDDate = myPayInfoList[position].opdDate.substring(0, 3) + '/' + myPayInfoList[position].opdDate.substring(3, 5);
                holder.txtDate.setText(strOPDDate);
            }

            holder.txtSum.setText(myPayInfoList[position].payAmt);

            // Locked-and-not-special rows show a lock, special rows show the abnormal icon, and
            // the rest show a checkbox from isCheck. The drawable ID is also put in the tag so the
            // click handler can tell the state.
            if (myPayInfoList[position].lockYN.equalsIgnoreCase("Y") && myPayInfoList[position].specialFlag.equalsIgnoreCase("N")) { //鎖定資料
                holder.imgCheck.setTag(R.drawable.payment_icon_lock);
                holder.imgCheck.setImageResource(R.drawable.payment_icon_lock);
                holder.imgCheck.setVisibility(View.VISIBLE);
            }
            else if (myPayInfoList[position].specialFlag.equalsIgnoreCase("Y")) { //異常資料
                holder.imgCheck.setTag(R.drawable.payment_abnormal);
                holder.imgCheck.setImageResource(R.drawable.payment_abnormal);
                holder.imgCheck.setVisibility(View.VISIBLE);
            }
            else {
                if (myPayInfoList[position].isCheck) { // 勾選狀態
                    holder.imgCheck.setTag(R.mipmap.payment_checkbox_check);
                    holder.imgCheck.setImageResource(R.mipmap.payment_checkbox_check);
                } else { //沒勾選狀態
                    holder.imgCheck.setTag(R.mipmap.payment_checkbox);
                    holder.imgCheck.setImageResource(R.mipmap.payment_checkbox);
                }
            }

            // A new listener is attached on every bind, so position always refers to the row
            // currently shown by this view.
            final ViewHolder finalHolder = holder;
            holder.imgCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strPos = String.valueOf(position);
                    // Locked or abnormal rows cannot be toggled and only show a warning.
                    if (((Integer) finalHolder.imgCheck.getTag()== R.drawable.payment_icon_lock) || ((Integer) finalHolder.imgCheck.getTag() == R.drawable.payment_abnormal)){
                        String strMsg = getString(R.string.PaymentThePayPresent);
                        paymentDialog.create(CCommon.getErrorMessage(getApplicationContext(), "ErrUser", strMsg));
                    } else if ((Integer) finalHolder.imgCheck.getTag() == R.mipmap.payment_checkbox) { // 之前沒打勾 ->打勾
                        // The containsKey guard stops a row already in hmChecked from being added
                        // to iSum twice.
                        finalHolder.imgCheck.setImageResource(R.mipmap.payment_checkbox_check);
                        finalHolder.imgCheck.setTag(R.mipmap.payment_checkbox_check);
                        myPayInfoList[position].isCheck = true;
                        if (!hmChecked.containsKey(strPos)) {
                            hmChecked.put(strPos, strPos);
                            iSum += Integer.parseInt(myPayInfoList[position].payAmt);
                            iCount += 1;
                        }
                    } else { // 之前為打勾 -> 沒打勾
                        // Unticks only rows present in hmChecked, so iSum and iCount never drop
                        // for a row that was never counted.
                        if (hmChecked.containsKey(strPos)) {
                            finalHolder.imgCheck.setImageResource(R.mipmap.payment_checkbox);
                            finalHolder.imgCheck.setTag(R.mipmap.payment_checkbox);
                            myPayInfoList[position].isCheck = false;
                            hmChecked.remove(strPos);
                            iSum -= Integer.parseInt(myPayInfoList[position].payAmt);
                            iCount -= 1;
                        }
                    }

                    // The fee text must be an integer here, or parseInt throws. For example, iSum
                    // 130 and fee "15" show "145".
                    txtTotal.setText(String.valueOf(iSum + Integer.parseInt(txtBankFee.getText().toString())));

                }


            });

            // Opens this row's receipt through getReceipt.
            holder.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getReceipt(position);

                }
            });
            return convertView;
        }
    }

    /**
     * Consumes the Enter key-down by hiding the soft keyboard. Every other key event returns false
     * and is handled normally.
     */
    private class KeyBoradOnKeyListener implements View.OnKeyListener{
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
            {
                InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editBankAccount.getWindowToken(), 0);
                return true;
            }
            else

                return false;
        }
    }

    /**
     * bPaying is cleared when goPay's result arrives, so back works again after the payment call
     * returns.
     */
    @Override
    public void onBackPressed(){
        // 付款中不允許返回
        if(!bPaying)
        {
            super.onBackPressed();
        }

    }

    /**
     * Gives the ListView a fixed height equal to its rows' measured heights plus dividers plus 30
     * pixels, so every row fits. For example, three 100-pixel rows with 2-pixel dividers give 300
     * + 30 + 4 = 334.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The width uses UNSPECIFIED mode, and the height spec of 0 below is also UNSPECIFIED, so
        // each row takes its natural size.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so one view is rebound and
            // measured for every position.
            listItem = listAdapter.getView(i, listItem, listView);
            if(i == 0){
                // Layout params are set only once because the same view is reused for every later
                // row.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(width, 0);
            int lh = listItem.getMeasuredHeight();
            totalHeight += listItem.getMeasuredHeight();
        }
        totalHeight += 30;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Scales the bitmap so its width becomes iSize, keeping the aspect ratio, except that iSize
     * 101 leaves it unscaled. It returns the PNG bytes as Base64 with no line breaks. For example,
     * width 400 and iSize 200 give scale 0.5.
     */
    private String ResizePicAndConvertBase64(Bitmap pic, int iSize) {
        Bitmap resizedBitmap = pic;
        float fScale = 1;
        int iWidth = pic.getWidth();
        if (iSize != 101)
            fScale = (float) iSize / (float) iWidth;

        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bit map
        matrix.setScale(fScale, fScale);
        resizedBitmap = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(),
                pic.getHeight(), matrix, false);

        ByteArrayOutputStream ostream = new ByteArrayOutputStream();

        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
        byte[] array = ostream.toByteArray();

        return Base64.encodeToString(array, Base64.NO_WRAP);
    }

}
