/*
 * Lists the reservations saved on the device and switches between a browse list and a delete list.
 * Both loaders read every key from MedicineRecord's preferences, load one record per key through
 * setData and attach a new adapter. The parity of clickDeleteBtnTimes decides which list btnEdit
 * shows next and what label it gets. In browse mode, a tap rebuilds the record's key and opens
 * MedicineLocalHistoryDetailFragment on top of this screen.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Map;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.MedicineHistoryDeleteListAdapter;
import tw.com.dorvavan.onlineregapp.adapter.listView.MedicineHistoryListAdapter;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;

public class MedicineReserveLocalHistoryFragment extends Fragment {

    Button btnBack,btnEdit;
    TextView txvTitle;
    ListView listView;
    String title = "本機紀錄";
    // 設定編輯按鈕次數顯示格式
    int clickDeleteBtnTimes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicine_reserve_local_history, container, false);

        // find id
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        listView = (ListView) view.findViewById(R.id.listView);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        btnBack = (Button) view.findViewById(R.id.btnBack);

        // set Text
        txvTitle.setText(title);

        // set OnClick
        btnBack.setOnClickListener(mOnClickListener);
        btnEdit.setOnClickListener(mOnClickListener);

        loadRegList();

        return view;
    }

    View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();

        switch (id) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnEdit:
                // The first click makes the count 1, which is odd, so it shows the delete list.
                // The second click makes it 2 and returns to browse mode.
                if (++clickDeleteBtnTimes % 2 == 0) {
                    loadRegList();
                    btnEdit.setText("編輯");
                } else {
                    loadDeleteList();
                    btnEdit.setText("儲存");
                }
                break;
        }
    };

    /**
     * Only the preference keys are used; each key is reloaded through setData. An empty store
     * still gets an empty adapter, which clears the list.
     */
    private void loadRegList()
    {
        ArrayList<MedicineRecord> medicineRecordAryLst = new ArrayList<>();

        MedicineRecord record = new MedicineRecord(getContext());
        //宣告SharedPreferences，讀取寫入資料
        Map<String, ?> allEntries = record.getPref().getAll();

        if (allEntries.size() > 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                MedicineRecord medicineRecord = new MedicineRecord(getContext());
                medicineRecord.setData(entry.getKey());
                medicineRecordAryLst.add(medicineRecord);
            }
        }

        MedicineHistoryListAdapter historyListAdapter = new MedicineHistoryListAdapter(getContext(),medicineRecordAryLst);
        listView.setAdapter(historyListAdapter);

        //創造一個ItemClickListener
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Rebuilds the key with the same four-field recipe used when the reservation was
            // saved. The fields loaded by setData must reproduce that key exactly for the detail
            // screen to find the record.
            viewDetailFragment(medicineRecordAryLst.get(i).getHospitalId() + medicineRecordAryLst.get(i).getChLngDiagCardNo() + medicineRecordAryLst.get(i).getIntDoneQty() + medicineRecordAryLst.get(i).getFvDate());
        });
    }

    /**
     * Unlike loadRegList, this method replaces the adapter only when there is at least one entry,
     * so an empty store leaves the current list in place. The item-click listener set by
     * loadRegList stays on the ListView, because setAdapter does not remove it.
     */
    private void loadDeleteList()
    {
        ArrayList<MedicineRecord> medicineRecordAryLst = new ArrayList<>();

        MedicineRecord record = new MedicineRecord(getContext());
        //宣告SharedPreferences，讀取寫入資料
        Map<String, ?> allEntries = record.getPref().getAll();

        if (allEntries.size() > 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                MedicineRecord medicineRecord = new MedicineRecord(getContext());
                medicineRecord.setData(entry.getKey());
                medicineRecordAryLst.add(medicineRecord);
            }

            MedicineHistoryDeleteListAdapter historyDeleteListAdapter = new MedicineHistoryDeleteListAdapter(getContext(),medicineRecordAryLst);
            listView.setAdapter(historyDeleteListAdapter);
        }
    }

    /**
     * The detail screen is added over this one under "regLocal", so Back returns here with the
     * edit mode and counter unchanged.
     */
    private void viewDetailFragment(String key)
    {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);

        MedicineLocalHistoryDetailFragment basicDetailFragment = new MedicineLocalHistoryDetailFragment();
        basicDetailFragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("regLocal");
        transaction.add(R.id.frameLayoutMain, basicDetailFragment);
        transaction.commit();
    }
}
