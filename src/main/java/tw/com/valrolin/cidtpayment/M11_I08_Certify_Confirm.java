/*
 * Takes the code sent after authentication and verifies it on a worker thread with the hospital,
 * member and equipment IDs received as extras. On success it shows a message, and cancelling that
 * dialog runs afterCertSuccess. afterCertSuccess calls setCertify on the "payment" preferences
 * helper, then returns RESULT_OK with the hospital, the entered code and AuthResult "Y". On
 * failure it shows the service's message and stays open.
 */
package tw.com.valrolin.cidtpayment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import tw.com.valrolin.cidtpayment.DataClass.CVerify;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.DialogHelper;
import tw.com.valrolin.cidtpayment.model.SharedPreferencesHelper;

public class M11_I08_Certify_Confirm extends FragmentActivity implements View.OnClickListener {
	private Button btnBack;
	private Button btnConfirm;
	private EditText edtAuthCode;
	private String strName;
	private String strBirthday;
	private String hospitalID;
	private String streqptNo;
	private String strmemberID;
	private DialogHelper dialogHelper;
	private CVerify myVerify;
	private ProgressDialog myDialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i08_certify_confirm);
		dialogHelper=new DialogHelper(M11_I08_Certify_Confirm.this);
		Bundle bundle = this.getIntent().getExtras();
		hospitalID=bundle.getString("hospital");
		strName=bundle.getString("Name");
		strBirthday=bundle.getString("Birthday");
		streqptNo=bundle.getString("eqptNo");
		strmemberID=bundle.getString("memberID");
		this.btnBack=(Button)findViewById(R.id.btn_m11i08_Back);
		this.btnConfirm=(Button)findViewById(R.id.btn_m11i08_sure);
		this.btnBack.setOnClickListener(this);
		this.btnConfirm.setOnClickListener(this);
		edtAuthCode=(EditText)findViewById(R.id.edt_m11i08_auth_code);
	}
	
	public void onClick(View v){
		int id = v.getId();
		if (id == R.id.btn_m11i08_Back) {
			finish();
		} else if (id == R.id.btn_m11i08_sure) {
			getConfirm();
		}
	}
	
	public void afterCertSuccess(){
		// The code is read from the field again when this runs, not taken from the verified
		// request.
		final String strAuthCode = edtAuthCode.getText().toString().trim();
		SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(this, "payment");
		sp.setCertify();
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		bundle.putString("AuthCode", strAuthCode);
		// AuthResult is fixed at "Y" because this method only runs after a successful
		// verification.
		bundle.putString("AuthResult", "Y");
		Intent intent = new Intent( M11_I08_Certify_Confirm.this,getClass() );
		intent.putExtras(bundle);
		M11_I08_Certify_Confirm.this.setResult(RESULT_OK, intent);
		finish();
	}
	private void getConfirm(){
		final CCallWebServices myWebServices = new CCallWebServices();
		myVerify=new CVerify();
		final String strAuthCode=edtAuthCode.getText().toString().trim();
		// A blank code shows a dialog and makes no request.
		if (strAuthCode.length() == 0){
			dialogHelper.creat(CCommon.getErrorMessage(this.getApplicationContext(),"ErrUser", this.getString(R.string.PaymentPleaseInputAuthCode)));
			return;
		}
		
		myDialog = ProgressDialog.show(M11_I08_Certify_Confirm.this, "", getString(R.string.PaymentLoading), true);
    	// The handler is created on the main thread, so the dialogs it opens run on the UI thread.
    	// It dismisses the progress dialog before anything else.
    	Handler handler = new Handler(){
    		public void handleMessage(Message msg ){
    			myDialog.dismiss();
				if( myVerify.isSuccess.equals("Y") ){
					// The result goes back only from the dialog's cancel listener, so the screen
					// stays open until that dialog is cancelled.
					dialogHelper.creatWithOnCancelListener("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", getString(R.string.PaymentAuthSuccess)),new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface arg0) {
							afterCertSuccess();
						}
					});
				}else{
					dialogHelper.creatWithOnCancelListener("", CCommon.getErrorMessage(getApplicationContext(), "ErrUser", myVerify.errorMessage),null);
				}
    		}
    	};
		new Thread(){
			public void run(){
				// The response replaces myVerify before the message is sent, so the handler checks
				// this request's result.
				myVerify=myWebServices.doVerify(hospitalID, strmemberID, streqptNo, strAuthCode,"zh-TW","");
				handler.sendEmptyMessage(0);
			}
		}.start();
				
	}
}
