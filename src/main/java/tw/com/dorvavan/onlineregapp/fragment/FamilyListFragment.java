/*
 * Shows the family members saved in the Family record's SharedPreferences as a list, rebuilding
 * each entry by passing its preference key to Family.setData. Tapping a row opens
 * FamilyUpdateFragment with that key, the insert button opens FamilyInsertFragment, and the edit
 * button switches the ListView between the normal adapter and FamilyListDeleteAdapter. Both
 * navigation paths replace the main frame and push onto the back stack under one name, so popping
 * back rebuilds this view and reloads the list from storage. The click counter is shared between
 * onCreateView, which resets it, and the edit button, which reads its parity.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Map;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.FamilyListAdapter;
import tw.com.dorvavan.onlineregapp.adapter.listView.FamilyListDeleteAdapter;
import tw.com.dorvavan.onlineregapp.record.Family;

/**
 * 就醫者清單(查詢家屬資料)
 */

public class FamilyListFragment extends Fragment {

        String title = "";
        String backStackName = "familyLst";

        Button btnBack, btnInsert, btnEdit;
        TextView txvTitle;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Parity flag for the edit button: an odd count means the delete list is showing, an even
     * count means the normal list.
     */
    int clickDeleteFamilyBtnTimes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This reset only runs when arguments exist, but onCreateView resets the counter again
        // regardless.
        if (getArguments() != null) {
            clickDeleteFamilyBtnTimes = 0;
        }

        title = getString(R.string.pat_list);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_list, container, false);

        txvTitle = view.findViewById(R.id.txvTitle);
        btnBack = view.findViewById(R.id.btnBack);
        btnInsert = view.findViewById(R.id.btnInsert);
        btnEdit = view.findViewById(R.id.btnEdit);
        listView = view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.listProgressBar);
        txvTitle.setText(title);
        btnBack.setOnClickListener(myOnClickListener);
        btnInsert.setOnClickListener(myOnClickListener);
        btnEdit.setOnClickListener(myOnClickListener);

        // This runs on every view creation, so coming back from a replaced child fragment reloads
        // the list from storage, in normal mode.
        clickDeleteFamilyBtnTimes = 0;
        loadFamilyLisView();

        return view;
    }

    /**
     * Shows the progress bar first, then builds the list in a posted Runnable so the bar can
     * appear before the work runs.
     */
    public void loadFamilyLisView()
    {
        progressBar.setVisibility(View.VISIBLE);
        // The Handler binds to the calling thread's looper, which is the main thread from
        // onCreateView or a click, so the posted work also runs on the main thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> keyList = new ArrayList<>();
                final ArrayList<Family> familyList = new ArrayList<>();

                Family family = new Family(getContext());
                // Every preference key is taken as one family record key; the stored values are
                // not read here, only the keys.
                Map<String, ?> familyByMap = family.getPref().getAll();

                if (familyByMap.size() > 0) {
                    for (Map.Entry<String, ?> entry : familyByMap.entrySet()) {
                        Family f = new Family(getContext());
                        f.setData(entry.getKey());
                        familyList.add(f);
                        // keyList is filled in the same pass as familyList, so list position i
                        // maps to the key of the record at index i.
                        keyList.add(entry.getKey());
                    }
                }

                // The posted Runnable can run after the fragment has detached; returning here
                // avoids using a null activity.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        FamilyListAdapter adapter = new FamilyListAdapter(getContext(), familyList);
                        listView.setAdapter(adapter);

                        // The row position indexes keyList, so the update screen receives the key
                        // of the tapped record.
                        listView.setOnItemClickListener((parent, view, position, id) -> viewFamilyUpdateFragment(keyList.get(position)));
                    }
                });
            }
        });

    }

        View.OnClickListener myOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnBack:
                        getActivity().onBackPressed();
                        break;

                    case R.id.btnInsert:
                        viewFragment(new FamilyInsertFragment());
                        break;

                    case R.id.btnEdit:
                        clickDeleteFamilyBtnTimes++;

                        // Example: the first tap makes the count 1 (odd), shows the delete list
                        // and labels the button 儲存; the second tap makes it 2 (even), restores 編輯
                        // and reloads the normal list.
                        if (clickDeleteFamilyBtnTimes % 2 == 0) {
                            btnEdit.setText("編輯");
                            loadFamilyLisView();
                        } else {
                            btnEdit.setText("儲存");
                            loadDeleteList(); // 編輯 按鈕 list view
                        }

                        break;
                }
            }
        };

    /**
     * Builds the same key and record lists synchronously, with no progress bar, and also hands the
     * keys to the delete adapter so it can address records by key; the item click listener set
     * earlier stays on the ListView.
     */
    private void loadDeleteList(){

        final ArrayList<String> keyList = new ArrayList<>();
        final ArrayList<Family> familyList = new ArrayList<>();

        Family family = new Family(getContext());
        Map<String, ?> familyByMap = family.getPref().getAll();

        if (familyByMap.size() > 0) {
            for (Map.Entry<String, ?> entry : familyByMap.entrySet()) {
                Family f = new Family(getContext());
                f.setData(entry.getKey());
                familyList.add(f);
                keyList.add(entry.getKey());
            }
        }

        FamilyListDeleteAdapter adapter = new FamilyListDeleteAdapter(getContext(),keyList, familyList);
        listView.setAdapter(adapter);
    }

     private void viewFragment(Fragment fragment)
     {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Pushing under backStackName lets the back button pop the child and return to this list.
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.replace(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
     }

     private void viewFamilyUpdateFragment(String key)
     {
        Bundle bundle = new Bundle();
        // FamilyUpdateFragment reads this value from its arguments under "key" in onCreate.
        bundle.putString("key", key);

        FamilyUpdateFragment fragment = new FamilyUpdateFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.replace(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
     }

}
