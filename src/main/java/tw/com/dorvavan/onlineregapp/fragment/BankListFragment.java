/*
 * Displays a list of banks, lets the user narrow it by typing into a search box, and hands the
 * tapped bank's name and number back through a fragment result. The banks arrive through the
 * two-argument constructor or, after the system recreates the fragment, from JSON in the arguments
 * that onCreate decodes. The search box feeds MyArrayFilter, which works from a snapshot of the
 * full list and swaps mBankList for the matches. BankAdapter and the item click both read
 * mBankList, so a tapped position refers to the row currently shown.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.valrolin.cidtpayment.DataClass.CBankList;
import tw.com.dorvavan.onlineregapp.R;

public class BankListFragment extends Fragment {

    /**
     * Arguments key under which the constructor stores the banks as a JSON array.
     */
    private static final String ARG_BANK_LIST = "bankList";

    TextView txvTitle;
    Button btnBack;
    Button btnInsert;
    Button btnEdit;
    ListView listView;

    private Context mContext;
    private List<CBankList> mBankList;
    /**
     * Snapshot of the full list taken on the first filter run; every later search filters this
     * copy instead of the already narrowed mBankList.
     */
    private ArrayList<CBankList> mUnfilteredData;
    private MyArrayFilter mFilter;
    private BankAdapter mAdapter;
    EditText inputSearch;

    /**
     * Used when the system recreates the fragment; onCreate then rebuilds mBankList from the
     * arguments.
     */
    public BankListFragment() {
    }

    /**
     * The array is copied into a new list, so reassigning mBankList while filtering never touches
     * the caller's array. A null array throws here. The banks are also kept in the arguments, so
     * the list can be rebuilt when the system recreates this fragment.
     */
    public BankListFragment(Context context, CBankList[] response) {
        mContext = context;
        mBankList = new ArrayList<CBankList>(Arrays.asList(response));
        Bundle args = new Bundle();
        args.putString(ARG_BANK_LIST, new Gson().toJson(response));
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBankList is null only after the no-argument constructor, so the stored JSON is decoded
        // back into an array and copied into a mutable list.
        if (mBankList == null) {
            mContext = getContext();
            mBankList = new ArrayList<CBankList>(Arrays.asList(new Gson().fromJson(getArguments().getString(ARG_BANK_LIST), CBankList[].class)));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_list, container, false);

        txvTitle = view.findViewById(R.id.txvTitle);
        btnBack = view.findViewById(R.id.btnBack);
        btnInsert = view.findViewById(R.id.btnInsert);
        btnEdit = view.findViewById(R.id.btnEdit);
        listView = view.findViewById(R.id.listView);

        inputSearch = view.findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter!= null) {
                    // The null check covers text changes arriving before loadLisView creates the
                    // adapter.
                    mAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        txvTitle.setText(R.string.Pay_Bank_List);
        btnBack.setOnClickListener(myOnClickListener);

        loadLisView();

        return view;
    }

    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btnBack: {
                    getActivity().onBackPressed();
                    break;
                }
            }
        }
    };

    /**
     * Creates the adapter over mBankList and sets the tap handler that returns a bank to the form
     * listening on FamilyInsertFragment.CALL_BACK.
     */
    private void loadLisView() {
        mAdapter = new BankAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                try {
                    // position indexes the filtered mBankList, matching what getView drew for that
                    // row.
                    bundle.putString(FamilyInsertFragment.INDEX_BANK_NAME, mBankList.get(position).bankName);
                    bundle.putString(FamilyInsertFragment.INDEX_BANK_NO, mBankList.get(position).bankNo);
                    // Set on the parent fragment manager, the result is held there until the
                    // form's listener is started again after the back navigation below.
                    getParentFragmentManager().setFragmentResult(FamilyInsertFragment.CALL_BACK, bundle);
                    if (null == getActivity())
                        return;
                    getActivity().onBackPressed();
                } catch (Exception ex) {
                }
            }
        });
    }

    private class BankAdapter extends BaseAdapter implements Filterable {

        @Override
        public int getCount() {
            // The row count follows mBankList, which publishResults replaces, so the list shrinks
            // or grows with each search.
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

            if (convertView == null) {
                // inflate the layout
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_view_row_items_bank, parent, false);

                // set up the ViewHolder
                holder.tvBankNo = (TextView) convertView.findViewById(R.id.BankNo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // view setup data
            holder.tvBankNo.setText(mBankList.get(position).bankNo + mBankList.get(position).bankName);
            return convertView;

        }

        @Override
        public Filter getFilter() {
            // One filter is created lazily and reused for every search.
            if (mFilter == null) {
                mFilter = new MyArrayFilter();
            }
            return mFilter;
        }
    }

    static class ViewHolder {
        TextView tvBankNo;
    }

    private class MyArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<CBankList>(mBankList);
            }

            if (constraint == null || constraint.length() == 0) {
                // An empty or cleared query returns the snapshot itself, so mBankList points back
                // at the full list.
                ArrayList<CBankList> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                String query = constraint.toString();

                ArrayList<CBankList> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<CBankList> newValues = new ArrayList<CBankList>(count);

                for (int i = 0; i < count; i++) {
                    CBankList bank = unfilteredValues.get(i);
                    if (bank != null) {
                        if (bank.bankNo != null && bank.bankNo.toLowerCase().contains(query.toLowerCase())) {
                            newValues.add(bank);
                        } else if (bank.bankName != null && bank.bankName.toLowerCase().contains(query.toLowerCase())) {
                            newValues.add(bank);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread; replacing mBankList changes what getCount, getView and the
            // item click see. With zero matches the adapter is marked invalidated instead of
            // changed.
            mBankList = (List<CBankList>) results.values;
            if (results.count > 0) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetInvalidated();
            }
        }
    }
}
