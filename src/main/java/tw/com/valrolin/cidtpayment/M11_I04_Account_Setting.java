/*
 * Shows an ID number, a bank and an account number received as extras, lets the user change the
 * bank and account, and hands the values back to the caller as a result. onCreate fills the views
 * from the extras. The bank row and its arrow open M11_I05_Bank with request code 200 when the
 * device is online, and onActivityResult writes the picked bank into txtBank. Save checks the
 * three fields in order and returns RESULT_OK with IDNumber, BankNo and BankAccount.
 */
package tw.com.valrolin.cidtpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import tw.com.valrolin.cidtpayment.model.CCommon;

public class M11_I04_Account_Setting extends FragmentActivity implements View.OnClickListener{
	private Button btnBack;
	private Button btnBank;
	private TextView txtIDNumber;
	private TextView txtBank;
	private EditText edtBankAccount;
	private Button btnSave;
	
	private SharedPreferences settings;
	private String strBankNo;
	private String strBankName;
	private String strBankAccount;
	private String IDNumber;
	private TableRow trID;
	private TableRow trBank;
	private ArrayList familyList;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i04_account_setting);
		Bundle bundle = this.getIntent().getExtras();
		strBankNo=bundle.getString("BankNo");
		strBankName=bundle.getString("BankName");
		strBankAccount=bundle.getString("BankAccount");
		// A missing IDNumber extra becomes "NA", and "NA" in any letter case hides the whole ID
		// row.
		IDNumber=bundle.getString("IDNumber")==null?"NA":bundle.getString("IDNumber");
		trID =(TableRow) findViewById(R.id.tableRow1);
		if( IDNumber.equalsIgnoreCase("NA") ){
			trID.setVisibility(View.GONE);
		}
		this.btnBack=(Button)findViewById(R.id.btn_m11i04_Back);
		this.btnBank=(Button)findViewById(R.id.btn_m11i04_Arrow1);
		this.btnSave=(Button)findViewById(R.id.btn_m11i04_save);
		
		this.btnBack.setOnClickListener(this);
		this.btnBank.setOnClickListener(this);
		this.btnSave.setOnClickListener(this);
		this.edtBankAccount=(EditText)findViewById(R.id.edt_m11i04_account_id);
		this.edtBankAccount.setText(strBankAccount);
		
		this.txtIDNumber=(TextView)findViewById(R.id.txt_m11i04_id_num);
		// IDs longer than seven characters are masked from index 4 to 6. For example, "A123456789"
		// shows as "A123***789". The length check keeps substring(7) in range, so an 8-character
		// ID keeps only its last character.
		if( !IDNumber.equalsIgnoreCase("NA") && IDNumber.length() > 7 ){
			this.txtIDNumber.setText(IDNumber.substring(0,4)+"***"+IDNumber.substring(7,IDNumber.length()));
		}else{
			this.txtIDNumber.setText(IDNumber);
		}
		this.txtBank=(TextView)findViewById(R.id.txt_m11i04_bank);
		// With both extras present the label joins number and name with no separator. With only
		// BankNo it shows the number. With neither, the layout's own text stays.
		if( strBankNo!=null && strBankName!= null ){
			this.txtBank.setText(strBankNo+strBankName);	
		} else if ( strBankNo!= null ){
			this.txtBank.setText(strBankNo);
		}
		trBank =(TableRow) findViewById(R.id.tableRow2);
		// The whole row, like its arrow button, opens the bank picker.
		trBank.setOnClickListener(this);
	}
	
	public void onClick(View v){
		int id = v.getId();
		if (id == R.id.btn_m11i04_Back) {
			finish();
		} else if (id == R.id.tableRow2 || id == R.id.btn_m11i04_Arrow1) {
			getBank();
		} else if (id == R.id.btn_m11i04_save) {
			goSave();
		}
	}
	private void goSave(){
		// The checks run in order (ID text, bank text, account), and only the first empty one
		// shows its dialog. The ID check tests the shown text, so "NA" passes and only an empty or
		// blank ID fails.
		if( this.txtIDNumber.getText().toString().trim().length()==0 ){
			AlertDialog.Builder builder = new AlertDialog.Builder(M11_I04_Account_Setting.this);
			builder.setMessage(R.string.PaymentPleaseInputIDNumbers);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
				}
			});
			builder.create();
			builder.show();
		}else if( this.txtBank.getText().toString().trim().length()==0 ){
			AlertDialog.Builder builder = new AlertDialog.Builder(M11_I04_Account_Setting.this);
			builder.setMessage(R.string.PaymentPleaseInputAccount);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
				}
			});
			builder.create();
			builder.show();
		}else if( this.edtBankAccount.getText().toString().trim().length()==0 ){
			AlertDialog.Builder builder = new AlertDialog.Builder(M11_I04_Account_Setting.this);
			builder.setMessage(R.string.PaymentPleaseInputBankAccount);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
				}
			});
			builder.create();
			builder.show();
		}else{
			// The intent only carries the result bundle for setResult and is never started.
			Intent intent = new Intent( M11_I04_Account_Setting.this,getClass() );
			Bundle bundle = new Bundle(); 
			bundle.putString("IDNumber", IDNumber );
			// BankNo is whatever txtBank shows, trimmed. If the bank was never re-picked, that can
			// be the number joined with the name from onCreate.
			bundle.putString("BankNo", this.txtBank.getText().toString().trim() );
			bundle.putString("BankAccount", this.edtBankAccount.getText().toString().trim() );
			intent.putExtras(bundle);
			M11_I04_Account_Setting.this.setResult(RESULT_OK, intent);
			finish();
		}
	}
	private void getBank(){
		// When offline, the Err01 message is shown and the picker is not opened.
		if(CCommon.haveInternet(getApplicationContext())==false){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			CCommon.showErrorMessage(getApplicationContext(),"Err01", "", builder);
			return ;
		} 
		Intent intent = new Intent( M11_I04_Account_Setting.this,M11_I05_Bank.class );
		// The picker reads hospitalID from its extras; the one this screen was given is passed on.
		intent.putExtra("hospitalID", getIntent().getStringExtra("hospitalID"));
		// Request code 200 is the case onActivityResult matches. The picker's result reaches
		// onActivityResult only through this code.
		startActivityForResult(intent,200);
	}
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode){
		case 200:
			if( resultCode==RESULT_OK){
				Bundle extras = data.getExtras();
				// Only the picked BankNo is shown. The BankName the picker also returns is not
				// used here.
				txtBank.setText(extras.getString("BankNo"));
			}
			break;
		}
	}
}
