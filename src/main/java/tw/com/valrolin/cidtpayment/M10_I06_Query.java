/*
 * Shows the paid records of one person at one hospital as a list, and opens receipt details or a
 * certificate for a chosen row. onCreate reads the intent extras (type "A" also brings a
 * transaction number) and then calls getData, whose worker thread calls GetPayInfo3, stores the
 * array in myPayInfoList and posts to a main-thread Handler that shows a dialog or binds
 * MyAdapter. The adapter, getCert and getReceipt all index myPayInfoList by row position, so that
 * field is shared state. getReceipt fills myReceiptList on another thread and posts the row
 * position to the field handler, which passes the first receipt to M10_I05_Pay_Detail.
 */
package tw.com.valrolin.cidtpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.valrolin.cidtpayment.DataClass.CAppReMark;
import tw.com.valrolin.cidtpayment.DataClass.CPayInfo;
import tw.com.valrolin.cidtpayment.DataClass.CPayResult;
import tw.com.valrolin.cidtpayment.DataClass.CReceipt;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.DialogHelper;
import tw.com.valrolin.cidtpayment.model.FinishActivity;
import tw.com.valrolin.cidtpayment.model.SingleLineTextView;
import tw.com.valrolin.cidtpayment.model.ValidIDorRCNumber;

//繳費紀錄
public class M10_I06_Query extends FragmentActivity implements OnClickListener {

	private ProgressDialog myDialog;

	private String hospitalID;//院所醫代號
	private String hospitalName;//院所醫名稱
	private String IDNumber;//身分證號
	private String idType;//身分證類別
	private String birthday;//生日
	private String transInfo;//待繳費紀錄用字
	private String hospitalTitle;//院所醫顯示名稱
	/**
	 * Starts as "Y" but onCreate overwrites it with the extra, which may be null; null or any
	 * value other than "Y" leaves only btnBack visible.
	 */
	private String payFlag = "Y";
	private TextView payment_rec_tip;
	private CPayInfo[] myPayInfoListAll;
	private CAppReMark[] myMark;
	private String reMarkMsg;
	private String clinicNo;
	private String transNo;
	private String strMyPayInfoList;
	private String strBankNo;
	private Button btnBack, btnBack2;
	private ListView myListView;
	/**
	 * Assigned on a worker thread by getData and read on the main thread by the handler,
	 * MyAdapter, getCert and getReceipt; the handler may replace it with a filtered array for type
	 * "A".
	 */
	private CPayInfo[] myPayInfoList;
	private CPayInfo[] myPayInfoList_TransNo;
	private CPayResult[] myPayResultList;
	private CReceipt[] myReceiptList;
	private TextView txtView1;
	private String AppSeqNo;
	private String strClinicNoList;
	private String sType;
	private DialogHelper dialogHelper;
	
	FinishActivity fActivity;
		
	/**
	 * Used by getReceipt and the field handler, so their error fields reflect the latest receipt
	 * call; getData uses its own local instance instead.
	 */
	final CCallWebServices myWebServices = new CCallWebServices();
	int transNoCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i06_query_list);
		dialogHelper = new DialogHelper(this);

		Bundle bundle = this.getIntent().getExtras();
		hospitalID = bundle.getString("hospitalID");
		hospitalName = bundle.getString("hospitalName");
		IDNumber = bundle.getString("IDNumber");
		idType = bundle.getString("idType");
		birthday = bundle.getString("Birthday");
		// A missing AppSeqNo becomes an empty string rather than null.
		AppSeqNo = bundle.getString("AppSeqNo") == null ? "" : bundle.getString("AppSeqNo");
		transInfo = bundle.getString("transInfo");
		payFlag = bundle.getString("payFlag");
		bundle.getString("payMsg");
		// A missing type falls back to "Q"; every later check compares with "A" ignoring case, so
		// only "A" changes behaviour.
		sType = bundle.getString("type") == null ? "Q" : bundle.getString("type");
		
		txtView1 = (TextView)findViewById(R.id.textView1);
		txtView1.setText(getString(R.string.PaymentQueryExplain2));

		// Only type "A" reads the transaction number and related lists, and it swaps the
		// explanation text set just above.
		if(sType.equalsIgnoreCase("A")){
			transNo = bundle.getString("transNo");
			strMyPayInfoList = bundle.getString("strMyPayInfoList");
			strClinicNoList = bundle.getString("clinicNoList");
			txtView1.setText(getString(R.string.PaymentQueryExplain3));
		}
		
		myListView = (ListView)findViewById(R.id.lst_m10i06_feelist);
		hospitalTitle = hospitalName;
		btnBack2 = (Button)findViewById(R.id.btn_m10i06_back2);
		btnBack2.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_m10i06_back);
		btnBack.setOnClickListener(this);
		
		// Exactly one back button stays visible: payFlag "Y" in any case hides btnBack, anything
		// else, including null, hides btnBack2.
		if (payFlag != null && payFlag.equalsIgnoreCase("Y")) {
			btnBack.setVisibility(View.GONE);
		} else {
			btnBack2.setVisibility(View.GONE);
		}
		fActivity = new FinishActivity(this, this);
		fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);
    	// Runs last because the reply handler uses myListView and the buttons, which must already
    	// be found.
    	getData(); 
		
	}// onCreate
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		fActivity.unregistBroad();
	}

	/**
	 * Closes this screen; onBackPressed does not call finish itself but broadcasts
	 * FINISH_ACTIVITY, the action this screen registers for through fActivity in onCreate.
	 */
	public void activityFinish() {
		this.finish();
	}

	// *************************非同步取得資料*******************
	private void getData() {	
		// This local shadows the field, and both the handler and the thread below capture it, so
		// the error fields checked in handleMessage belong to this call only.
		final CCallWebServices myWebServices = new CCallWebServices();
		myDialog = ProgressDialog.show(M10_I06_Query.this, "", 
            	getString(R.string.PaymentLoading), true);
		// Created on the main thread, so handleMessage runs there and may touch views; the worker
		// posts message 0 only after myPayInfoList is assigned.
		final Handler handler = new Handler()
		{// 非同步取得資料
			@Override
			public void handleMessage(Message msg)
			{	
				// 判斷錯誤訊息不為空
				if (myWebServices.strErrorID != null && !myWebServices.strErrorID.equals("")) {
					// The error branch does not return, so dismiss runs again below and the
					// empty-list check still follows the error dialog.
					myDialog.dismiss();

					// 轉換錯誤訊息
					dialogHelper.creatWithOnCancelListener("", 
							CCommon.getErrorMessage(M10_I06_Query.this.getApplicationContext(), 
							"ErrUser", myWebServices.strErrMsg),
							new OnCancelListener() {
								// 關閉dialog
								public void onCancel(DialogInterface arg0) {
								}
							});
				}
				
				myDialog.dismiss();

				// An empty result shows the no-data dialog and leaves the list without an adapter.
				if (myPayInfoList.length == 0) {
					dialogHelper.creatWithOnCancelListener("", 
							CCommon.getErrorMessage(getApplicationContext(), "ErrUser",
									getString(R.string.PaymentNoDataFound)),
									new OnCancelListener() {
										// 關閉dialog
										public void onCancel(DialogInterface arg0) {
										}
									}
					);
					
				} else {
					// 設定填充器
					final MyAdapter adapter = new MyAdapter(M10_I06_Query.this);
					myListView.setAdapter(adapter);
					
					// The adapter reads the myPayInfoList field on every call, so replacing the
					// field below changes the rows the list reports, and the adapter is told so.
					// If no entry matches transNo, iCount stays -1 and the full list is kept.
					if(sType.equalsIgnoreCase("A")) {
						// 只保留交易序號相符的項目
						int iCount = -1;	
						// Example: with transNo "T1" and rows whose transNo are T1, T2, T1, Trans
						// becomes [0, 2] and iCount 1, so a two-row array of rows 0 and 2 replaces
						// the list.
						ArrayList<Integer> Trans = new ArrayList<Integer>();											
						for (int i = 0; i < myPayInfoList.length; i++) {						
							if (myPayInfoList[i].transNo.equals(transNo)) {								
								iCount +=1;								
								Trans.add(i);
							}							
						}
						
						if(iCount >= 0) {							
							myPayInfoList_TransNo = new CPayInfo[Trans.size()];					
							
							for(int j = 0; j < Trans.size(); j++) {								
								myPayInfoList_TransNo[j] = myPayInfoList[Trans.get(j)];							
							}
							
							myPayInfoList = new CPayInfo[myPayInfoList_TransNo.length];							
							myPayInfoList = myPayInfoList_TransNo;						
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// Type "A" sends the ID type passed in the extras; other types derive it from
				// IDNumber through ValidIDorRCNumber.check, which is why the back buttons need not
				// pass idType.
				if(sType.equalsIgnoreCase("A")) {
					myPayInfoList = myWebServices.GetPayInfo3(hospitalID, IDNumber, String.valueOf(idType), birthday, "", "", "Y", "zh-TW", "1");
				} else {
					int intIDType = ValidIDorRCNumber.check(IDNumber);
					myPayInfoList = myWebServices.GetPayInfo3(hospitalID, IDNumber, String.valueOf(intIDType), birthday, "", "", "Y", "zh-TW", "1");
				} 
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Holds one row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		SingleLineTextView txtHospitalTitle;
		SingleLineTextView txtDate;
		SingleLineTextView txtDiv;
		SingleLineTextView txtDoctor;
		Button btnmedNo;
		SingleLineTextView txtMedicineNo;
		TextView txtMedicineNoTitle;
		TextView txtNoon;
		SingleLineTextView txtSum;
		Button btnDetail;
		Button btnCert;

		LinearLayout ll_item;

	}

	/**
	 * getCount reads myPayInfoList on every call instead of keeping a copy, which lets the
	 * handler's filtered array take effect after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return myPayInfoList.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled, so the click listeners and the medicine button's visibility are set
		 * again on every call; otherwise a reused row would keep the previous position's state.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.m10_i06_query_list_item, null);
				holder = new ViewHolder();
				holder.txtHospitalTitle = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_hospitalTitle);
				holder.txtDate = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_date);
				holder.txtDiv = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_div);
				holder.txtDoctor = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_item_doctor);
				holder.btnmedNo = (Button) convertView.findViewById(R.id.btn_payment_medicineNo);

				holder.txtSum = (SingleLineTextView) convertView.findViewById(R.id.txt_m10i06_sum);
				holder.btnDetail = (Button) convertView.findViewById(R.id.btn_m10i06_detail);
				holder.btnCert = (Button) convertView.findViewById(R.id.btn_payment_cert);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Picks the frame piece by position: a single row gets the full frame; with three
			// rows, row 0 gets the top, row 1 the middle and row 2 the bottom.
			if(myPayInfoList.length == 1) { //當只要一項時
				convertView.setBackgroundResource(R.drawable.payment_img_form_bg_p7);	
			} else if (position == 0) {
				convertView.setBackgroundResource(R.drawable.payment_table3_top);	
			} else if (position == myPayInfoList.length - 1) {
				convertView.setBackgroundResource(R.drawable.payment_table3_bottom);
				
			} else {
				convertView.setBackgroundResource(R.drawable.payment_table3_mid);
			}
			holder.txtHospitalTitle.setText(hospitalTitle);
			holder.txtDiv.setText(myPayInfoList[position].deptName);
			holder.txtDoctor.setText(myPayInfoList[position].doctorName);
			// The shown date is the formatted visit date with the time name appended directly, the
			// same text getCert passes on.
			holder.txtDate.setText(CCommon.dateFormat(getApplicationContext(), myPayInfoList[position].opdDate, "yyyy/MM/dd", 5) + myPayInfoList[position].opdTimeName);
			
			holder.txtSum.setText(myPayInfoList[position].payAmt);
			holder.btnDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getReceipt(position);
				}
			});
			holder.btnCert.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getCert(position);
				}
			});
			final String medNo = myPayInfoList[position].receiveMedicineNo;
			// Only a non-empty receiveMedicineNo shows the pick-up number button; its message
			// turns the five-character text u000a into real line breaks.
			if(!"".equals(medNo)){
				holder.btnmedNo.setVisibility(View.VISIBLE);
				holder.btnmedNo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String msg = medNo;
						msg= msg.replace("u000a", "\n");
						dialogHelper.creatCustomDialog(msg,
								getString(R.string.PaymentPicUpNumber),
								null,
								3);
					}
				});
			}else {
				// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned.
				holder.btnmedNo.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}// adpter

	// 把日期改成中文表示：yyyy/mm/dd(A)
	private String setDateString(Date inputDatetime) {

		// Appends a space and a weekday name from PaymentWeekdayType3, indexed by Date.getDay,
		// which returns 0 for Sunday to 6 for Saturday; a Monday uses index 1.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String[] weekday = this.getResources().getStringArray(
				R.array.PaymentWeekdayType3);
		int dayOfWeek = inputDatetime.getDay();
		String strCharDate = " " + weekday[dayOfWeek];

		String strDate = sdf.format(inputDatetime);
		return strDate + strCharDate;
	}

	// *************************OnClick*******************
	public void onClick(View v) {
		int iID = v.getId();
		if (iID == R.id.btn_m10i06_back) {
			// With type "A", back opens a new instance of this screen for the same person, which
			// lists all paid records. Other types simply close this screen.
			if(sType.equalsIgnoreCase("A")){
				Bundle bundle = new Bundle();
				bundle.putString("hospitalID", hospitalID);
				bundle.putString("hospitalName", hospitalName);
				bundle.putString("IDNumber", IDNumber);
				bundle.putString("Birthday", birthday);
				// No type or payFlag is passed, so the new instance uses type "Q", shows all paid
				// records and keeps only btnBack; without flags it stacks above this one.
				Intent intent = new Intent(this, this.getClass());
				intent.putExtras(bundle);
				startActivity(intent); 
			}else {
				finish();	
			}
			
		} else if (iID == R.id.btn_m10i06_back2) {
			Bundle bundle = new Bundle();
			bundle.putString("hospitalID", hospitalID);
			bundle.putString("hospitalName", hospitalName);
			bundle.putString("IDNumber", IDNumber);
			bundle.putString("Birthday", birthday);
			Intent intent = new Intent(this, this.getClass());
			intent.putExtras(bundle);
			// CLEAR_TOP removes the screens above an existing instance of this activity in the
			// task before the new intent is delivered.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			startActivity(intent); 
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; closing is left to whoever handles the
		// FINISH_ACTIVITY broadcast, this screen included.
		Intent intent = new Intent(FinishActivity.FINISH_ACTIVITY);
		sendBroadcast(intent);
	}

	private void getCert(int position) {
		
		Bundle bundle = new Bundle();
		bundle.putString("hospitalID",hospitalID);
		bundle.putString("hospitalName",hospitalName);
		// The certificate screen gets the same date text as the row shows, plus the row's clinic
		// number, amount and raw pick-up number.
		bundle.putString("opdDate", CCommon.dateFormat(this
				.getApplicationContext(),myPayInfoList[position].opdDate,
				"yyyy/MM/dd",5) + myPayInfoList[position].opdTimeName);
		bundle.putString("deptName",myPayInfoList[position].deptName);
		bundle.putString("doctorName",myPayInfoList[position].doctorName);
		
		String medicineNo = myPayInfoList[position].receiveMedicineNo;
		if (medicineNo != null && !medicineNo.equals("")) {
			medicineNo = medicineNo + getString(R.string.PaymentUnit_No);
		}

				
		bundle.putString("receiveMedicineNo",myPayInfoList[position].receiveMedicineNo);
		bundle.putString("clinicNo",myPayInfoList[position].clinicNo);
		bundle.putString("payAmt",myPayInfoList[position].payAmt);

		Intent intent = new Intent(this, M10_I08_Certification.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void getReceipt(final int position) {
		// Logs only the tapped row position, with an empty tag.
		Log.d("",String.format("%d",position));
		
		myDialog = ProgressDialog.show(M10_I06_Query.this, "",
            	getString(R.string.PaymentLoading), true);
		new Thread(){
			public void run(){
				myReceiptList = myWebServices.GetReceipt(hospitalID,
						myPayInfoList[position].clinicNo,
						"Y", "zh-TW", "1");
				// The row position travels as the message's what, so the handler can read the same
				// row's transNo and pick-up number.
				handler.sendEmptyMessage(position);
			}
		}.start();
	}

	/**
	 * Built when the activity is constructed on the main thread, so it handles the receipt reply
	 * there; any error id or an empty receipt array shows an error dialog instead of opening
	 * details.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!myWebServices.strErrorID.equals("")
					|| myReceiptList.length == 0) {
				myDialog.dismiss();
				dialogHelper.creat(CCommon.getErrorMessage(
						M10_I06_Query.this.getApplicationContext(),
						myWebServices.strErrorID, myWebServices.strErrMsg));
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("hospitalID", hospitalID);
				// 正常流程到此
			bundle.putString("opdTimeName", myReceiptList[0].opdTimeName);
				bundle.putString("clinicNo", myReceiptList[0].clinicNo);
				bundle.putString("opdDate", myReceiptList[0].opdDate);
				bundle.putString("insuranceInfo",myReceiptList[0].insuranceInfo);
				bundle.putString("deptName", myReceiptList[0].deptName);
				bundle.putString("patientClass",myReceiptList[0].patientClass);
				bundle.putString("doctorName", myReceiptList[0].doctorName);
				bundle.putString("idNum", myReceiptList[0].idNum);
				bundle.putString("idNum_hidden",myReceiptList[0].idNum_hidden);
				bundle.putString("chartNo", myReceiptList[0].chartNo);
				bundle.putString("patientName", myReceiptList[0].patientName);
				bundle.putString("birthday", myReceiptList[0].birthday);
				bundle.putString("sex", myReceiptList[0].sex);

				// 抓醫療費中有幾項myReceiptList[0].account.length
				bundle.putInt("a_count", myReceiptList[0].account.length);
				bundle.putString("account00",getString(R.string.PaymentCategory));																					
				bundle.putString("account01",getString(R.string.PaymentNHPay));																					
				bundle.putString("account02",getString(R.string.PaymentPPay));																					
				
				for (int a = 1; a < myReceiptList[0].account.length + 1; a++) {
					// A line break goes before each "(" in the category so the bracketed part
					// wraps onto its own line.
					bundle.putString("account" + String.valueOf(a) + "0",myReceiptList[0].account[a-1].Category.replace("(","\n("));
					bundle.putString("account" + String.valueOf(a) + "1",myReceiptList[0].account[a-1].NHIInsuranceAmt);
					bundle.putString("account"+ String.valueOf(a) + "2",myReceiptList[0].account[a-1].PatientOwnAmt);
				}
				bundle.putString("receiptNo", myReceiptList[0].receiptNo);
				bundle.putString("payAmt", myReceiptList[0].payAmt);
				bundle.putString("transNo",myPayInfoList[msg.what].transNo);
				bundle.putString("transTime",myReceiptList[0].transTime);
				bundle.putString("transInfo", transInfo);
				bundle.putString("type", sType);
				bundle.putString("receiveMedicineNo",myPayInfoList[msg.what].receiveMedicineNo);
				Intent intent = new Intent(M10_I06_Query.this,M10_I05_Pay_Detail.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// The loading dialog closes only after the detail screen has been started.
				myDialog.dismiss();
			}
		}
	};
}
