/*
 * Settings screen that reads a hospital ID and name from the launching intent and offers a back
 * button, a family-list edit button and a certification row. Certification state comes from the
 * "payment" SharedPreferencesHelper and is shown by getAuth as a label. Tapping the row opens
 * M11_I07_Certify for a result only when not yet certified, and a successful return re-runs
 * getAuth. Both outgoing screens first check for an internet connection and show error Err01
 * instead of navigating when there is none.
 */
package tw.com.valrolin.cidtpayment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.SharedPreferencesHelper;

//基本設定
public class M11_I01_My_Setting extends FragmentActivity
        implements View.OnClickListener {
    private Button btnBack, btnFamily,
            btnRemind, btnPrivacy;
    private TextView btnCertify;
    private String hospitalID, hospitalName;
    private SharedPreferencesHelper sp;
    /**
     * Set by getAuth in onCreate, before any click can arrive, so onClick never reads it unset.
     */
    private Boolean isAuth;
    private LinearLayout layout_certify;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m11_i01_my_setting);
        Bundle bData = this.getIntent().getExtras();
        // The extra key is "hospital", not "hospitalID"; the same key is forwarded to both child
        // screens.
        hospitalID = bData.getString("hospital");
        hospitalName = bData.getString("hospitalName");

        btnBack = (Button) findViewById(R.id.btnHospitalBack);
        btnBack.setOnClickListener(this);

        btnFamily = (Button) findViewById(R.id.btn_MySetting_edit);
        btnFamily.setOnClickListener(this);

        layout_certify = (LinearLayout) findViewById(R.id.ll_mySetting_certify);
        layout_certify.setOnClickListener(this);

        sp = SharedPreferencesHelper.getInstance(M11_I01_My_Setting.this,"payment" );
        getAuth();
    }

    /**
     * Rereads the stored flag each call, so it reflects changes made by the certify screen;
     * certified shows the PaymentCertified text in textColor1, otherwise PaymentNoCertify in red.
     */
    public void getAuth(){
        TextView auth = findViewById(R.id.btn_mySetting_cer);
        isAuth = sp.isAuth();
        if(isAuth){
            auth.setText(getString(R.string.PaymentCertified));
            auth.setTextColor(getResources().getColor(R.color.textColor1));
        }else{
            auth.setText(getString(R.string.PaymentNoCertify));
            auth.setTextColor(getResources().getColor(R.color.colorRed));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnHospitalBack) {
            finish();
        } else if (id == R.id.btn_MySetting_edit) {
            goFamilyList();
        } else if (id == R.id.ll_mySetting_certify) {
            // Already-certified users get no action from the row.
            if(isAuth)
                return;

            goCertify();
        }

    }

    private void goFamilyList() {
        //判斷有無網路
        if (!CCommon.haveInternet(getApplicationContext())) {
            CCommon.showErrorMessage(getApplicationContext(),"Err01","", new AlertDialog.Builder(M11_I01_My_Setting.this));
            return;
        }

        Bundle bData = new Bundle();
        bData.putString("hospital", hospitalID);
        bData.putString("hospitalName",hospitalName);
        // The "fun" value "edit" tells the family list which mode to open in.
        bData.putString("fun","edit");
        Intent it = new Intent();
        it.setClass(M11_I01_My_Setting.this,M11_I02_My_Family_List.class);
        it.putExtras(bData);
        startActivity(it);
    }

    private void goCertify(){
        if (!CCommon.haveInternet(getApplicationContext())) {
            CCommon.showErrorMessage(getApplicationContext(),"Err01","",
                    new AlertDialog.Builder(M11_I01_My_Setting.this));
            return;
        }
        Bundle bData = new Bundle();
        // Only the hospital ID is passed; the name is not needed by the certify screen.
        bData.putString("hospital", hospitalID);

        Intent it = new Intent();
        it.setClass(M11_I01_My_Setting.this,M11_I07_Certify.class);
        it.putExtras(bData);
        // Request code 312 must match the check in onActivityResult.
        startActivityForResult(it,312);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed certification leaves the label unchanged.
        if(requestCode==312&& resultCode==RESULT_OK)
            getAuth();
    }

}
