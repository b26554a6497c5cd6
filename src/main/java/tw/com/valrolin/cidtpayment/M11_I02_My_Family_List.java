/*
 * Shows the family members held in the local store through FamilyDao as a list, with the buttons
 * and tap behaviour chosen by the "fun" mode passed in the launching intent. getData loads the
 * members into r_family and sets a fresh MyAdapter, which draws each row and decodes any Base64
 * photo on a background GetPhotoData task. The edit button flips editFlag and rebuilds the adapter
 * so rows show delete buttons; a confirmed delete removes the record and reloads. Add and edit
 * open M11_I03_Family_Add for a result, and a RESULT_OK return reloads the list, while "reg" mode
 * hands the picked member back to its caller.
 */
package tw.com.valrolin.cidtpayment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.valrolin.cidtpayment.DataClass.DB.CFamily_Realm;
import tw.com.valrolin.cidtpayment.DataClass.DB.FamilyDao;
import tw.com.valrolin.cidtpayment.DataClass.DB.FamilyDaoImpl;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.FinishActivity;
import tw.com.valrolin.cidtpayment.model.PaymentDialog;
import tw.com.valrolin.cidtpayment.model.SingleLineTextView;

public class M11_I02_My_Family_List extends FragmentActivity implements View.OnClickListener{

    /**
     * Request codes that onActivityResult tells apart; both lead to a reload, and only the toast
     * text differs.
     */
    private static final int Result_Add = 111;
    private static final int Result_Edit = 112;
    private Button btnBack;
    private ImageView btnAdd, btnEdit;
    private Button btnToDept, btnToFamily;
    private RelativeLayout rlBottom;
    private TextView txtHit,txtTitle;
    private String hospitalID;
    private String hospitalName;
    /**
     * Mode string from the launching intent, compared case-insensitively both in bindData and in
     * the item click listener.
     */
    private String fun;
    private ListView myListView;
    private FamilyDao dao;
    /**
     * Holds "N" or "Y"; goEdit toggles it and MyAdapter.getView reads it to decide whether a row
     * shows its delete button.
     */
    private String editFlag = "N";
    /**
     * Filled by getData; the adapter and every click handler index it by list position, so it must
     * be reloaded before a new adapter is set.
     */
    private List<CFamily_Realm> r_family;
    private PaymentDialog paymentDialog;
    /**
     * Registered for FINISH_ACTIVITY in onCreate and unregistered in onDestroy.
     */
    FinishActivity fActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m10_i10_family_pay);
        // Kept in its own try block, so a failure in bindView is only logged and bindData is still
        // attempted.
        try {
            bindView();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Order matters: bindData reads the extras and installs the click listener, then getData
        // loads r_family and sets the adapter.
        try {
            bindData();
			fActivity = new  FinishActivity(this, this );
            fActivity.registBroad( FinishActivity.FINISH_ACTIVITY);
            getData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindView() throws Exception {
        paymentDialog = new PaymentDialog(this);
        btnBack = (Button) findViewById(R.id.btn_m10i10_back);
        btnBack.setOnClickListener(this);
        btnAdd = (ImageView) findViewById(R.id.btn_m10i10_add);
        btnAdd.setOnClickListener(this);
        btnEdit = (ImageView) findViewById(R.id.btn_m10i10_edit);
        btnEdit.setOnClickListener(this);
        btnToFamily = (Button) findViewById(R.id.btn_m10i10_family);
        btnToFamily.setOnClickListener(this);
        btnToDept = (Button) findViewById(R.id.btn_m10i10_user_select_dept);
        btnToDept.setOnClickListener(this);

        rlBottom = (RelativeLayout) findViewById(R.id.r_m10i10_user_buttom);
        txtHit = (TextView) findViewById(R.id.txt_m10i10_textView1);
        txtTitle = (TextView)findViewById(R.id.txtFloorInfoTitle);
        myListView = (ListView)findViewById(R.id.lst_m10i10_familylist);
    }
    private void bindData() throws Exception{
        Bundle bunde = this.getIntent().getExtras();
        hospitalID = bunde.getString("HOSP_ID");
        hospitalName = bunde.getString("HOSP_NAME");
        fun = bunde.getString("fun");
        // The layout params object is changed in place, so the added rule moves the add button to
        // the right edge wherever the edit button is hidden.
        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) btnAdd.getLayoutParams();
        // The four listed modes hide the edit button, and "progress" also changes the title and
        // shows the bottom bar; any other mode, such as "edit", keeps the edit button and hides
        // the hint text instead.
        if (fun.equalsIgnoreCase("familyAccount")) {
            btnEdit.setVisibility(View.INVISIBLE);
            layParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else if (fun.equalsIgnoreCase("reg")) {
            btnEdit.setVisibility(View.INVISIBLE);
            layParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else if (fun.equalsIgnoreCase("query")) {
            btnEdit.setVisibility(View.INVISIBLE);
            layParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else if (fun.equalsIgnoreCase("progress")) {
            btnEdit.setVisibility(View.INVISIBLE);
            layParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            txtTitle.setText(R.string.PaymentQryCallingStatus);
            rlBottom.setVisibility(View.VISIBLE);
        } else {
            txtHit.setVisibility(View.GONE);
        }
        // Row taps are routed by mode; "progress" and any unlisted mode do nothing when a row is
        // tapped.
        myListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fun.equalsIgnoreCase("familyAccount")) {
                    goDetail(position);
                } else if (fun.equalsIgnoreCase("query")) {
                    goQuery(position);
                } else if (fun.equalsIgnoreCase("edit")) {
                    goRealEdit(position);
                } else if (fun.equalsIgnoreCase("reg")) {
                    goReg(position);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the newest task is held in getPhotoDataAsync, because getView overwrites it for
        // each row, so only that one can be cancelled here.
        if (getPhotoDataAsync != null) {
            if (getPhotoDataAsync.getStatus() == AsyncTask.Status.RUNNING) {
                getPhotoDataAsync.cancel(true);
            }
        }

        // A new FamilyDaoImpl is created here only so that closeRealm can be called on it.
        dao = new FamilyDaoImpl(this);
        try {
            dao.closeRealm();
        }catch (Exception e){
            e.printStackTrace();
        }
        fActivity.unregistBroad();
    }

    /**
     * The super call runs first, so normal key handling still happens. Back key events, both down
     * and up, also broadcast FINISH_ACTIVITY, and the method returns true for every key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            sendBroadcast(new Intent( FinishActivity.FINISH_ACTIVITY));
        }
        return true;
    }


    /**
     * Opens the add/edit screen for the tapped member. Integer.valueOf throws
     * NumberFormatException if the stored idType is not numeric.
     */
    protected void goRealEdit(int position) {
        Bundle data = new Bundle();
        data.putString("hospital", hospitalID);
        data.putString("hospitalName", hospitalName);
        data.putString("IDNumber", r_family.get(position).getIdNumber());
        data.putString("birthday", r_family.get(position).getBirthday());
        data.putInt("idType", Integer.valueOf((r_family.get(position).getIdType())));
        Intent intent = new Intent(M11_I02_My_Family_List.this, M11_I03_Family_Add.class);
        intent.putExtras(data);
        startActivityForResult(intent, Result_Edit);
    }

    private void goAdd() {
        // Connectivity is checked before the add screen opens; with no connection the "Err01"
        // message is shown in the dialog and nothing is started.
        if (!CCommon.haveInternet(getApplicationContext())) {
            String errMsg = CCommon.getErrorMessage(getApplicationContext(), "Err01", "");
            paymentDialog.create(errMsg);
        } else {
            Bundle data = new Bundle();
            data.putString("hospital", hospitalID);
            data.putString("hospitalName", hospitalName);
            data.putString("fun", fun);
            Intent intent = new Intent(this, M11_I03_Family_Add.class);
            intent.putExtras(data);
            startActivityForResult(intent, Result_Add);
        }
    }
    /**
     * Each call reloads r_family and sets a new adapter. If the DAO throws, r_family keeps its
     * previous value, and a null list shows as zero rows.
     */
    private void getData() {
        dao = new FamilyDaoImpl(this);
        try {
            r_family = dao.getAllFamily();
            Log.v("","");
        }catch (Exception e){
            e.printStackTrace();
        }

        MyAdapter adapter = new MyAdapter(M11_I02_My_Family_List.this);
        // The null check keeps getData from throwing when bindView failed to find the ListView.
        if (myListView != null) {
            myListView.setAdapter(adapter);
        }
    }

    private void goQuery(int position) {
        // Only members whose auth flag is exactly "N" open the query screen; taps on any other
        // member do nothing.
        if (r_family.get(position).getIsAuth().equals("N")) {
            Bundle data = new Bundle();
            data.putString("hospitalID", hospitalID);
            data.putString("hospitalName", hospitalName);
            data.putString("IDNumber", r_family.get(position).getIdNumber());
            data.putString("Birthday", r_family.get(position).getBirthday());
            data.putString("Name", r_family.get(position).getName());
            data.putString("payFlag", "N");
            data.putString("payMsg", getString(R.string.PaymentQueryExplain));
            Intent intent = new Intent(M11_I02_My_Family_List.this, M10_I06_Query.class);
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    /**
     * Passes the member's bank number, account and bank name to the fee list, with "type" set to
     * "family".
     */
    private void goDetail(int position) {
        Bundle data = new Bundle();
        data.putString("hospitalID", hospitalID);
        data.putString("hospitalName", hospitalName);
        data.putString("IDNumber", r_family.get(position).getIdNumber());
        data.putString("Birthday", r_family.get(position).getBirthday());
        data.putString("BankNo", r_family.get(position).getBankNo());
        data.putString("BankAccount", r_family.get(position).getBankAccount());
        data.putString("BankName", r_family.get(position).getBankName());
        data.putString("type", "family");
        Intent intent = new Intent(this, M10_I03_Fee_List.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Returns the tapped member's ID number and birthday under "IDNumber" and "Birthday" with
     * RESULT_OK, then closes this screen.
     */
    private void goReg(int position) {

        Intent showData = new Intent(this, super.getClass());
        Bundle bd = new Bundle();
        bd.putString("IDNumber", r_family.get(position).getIdNumber());
        bd.putString("Birthday", r_family.get(position).getBirthday());
        showData.putExtras(bd);
        setResult(RESULT_OK, showData);
        this.finish();
    }


    /**
     * Expects at least eight digits: characters 0-3 are the year, 4-5 the month (minus one because
     * Calendar months start at 0) and 6-7 the day. Shorter input throws. Calendar.set changes only
     * the date fields, so the time of day stays the current one.
     */
    private String FormatDate(String oldDate) {
        String result = "";
        Date nowDate = new Date();
        Calendar c = Calendar.getInstance();
        c.set(Integer.valueOf(oldDate.substring(0, 4)),
                Integer.valueOf(oldDate.substring(4, 6)) - 1,
                Integer.valueOf(oldDate.substring(6, 8)));
        nowDate = c.getTime();
        result = setDateString(nowDate);
        return result;
    }

    private String setDateString(Date nowDate) {
        String result = "";

        // Indexed by Date.getDay(), which runs 0 for Sunday to 6 for Saturday, so the array needs
        // seven entries in that order.
        String[] weekday = this.getResources().getStringArray(R.array.PaymentWeekdayType3);
        SimpleDateFormat dateFmt = null;
        dateFmt = new SimpleDateFormat("yyyy/MM/dd");
        String Week = weekday[nowDate.getDay()];
        result = dateFmt.format(nowDate) + " " + Week;

        return result;
    }

    /**
     * The back button broadcasts FINISH_ACTIVITY before finishing, just as the back key does in
     * dispatchKeyEvent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_m10i10_back) {
            sendBroadcast(new Intent( FinishActivity.FINISH_ACTIVITY));
            this.finish();
        } else if (id == R.id.btn_m10i10_add) {
            goAdd();
        } else if (id == R.id.btn_m10i10_edit) {
            goEdit();
        } else if (id == R.id.btn_m10i10_user_select_dept) {
            toDept();
        }
    }

    private void toDept() {
    }
    /**
     * A new adapter is set rather than calling notifyDataSetChanged, which still forces every
     * visible row to be rebuilt and to read the new editFlag.
     */
    private void goEdit() {
        if (editFlag.equalsIgnoreCase("N")) {
            editFlag = "Y";
        } else {
            editFlag = "N";
        }

        MyAdapter adapter = new MyAdapter(M11_I02_My_Family_List.this);
        myListView.setAdapter(adapter);
    }
    /* 內部類別定義 */
    public final class ViewHolder{
        RelativeLayout relativeLayout1;
        ImageView imgIcon,imgCertify,iconCheck;
        SingleLineTextView txtName ;
        Button btnDel;
        ImageButton btnArrow;
    }

    GetPhotoData getPhotoDataAsync;
    /**
     * Static nested class, so it holds no reference to the activity, only to the ImageView it
     * fills.
     */
    private static class GetPhotoData extends AsyncTask<String, Void, Bitmap> {

        ImageView image;
        private GetPhotoData(ImageView image) {
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The image is hidden while decoding; onCancelled and onPostExecute make it visible
            // again.
            image.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            image.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {

            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
            // and onPostExecute then leaves the current bitmap as it is.
            byte[] data = Base64.decode(arg0[0].getBytes(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            image.setVisibility(View.VISIBLE);
            // The tag check throws away results from a task started for a member this recycled row
            // no longer shows.
            if (result != null && image.getTag() == this){
                image.setImageBitmap(result);
            }
        }
    }
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Placeholder image, decoded once for each adapter and used for members that have no
         * photo.
         */
        private Bitmap mIcon1;

        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
            mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.payment_img_p9_pic);
        }
        public int getCount() {
            // A null list counts as empty, so the ListView draws no rows instead of throwing.
            return r_family == null ? 0: r_family.size();
        }
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ViewHolder pattern: a new row inflates once and stores its child views in the tag,
            // and a recycled row reads them back.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.m10_i10_family_pay_list, null);
                holder=new ViewHolder();
                holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                holder.imgIcon =  (ImageView) convertView.findViewById(R.id.imageFamily);
                holder.iconCheck = (ImageView) convertView.findViewById(R.id.imageFamilyCheck);
                holder.txtName = (SingleLineTextView) convertView.findViewById(R.id.textView1);
                holder.btnDel  = (Button) convertView.findViewById(R.id.btn_m11i10_delete);
                holder.btnArrow  = (ImageButton) convertView.findViewById(R.id.btn_m11i10_Arrow1);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The tag marks the task whose photo belongs to this row; a reused row drops the
            // result of a task started for its earlier member.
            if(r_family.get(position).getPhoto() != null && !r_family.get(position).getPhoto().equals("")){
                getPhotoDataAsync = new GetPhotoData(holder.imgIcon);
                holder.imgIcon.setTag(getPhotoDataAsync);
                getPhotoDataAsync.execute( r_family.get(position).getPhoto());
            } else {
                holder.imgIcon.setTag(null);
                holder.imgIcon.setImageBitmap(mIcon1);
            }

            // The background depends on position. A single member gets the standalone form, and in
            // a longer list the first row gets the top piece, the last row the bottom piece and
            // all others the middle piece.
            if (r_family.size() == 1) {
                //只有一筆
                holder.relativeLayout1.setBackgroundResource(R.drawable.payment_img_form_bg_p7);
            }
            else if (position == 0) {
                holder.relativeLayout1.setBackgroundResource(R.drawable.payment_table3_top);
            } else if (position == r_family.size()-1) {
                holder.relativeLayout1.setBackgroundResource(R.drawable.payment_table3_bottom);
            } else {
                holder.relativeLayout1.setBackgroundResource(R.drawable.payment_table3_mid);
            }

            // In edit mode the delete button is shown; otherwise the arrow is shown.
            if (editFlag.equalsIgnoreCase("Y")) {
                holder.btnDel.setVisibility(View.VISIBLE);
            } else {
                holder.btnArrow.setVisibility(View.VISIBLE);
            }
            String showName = r_family.get(position).getName();
            // Both branches set the same text; only the check icon differs, with the "_r" image
            // used for members whose auth flag is "Y".
            if (r_family.get(position).getIsAuth().equalsIgnoreCase("Y")) {
                holder.txtName.setText(Html.fromHtml(showName + "<font color='#bfbfbf'>" + "" + "</font>"),TextView.BufferType.SPANNABLE);
                holder.iconCheck.setImageResource(R.drawable.payment_btn_p7_check_r);
            } else {
                holder.txtName.setText(Html.fromHtml(showName + "<font color='#bfbfbf'>" + "" + "</font>"),TextView.BufferType.SPANNABLE);
                holder.iconCheck.setImageResource(R.drawable.payment_btn_p7_check);
            }


            holder.btnDel.setText(R.string.PaymentDelete);
            // The listener is reset on every bind, so a recycled row deletes the member at its
            // current position and not at an earlier one.
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteRec(position);
                }
            });
            return convertView;
        }
    }

    private void deleteRec(final int position) {
        // Deletion runs only from the positive "sure" button; the cancel button has no listener
        // and just closes the dialog.
        paymentDialog.create(DialogInterface.BUTTON_POSITIVE, R.string.PaymentRealyWantDelete,R.string.sure,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteRecReal(position);
            }
        },R.string.cancel,null, null);
    }

    /**
     * Uses the dao from the latest getData call. On failure the transaction is cancelled and the
     * error is logged, and the list is reloaded either way.
     */
    private void deleteRecReal(final int position) {
        try {
            dao.deleteFamily( r_family.get(position).getIdType(), r_family.get(position).getIdNumber(), r_family.get(position).getBirthday());
        }catch (Exception e){
            try {
                dao.canceTransaction();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens return without a toast or a reload.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode){
            case Result_Add:
                CCommon.makeToast(this, getString(R.string.PaymentFamilyAddSuccess));
                getData();
                break;
            case Result_Edit:
                CCommon.makeToast(this, getString(R.string.PaymentFamilyEditSuccess));
                getData();
                break;
            default:
                break;
        }
    }

}
