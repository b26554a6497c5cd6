/*
 * Shows the outcome of a payment, using only the extras it is started with: the transaction number
 * and time when both are non-empty, otherwise just the transaction message, together with the
 * patient and visit details. A receipt table is built in code with one three-cell row per account
 * entry, read from keys of the form account{row}{column}, and ends with a total row showing
 * payAmt. Cell widths are scaled from the measured width of an existing template row. The buttons
 * return to the ID entry screen for the same hospital, close this screen, or open the fee list.
 */
package tw.com.valrolin.cidtpayment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.SingleLineTextView;

public class M10_I05_Pay_Detail extends FragmentActivity implements View.OnClickListener {
	private Button btnCon, btnFinish,btnSure,btnScan;

	private TableRow tr1, tr2, tr3,tr4;
	private View tr1v, tr2v, tr3v;

	private String hospitalID;

	private String opdTimeName,//看診時段
	clinicNo,//看病號碼
	deptName,//科別
	doctorName,//醫師姓名
	patientName,//病人姓名
	idNum,//身分證號碼
	patientClass,//門診type
	insuranceInfo,//保單資料
	billRecNo,//繳費單號
	chartNo,//病歷號
	idNum_hidden, opdDate, sex, birthday;
	private TextView txtopdTimeName,//看診時段
	txtclinicNo,//看病號
	txtdeptName,//科別
	txtdoctorName,//醫師
	txtpatientName,//病人姓名
	txtidNum,//身分證號碼
	txtidNum_hidden,//隱藏
	txtchartNo,//病例號
	txtopdDate,//看診日期
	txtsex,//性別
	txtbirthday,//出生年月日
	txtpatientClass,//門診type
	txtinsuranceInfo,//保單資料
	txtbillRecNo,txtexplain,//繳費單號
	txttransNoTitle,txttransNo,txttransTime,txttransTimeTile,txttransInfo,txtreceiptNo;//交易駁回訊息
	//收據交易序號、交易時間
	private String transNo, transTime, transInfo, receiptNo;
	//交易成功與交易失敗
	private String stype;
	
	/**
	 * Receipt entries, a_count rows by three columns, filled from the extras in onCreate.
	 */
	private String[][]account;//收據
	private String regAmt, helPartAmt, drugPartAmt;//掛號費,健保部分負擔,藥品部分負擔
	private String payAmt;
	/**
	 * Number of receipt rows; getInt gives 0 when the extra is absent, which leaves the table with
	 * only the total row.
	 */
	private int a_count;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m10_i05_pay_detail);
		/**********************************************
		 * 0.讀取輸入資料
		 **********************************************/
		btnCon = findViewById(R.id.btn_m10i05_back);
		btnCon.setOnClickListener(this);
		btnFinish = findViewById(R.id.btn_m10i05_finish);
		btnFinish.setOnClickListener(this);
		Bundle extras = this.getIntent().getExtras();

		stype = extras.getString("type");
		txttransInfo = findViewById(R.id.txt_m10i05_trans_message1);
		transInfo = extras.getString("transInfo");
		txttransInfo.setText(transInfo);
		txtreceiptNo = findViewById(R.id.txt_m10i05_receiptNo1);
		receiptNo = extras.getString("receiptNo");
		txtreceiptNo.setText(receiptNo);
		//收據TabelRow
		tr2 = findViewById(R.id.tableRow2);
		tr3 = findViewById(R.id.tableRow3);
		transNo = extras.getString("transNo");
		txttransNo = findViewById(R.id.txt_m10i05_trans_no1);
		txttransNoTitle = findViewById(R.id.txt_m10i05_trans_no);
		transTime = extras.getString("transTime");
		txttransTime = findViewById(R.id.txt_m10i05_trans_time1);
		txttransTimeTile = findViewById(R.id.txt_m10i05_trans_time);
		/**********************************************
		 * 1)判斷是否交易成功 交易成功-收據資料
		 * 	交易失敗-交易失敗訊息
		 **********************************************/
		if(!"".equals(transNo)&&!"".equals(transTime)){//交易成功
			txttransNo.setText(transNo);
			txttransTime.setText(transTime);
		}else{//交易失敗接收訊息內容
			// On failure the number and time rows are hidden, leaving transInfo as the only
			// transaction text.
			tr2.setVisibility(View.GONE);
			tr3.setVisibility(View.GONE);
		}

		/**********************************************
		 * 2)一般資料
		 **********************************************/
		hospitalID = extras.getString("hospitalID");
		opdTimeName = extras.getString("opdTimeName");
		clinicNo = extras.getString("clinicNo");
		opdDate=extras.getString("opdDate");
		deptName = extras.getString("deptName");
		doctorName = extras.getString("doctorName");
		idNum = extras.getString("idNum");
		idNum_hidden = extras.getString("idNum_hidden");
		chartNo = extras.getString("chartNo");
		patientName = extras.getString("patientName");
		birthday=extras.getString("birthday");
		sex=extras.getString("sex");
		insuranceInfo = extras.getString("insuranceInfo");
		patientClass = extras.getString("patientClass");
		billRecNo = extras.getString("billRecNo");
		/**********************************************
		 * 3)收據狀況
		 **********************************************/
		regAmt = extras.getString("regAmt");
		helPartAmt = extras.getString("helPartAmt");
		drugPartAmt = extras.getString("drugPartAmt");
		a_count = extras.getInt("a_count");
		// Row keys are 1-based and column keys 0-based: with a_count 2 the keys read are
		// account10, account11, account12, account20, account21 and account22; a missing key
		// leaves that cell null.
		account = new String[a_count][3];
		for(int i=0;i<a_count;i++){
			for(int j=0;j<3;j++){
				account[i][j]=extras.getString("account"+String.valueOf(i+1)+String.valueOf(j));
			}
		}
		TableLayout mTableLayout = findViewById(R.id.TableLayout1);
		TableRow[] mTableRow = new TableRow[a_count];
		// Each row gets three cells of weight 3: the first in the label color with 10 px of left
		// padding, the other two in the value color, each on its own mid background image.
		for (int i = 0; i < a_count; i++) {
			mTableRow[i]=new TableRow(this);
			mTableRow[i].setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			mTableRow[i].addView(textViewSetting(account[i][0],
					Gravity.CENTER, "#196390", 10,
					R.drawable.img_payment_detail_mid_01, 3));
			mTableRow[i].addView(textViewSetting(account[i][1],
					Gravity.CENTER, "#6a9d3e", 0,
					R.drawable.img_payment_detail_mid_02, 3));
			mTableRow[i].addView(textViewSetting(account[i][2],
					Gravity.CENTER, "#6a9d3e", 0,
					R.drawable.img_payment_detail_mid_03, 3));
			mTableLayout.addView(mTableRow[i],new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
		}

		payAmt = extras.getString("payAmt");
		// The total row closes the table with the down background images: the fee label, an empty
		// middle cell, then payAmt.
		TableRow mTbrow4 = new TableRow(this);
		mTbrow4.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mTbrow4.addView(textViewSetting(getResources()
				.getString(R.string.PaymentFee),
				Gravity.CENTER, "#196390", 10,
				R.drawable.img_payment_detail_down_01, 3));
		mTbrow4.addView(textViewSetting("",
				Gravity.CENTER, "#6a9d3e", 0,
				R.drawable.img_payment_detail_down_02, 3));
		mTbrow4.addView(textViewSetting(payAmt,
				Gravity.CENTER, "#6a9d3e", 0,
				R.drawable.img_payment_detail_down_03, 3));
		mTableLayout.addView(mTbrow4,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

		txtopdDate = findViewById(R.id.txt_m10i05_consting_date1);//看診日期
		txtdeptName = findViewById(R.id.txt_m10i05_div1);//科別
		txtdoctorName = findViewById(R.id.txt_m10i05_consult_doctor1);//醫師
		txtidNum = findViewById(R.id.txt_m10i05_id1);//身分證號碼
		// Same view id as txtidNum, so both fields refer to one TextView; getData sets
		// idNum_hidden after idNum, so that view ends up showing idNum_hidden.
		txtidNum_hidden = findViewById(R.id.txt_m10i05_id1);//身分證號碼(隱藏)
		txtchartNo = findViewById(R.id.txt_m10i05_chartNo1);//病歷號
		txtpatientName = findViewById(R.id.txt_m10i05_name);// 病人姓名
		txtbirthday = findViewById(R.id.txt_m10i05_birthday1);
		txtsex = findViewById(R.id.txt_m10i05_gender1);
		txtinsuranceInfo = findViewById(R.id.txt_m10i05_patient_type1);
		txtpatientClass = findViewById(R.id.txt_m10i05_clinic_type1);
		txtbillRecNo = findViewById(R.id.txt_m10i05_receiptNo1);
		getData();
	}

	/**
	 * Builds one table cell whose width is a share, in tenths, of the measured width of the
	 * template row tableRow100; for example, a measured width of 605 gives 605/10 = 60, times
	 * weight 3 = 180 px, since integer division drops the remainder before the multiply.
	 */
	private SingleLineTextView textViewSetting(String _text, int _gravity,
			String _color, int _padding, int _path, int _weight) {
		SingleLineTextView txtview = new SingleLineTextView(this);
		TableRow TB = findViewById(R.id.tableRow100);
		// Measured with UNSPECIFIED because onCreate runs before layout, when the row has no
		// laid-out width yet; this yields the row's preferred width.
		TB.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = TB.getMeasuredWidth() / 10 * _weight;
		TableRow.LayoutParams textParams = new TableRow.LayoutParams(width,
				LayoutParams.FILL_PARENT);
		textParams.setMargins(0, 0, 0, 0);
		textParams.weight = _weight;
		txtview.setLayoutParams(textParams);
		txtview.setPadding(_padding, 0, 0, 0);
		txtview.setGravity(Gravity.CENTER_VERTICAL | _gravity);
		txtview.setText(_text);
		txtview.setTextColor(Color.parseColor(_color));
		txtview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		txtview.setBackgroundResource(_path);
		return txtview;
	}

	/**
	 * Fills the detail views from the fields read in onCreate; the birthday and visit date go
	 * through CCommon.dateFormat with the pattern yyyy/MM/dd.
	 */
	private void getData() {
		txtpatientName.setText(patientName);//病人姓名
		txtidNum.setText(idNum);//病人ID
		txtidNum_hidden.setText(idNum_hidden);
		txtbirthday.setText(CCommon.dateFormat(getApplicationContext(), birthday, "yyyy/MM/dd", 99));
		txtsex.setText(sex);//性別
		txtopdDate.setText(CCommon.dateFormat(getApplicationContext(), opdDate, "yyyy/MM/dd", 5));//看診日期
		txtinsuranceInfo.setText(insuranceInfo);//保險別
		txtdeptName.setText(deptName);//科別
		txtpatientClass.setText(patientClass);//門診別
		txtdoctorName.setText(doctorName);//醫師
		txtchartNo.setText(chartNo);//病歷號
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_m10i05_back) {
			Bundle bundle = new Bundle();
			bundle.putString("hospitalID", hospitalID);
			Intent i = new Intent(this, M10_I02_ID_Enter.class);
			// CLEAR_TOP returns to an existing ID-entry screen and closes the activities above it
			// instead of stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(bundle);
			startActivity(i);
		} else if (id == R.id.btn_m10i05_finish) {
			// Closes only this screen, returning to the activity below it.
			finish();
		} else if (id == R.id.btn_sure) {
			// Opens the fee list for the same hospital with type "SF"; with no flags set, the new
			// activity is stacked on top of this screen.
			Bundle bundle2 = new Bundle();
			bundle2.putString("hospitalID", hospitalID);
			bundle2.putString("type", "SF");
			Intent i2 = new Intent(this, M10_I03_Fee_List.class);
			i2.putExtras(bundle2);
			startActivity(i2);
		}
	}
}
