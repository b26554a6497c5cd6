/*
 * Lists each registration kept in the local RegRecord preferences and opens a detail screen for a
 * tapped row. The edit button switches between the normal list and a delete list. Both are built
 * the same way, with one RegRecord loaded per preference key. Tapping a normal row builds a key
 * from the record's fields and adds RegLocalHistoryDetailFragment with that key as its argument.
 * The transaction goes on the back stack, so back returns here.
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
import tw.com.dorvavan.onlineregapp.adapter.listView.RegisterHistoryDeleteListAdapter;
import tw.com.dorvavan.onlineregapp.adapter.listView.RegisterHistoryListAdapter;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

public class RegLocalHistoryFragment extends Fragment {

    TextView txvTitle;
    ListView listView;
    Button btnEdit;
    Button btnBack;

    String title = "本機紀錄";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The parity of this count picks the mode: odd shows the delete list, even shows the normal
     * list.
     */
    int clickDeleteBtnTimes = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reg_local_history, container, false);
        //取得元件-------------------------
        txvTitle = (TextView) rootView.findViewById(R.id.txvTitle);
        listView = rootView.findViewById(R.id.listView);
        btnEdit = (Button) rootView.findViewById(R.id.btnEdit);
        btnBack = (Button) rootView.findViewById(R.id.btnBack);

        //設定元件-------------------------
        txvTitle.setText(title);
        btnBack.setOnClickListener(mOnClickListener);
        btnEdit.setOnClickListener(mOnClickListener);

        loadRegList();

        return rootView;
    }

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnEdit:
                clickDeleteBtnTimes++;
                // The first click makes the count 1 (odd), giving the delete list and the save
                // label; the second makes it 2 (even), giving the normal list and the edit label
                // again.
                if (clickDeleteBtnTimes % 2 == 0) {
                    loadRegList();
                    btnEdit.setText("編輯");
                } else {
                    loadDeleteList();
                    btnEdit.setText("儲存");
                }
                break;
        }
    };

    private void loadRegList() {
        ArrayList<RegRecord> regRecordlist = new ArrayList<>();
        RegRecord regRecordPref = new RegRecord(getContext());
        // Every entry in this preference store is treated as one registration, and its key is
        // passed to setData to load that record.
        Map<String, ?> allEntries = regRecordPref.getPref().getAll();

        // With an empty store, an empty adapter is still set, so the list shows no rows.
        if (allEntries.size() > 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                RegRecord regRecord = new RegRecord(getContext());
                regRecord.setData(entry.getKey());
                regRecordlist.add(regRecord);
            }
        }

        RegisterHistoryListAdapter adapter = new RegisterHistoryListAdapter(getContext(), regRecordlist);
        listView.setAdapter(adapter);

        // The click listener is registered again on each reload, and each registration captures
        // that load's list.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The five fields are joined with no separator; the detail fragment reads this string
            // as its "key" argument to look up and update the record.
            String key = regRecordlist.get(i).getHospitalId() + regRecordlist.get(i).getChSeeDate() + regRecordlist.get(i).getChPNC() + regRecordlist.get(i).getChDocNo() + regRecordlist.get(i).getRegNumber();
            viewRegisterFinishFragment(key);
        });
    }

    private void loadDeleteList() {
        ArrayList<RegRecord> regRecordlist = new ArrayList<>();
        RegRecord regRecordPref = new RegRecord(getContext());
        Map<String, ?> allEntries = regRecordPref.getPref().getAll();

        // The delete adapter is set only when entries exist, so with an empty store the list keeps
        // its previous adapter.
        if (allEntries.size() > 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                RegRecord regRecord = new RegRecord(getContext());
                regRecord.setData(entry.getKey());
                regRecordlist.add(regRecord);
            }

            RegisterHistoryDeleteListAdapter adapter = new RegisterHistoryDeleteListAdapter(getContext(), regRecordlist);
            listView.setAdapter(adapter);
        }
    }

    private void viewRegisterFinishFragment(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);

        RegLocalHistoryDetailFragment regHistoryDetailFragment = new RegLocalHistoryDetailFragment();
        regHistoryDetailFragment.setArguments(bundle);

        // add keeps this fragment underneath instead of replacing it, and addToBackStack lets the
        // detail's back button pop back to this list.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("regLocal");
        transaction.add(R.id.frameLayoutMain, regHistoryDetailFragment);
        transaction.commit();
    }
}
