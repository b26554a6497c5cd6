/*
 * Lets the user switch mailed billing on or off and, when it is on, choose a city and district
 * from the local pay.db tables city and city_divition and type a street address. The choice goes
 * back to the caller through setResult. Caller extras can prefill an earlier choice: a non-null
 * MailAddress turns the toggle on and restores the saved city and district positions. The two
 * spinners are backed by parallel id/name arrays indexed by spinner position, and changing the
 * city rebinds the districts. strChecked follows the toggle and is what gets returned as Checked.
 */
package tw.com.valrolin.cidtpayment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import tw.com.valrolin.cidtpayment.DataClass.CHospital;

public class M10_I04_Address extends FragmentActivity implements View.OnClickListener {
    private Button btnSave, btnBack;
    private ToggleButton btnMail;
    private LinearLayout ll1;
    private EditText edtAddress;
    private Spinner cmbCitys, cmbCityDivitions;
    private String hospitalID;
    /**
     * Holds "true" or "false" rather than a boolean because it is passed back as the string extra
     * Checked; MailOn keeps it in step with the toggle.
     */
    private String strChecked;
    /**
     * Parallel arrays filled by bindCitys: the spinner shows the name at position i, and the id at
     * the same i is used to query that city's districts.
     */
    private String[] arrCityID,arrCityName;
    /**
     * Filled by binCityDivition for the current city; the div_id at the selected position is
     * returned as Zip.
     */
    private String[] arrCityDivID, arrCityDivName;
    /**
     * Prefill values from the caller; strCityDivPosition is cleared after its first use so that
     * later city changes keep the default first district.
     */
    private String strMailAddress,strCityPosition,strCityDivPosition;
    private CHospital myHospital;
    private ProgressDialog myDialog;
    private TextView txtMailNotice;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m10_i04_address);
        Bundle extras = this.getIntent().getExtras();
        // The caller must start this screen with extras; getExtras returns null otherwise and
        // these reads would throw.
        hospitalID = extras.getString("hospitalID");
        strCityPosition = extras.getString("CityPosition");
        strCityDivPosition = extras.getString("CityDivPosition");
        strMailAddress = extras.getString("MailAddress");
        edtAddress = findViewById(R.id.edt_m10i04_address);
        txtMailNotice = findViewById(R.id.tv_m10i04_mailNotice);
        btnBack = findViewById(R.id.btn_m10i04_back);
        btnBack.setOnClickListener(this);
        btnSave = findViewById(R.id.btn_m10i04_save);
        btnSave.setOnClickListener(this);
        cmbCitys = findViewById(R.id.cmb_m10i04_city);
        cmbCityDivitions = findViewById(R.id.cmb_m10i04_citydivition);
        ll1 = findViewById(R.id.ll_m10i04_LL1);
        btnMail = findViewById(R.id.tb_m10i04_mail);
        btnMail.setOnClickListener(this);
        cmbCitys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Fires on every city selection, including the first one after the adapter is set.
                // Rebinding the division spinner resets its selection to the first row, so a saved
                // district is selected here, once, when the saved city's districts are bound.
                binCityDivition();
                // Only when restoring earlier data: the saved district index is applied after the
                // saved city's districts are bound, and Integer.valueOf requires it to be a
                // numeric string.
                if (strMailAddress != null && strCityDivPosition != null) {
                    cmbCityDivitions.setSelection(Integer.valueOf(strCityDivPosition));
                    strCityDivPosition = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                return;
            }

        });
        // myHospital must exist before getServiceFee, whose handler reads its serviceFee, and
        // initData must bind the spinners before the prefill below selects positions in them.
        myHospital = new CHospital();
        getServiceFee();
        initData();
        //若為有郵寄帳單資料狀態，將資料帶入
        if(strMailAddress!=null){
            strChecked="true";
            btnMail.setChecked(true);
            // setChecked does not fire the click listener, so MailOn is called directly to show
            // the address panel and the save button.
            MailOn();
            // Selecting the saved city fires the city listener, which binds that city's districts
            // and applies the saved district; for example, CityPosition "3" and CityDivPosition
            // "5" select city row 3, bind the districts of arrCityID[3], then select district row
            // 5.
            cmbCitys.setSelection(Integer.valueOf(strCityPosition));
            edtAddress.setText(strMailAddress.trim());
        }else{
            strChecked="false";
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_m10i04_back) {
            // With mailing off the caller is told Checked=false; with it on no result is set, so
            // the caller receives the default canceled result with no data.
            if(strChecked.equalsIgnoreCase("false")){
                // super.getClass() is still this activity's runtime class; the intent only carries
                // the result extras.
                Intent intent = new Intent(this, super.getClass());
                Bundle bundle = new Bundle();
                bundle.putString("Checked", strChecked);
                intent.putExtras(bundle);
                this.setResult(RESULT_OK, intent);
            }
            finish();
        } else if (id == R.id.tb_m10i04_mail) {
            MailOn();
        } else if (id == R.id.btn_m10i04_save) {
            goSave();
        }
    }
    /**
     * Shows a non-cancelable progress dialog, then a worker thread posts an empty message whose
     * handler closes the dialog and writes the fee notice using myHospital.serviceFee.
     */
    private void getServiceFee() {
        new CCallWebServices();
        myDialog = ProgressDialog.show(this, "", getString(R.string.PaymentLoading), true);
        // A Handler built without a Looper binds to the calling thread, here the main thread, so
        // handleMessage may update views.
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                myDialog.dismiss(); // 去掉提示視窗
                txtMailNotice.setText("#需加收行政處理與郵寄掛號費"+myHospital.serviceFee+"元");
            }
        };
        new Thread(){
            public void run(){
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    private void goSave() {
        // These checks run only when mailing is on; with it off the result is returned at once
        // with whatever spinner values are current.
        if(btnMail.isChecked()){
            // Position 0 of the city list is rejected as meaning no city was chosen.
            if(cmbCitys.getSelectedItemPosition()==0){
                AlertDialog.Builder msgbox = new AlertDialog.Builder(this);
                msgbox.setMessage(R.string.PaymentPleaseSelectCity);
                msgbox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i)
                    {

                    }
                });
                msgbox.create();
                msgbox.show();
                return;
            }
            // An address of only spaces counts as empty because it is trimmed first.
            if(edtAddress.getText().toString().trim().length()==0){
                AlertDialog.Builder msgbox = new AlertDialog.Builder(this);
                msgbox.setMessage(R.string.PaymentPleaseInputAddress);
                msgbox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i)
                    {

                    }
                });
                msgbox.create();
                msgbox.show();
                return;
            }
        }
        Intent intent = new Intent(this, super.getClass());
        Bundle bundle = new Bundle();
        bundle.putString("Checked", strChecked);
        // Zip is the div_id at the selected district position, read from the array bound for the
        // current city.
        bundle.putString("Zip", arrCityDivID[cmbCityDivitions.getSelectedItemPosition()]);
        bundle.putString("MailAddress", edtAddress.getText().toString().trim());
        bundle.putString("serviceFee", myHospital.serviceFee);
        // Positions go back as strings so the caller can pass them in again as CityPosition and
        // CityDivPosition to restore this screen.
        bundle.putString("CityPosition", String.valueOf(cmbCitys.getSelectedItemPosition()));
        bundle.putString("CityDivPosition", String.valueOf(cmbCityDivitions.getSelectedItemPosition()));
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * When the toggle is off the save button is hidden as well, so the user can only leave by
     * back, which returns Checked=false.
     */
    private void MailOn(){
        if(btnMail.isChecked()){
            strChecked="true";
            ll1.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
        }else{
            strChecked="false";
            ll1.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }
    }
    /**
     * Cities must be bound first, because binCityDivition reads arrCityID at the selected city
     * position.
     */
    private void initData() {
        bindCitys();
        binCityDivition();
    }

    /*綁定cmbCity*/
    private void bindCitys() {
        SQLiteDatabase pay = openOrCreateDatabase("pay.db", MODE_PRIVATE, null);
        Cursor cr = pay.rawQuery("select city_id,city_name from city", null);
        int i = 0;
        // The arrays start empty so that a query with no rows still binds an empty spinner.
        arrCityID = new String[0];
        arrCityName = new String[0];
        if(cr.moveToFirst()){
            // Sized from getCount so the counter i stays inside both arrays.
            arrCityID=new String[cr.getCount()];
            arrCityName=new String[cr.getCount()];
            do{
                arrCityID[i]=cr.getString(cr.getColumnIndex("city_id"));
                arrCityName[i]=cr.getString(cr.getColumnIndex("city_name"));
                i++;
            }while(cr.moveToNext());
        }
        cr.close();
        pay.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, arrCityName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbCitys.setPrompt(getString(R.string.PaymentCity));
        cmbCitys.setAdapter(adapter);
    }

    /*綁定cmbCityDivition*/
    private void binCityDivition() {
        SQLiteDatabase pay = openOrCreateDatabase("pay.db", MODE_PRIVATE, null);
        // The city id comes from the parallel array at the city spinner's current position, so the
        // districts always follow whatever city is selected when this runs.
        Cursor cr = pay.rawQuery("select div_id,city_id,div_name from city_divition where city_id=?",
                new String[] { arrCityID[cmbCitys.getSelectedItemPosition()] });
        int i = 0;
        // Reset to empty so that a city with no districts leaves an empty district spinner rather
        // than the previous city's list.
        arrCityDivID = new String[0];
        arrCityDivName = new String[0];
        if(cr.moveToFirst()){
            arrCityDivID=new String[cr.getCount()];
            arrCityDivName=new String[cr.getCount()];
            do{
                arrCityDivID[i]=cr.getString(cr.getColumnIndex("div_id"));
                arrCityDivName[i]=cr.getString(cr.getColumnIndex("div_name"));
                i++;
            }while(cr.moveToNext());
        }
        cr.close();
        pay.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, arrCityDivName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbCityDivitions.setPrompt(getString(R.string.PaymentCitydivition));
        cmbCityDivitions.setAdapter(adapter);
    }
}
