/*
 * Shows inpatient records matching an ID number and birthday passed in by the query form. Building
 * the view starts one request. A progress dialog is shown, a worker thread calls the web service
 * with the stored ID and birthday, and a main-thread Handler turns the JSON reply into three
 * parallel lists for the list adapter or shows an alert. The note button opens a web page in
 * WebViewFragment on top of this screen.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.InpatientServicePatientQueryListaAdapter;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class InpatientServicePatientQueryListFragment extends Fragment {
    TextView txvTitle;
    ListView listView;
    Button btnBack, btnNote;

    CircleProgressBarDialogFragment circleProgressBarDialog;

    String backStackName = "InpatientServicePatientQuery";
    String title = "住院病患查詢";
    String idNo, birthday;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to empty strings; with no arguments at all, both fields stay null
        // and are sent that way.
        if (getArguments() != null) {
            idNo = getArguments().getString("idNo", "");
            birthday = getArguments().getString("birthday", "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inpatient_service_patient_query_list, container, false);
        txvTitle = view.findViewById(R.id.txvTitle);
        btnBack = view.findViewById(R.id.btnBack);
        listView = view.findViewById(R.id.listView);

        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        btnBack.setOnClickListener(mOnClickListener);
        txvTitle.setText(title);

        btnNote = view.findViewById(R.id.btnNote);
        btnNote.setOnClickListener(mOnClickListener);

        // The request runs on every view creation, using the ID and birthday stored in onCreate.
        getPatientQryLst();
        return view;
    }

    View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();
        if (id == R.id.btnBack) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnNote) {
            // Opens a fixed page with its own title; this local title shadows the field used for
            // this screen's header.
            String title = "探病注意事項";
            String url = "https://hospital.example/home/index.php/guide/adm/adm-1#07";
            viewWebViewFragment(title, url);
        }
    };

    private void getPatientQryLst() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        Webservice webservice = new Webservice(getContext());
        // A one-element array lets the worker thread pass its reply into the handler lambda.
        String[] result = {""};
        // Created on the main thread, so this callback runs there and may update the list. Unless
        // the screen has gone, the progress dialog is dismissed first, whatever the reply holds.
        Handler handler = new Handler(msg -> {
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();
            // Three parallel lists, one per field, filled in the same order, so index i in each
            // comes from the same reply entry.
            ArrayList<String> PaNames = new ArrayList<>();
            ArrayList<String> Bids = new ArrayList<>();
            ArrayList<String> chAd1BLocs = new ArrayList<>();
            try {
                JSONObject respObj = new JSONObject(result[0]);
                String isSuccess = respObj.getString("isSuccess");
                String message = respObj.getString("message");
                String resultStr = respObj.getString("resultList");

                // optJSONArray gives null instead of throwing when resultList is not an array.
                JSONArray jsonArray = respObj.optJSONArray("resultList");
                // Rows are shown only for a Y status with at least one entry; an empty list falls
                // to the else branch and shows the server's message.
                if (isSuccess.equals("Y") && !resultStr.equals("null") && (jsonArray.length() > 0)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry must have PaName, Bid and chAd1BLoc; a missing key throws,
                        // and the whole reply is then reported as no data.
                        String PaName = jsonArray.getJSONObject(i).getString("PaName");
                        String Bid = jsonArray.getJSONObject(i).getString("Bid");
                        String chAd1BLoc = jsonArray.getJSONObject(i).getString("chAd1BLoc");
                        PaNames.add(PaName);
                        Bids.add(Bid);
                        chAd1BLocs.add(chAd1BLoc);
                    }
                    InpatientServicePatientQueryListaAdapter adapter = new InpatientServicePatientQueryListaAdapter(getContext(), PaNames, Bids, chAd1BLocs);
                    listView.setAdapter(adapter);
                } else {
                    showAlertDialog(message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON problem ends in the fixed no-data alert; the progress dialog has
                // already been dismissed above.
                showAlertDialog("查無資料");
            }
            return true;
        });
        new Thread(() -> {
            // The reply is stored before the message is posted, so the handler reads the filled-in
            // value.
            result[0] = webservice.getInpatientServicePatientQuery("1145010010", idNo, birthday);
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Non-cancelable alert whose confirm button just closes it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false);
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Puts title and url in the arguments under those keys and adds WebViewFragment over this
     * screen with a back-stack entry. Going back therefore returns to the list without fetching it
     * again.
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
}
