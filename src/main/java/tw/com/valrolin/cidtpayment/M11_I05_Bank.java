/*
 * Loads a bank list for the hospital ID in the extras, shows it in a list that can be searched,
 * and returns the tapped bank's number and name as RESULT_OK. getBank shows a progress dialog and
 * calls GetBankList on a worker thread, then posts an empty message. The handler, on the main
 * thread, then builds mBankList and the adapter, or shows the service's error. Typing in the
 * search box runs MyArrayFilter, which replaces mBankList with the matches from a snapshot of the
 * full list. The row count, row text and tapped item all read the current mBankList.
 */
package tw.com.valrolin.cidtpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tw.com.valrolin.cidtpayment.DataClass.CBankList;
import tw.com.valrolin.cidtpayment.model.CCommon;
import tw.com.valrolin.cidtpayment.model.DialogHelper;

public class M11_I05_Bank extends FragmentActivity implements View.OnClickListener {
	private ImageView btnBack;
	private String[] bankNoAry;
	private String[] bankNameAry;
	final CCallWebServices myWebServices = new CCallWebServices();
	private CBankList[] myBankList;
	private String hospitalID;
	private ListView lv;
	private ProgressDialog myDialog;

	private List<CBankList> mBankList;
	private BankAdapter mAdapter;
	private ArrayList<CBankList>mUnfilteredData;
	private MyArrayFilter mFilter;

	private DialogHelper dialogHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i05_bank);
		Bundle bundle = this.getIntent().getExtras();
		// A missing extras bundle would fail here. M11_I04_Account_Setting always passes
		// hospitalID, though the value can be null.
		hospitalID=bundle.getString("hospitalID");
		dialogHelper=new DialogHelper(M11_I05_Bank.this);
		this.btnBack=(ImageView)findViewById(R.id.btn_m11i05_Back);
		this.btnBack.setOnClickListener(this);
		this.getResources().getStringArray(R.array.PaymentBankID);
		lv = (ListView)findViewById(R.id.listView);
		inputSearch = (EditText)findViewById(R.id.inputSearch);
		
		// Every text change re-runs the adapter's filter against the full list, once a list has
		// loaded.
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Until the list has loaded, mAdapter is null and typing filters nothing.
				if (mAdapter != null) mAdapter.getFilter().filter(s);
			}
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		getBank();
	}
	private void getBank(){
		myDialog = ProgressDialog.show(M11_I05_Bank.this, "", getString(R.string.PaymentLoading), true);			
   	 	new Thread(){
			public void run(){
				// The worker thread writes myBankList before sending the message, so the handler
				// reads a finished result.
				myBankList=myWebServices.GetBankList(hospitalID, "zh-TW", "1");
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Success needs an empty strErrorID and at least one bank. Otherwise the error ID and
			// message from the service are shown and no adapter is set.
			if (myWebServices.strErrorID.equals("") && myBankList.length!=0){
				myDialog.dismiss();
				// The array is copied into an ArrayList because the filter later replaces this
				// field with other lists.
				mBankList=new ArrayList<CBankList>(Arrays.asList(myBankList));
				mAdapter = new BankAdapter();
				lv.setAdapter(mAdapter);	
				lv.setOnItemClickListener(new ListView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> arg0, View v,int posX, long id){
						// The connection is checked again before a selection is returned.
						if( CCommon.haveInternet(getApplicationContext())==false ){
							dialogHelper.creat(CCommon.getErrorMessage(getApplicationContext(),"Err01", ""));
							return;
						} 
						Log.d("",getClass().toString());
						Intent intent = new Intent( M11_I05_Bank.this,getClass() );
						Bundle bundle = new Bundle();
						// posX indexes the current, possibly filtered, mBankList, so the bank
						// returned is the row that was tapped.
						bundle.putString("BankNo", mBankList.get(posX).bankNo);
						bundle.putString("BankName", mBankList.get(posX).bankName);
						intent.putExtras(bundle);
						M11_I05_Bank.this.setResult(RESULT_OK, intent);
						finish();
					}
				});
			}else{
				myDialog.dismiss();
				dialogHelper.creat(CCommon.getErrorMessage(getApplicationContext(),myWebServices.strErrorID, myWebServices.strErrMsg));
			}
		}
	};
	
	public void onClick(View v){
		if (v.getId() == R.id.btn_m11i05_Back) {
			finish();
		}
	}
	
	private class BankAdapter extends BaseAdapter implements Filterable{
		@Override
        public int getCount() {
            // The count follows mBankList, so it shrinks and grows as the filter swaps that list.
            return mBankList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
            View v;
            // New rows are inflated only when no view is recycled. A recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
            	holder = new ViewHolder();
                v = LayoutInflater.from(M11_I05_Bank.this).inflate(R.layout.m11_i06_bank_item, parent, false);
                holder.tvBankNo = (TextView)v.findViewById(R.id.BankNo);
                v.setTag(holder);
            }else{
                v = convertView;
                holder = (ViewHolder)v.getTag();
            }
            // The row text joins number and name with no separator, so number "004" and name "X"
            // show as "004X".
            holder.tvBankNo.setText(mBankList.get(position).bankNo+mBankList.get(position).bankName);
            return v;
        }

		@Override
		public Filter getFilter() {
			// The filter is created once and reused, so every search shares one MyArrayFilter.
			if (mFilter == null) {
				mFilter = new MyArrayFilter();
			}
			return mFilter;
		}	
	}
	
	 private class MyArrayFilter extends Filter {
		 @Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			// The snapshot is taken on the first search, while mBankList still holds the full
			// loaded list. Every later search starts from it, so a shorter query brings back rows
			// that an earlier one hid.
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<CBankList>(mBankList);
			}
			
			// A null or empty query returns the whole snapshot.
			if(prefix == null || prefix.length() == 0) {			
				ArrayList<CBankList> listBank = mUnfilteredData;
				results.values = listBank;
				results.count = listBank.size();
			}else{
				String prefixString = prefix.toString();
				
				ArrayList<CBankList> listBank = mUnfilteredData;
				
				int count = listBank.size();
				ArrayList<CBankList> newValues = new ArrayList<CBankList>(count);
				
				for( int i = 0; i < count; i ++ ) {
					CBankList b = listBank.get(i);
					if( b != null ){
						// Matching is a case-insensitive substring test, first on bankNo, then on
						// bankName. For example, "ab" matches a name containing "AB". Because the
						// second test is an else-if, a bank matching both is added only once. Null
						// entries and null fields are skipped.
						if( b.bankNo != null && b.bankNo.toLowerCase().contains(prefixString.toLowerCase()) ) {
							newValues.add(b);
						} else if( b.bankName != null && b.bankName.toLowerCase().contains(prefixString.toLowerCase()) ) {
							newValues.add(b);
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// The results become the list the adapter shows. When nothing matches, the view is
			// marked invalid instead of changed.
			mBankList = (List<CBankList>) results.values;
			if ( results.count > 0 ){
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter.notifyDataSetInvalidated();
			}
		}		 
	 }
	 
	 ArrayList showBankAryList = new ArrayList();
	 ArrayList<HashMap<String, String>> bankList;
	 EditText inputSearch;
	
	/**
	 * Holds each row's TextView so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
	        TextView tvBankNo;
	}
}
