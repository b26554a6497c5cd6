/*
 * Asks for a mobile number and sends an authentication request on a worker thread. The request
 * also carries the hospital ID, the device's product name and device ID when available. On success
 * it opens M11_I08_Certify_Confirm with request code 330, passing on Name, Birthday, hospital and
 * the eqptNo and memberID from the response. When that screen returns RESULT_OK, it returns
 * AuthCode, AuthResult and its own IDNumber extra to its caller.
 */
package tw.com.valrolin.cidtpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import tw.com.valrolin.cidtpayment.DataClass.CAuth;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.DialogHelper;

public class M11_I07_Certify extends FragmentActivity implements View.OnClickListener {
	private Button btnBack;
	private Button btnCertify;
	private EditText edtCellPhone;
	private TelephonyManager telMgr;
	private String strName;
	private String strIDNumber;
	private String strBirthday;
	private String hospitalID;
	private DialogHelper dialogHelper;
	private ProgressDialog myDialog;
	private CAuth myAuth;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i07_certify);
		dialogHelper=new DialogHelper(M11_I07_Certify.this);
		Bundle bundle = this.getIntent().getExtras();
		strName=bundle.getString("Name");
		strIDNumber=bundle.getString("IDNumber");
		strBirthday=bundle.getString("Birthday");
		// The hospital ID is read from the "hospital" key.
		hospitalID=bundle.getString("hospital");
		this.btnBack=(Button)findViewById(R.id.btn_m11i07_Back);
		this.btnCertify=(Button)findViewById(R.id.btn_m11i07_certify);
		this.btnBack.setOnClickListener(this);
		this.btnCertify.setOnClickListener(this);
		edtCellPhone=(EditText)findViewById(R.id.edt_m11i07_cell_phone);
		telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public void onClick(View v){
		int id = v.getId();
		if (id == R.id.btn_m11i07_Back) {
			finish();
		} else if (id == R.id.btn_m11i07_certify) {
			getCertify();
		}
	}
	private void getCertify(){
		final CCallWebServices myWebServices = new CCallWebServices();
		// myAuth gets a fresh object before each request, and the worker thread replaces it with
		// the service's answer.
		myAuth=new CAuth();
		// A blank phone number shows a dialog and sends no request.
		if (edtCellPhone.getText().toString().trim().length() == 0){
			dialogHelper.creat(CCommon.getErrorMessage(this.getApplicationContext(),"ErrUser", this.getString(R.string.PaymentPleaseInputTel)));
			return;
		}
			myDialog = ProgressDialog.show(M11_I07_Certify.this, "", getString(R.string.PaymentLoading), true);
	    	// The handler is created here on the main thread, so handleMessage runs there and can
	    	// dismiss the dialog and start the next screen.
	    	Handler handler = new Handler(){
	    		public void handleMessage(Message msg){
	    			myDialog.dismiss();
					// Only the exact value "Y" counts as success. Anything else shows the returned
					// error message under an auth-failure title.
					if( myAuth.isSuccess.equals("Y") ){
						Bundle bundle = new Bundle();
						bundle.putString("hospital", hospitalID);
						bundle.putString("Name", strName);
						bundle.putString("Birthday", strBirthday);
						bundle.putString("eqptNo", myAuth.eqptNo);
						bundle.putString("memberID", myAuth.memberID);
						Intent it = new Intent( M11_I07_Certify.this,M11_I08_Certify_Confirm.class );
						it.putExtras(bundle);
						// Request code 330 is the one onActivityResult matches for the confirm
						// screen's answer.
						startActivityForResult(it, 330);
					}else{
						dialogHelper.creatWithOnCancelListener(getString(R.string.PaymentAuthFail), CCommon.getErrorMessage(getApplicationContext(), "ErrUser", myAuth.errorMessage), null);
					}
	    		}
	    	};
			new Thread(){
				public void run(){
					// Android 10 and later, or a missing phone-state permission, refuse the device ID;
					// the request then goes without it, so the handler still gets its message.
					String phoneID = "";
					try {
						phoneID = telMgr.getDeviceId();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					Log.d("",edtCellPhone.getText().toString().trim());
					Log.d("",Build.PRODUCT);
					Log.d("",String.valueOf(phoneID));
					// The phone number is read again and trimmed inside the thread. The assignment
					// finishes before the message is sent, so the handler reads this response.
					myAuth=myWebServices.doAuthenticate(hospitalID, "886", edtCellPhone.getText().toString().trim(), "", "", "A", Build.PRODUCT,phoneID, "zh-TW", "");
					handler.sendEmptyMessage(0);
				}
			}.start();
				
	}
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode){
			case 330:
				// Any other result code leaves this screen open.
				if( resultCode==RESULT_OK){
					Bundle extras = data.getExtras();
					Intent intent = new Intent( M11_I07_Certify.this,getClass() );
					Bundle bundle = new Bundle();
					bundle.putString("AuthCode", extras.getString("AuthCode"));
					bundle.putString("AuthResult", extras.getString("AuthResult"));
					// IDNumber comes from this screen's own extras, because the confirm screen
					// does not return it.
					bundle.putString("IDNumber", strIDNumber);
					intent.putExtras(bundle);
					M11_I07_Certify.this.setResult(RESULT_OK, intent);
					finish();
				}
				break;
		}
	}
}
