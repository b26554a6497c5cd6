/*
 * Shows a fixed menu of hospital information entries loaded from a string array resource. Tapping
 * an entry matches it by its display text and opens WebViewFragment with a title and a page
 * address passed as arguments. The web view is added on top of this fragment rather than replacing
 * it, and goes on the back stack so the back button removes it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.FunctionListAdapter;

/**
 * 醫院簡介功能清單
 */
public class HospitalInstructionFragment extends Fragment {

    String title = "醫院簡介";
    String backStackName = "hospitalInstruction";
    Button btnBack;
    TextView txvTitle;
    ListView listView;
    ArrayList<String> functionNameAryLst;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the resource array into a mutable list using an anonymous ArrayList subclass
        // whose initializer runs addAll.
        functionNameAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.hospital_instruction_function_name_array)));
        }};
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

    AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {

        // The switch compares against the label text, so these cases must match the strings in the
        // resource array exactly; any label with no matching case does nothing.
        String functionName = functionNameAryLst.get(position);

        switch (functionName) {
            case "院區導覽":
                viewWebViewFragment("關於本院", "https://hospital.example/home/index.php/about/guide");
                break;
            case "關於花蓮慈濟醫院":
                viewWebViewFragment("關於本院", "https://hospital.example/home/index.php/about/about");
                break;
            default:
                break;
        }
    };

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    };

    /**
     * 打開 WebView Fragment
     */
    private void viewWebViewFragment(String title, String url) {
        // WebViewFragment receives the page title and address under the "title" and "url" keys.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(backStackName);
        // add rather than replace keeps this menu's view underneath, and popping the back stack
        // removes only the web view.
        transaction.add(R.id.frameLayoutMain, fragment);
        transaction.commit();
    }
}
