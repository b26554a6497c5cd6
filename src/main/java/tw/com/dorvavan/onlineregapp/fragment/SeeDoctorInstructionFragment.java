/*
 * Lists the see-doctor guide entries from a string array and acts on a tap by matching the entry's
 * text. One label pushes the symptom list screen onto the back stack, another opens an external
 * page in Chrome, and any other label does nothing. The back button hands off to the activity's
 * back handling.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.content.Intent;
import android.net.Uri;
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

public class SeeDoctorInstructionFragment extends Fragment {

    TextView txvTitle;
    Button btnBack;
    ListView listView;
    ArrayList<String> functionNameAryLst;

    /**
     * Screen title, and the back-stack name used by this screen's transactions.
     */
    String title = "就醫指南";
    String backStackName = "seeDoctorInstruction";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Double-brace initialization builds an anonymous ArrayList subclass filled from the
        // resource array; it runs in onCreate, where getResources has an attached fragment.
        functionNameAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.see_doctor_instruction_function_name_array)));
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

    /**
     * Dispatch goes by the displayed text, so renaming an entry in the resource array stops its
     * case from matching.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        String functionName = functionNameAryLst.get(position);
        switch (functionName) {
            case "病症參考":
                viewFragment(new SickInstructionFragment());
                break;
            case "文件申請":
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://clinic-portal.example/home/index.php/component/k2/item/1334"));
                // NEW_TASK lets the view intent start from the context returned by getContext.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage limits the intent to Chrome; if that package is not installed,
                // startActivity throws ActivityNotFoundException.
                intent.setPackage("com.android.chrome");
                getContext().startActivity(intent);
                break;
        }
    };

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
     * Adds the fragment on top in frameLayoutMain instead of replacing it, so this list stays
     * underneath and comes back on back.
     */
    private void viewFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(backStackName);
        transaction.add(R.id.frameLayoutMain, fragment);
        transaction.commit();
    }

    View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
        }
    };
}
