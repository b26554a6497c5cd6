/*
 * Shows a titled list of entries read from a string-array resource and opens another fragment when
 * one of three known entries is tapped. onCreate loads the entries and onCreateView binds them to
 * the list through FunctionListAdapter. The item listener maps the tapped text to a fragment,
 * which viewFragment adds over the main frame with a back-stack entry so that back returns here.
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

public class AboutUsFragment extends Fragment {

    String title = "慈院簡介";
    String backStackName = "aboutUs";
    ArrayList<String> functionNameAryLst;

    TextView txvTitle;
    Button btnBack;
    ListView listView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because getResources needs the fragment attached; onCreateView relies
        // on this list already existing.
        functionNameAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.about_us_function_name_array)));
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

    /**
     * The match is on the entry's text, so these labels must equal the strings in the resource
     * array exactly; an entry that matches none of them does nothing.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        String functionName = functionNameAryLst.get(position);
        switch (functionName) {
            case "交通資訊":
                viewFragment(new TrafficInstructionFragment());
                break;
            case "就醫指南":
                viewFragment(new SeeDoctorInstructionFragment());
                break;
            case "醫院簡介":
                viewFragment(new HospitalInstructionFragment());
                break;
        }
    };

    View.OnClickListener mOnClickListener = view -> {
        if (view.getId() == R.id.btnBack) {
            // Delegates to the activity, which pops the top back-stack entry when there is one.
            getActivity().onBackPressed();
        }
    };

    private void viewFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(backStackName);
        // add rather than replace keeps this fragment's view underneath the new one; the
        // back-stack entry lets back remove only the added fragment.
        transaction.add(R.id.frameLayoutMain, fragment);
        transaction.commit();
    }
}
