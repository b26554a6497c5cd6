/*
 * Lists the symptom-guide sections from a string array and opens the chosen section's web page in
 * a WebViewFragment. A tap matches the entry's text to one of four section anchors on the same
 * page and uses the label as the screen title; labels that do not match return without navigating.
 * The back button hands off to the activity.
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

public class SickInstructionFragment extends Fragment {

    TextView txvTitle;
    Button btnBack;
    ListView listView;
    ArrayList<String> functionNameAryLst;

    /**
     * Screen title, and the back-stack name that lets back return to this list.
     */
    String title = "病症參考";
    String backStackName = "sickInstruction";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Double-brace initialization fills an anonymous ArrayList subclass from the resource
        // array; getResources needs the fragment attached, which holds in onCreate.
        functionNameAryLst = new ArrayList<String>(){{
            addAll(Arrays.asList(getResources().getStringArray(R.array.sick_instruction_function_name_array)));
        }};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_function_list, container, false);

        btnBack = view.findViewById(R.id.btnBack);
        txvTitle = view.findViewById(R.id.txvTitle);
        listView = view.findViewById(R.id.listView);

        btnBack.setOnClickListener(mOnClickListener);

        FunctionListAdapter functionListAdapter = new FunctionListAdapter(getContext(), functionNameAryLst);
        listView.setAdapter(functionListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        txvTitle.setText(title);

        return view;
    }

    AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        // The empty defaults are never used: labels not in the switch reach default and return
        // before viewWebViewFragment is called.
        String url = "";
        String titleName = "";
        // Matching goes by the displayed text, so the resource array labels must equal these case
        // strings exactly.
        switch (functionNameAryLst.get(position)){
            case "內科篇":
                url = "https://clinic-portal.example/home/index.php/guide/disease#med";
                titleName = "內科篇";
                break;
            case "外科":
                url = "https://clinic-portal.example/home/index.php/guide/disease#surg";
                titleName = "外科";
                break;
            case "婦兒科":
                url = "https://clinic-portal.example/home/index.php/guide/disease#fuer";
                titleName = "婦兒科";
                break;
            case "其他專科":
                url = "https://clinic-portal.example/home/index.php/guide/disease#other";
                titleName = "其他專科";
                break;
            default:
                return;
        }

        viewWebViewFragment(titleName,  url);
    };

    /**
     * Passes the title and url under the keys "title" and "url", then adds the web view over this
     * list in frameLayoutMain, so back removes it and shows the list again.
     */
    private void viewWebViewFragment(String titleName, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", titleName);
        bundle.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.addToBackStack(backStackName);
        transaction.add(R.id.frameLayoutMain, webViewFragment);
        transaction.commit();
    }

    /**
     * Back is handed to the activity, which pops this screen's back-stack entry.
     */
    View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
        }
    };
}
