/*
 * Shows the inpatient service menu. onCreate loads the entry names from a string array resource,
 * and onCreateView puts them in a list under a title with a back button. Tapping an entry opens
 * its screen over this one. Those screens are added to frameLayoutMain and pushed on the back
 * stack under this class's simple name, so a back press pops them and shows this menu again.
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

public class InpatientServiceFunListFragment extends Fragment {
    Button btnBack;
    TextView txvTitle;
    ListView listView;

    String title = "住院服務";

    String backStackName = InpatientServiceFunListFragment.class.getSimpleName();

    ArrayList<String> functionNameAryLst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate rather than with the view, so the list outlives view recreation. The
        // order of the resource array sets the order of the rows, and the click handler reads
        // names back by that same index.
        functionNameAryLst = new ArrayList<String>() {
            {
                addAll(Arrays.asList(getResources().getStringArray(R.array.inpatient_service_function_name_array)));
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_function_list, container, false);
        btnBack = view.findViewById(R.id.btnBack);
        txvTitle = view.findViewById(R.id.txvTitle);
        listView = view.findViewById(R.id.listView);
        btnBack.setOnClickListener(mOnClickListener);

        FunctionListAdapter adapter = new FunctionListAdapter(getContext(), functionNameAryLst);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        txvTitle.setText(title);
        return view;
    }

    /**
     * Dispatch is by the displayed text, not by position. An entry opens a screen only if its
     * resource string matches one of these case labels exactly; any other entry does nothing.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        String functionName = functionNameAryLst.get(position);
        switch (functionName) {
            case "預約住院查詢":
                viewFragment(new InpatientServiceQueryFragment());
                break;
            case "住院病患查詢":
                viewFragment(new InpatientServicePatientQueryFragment());
                break;
        }
    };

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
        }
    };

    /**
     * Hands title and url to WebViewFragment in its arguments bundle under the keys title and url,
     * then shows it the same way viewFragment does.
     */
    private void viewWebViewFragment(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain, webViewFragment);
        fragmentTransaction.commit();
    }

    /**
     * Uses add rather than replace, so this menu stays in the container beneath the new screen.
     * The back-stack entry lets a back press undo the add.
     */
    private void viewFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }
}
