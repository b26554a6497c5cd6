/*
 * Runs the screen where a user identifies a patient by ID type, ID number and birthday, by
 * scanning a CODE_39 barcode, or by picking a saved family member, and then opens M10_I03_Fee_List
 * for a result. onCreate reads the hospital extras, restores remembered input from the
 * "SaveUserData" preferences and loads the family map from "myFamilyFile" into the ID field's
 * autocomplete. A manual query is validated and sent with formatBirthday and pIDType. A scan first
 * gets camera permission, clears "myScanFile" and checks for internet, and its decoded text comes
 * back through onActivityResult. The static PAY_FROM marks the source for the current entry and
 * keeps its value across instances of this activity.
 */
package tw.com.valrolin.cidtpayment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import tw.com.valrolin.cidtpayment.DataClass.CAppReMark;
import tw.com.valrolin.cidtpayment.DataClass.CFamilyInfo;
import tw.com.valrolin.cidtpayment.Views.Adapters.FamilyCompleteAdapter;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.DialogHelper;
import tw.com.valrolin.cidtpayment.model.InstantAutoComplete;
import tw.com.valrolin.cidtpayment.model.ObjectSerializer;

/**
 * One onClick handles the back, birthday, query, scan, payment-query and remember controls
 * registered in onCreate; the ID field has its own listeners instead.
 */
public class M10_I02_ID_Enter extends Activity implements View.OnClickListener{
	//Declare
	private ArrayAdapter<String> arr_adapter;
	/**
	 * Limited to 10 upper-case characters by its input filters, and backed by the family adapter
	 * so saved relatives appear as suggestions.
	 */
	private InstantAutoComplete at_IDNumber;
    private ProgressDialog myDialog;
    /**
     * Raw map deserialized from preferences; its values are CFamilyInfo objects, kept in insertion
     * order for the dropdown.
     */
    private LinkedHashMap hmFamily;
    private DialogHelper dialogHelper;
    private Spinner cmbIDType;
    private TableRow Tr_Birthday;
    private Button btnDate,btnQuery ,btnBack,btnScan;
    private Button btnIDEnter;
    private CheckBox cbRemind;
    private Button 	btnPaymentQuery;
    protected AlertDialog	dialog_datetime;
	private LinearLayout	Lin_Remind,Lin_EnterType;
	private CheckBox 		cbPayReg,cbPayHospitalized;
    private boolean is_listview_touch = false;
    /**
     * Mirrors the "RemindCheck" preference, which reads as true when the key has never been
     * written.
     */
    private Boolean isSave; 					//是否記住身分證號
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must use the same value.
     */
    private final int	PERMISSIONS_REQUEST_CAMERA = 567; //camera permission request code
	//Params
    private String hospitalID;	
    private String hospitalName;
    /**
     * Held as "yyyy/MM/dd" after the date picker or a family pick, and sent in the query both as
     * is and with slashes removed, e.g. "1980/07/15" becomes "19800715".
     */
    private String formatBirthday;
    /**
     * Digits only, built by the date listener as yyyyMMdd or converted from the remembered
     * Minguo-calendar text.
     */
    private String strBirthdayForQuery;
    private Boolean isPayReg = true;
    private Boolean isPayHospitalized = false;
    private CAppReMark[] myMark;
    private int chartNo;
    
    private View view_datetime;
	/**
	 * Starts at 2 and is replaced by the idTypes_id entry at the selected spinner position; the
	 * value 4 turns on the minimum-length check in goQueryActivity.
	 */
	private int pIDType=2;
	/**
	 * 支援手勢，但不以此設定
	 */
	GestureDetector mGesture = null;
    /**
	 * 費用清單的 request code
	 */
	private static final int feeFlag = 131;
	final static public String ALERT_CONFIRM_TIME 	= "Alert_confirm_time";
	final static public String ID_KEYIN_TIME 		= "Id_keyin_time";
	final static public String SCAN_TIME 			= "Scan_time";
	final static public String RELATIVE_TIME		= "Relative_time";
	
	/**
	 * Source codes for PAY_FROM: onCreate and a manual query set "1", and the scan button sets
	 * "2".
	 */
	final static public String PAY_FROM_ID_KEYIN 	= "1";
	final static public String PAY_FROM_SCAN 		= "2";
	final static public String PAY_FROM_RELATIVE 	= "3";
	
	
	/**
	 *繳款來源 輸入證號=1，掃描=2，親屬=3
	 */
	static public String PAY_FROM = PAY_FROM_ID_KEYIN;
	public static 	final String 	ACTION_SCAN 	= "com.google.zxing.client.android.SCAN";
	/**
	 * Subclass whose static list helper builds the unmodifiable format list passed to
	 * setDesiredBarcodeFormats.
	 */
	public static class customScan extends IntentIntegrator {
		public customScan(Activity activity) {
			super(activity);
		}
		@SuppressWarnings("unchecked")
		private static List<String> list(String... values) {			
			return Collections.unmodifiableList(Arrays.asList(values));
		}
	};
	//==========================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// getExtras is read straight away, so the starting intent must carry extras holding
		// hospitalID and hospitalName.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i02_id_enter); 
		//Set Params
		Bundle bBundle = this.getIntent().getExtras();
		formatBirthday = "";
		strBirthdayForQuery = "";
		PAY_FROM = PAY_FROM_ID_KEYIN;
        hospitalID = bBundle.getString("hospitalID");
        hospitalName= bBundle.getString("hospitalName");
        //Set Controls
        btnBack 	= (Button)this.findViewById(R.id.btn_m10i02_Back);
        btnDate 	= (Button)this.findViewById(R.id.btn_m10i02_Birthday);
        btnQuery 	= (Button)this.findViewById(R.id.btn_m10i02_query);
        // 繳費/退費查詢 button
        btnPaymentQuery = (Button)this.findViewById(R.id.btn_m10i02_payment_query);
		btnPaymentQuery.setOnClickListener(this);
        btnIDEnter 	= (Button)this.findViewById(R.id.btnEnterID);
        btnScan  	= (Button)this.findViewById(R.id.btnScanCode);
        btnBack.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        cmbIDType = (Spinner)this.findViewById(R.id.cmb_m10i02_idtype);
        at_IDNumber = (InstantAutoComplete)this.findViewById(R.id.at_m10i02_id_num);
        //設定身分證號長度和英數大寫輸入
        InputFilter filter_a = new InputFilter.LengthFilter(10);
        InputFilter filter_b = new InputFilter.AllCaps();
        InputFilter[] FilterArray = new InputFilter[]{filter_a,filter_b};
    	at_IDNumber.setFilters(FilterArray);
    	//initial dialog object
    	dialogHelper = new DialogHelper(M10_I02_ID_Enter.this);
        //喚取已有設定的親屬資料+ FAMILY COMPLETE
        GetFaliylistData();
        Tr_Birthday = (TableRow)this.findViewById(R.id.tableRow2);
        Lin_Remind  = (LinearLayout)this.findViewById(R.id.lin_m10i02_Remind);
        Lin_EnterType  = (LinearLayout)this.findViewById(R.id.lin_m10i02_EnterType);
	    cbRemind = (CheckBox)this.findViewById(R.id.cb_m10i02_Remind);
	    cbRemind.setOnClickListener(this); 
	    CCommon.getRegType(cmbIDType,this);
	    // A one-slot holder lets the anonymous listener store the array while the local stays
	    // effectively final; the array is reloaded on every selection.
	    final String[][] sIDTypeIDs = new String[1][1]; 
	    cmbIDType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				 sIDTypeIDs[0] = getResources().getStringArray(R.array.idTypes_id);
				 // The selected position indexes the id array, and that string is parsed to the
				 // int sent as idType.
				 pIDType = Integer.valueOf(sIDTypeIDs[0][cmbIDType.getSelectedItemPosition()].toString());
				 Log.v("pIDType =",String.valueOf(pIDType));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}        	
        }); 
	    //Remind State
	    SharedPreferences settings = getSharedPreferences("SaveUserData", MODE_PRIVATE);
	    // Restores the remembered state; with no stored values the ID type defaults to "2", which
	    // selects spinner position 1.
	    isSave = settings.getBoolean("RemindCheck", true);
	    String strIDNumber = settings.getString("RemindIDNumber", "");
	    String strBirthday = settings.getString("RemindBirthday","");
	    String strIDType = settings.getString("RemindIDType","2");
	    formatBirthday = strBirthday;
	    if(isSave){
	    	cbRemind.setChecked(isSave);
	    	at_IDNumber.setText(strIDNumber);
	    	// The stored birthday is converted only when non-empty, and the button shows the
	    	// stored text unchanged.
	    	if(strBirthday.length() > 0){
	    		SetbtnDateAndForQuery(strBirthday);
	    		btnDate.setText(strBirthday);
	    	}
	    	// Stored ID types are 1-based while spinner positions are 0-based, so "3" selects
	    	// position 2.
	    	cmbIDType.setSelection(Integer.valueOf(strIDType) - 1);
	    }else{
		    cmbIDType.setSelection(1);
	    }
	}
	/**
	 * 將民國生日切割成年、月、日，
	 * 再格式化至strBirthdayForQuery查詢用
	 * @param strBirthday
	 */
	private void SetbtnDateAndForQuery(String strBirthday){
		 // Strips the Minguo label and splits on the year and month markers, so "民國69年7月15日"
		 // becomes ["69","7","15"], which is padded to "0690715" for TWDate7ToDate. Text in any
		 // other shape does not give three parts and leaves strBirthdayForQuery as it was; a
		 // non-numeric part throws NumberFormatException.
		 String[] myBirthday = strBirthday.replace("民國", "").replace("年", ",").replace("月", ",").replace("日", "").split(",");
		 if(myBirthday.length == 3){
			strBirthdayForQuery = CCommon.TWDate7ToDate((
								  new DecimalFormat("000").format(Double.parseDouble(myBirthday[0])).toString() + 
								  new DecimalFormat("00").format(Double.parseDouble(myBirthday[1])).toString() + 
								  new DecimalFormat("00").format(Double.parseDouble(myBirthday[2])).toString()
							  ));
		 }
	}
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if(id == R.id.btn_m10i02_Birthday)//Date
		{
			this.gotoDateWheel();
		}
		else if(id == R.id.btn_m10i02_Back)//Back
		{
			// Clears the stored scan data before leaving so no pending pay list survives the
			// screen.
			cleanPayList();
			finish();
		}
		else if(id == R.id.btn_m10i02_query)//Query
		{
			this.goQueryActivity();
		}
		else if(id == R.id.btnScanCode)//Camera
		{
			// The source is set before the permission check, so it reads "2" even if the user then
			// denies the camera.
			PAY_FROM = PAY_FROM_SCAN;
			requestCameraPermission();
		}
		else if(id == R.id.cb_m10i02_Remind)//Remind
		{
			// The new state is written at once with the synchronous commit, independent of any
			// query.
			if(((CheckBox) v).isChecked()){
				isSave = true;
			}else{
				isSave = false;
			}
			SharedPreferences settings = getSharedPreferences("SaveUserData", MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean("RemindCheck", isSave);
	        editor.commit();
		}else if(id == R.id.btn_m10i02_payment_query){
			this.goPaymentQuery();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode){
			case PERMISSIONS_REQUEST_CAMERA:{
				//取消權限 || no access Camera then prompt exit
				if(grantResults[0] == PackageManager.PERMISSION_DENIED){
					if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
						dialogHelper.creat(getString(R.string.Permissions_msg));
					}
				}else if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					// Once granted, continues exactly as if the permission had already been held.
					btnScanCode();
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	//==========================================================================
	//Private
	//==========================================================================
	/**
	 * 前往繳費/退費查詢
	 */
	private void goPaymentQuery(){
		// Uses the HOSP_ID/HOSP_NAME keys and fun "query" that the family list screen reads, not
		// the keys the fee list uses.
		Bundle bBundle = new Bundle(); 
		bBundle.putString("HOSP_ID", hospitalID);
        bBundle.putString("HOSP_NAME", hospitalName);
        bBundle.putString("fun","query");
		Intent toM11_I02_Activity = new Intent();
		toM11_I02_Activity.putExtras(bBundle);
		toM11_I02_Activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		toM11_I02_Activity.setClass(M10_I02_ID_Enter.this, M11_I02_My_Family_List.class);
		startActivity(toM11_I02_Activity);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled scan or fee list does nothing here.
		if (resultCode == Activity.RESULT_OK) {
		
			// 取得分析後的資料
			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);
			String strResult = "";
			if (data != null) {
				String action = data.getAction();
				if (action != null) {
					if (action.indexOf("SCAN") != -1) {
					}
				}
			}
			// feeFlag is the fee list returning OK with an errMsg extra: non-empty text is shown
			// as is, and an empty string shows Err07; a missing extra is null, which is not equal
			// to "", so it takes the first branch.
			switch (requestCode) {
			case feeFlag:
				
				Bundle bBundle = data.getExtras();
				String errString = bBundle.getString("errMsg");
				if(!"".equals(errString)){
					new DialogHelper(M10_I02_ID_Enter.this).creat(errString);
				}
				else{
					new DialogHelper(M10_I02_ID_Enter.this).creat(CCommon.getErrorMessage(M10_I02_ID_Enter.this,"Err07",""));
				}
				break;
			default:
				if (scanResult != null) {
					// 取得解碼後的結果
					strResult = scanResult.getContents();
					if (strResult != null) {
						// Contents shorter than 8 characters are replaced by "0", e.g. "12345" is
						// sent as "0" while "12345678" is sent unchanged, as both chartNo and
						// clinicNo with idType "1".
						if (strResult.length() < 8) {
							strResult = "0";
						}
						//==========================================================
						Bundle bundle = new Bundle();
			            bundle.putString("hospitalID", hospitalID);
			            bundle.putString("hospitalName", hospitalName);
			            bundle.putString("chartNo",strResult);
			            bundle.putString("clinicNo", strResult);
			            bundle.putString("idType", "1");
			            bundle.putString("type", "S");//掃描進來 : "S"
			            Intent intent = new Intent(M10_I02_ID_Enter.this, M10_I03_Fee_List.class);
			            intent.putExtras(bundle);
			            // Started with feeFlag so its OK result comes back through the feeFlag
			            // branch above.
			            startActivityForResult(intent, feeFlag);
			            //===========================================================
			            break;
					}
				}else {
					super.onActivityResult(requestCode, resultCode, data);
				}	
				break;			
			}
		}
	}
	private void gotoDateWheel(){
		// Managed dialogs are created once per id; later calls reuse the cached dialog, so the
		// initial date from onCreateDialog is computed only on the first show.
		showDialog(99);
	}
    
    private void goQueryActivity(){
    	// Checks in order: an empty trimmed ID, then ID type 4 with fewer than 8 characters
    	// ("A1234" fails), then an empty birthday button, each showing its own message and
    	// stopping.
    	String str = at_IDNumber.getText().toString().trim();
    	if(str.length() == 0){
			dialogHelper.creat(CCommon.getErrorMessage(this.getApplicationContext(), "ErrUser", this.getString(R.string.PaymentPleaseInputIDNumbers)));
    		return;
    	}
    	if((pIDType==4) && (str.length() < 8)){
			dialogHelper.creat(CCommon.getErrorMessage(this.getApplicationContext(), "ErrUser", this.getString(R.string.PaymentPleaseCorrectID)));
    		return;
    	}
    	if(btnDate.getText().toString().trim().length() == 0){
			dialogHelper.creat(CCommon.getErrorMessage(this.getApplicationContext(), "ErrUser", this.getString(R.string.PaymentPleaseInputBirthday)));
    		return;
    	}
    	//==========================================================================
		Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        //指定大寫
        bundle.putString("IDNumber", at_IDNumber.getText().toString().toUpperCase());
        bundle.putString("idType", String.valueOf(pIDType));
        bundle.putString("Birthday", formatBirthday.replace("/", ""));
        bundle.putString("formatBirthday", formatBirthday);
        // PAY_FROM is static and is set to "2" by the scan button, so a manual query sets it back
        // to "1".
        PAY_FROM = PAY_FROM_ID_KEYIN;
        bundle.putInt("queryType", Integer.parseInt(PAY_FROM));
        Intent intent = new Intent(M10_I02_ID_Enter.this, M10_I03_Fee_List.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, feeFlag);

        //=========================================================
    }	
	private void requestCameraPermission(){
		//Check whether the permission is already granted or not
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
		}else{
			btnScanCode();
		}
	}
	private void btnScanCode(){
		// cleanPayList always returns true, so this gate only ensures "myScanFile" is cleared
		// before scanning.
		if(this.cleanPayList()){
		//透過網路Check
			if(CCommon.haveInternet(this.getApplicationContext())){
            	customScan integrator = new customScan(this);
            	// Accepts only CODE_39, uses camera 0, and locks orientation in
            	// CaptureActivityAnyOrientation.
            	integrator.setDesiredBarcodeFormats(customScan.list("CODE_39"));
            	integrator.setCameraId(0);//user back Camera
    			integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
    			integrator.setOrientationLocked(true);
            	integrator.initiateScan();
            }else{
                	//no internet
    			dialogHelper.creat(CCommon.getErrorMessage(this.getApplicationContext(), "Err01", ""));	
            }
		}
	}
	/**
	 * 取得相關的說明
	 * Action Load Remark code
	 */
	private void getAppReMark(){
		//call WS
		final CCallWebServices myWebServices 	= new CCallWebServices();
		// Shows a progress dialog, fetches remarks on a background thread into myMark, and uses a
		// Handler created on the calling thread to dismiss the dialog on that thread.
		myDialog = ProgressDialog.show(M10_I02_ID_Enter.this, "", this.getString(R.string.PaymentLoading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	myDialog.dismiss();
            }
        };
        new Thread() {
            @Override
            public void run() {
            	myMark 	= myWebServices.GetAppRemark(hospitalID, "zh-TW", "");
            	handler.sendEmptyMessage(0);
            }
        }.start();
	}
	/**
	 * 清掉payList
	 * action---------------------
	 */
	private boolean cleanPayList(){
		// Removes every key in "myScanFile"; clear takes effect only when commit runs after it.
		SharedPreferences settings 	= getSharedPreferences("myScanFile", MODE_PRIVATE);
		SharedPreferences.Editor myeditor = settings.edit();
        try 
        {
        	myeditor.clear();
        } 
        catch (Exception e)
        {
             e.printStackTrace();
        }
        myeditor.commit();
        return true;
	}
	
	protected Dialog onCreateDialog(int id) {
		// The default is 40 years ago on July 15.
		int default_year = Calendar.getInstance().get(Calendar.YEAR)-40;
		int default_month = Calendar.JULY;
		int default_day = 15;
		if (btnDate.getText() == null || btnDate.getText() == "")
		{
		}
		else
		{
			//Parse to Birthday
			SimpleDateFormat sdf;
			Date myDate = null;
			// Dashes become slashes before parsing, so "1980-07-15" yields year 1980, month 6 (the
			// picker is 0-based) and day 15; remembered Minguo text such as "民國69年7月15日" fails to
			// parse and falls back to the defaults.
			String strDate =  btnDate.getText().toString().trim().replace("-", "/");
			sdf = new SimpleDateFormat();
			sdf.applyPattern("yyyy/MM/dd");
			try {   
			    if (!strDate.equals("")){    
			    	myDate = sdf.parse(strDate);    
			    }    
			} 
			catch (ParseException e)
			{
			    e.printStackTrace();
			}  
			if(myDate != null){
				String[] val_day = strDate.split("/");
				default_year = Integer.valueOf(val_day[0]);
				default_month = Integer.valueOf(val_day[1])-1;
				default_day = Integer.valueOf(val_day[2]);
			}
			else{
				default_year = Calendar.getInstance().get(Calendar.YEAR)-40;
				default_month = Calendar.JULY;
				default_day = 15;
			}
		}	
		DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, default_year, default_month, default_day);
		Date seldate = null;
		SimpleDateFormat MyFmt = new SimpleDateFormat(); 
		MyFmt.applyPattern("yyyy/MM/dd");
	    try 
	    {
		   // The picker refuses dates before 1900/01/01, taken in the device's default time zone.
		   seldate = MyFmt.parse("1900/01/01");
	    } 
	    catch (ParseException e)
	    {
		   e.printStackTrace();
	    }
	    mDatePickerDialog.getDatePicker().setMinDate(seldate.getTime());
		return mDatePickerDialog;
	}
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// monthOfYear is 0-based, so (1980, 6, 5) gives "1980/07/05" here and "19800705" for
			// the query digits.
			formatBirthday =  new DecimalFormat("0000").format(year) + "/" + new DecimalFormat("00").format(monthOfYear+1) + "/" + new DecimalFormat("00").format(dayOfMonth);
			strBirthdayForQuery =  new DecimalFormat("0000").format(year) + 
								   new DecimalFormat("00").format(monthOfYear+1) + 
								   new DecimalFormat("00").format(dayOfMonth);
			btnDate.setText(formatBirthday);
		}
	};
    /**
	 * 讀取已有親人資料
	 * action---------------
	 */
	private List<CFamilyInfo> familyList;
	/**
	 * The default is a serialized empty map, so a first run yields no suggestions; any deserialize
	 * failure also falls back to an empty map.
	 */
	private void GetFaliylistData(){
		SharedPreferences settings = getSharedPreferences("myFamilyFile", MODE_PRIVATE);
        try
        {
			hmFamily = (LinkedHashMap)ObjectSerializer.deserialize(settings.getString("myFamily", ObjectSerializer.serialize(new LinkedHashMap())));
		} catch (Exception e) {
			
			e.printStackTrace();
			hmFamily = new LinkedHashMap();
		}
        
        List<String> nameList = new ArrayList<String>();
        familyList = new ArrayList(hmFamily.values());
        for (int i=0; i<familyList.size();i++)
        {
        	nameList.add(familyList.get(i).name);
        }
        //===== FAMILY COMPLETE
        FamilyCompleteAdapter fAdapter;
        fAdapter = new FamilyCompleteAdapter(familyList,this.getApplicationContext());
        at_IDNumber.setAdapter(fAdapter);
        // Threshold 0, together with showDropDown on focus, lists every saved relative before
        // anything is typed.
        at_IDNumber.setThreshold(0);
        at_IDNumber.setOnKeyListener(new KeyBoardOnKeyListener());
        at_IDNumber.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
        });
        at_IDNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// after is 0 when text is deleted or cleared, which switches the adapter to
				// showing all entries; typing or setText switches it to filtering.
				if(after == 0)
				{
					//取消自動補完
					fAdapter.setIsShowAllFlag(true);
				}
				else
				{
					//自動補完模式
					fAdapter.setIsShowAllFlag(false);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				Log.v("", "");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        });    
        // Gaining focus always resets to the full list and opens the dropdown.
        at_IDNumber.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if(hasFocus){
					fAdapter.setIsShowAllFlag(true);
					view.showDropDown();
				}
			}
        	
        });
        /**
         * AutoComplete Select Item點擊後
         */
        at_IDNumber.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Family idType is 1-based like RemindIDType. The position indexes the adapter's
				// filtered list. strBirthdayForQuery is not updated here.
				cmbIDType.setSelection(Integer.valueOf(((CFamilyInfo) parent.getItemAtPosition(position)).idType)-1);
				// Filling the fields this way fires the text watcher in filter mode;
				// formatBirthday gets the same formatted value as the button so the query sends
				// the chosen date.
				at_IDNumber.setText(((CFamilyInfo) parent.getItemAtPosition(position)).idNumber);
				btnDate.setText(CCommon.dateFormat(getApplicationContext(), ((CFamilyInfo) parent.getItemAtPosition(position)).birthday, "yyyy/MM/dd", 99));
				formatBirthday = CCommon.dateFormat(getApplicationContext(), ((CFamilyInfo) parent.getItemAtPosition(position)).birthday, "yyyy/MM/dd", 99);
				// Dropping focus and hiding the keyboard leaves the chosen values visible and
				// closes the dropdown.
				at_IDNumber.clearFocus();
				//關閉內建鍵盤
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(at_IDNumber.getWindowToken(), 0);
			}
        });
	}
	/**
	 * 切到上屏彈出鍵盤時，可顯示以下的控項，不然會遮住且無法再scroll
	 */
	private final void scrollToTop() { 
		// Posting the scroll defers it to a later message, after the pending layout; it moves the
		// reminder section's top to the top of the main layout.
		new Handler().post(new Runnable() { 
			public void run() { 
				LinearLayout Lin_main = (LinearLayout) findViewById(R.id.ll_m10i02);
				LinearLayout Lin_des = (LinearLayout) findViewById(R.id.lin_m10i02_reminder);
				Lin_main.scrollTo(0, Lin_des.getTop()); 
			} 
		}); 
	} 
	/**
	 * Posted the same way, so it runs after the pending layout and restores the main layout's
	 * scroll to the origin.
	 */
	private final void scrollReSet() { 
		new Handler().post(new Runnable() { 
			public void run() { 
				LinearLayout Lin_main = (LinearLayout) findViewById(R.id.ll_m10i02);
				Lin_main.scrollTo(0, 0); 
			} 
		}); 
	} 
	/**
	 * 處理輸入ID時，顯示鍵盤
	 *
	 */
	private class KeyBoardOnKeyListener implements View.OnKeyListener { 
	    /**
	     * Enter is handled only on key-down, while Back is consumed on both down and up; each
	     * hides the keyboard and clears focus.
	     */
	    @Override 
	    public boolean onKey(View view, int keyCode, KeyEvent event) { 
	 
	        //if the enter key is down 
	        if ((event.getAction() == KeyEvent.ACTION_DOWN)&& keyCode == KeyEvent.KEYCODE_ENTER) { 
				at_IDNumber.clearFocus();    //清除Focus
				//透過Calss取得InputMethodManager控制其顯示或隱藏
	            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(at_IDNumber.getWindowToken(), 0); 
	            return true; 
	        }
	        // Consuming Back hides the keyboard and keeps Back from closing the
	        // activity while the field has focus.
	        if(keyCode==KeyEvent.KEYCODE_BACK){ //按下 返回 後先關閉鍵盤再按一次才收合listview
	        	at_IDNumber.clearFocus();    //清除Focus
				//透過Calss取得InputMethodManager控制其顯示或隱藏
	            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(at_IDNumber.getWindowToken(), 0); 
	            return true; 
	        }
	 
	        return false; 
	    }
	}
}
