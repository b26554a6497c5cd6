/*
 * Adds a new family member record, or edits a stored one when the launching intent carries an
 * "IDNumber" extra. In edit mode onCreate loads the record through FamilyDao into r_family and
 * fills the name, masked ID number, birthday, ID type spinner, photo, bank and authorization
 * fields from it. Photo changes come back from the camera or content picker, and the bank choice
 * comes back from M11_I05_Bank, all through onActivityResult. These are held in image1 and the
 * strBank fields until save. realAdd validates with inputDataCheck, builds a fresh CFamily_Realm,
 * rejects duplicates, then inserts or updates and finishes with RESULT_OK.
 */
package tw.com.valrolin.cidtpayment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import simonvt.net.holopicker.Common;
import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.com.valrolin.cidtpayment.DataClass.DB.CFamily_Realm;
import tw.com.valrolin.cidtpayment.DataClass.DB.FamilyDao;
import tw.com.valrolin.cidtpayment.DataClass.DB.FamilyDaoImpl;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.MyBitmapFactory;
import tw.com.valrolin.cidtpayment.model.PaymentDialog;
import tw.com.valrolin.cidtpayment.model.SingleLineTextView;

// 新增家庭成員資料
public class M11_I03_Family_Add extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    // 控制項宣告
    private Button btnBack;                         // 回上頁
    private Button btnDate;                         // 出生年月日
    private Button btnBank;                         // 銀行帳號
    private Button btnSave;                         // 儲存
    private Spinner cmbIDType;                      // 證件別
    private EditText edtName;                       // 姓名
    private EditText edtIDNumber;                   // 身分證字號
    private EditText edtAccount;                    // 銀行帳號
    private TextView txtTitle;                      // Title
    private TextView txtSetBank;                    // 設定銀行
    private ImageView image1;                       // 圖示
    private LinearLayout ll_cert,llsetAccount;      // 憑證、設定銀行
    private SingleLineTextView txtAuth;             // 憑證訊息
    private PercentRelativeLayout rlModifyPhoto;    // 變更圖示
    protected AlertDialog dialog_datetime;          // Dialog視窗
    // Class宣告
    private CFamily_Realm r_family;
    /**
     * Created first in onCreate so that every later validation and error path can show its message
     * through it.
     */
    private PaymentDialog paymentDialog;
    // 變數宣告
    private String strID;
    /**
     * Birthday from the launching intent; it is used only as part of the lookup key passed to
     * getFamily in edit mode.
     */
    private String strBirthday;
    /**
     * Date picked in the wheel, in yyyyMMdd form. It starts empty, even in edit mode, and is
     * passed to the picker each time it opens.
     */
    private String strBirthdayForQuery;
    private String strAuthCode;
    /**
     * Authorization flag, overwritten from the stored record in edit mode. Only "Y" (any case)
     * together with a non-empty strAuthCode counts as authorized in onCreate and onClick, and
     * realAdd writes both back unchanged.
     */
    private String strAuthResult = "N";
    private String strBankNo;
    private String strBankName;
    private String strBankAccount;
    private String strFun;
    private String hospitalName;
    private String hospitalID;
    /**
     * Numeric ID type code taken from the idTypes_id array. It is overwritten by the intent's
     * "idType" extra in edit mode and by every spinner selection.
     */
    private int pIDType = 2;    //證件別 預設2
    private final int CUT_OK = 111;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult switch on, so each value
     * must differ from the others.
     */
    private final int Request_TAKE_PIC = 8;
    private final int Request_Code_GET_PIC = 9;
    private final int PERMISSIONS_REQUEST_CAMERA = 5;
    private final int Request_Code_BankNo = 100; //銀行

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設定Layout
        setContentView(R.layout.m11_i03_family_add);

        paymentDialog = new PaymentDialog(this);

        // 取得Intent物件
        Intent intent = getIntent();
        // Precondition: the launching intent must carry extras, because the bundle is read below
        // without a null check.
        Bundle bData = intent.getExtras();
        strBirthdayForQuery = "";
        hospitalID = bData.getString("hospital");
        strID = bData.getString("IDNumber");
        strBirthday = bData.getString("birthday");
        strFun = bData.getString("fun");
        // A caller that sends no "fun" extra gets "edit" as the value.
        if (strFun == null) {
            strFun = "edit";
        }

        // 設定控制項
        btnBack = (Button) this.findViewById(R.id.btn_m11i03_Back);
        btnDate = (Button) this.findViewById(R.id.btn_m11i03_Birthday);
        btnSave = (Button) this.findViewById(R.id.btn_m11i03_Save);

        // 設定監聽器
        btnBack.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // 設定證件別清單
        cmbIDType = (Spinner) this.findViewById(R.id.cmb_m11i03_idtype);
        CCommon.getRegType(cmbIDType, this);
        // One-slot holder that lets the anonymous listener store the looked-up array; the array is
        // read again on every selection.
        final String[][] sIDTypeIDs = new String[1][1];
        cmbIDType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                sIDTypeIDs[0] = getResources().getStringArray(R.array.idTypes_id);
                // Maps the selected position to the code at the same index of idTypes_id, so the
                // spinner entries must be in the same order as that array. For example, position 1
                // gives Integer.valueOf(ids[1]).
                pIDType = Integer.valueOf(sIDTypeIDs[0][cmbIDType.getSelectedItemPosition()]);
                Log.v("pIDType =", String.valueOf(pIDType));
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        //姓名
        edtName = (EditText) this.findViewById(R.id.edt_m11i03_name);
        //身分證字號
        edtIDNumber = (EditText) this.findViewById(R.id.edt_m11i03_id_num);
        // Limits input to 10 characters and upper-cases it. The masked edit-mode text keeps the
        // original length, so it still fits.
        edtIDNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});  //限制字數
        // See onFocusChange: gaining focus clears the field.
        edtIDNumber.setOnFocusChangeListener(this);
        //銀行帳號
        edtAccount = (EditText) this.findViewById(R.id.edt_m11i03_account);

        // 設定控制項
        //銀行
        txtSetBank = (TextView) this.findViewById(R.id.txt_m11i03_Bank);
        //憑證
        txtAuth = (SingleLineTextView) this.findViewById(R.id.txt_m11i03_cert);
        //標題
        txtTitle = this.findViewById(R.id.txtFloorInfoTitle);

        image1 = (ImageView) this.findViewById(R.id.imageFamily);

        llsetAccount = this.findViewById(R.id.ll_SetBank);
        llsetAccount.setOnClickListener(this);

        ll_cert = this.findViewById(R.id.ll_cert);
        ll_cert.setOnClickListener(this);

        rlModifyPhoto = (PercentRelativeLayout) findViewById(R.id.relativeLayout2);
        rlModifyPhoto.setOnClickListener(this);
        // 判斷是新增或編輯
        if (strID != null) {
            // The ID type must be set before initFamilyData runs, because it is part of the lookup
            // key.
            pIDType = bData.getInt("idType");
            // 編輯
            txtTitle.setText(R.string.PaymentFamilyEdit);
            // 取得資料
            initFamilyData();

            // When no record is found the form is left blank but the screen stays open. A later
            // save then takes the add path, because r_family is still null.
            if (r_family == null) {
                return;
            }

            //姓名
            edtName.setText(r_family.getName());
            //身分證
            if(r_family.getIdNumber().length() > 7){
                edtIDNumber.setText(  r_family.getIdNumber().substring(0, 3)
                        + "****"
                        +  r_family.getIdNumber().substring(7,  r_family.getIdNumber().length()));
            }else {
                edtIDNumber.setText(r_family.getIdNumber());
            }

            //出生年月日
            if (r_family.getBirthday().indexOf("/") == -1) {
                Log.v("getBirthday" , r_family.getBirthday());
                String formatBirthday = CCommon.myDateFormat(
                        this,
                        r_family.getBirthday(),
                        "yyyyMMdd",
                        "yyyy/MM/dd");
                Log.v("formatBirthday" , formatBirthday);
                btnDate.setText(formatBirthday);
            } else {
                btnDate.setText(r_family.getBirthday());
            }

            //證件別
            int intPos = 0;
            String ids[];
            ids = getResources().getStringArray(R.array.idTypes_id);
            // Finds the index of the stored code in idTypes_id so the spinner can be positioned.
            // If the code is not found, intPos stays 0 and the first entry is selected.
            for (int i = 0; i < ids.length; i++) {
                if (pIDType == Integer.valueOf(ids[i])) {
                    intPos = i;
                    break;
                }
            }
            cmbIDType.setSelection(intPos);

            //圖像
            final byte[] imageAsBytes = Base64.decode(r_family.getPhoto().getBytes(), Base64.DEFAULT);
            // Decoding is deferred to the first global layout pass, so image1 has been laid out
            // before MyBitmapFactory is built from it. The listener removes itself, so it runs
            // once.
            image1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Bitmap photo = new MyBitmapFactory(image1).autoResizeFromBytes(imageAsBytes);
                    image1.setImageBitmap(photo);

                    // removeOnGlobalLayoutListener exists from API 16; older devices need the
                    // deprecated removeGlobalOnLayoutListener.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        image1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        image1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });

            //銀行
            strBankAccount =  r_family.getBankAccount();
            strAuthCode =  r_family.getAuthCode();
            strAuthResult =  r_family.getIsAuth();
            // An empty bank number or name in the record leaves the field null, so realAdd later
            // skips writing bank details.
            if(r_family.getBankNo() != null && !"".equals( r_family.getBankNo())){
                strBankNo =  r_family.getBankNo();
            }

            if(r_family.getBankName() != null && !"".equals( r_family.getBankName())){
                strBankName =  r_family.getBankName();
            }

            if (strBankAccount != null && strBankAccount.length() > 0) {
                edtAccount.setText(strBankAccount);
            }

            // The bank label turns green and shows the name only when both the number and the name
            // are non-empty.
            if ((strBankNo != null && strBankName != null) && (strBankNo.length() > 0 && strBankName.length() > 0)) {
                txtSetBank.setTextColor(ContextCompat.getColor(this, R.color.green_text2));
                txtSetBank.setText(strBankName);
            }
            // 憑證
            if (strAuthResult != null && strAuthCode != null) {
                if (strAuthResult.equalsIgnoreCase("Y") && strAuthCode.length() > 0) {
                    txtAuth.setTextColor(getResources().getColor(R.color.telTextColor));
                    txtAuth.setText(getString(R.string.PaymentAuthSuccess));
                }
            }


        }
    }

    /**
     * 取得家庭成員資料
     */
    private void initFamilyData() {

        // A new DAO is built for each lookup, so this method keeps no DAO in a field.
        FamilyDao familyDao = new FamilyDaoImpl(this);

        try {
            // The lookup key is ID type, ID number and birthday. An exception is only logged and
            // leaves r_family null, which onCreate treats as not found.
            r_family = familyDao.getFamily(String.valueOf(pIDType), strID, strBirthday);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 實作onClick
    public void onClick(View v) {
        // Dispatches every registered view by its id; ids not listed here are ignored.
        int viewId = v.getId();
        if (viewId == R.id.btn_m11i03_Birthday) {          // 輸入出生年月日
            gotoDateWheel();
        } else if (viewId == R.id.btn_m11i03_Back) {       // 回上頁
            this.finish();
        } else if (viewId == R.id.relativeLayout2) {       // 異動圖示
            showModifyPhoto();
        } else if (viewId == R.id.btn_m11i03_Save) {       // 儲存
            realAdd();
        } else if (viewId == R.id.ll_SetBank) {
            getBank();
        } else if (viewId == R.id.ll_cert) {
            // Tapping the authorization row only shows a message when the member is already
            // authorized; otherwise the tap does nothing.
            if (strAuthResult != null && strAuthCode != null) {
                if (strAuthResult.equalsIgnoreCase("Y") && strAuthCode.length() > 0) {
                    paymentDialog.create(CCommon.getErrorMessage(
                            getApplicationContext(),
                            "ErrUser",
                            getString(R.string.PaymentAuthCompleted))
                    );
                }
            }
        }
    }

    /**
     * 變更上傳照片來源
     */
    private void showModifyPhoto() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.PaymentEditMethod);
        // The order of the four entries must match the case numbers in the listener below: 0
        // camera, 1 picker, 2 delete, 3 cancel.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        adapter.add(getString(R.string.PaymentTakePic));   // 拍照
        adapter.add(getString(R.string.PaymentPhoto)); // 圖片
        adapter.add(getString(R.string.PaymentDeletePhoto));   // 刪除
        adapter.add(getString(R.string.cancel));   // 取消
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 照相
                        requestCameraPermission();
                        break;
                    case 1: // 圖片
                        get_pic();
                        break;
                    case 2: // 刪除
                        // Delete only swaps in the placeholder drawable. realAdd then encodes that
                        // placeholder and saves it as the photo.
                        image1.setImageResource(R.drawable.payment_img_p9_pic);
                        break;
                    case 3: // 取消
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 前往輸入銀行代碼頁面
     */
    private void getBank(){
        // 檢查網路連線
        if(!CCommon.haveInternet(getApplicationContext())){
            paymentDialog.create(CCommon.getErrorMessage(
                    getApplicationContext(),
                    "Err01",
                    ""));
            return;
        }

        Bundle bData = new Bundle();
        bData.putString("hospitalID", hospitalID);
        Intent intent = new Intent(M11_I03_Family_Add.this, M11_I05_Bank.class);
        intent.putExtras(bData);
        // The bank page replies through onActivityResult under Request_Code_BankNo with "BankNo"
        // and "BankName" extras.
        startActivityForResult(intent, Request_Code_BankNo);
    }

    ////開啟圖檔瀏覽 或是 取得檔案資料
    public void get_pic() {
        Intent intent = new Intent();

        // Any image MIME type is accepted; the chosen content Uri comes back in the result's data.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // 取得相片後返回本畫面
        startActivityForResult(intent, Request_Code_GET_PIC);
    }


    /**
     * 開啟拍照 或是 取得檔案資料
     */
    public void take_pic() {
        Intent itTakePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output Uri is given, so the camera app returns a small thumbnail in the "data" extra,
        // which onActivityResult reads.
        startActivityForResult(itTakePic, Request_TAKE_PIC);
    }

    /**
     * 請求照相機權限
     */
    private void requestCameraPermission(){
        // 權限檢查
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission the camera is not opened here. It opens from
        // onRequestPermissionsResult once the user grants access.
        if (permission != PackageManager.PERMISSION_GRANTED) {    // 沒允許使用鏡頭權限
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, PERMISSIONS_REQUEST_CAMERA);
        } else {
            take_pic();
        }
    }

    /***
     * 使用者允許授權權限後動作
     * @param requestCode 授權代碼
     * @param permissions 權限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                // 授權請求被中斷時結果為空
                if (grantResults.length == 0) {
                    break;
                }
                // 如果取消授權
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When access is denied and no rationale is to be shown, the system will not
                    // prompt again, so a message is shown instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        paymentDialog.create(getString(R.string.Permissions_msg));
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 允許授權
                    take_pic();
                }
                break;
        }
        // The superclass is called for every request code, including ones this switch does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 處理完成onActivity回傳訊息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判斷是否正常返回
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Request_TAKE_PIC: //拍照取得的圖片
                    //資料搬移
                    if (data != null) {
                        Bitmap cut_bmp = (Bitmap) data.getExtras().get("data"); //將camera內部的data資料夾回傳的圖片存成Bitmap型態

                        // Scales the thumbnail to 120 px wide while keeping its aspect ratio. For
                        // example, a 160x120 image gets scale 0.75 and becomes 120x90.
                        String pictureBase64 = ResizePicAndConvertBase64(cut_bmp, 120);

                        // Round-trips through Base64 so that image1 shows the same PNG that
                        // realAdd will later re-encode at scale 1.
                        byte[] data2 = Base64.decode(pictureBase64.getBytes(), Base64.DEFAULT);
                        Bitmap bmp2 = BitmapFactory.decodeByteArray(data2, 0, data2.length);

                        image1.setImageBitmap(bmp2);
                    }
                    break;
                case Request_Code_BankNo: //取得銀行與帳戶
                    String strBankNo_tmp = data.getExtras().getString("BankNo"); //銀行代碼
                    String strBankName_tmp = data.getExtras().getString("BankName"); //銀行名
                    // An empty bank number leaves the earlier selection and the label unchanged.
                    if (strBankNo_tmp.length() > 0) {
                        txtSetBank.setTextColor(ContextCompat.getColor(this, R.color.green_text2));
                        strBankNo = strBankNo_tmp;
                        strBankName = strBankName_tmp;
                        txtSetBank.setText(strBankName);
                    }
                    break;
                case Request_Code_GET_PIC: //從檔案庫取圖片
                    if (data != null) { //主動利用Gallery內的程式挑選圖片
                        Uri imageUri = data.getData();

                        ContentResolver cr = this.getContentResolver();

                        // try-with-resources closes the stream. Any failure in opening or scaling
                        // is swallowed and leaves the current photo in place.
                        try (InputStream in = cr.openInputStream(imageUri)) {
                            Bitmap bit = BitmapFactory.decodeStream(in);

                            // A gallery photo is scaled to 120 px wide; for example, 3000x4000
                            // gets scale 0.04 and becomes 120x160.
                            String strBase64 = ResizePicAndConvertBase64(bit, 120);

                            byte[] data2 = Base64.decode(strBase64.getBytes(), Base64.DEFAULT);
                            Bitmap bmp2 = BitmapFactory.decodeByteArray(data2, 0, data2.length);
                            image1.setImageBitmap(bmp2);
                        } catch (Exception e) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 將照片縮圖並轉成Base64
     *
     * @param image 原始圖片
     * @param phone 手機解析度,101代表算原解析度
     * @return Base64字串
     */
    private String ResizePicAndConvertBase64(Bitmap image, int phone) {
        // A null bitmap yields an empty string rather than an exception.
        if (image == null || image.equals("")) { //不應該發生
            return "";
        }
        float scale = 1;
        // 101 is a marker for keeping the current size (scale stays 1); any other value is the
        // target width in pixels.
        if (phone == 101) {  //以原解析度放大縮小
        } else {
            scale = (float) phone / (float) image.getWidth();
        }

        Matrix m = new Matrix();
        m.setScale(scale, scale);


        // Applies the scale matrix to the whole bitmap; filter is false, so scaling is not
        // smoothed.
        Bitmap b = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // NO_WRAP produces a single line of Base64 without line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

    }


    /**
     * 選擇出生日期
     */
    private void gotoDateWheel() {
        // The callback fires when the picker is dismissed; an empty or null date leaves the button
        // and strBirthdayForQuery unchanged.
        CCommon.Picker.datePicker(this, strBirthdayForQuery, new OnDialogFragmentListener() {
            @Override
            public void onDialogFragmentClick(int dialogType, int button, String date) {
                // 點選確定按鈕則將資料設定
                if(date != null && !date.equals("")){
                    // The picked yyyy/MM/dd date is converted to yyyyMMdd. The button shows the
                    // date only if the conversion gives a non-empty result.
                    strBirthdayForQuery = Common.myDateFormat(date, "yyyy/MM/dd", "yyyyMMdd");
                    if (strBirthdayForQuery != null && !strBirthdayForQuery.equals("")) {
                        btnDate.setText(date);
                    }
                }
            }
        });
    }

    /**
     * 儲存新增的成員資料
     */
    private void realAdd() {
        // 資料檢核不成功返回
        if (!inputDataCheck()) {
            return;
        }
        // Whether this save adds or updates depends only on whether onCreate loaded a record.
        boolean bAdd = false;
        String idNumber;
        FamilyDao familyDao = new FamilyDaoImpl(this);
        int maxMemberKey = 0;

        CFamily_Realm family = new CFamily_Realm();
        if(r_family == null){
            bAdd = true;
        }

        // 寫入物件
        //姓名
        family.setName(edtName.getText().toString().trim());
        //身分證＆護照只做預處理
        if(edtIDNumber.getText().toString().contains("*")){
              // A '*' in the text means the masked edit-mode value was never touched, so the real
              // ID from the intent is kept. Focusing the field clears it, so the mask survives
              // only if the field was never focused.
              idNumber = strID;
            family.setIdNumber(strID);
        }else{
              idNumber = edtIDNumber.getText().toString().trim();
            family.setIdNumber(edtIDNumber.getText().toString().trim());
        }

        String idType = String.valueOf(pIDType);
        // The birthday in yyyyMMdd form is the key for the duplicate check below.
        String birthday = CCommon.myDateFormat(
                this,
                btnDate.getText().toString(),
                "yyyy/MM/dd",
                "yyyyMMdd");

        Log.v("_birthday" , birthday);

        try{
            // The highest member key is read before anything is written; a failure aborts the save
            // with the save-failure message.
            maxMemberKey = familyDao.getMaxFamilyKey();
        }catch (Exception e){

            e.printStackTrace();
            Log.v("error ", e.toString());

            paymentDialog.create(CCommon.getErrorMessage(
                    getApplicationContext(),
                    "ErrUser",
                    getString(R.string.FamilySaveFail)));
            return;
        }
        //出生日期
        family.setBirthday(btnDate.getText().toString().replace("/", "").trim());
        //證件別
        family.setIdType(String.valueOf(pIDType));
        // 設定圖示
        if (image1.getDrawable() == null) {
            image1.setImageResource(R.drawable.payment_img_p9_pic);
        }

        //圖檔：取得ImageView 內的圖片之bitmap
        family.setPhoto(ResizePicAndConvertBase64(
                ((BitmapDrawable) image1.getDrawable()).getBitmap(),
                101));
        // 設定時間
        //建立時間
        String createDate = CCommon.getDateTime();
        // A new member gets max key + 1 (for example, 4 becomes 5) and a creation time. An edit
        // keeps its key and sends an empty creation date.
        if (bAdd) {
            family.setMemberKey(maxMemberKey + 1);
            family.setCreateDate(createDate);

        } else {
            family.setMemberKey(r_family.getMemberKey());
            family.setCreateDate("");
        }

        //異動時間
        family.setUpdateDate(createDate);
        // 銀行
        if (strBankNo != null && strBankNo.length() > 0) {
            family.setBankNo(strBankNo);
            family.setBankName(strBankName);
        }
        family.setBankAccount(edtAccount.getText().toString());
        family.setAuthCode(strAuthCode);
        family.setIsAuth(strAuthResult);
        // 證件別
        family.setIdType(String.valueOf(pIDType));





        try{
            // The duplicate check uses ID type, ID number and birthday. It passes -1 when adding
            // and the record's own member key when editing.
            if(familyDao.checkFamilyExist(
                    idType,
                    idNumber,
                    birthday,
                    bAdd ? -1 : r_family.getMemberKey())){
                paymentDialog.create(CCommon.getErrorMessage(
                            getApplicationContext(),
                            "ErrUser",
                            getString(R.string.FamilyExist)));
                return;
            }

            if(bAdd){
                familyDao.insert(family);
            }else{
                familyDao.updateFamily(family);
            }
        }catch (Exception e){
            // After a failed write, canceTransaction is attempted, and its own failure is only
            // logged. The error is then shown and the screen stays open.
            try{
                familyDao.canceTransaction();

            }catch (Exception e1){
                e1.printStackTrace();
            }

            e.printStackTrace();
            paymentDialog.create(CCommon.getErrorMessage(
                    getApplicationContext(),
                    "ErrUser",
                    getString(R.string.FamilySaveFail)));

            return;

        }



        // 返回上一頁
        setResult(RESULT_OK, new Intent(M11_I03_Family_Add.this, super.getClass()));

        // The RESULT_OK set just above is reached only after a successful insert or update; every
        // failure returns before it.
        finish();
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one message and
     * returning false. Returns true only when all checks pass.
     */
    public boolean inputDataCheck() {
        //檢查姓名
        if (edtName.getText().toString().trim().length() == 0) {
            paymentDialog.create(CCommon.getErrorMessage(
                            getApplicationContext(),
                            "ErrUser",
                            getString(R.string.PaymentPleaseInputName)));

            return false;
        }

        //檢查身分證字號
        if (edtIDNumber.getText().toString().trim().length() == 0) {
            paymentDialog.create(CCommon.getErrorMessage(
                            getApplicationContext(),
                            "ErrUser",
                            getString(R.string.PaymentPleaseInputIDNumbers)));

            return false;
        } else {//證件號碼
            // The number is checked against the currently selected ID type, so changing the
            // spinner changes which format is accepted.
            String idNumberCode = edtIDNumber.getText().toString().trim();

            //確認編碼格式
            if (!CCommon.checkIDNumber(pIDType, idNumberCode)) {
                paymentDialog.create(CCommon.getErrorMessage(
                                getApplicationContext(),
                                "ErrUser",
                                getString(R.string.PaymentPleaseCorrectID)));

                return false;
            }
        }

        //檢查出生日期
        if (btnDate.getText().toString().trim().length() == 0) {
            paymentDialog.create(CCommon.getErrorMessage(
                            getApplicationContext(),
                            "ErrUser",
                            getString(R.string.PaymentPleaseInputBirthday)));

            return false;
        }

        //檢查帳號
        if(edtAccount.getText().toString().trim().length() > 0
                && edtAccount.getText().toString().trim().length() < 10) {
            // The bank account is optional, but an entered value must have at least 10 characters.
            // For example, a 9-digit account is rejected.
            paymentDialog.create(CCommon.getErrorMessage(
                    getApplicationContext(),
                    "ErrUser",
                    getString(R.string.PaymentBankAccountError)));

            return false;
        }

        return true;

    }

    /**
     * 判斷進入、離開EditText
     * @param view 觸發的控制項
     * @param b 是否取得焦點
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        //身分證欄位
        if (view.getId() == R.id.edt_m11i03_id_num) {
            // Gaining focus clears the field, which also removes the edit-mode mask, so the full
            // ID must then be typed again.
            if (b){//進入
                edtIDNumber.setText("");
            }
        }
    }
}
