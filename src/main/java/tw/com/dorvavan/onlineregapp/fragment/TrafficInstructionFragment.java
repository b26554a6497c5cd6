/*
 * Lists traffic-related options loaded from a string array resource and reacts to a tap by the
 * text of the tapped entry. One entry launches a navigation intent in a maps app, and the others
 * open a WebViewFragment, passing a title and page address in a Bundle. New screens are added over
 * this one under a shared back-stack name, and the back button defers to the activity.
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

public class TrafficInstructionFragment extends Fragment {
    Button btnBack;
    TextView txvTitle;
    ListView listView;
    ArrayList<String> functionNameAryLst;

    String title = "交通資訊";
    String backStackName = "trafficInstruction";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled in onCreate, where the fragment is attached and getResources is usable. The list
        // is therefore ready before onCreateView hands it to the adapter.
        functionNameAryLst = new ArrayList<String>(){{
            addAll(Arrays.asList(getResources().getStringArray(R.array.traffic_instruction_function_name_array)));
        }};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_function_list, container, false);

        btnBack   =  v.findViewById(R.id.btnBack);
        txvTitle  =  v.findViewById(R.id.txvTitle);
        listView  =  v.findViewById(R.id.listView);

        //setListener
        btnBack.setOnClickListener(mOnClickListener);
        // The adapter receives the same list that the click listener reads, so position p in the
        // list view maps to functionNameAryLst.get(p).
        FunctionListAdapter functionListAdapter = new FunctionListAdapter(getContext(),functionNameAryLst);
        listView.setAdapter(functionListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        txvTitle.setText(title);

        return v;
    }

    AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        // Dispatch is by displayed text, so each case label must match its resource array entry
        // exactly. An entry with no matching label does nothing when tapped.
        switch (functionNameAryLst.get(position)) {
            case "Google地圖":
                Uri gmmIntentUri = Uri.parse("google.navigation:q=範例市範例路1號");
                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");
                // Attempt to start an activity that can handle the Intent
                startActivity(mapIntent);
                break;
            case "區間車時刻表":
                viewWebViewFragment("區間車時刻表", "https://hospital.example/home/index.php/about/traffic#time");
                break;
            case "停車場平面地圖":
                viewWebViewFragment("停車場平面地圖", "https://hospital.example/home/index.php/about/traffic#03parking");
                break;
            case "公車資訊":
                viewWebViewFragment("公車資訊", "https://hospital.example/home/index.php/about/traffic#04bus");
                break;
        }
    };


    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId())
        {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    };

    /**
     * Packs the title and url under the keys "title" and "url". The receiving fragment must read
     * its arguments by these same names.
     */
    private void viewWebViewFragment(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("url",url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        FragmentTransaction fT = getActivity().getSupportFragmentManager().beginTransaction();
        fT.addToBackStack(backStackName);
        // add keeps this list beneath the web page, so going back returns to it.
        fT.add(R.id.frameLayoutMain, webViewFragment);
        fT.commit();
    }
}
