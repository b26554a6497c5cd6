/*
 * Shows the medicine-reservation menu. Items come from a string-array resource, and a tap is
 * dispatched by the item's text to the query, local-history or cancel-query screen. Each target is
 * added over frameLayoutMain and pushed on the back stack under backStackName, so Back returns to
 * this menu with its views intact.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.FunctionListAdapter;

public class MedicineReserveFunListFragment extends Fragment {

    Button btnBack;
    TextView txvTitle;
    ListView listView;
    ArrayList<String> functionNameAryLst;
    /**
     * backStackName is the name attached to every back-stack entry this fragment pushes.
     */
    String title = "慢箋預約",backStackName = "InpatientServiceFunListFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取得慢箋預約的功能陣列
        functionNameAryLst = new ArrayList<String>() {
            {
                addAll(Arrays.asList(getResources().getStringArray(R.array.medicine_reserve_function_name_array)));
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_function_list,container,false);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        listView = (ListView) view.findViewById(R.id.listView);

        btnBack.setOnClickListener(mOnClickListener);

        FunctionListAdapter functionListAdapter = new FunctionListAdapter(getContext(), functionNameAryLst);
        listView.setAdapter(functionListAdapter);

        listView.setOnItemClickListener(mOnItemClickListener);

        txvTitle.setText(title);

        return view;
    }

    /**
     * Matching uses the item text, so each case label must equal the resource string exactly. An
     * item whose text matches no case does nothing.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = (adapterView, view, i, l) -> {
        String functionName = functionNameAryLst.get(i);

        switch (functionName) {
            case "慢箋預約" :
                viewFragment(new MedicineReserveQueryFragment());
                break;
            case "慢箋預約領藥紀錄" :
                viewFragment(new MedicineReserveLocalHistoryFragment());
                break;
            case "取消慢箋預約" :
                viewFragment(new MedicineReserveCancelQueryFragment());
                break;
        }
    };

    View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();

        switch (id) {
            case R.id.btnBack :
                // Hands Back to the activity, which pops the entry that added this menu.
                getActivity().onBackPressed();
                break;
        }
    };

    /**
     * Passes title and url as arguments and pushes the web view the same way viewFragment pushes a
     * screen.
     */
    private void viewWebViewFragment(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();
        transaction.addToBackStack(backStackName);
        transaction.add(R.id.frameLayoutMain, fragment);
        transaction.commit();
    }

    /**
     * Uses add rather than replace, so this menu stays underneath the new screen.
     */
    private void viewFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();
        transaction.addToBackStack(backStackName);
        transaction.add(R.id.frameLayoutMain, fragment);
        transaction.commit();
    }
}
