/*
 * Lists progress-query functions named by a string-array resource and shown with
 * FunctionListAdapter. A tap branches on the item's text to open ProgressMedicalFragment,
 * ProgressChargeFragment, or a WebViewFragment for a fixed address. Each new screen is added on
 * top in frameLayoutMain rather than replacing this one, and pushed onto the back stack under
 * backStackName.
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

public class ProgressFunListFragment extends Fragment {

    String title = "進度查詢";
    Button btnBack;
    ListView listView;
    TextView txvTitle;
    ArrayList<String> functionNameAryLst;
    String backStackName = "ProgressFunListFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded in onCreate, where resources are available, so onCreateView can hand the list to
        // the adapter.
        functionNameAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.progress_query_function_name_array)));
        }};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_function_list, container, false);

        btnBack = view.findViewById(R.id.btnBack);
        txvTitle = view.findViewById(R.id.txvTitle);
        listView = (ListView) view.findViewById(R.id.listView);

        btnBack.setOnClickListener(mOnClickListener);

        FunctionListAdapter functionListAdapter = new FunctionListAdapter(getContext(), functionNameAryLst);
        listView.setAdapter(functionListAdapter);

        listView.setOnItemClickListener(mOnItemClickListener);

        txvTitle.setText(title);

        return view;
    }

    /**
     * Matching uses the displayed text, so these labels must equal the resource strings exactly;
     * any other item does nothing.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        String strData = functionNameAryLst.get(position);
        switch (strData) {
            case "門診領藥進度":
                viewFragment(new ProgressMedicalFragment());
                break;
            case "批價進度":
                viewFragment(new ProgressChargeFragment());
                break;
            case "看診進度":
                String url = "https://opd.hospital.example/opdstatus/loginstatus.aspx?DShospital=HLWSopd";
                String strTitle = "看診進度";
                // The title and address reach WebViewFragment as its "title" and "url" arguments.
                viewWebViewFragment(strTitle, url);
                break;
        }
    };

    View.OnClickListener mOnClickListener = (v) -> {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
        }
    };

    /**
     * Uses add, so this list stays beneath the new screen. Popping the back stack removes the
     * added fragment and shows the list again.
     */
    private void viewFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);

        fragmentTransaction.add(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Same add-and-back-stack flow as viewFragment, with the title and address passed as
     * arguments.
     */
    private void viewWebViewFragment(String title, String url) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("url", url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(b);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);

        fragmentTransaction.add(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }

}
