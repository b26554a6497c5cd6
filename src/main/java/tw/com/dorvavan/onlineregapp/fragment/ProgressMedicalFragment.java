/*
 * Shows a list of counter names with their current numbers, fetched from a web service, under the
 * time of the query. onCreateView finds the views and starts the first fetch. The back button
 * leaves the screen, while the update button and the update text both fetch again and reset the
 * time. Each fetch shows a blocking progress dialog and runs the service call on a new thread. It
 * then hands the raw reply to a main-thread Handler, which parses the JSON and either fills the
 * list or shows a no-data alert.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.ProgressMedicalListAdapter;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class ProgressMedicalFragment extends Fragment {

    TextView txvQryTime;
    TextView txvTitle;
    TextView txt_update;
    Button btnBack;
    Button btnUpdate;
    ListView listView;

    DialogFragment circleProgressBarDialog;
    String title = "門診領藥進度";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_progress_medical, container, false);
        //取得元件-------------------------
        txvQryTime = rootView.findViewById(R.id.txvQryTime);
        txvTitle = rootView.findViewById(R.id.txvTitle);
        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
        listView = (ListView) rootView.findViewById(R.id.listView);

        //初始化-------------------------
        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        //設定元件-------------------------
        txvQryTime.setText(getCurrentTime());
        txvTitle.setText(title);

        // The dialog can't be dismissed by the user while a fetch is running; only the Handler in
        // getMedicalProgressList closes it.
        circleProgressBarDialog.setCancelable(false);
        btnBack.setOnClickListener(mOnClickListener);
        btnUpdate.setOnClickListener(mOnClickListener);

        txt_update = (TextView) rootView.findViewById(R.id.txt_update);

        txt_update.setOnClickListener(mOnClickListener);

        // The fetch runs on every view creation, so coming back to this fragment queries again.
        getMedicalProgressList();

        return rootView;
    }

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnUpdate:
            case R.id.txt_update:
                getMedicalProgressList();
                // The time is stamped when the request starts, not when the reply arrives.
                txvQryTime.setText(getCurrentTime());
                break;
        }
    };

    private void getMedicalProgressList() {
        // The dialog is shown before the worker thread starts, so it is up for the whole network
        // call.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        Webservice webservice = new Webservice(getContext());
        // A one-element array lets the thread lambda write a result that the Handler lambda reads,
        // because captured locals must be effectively final; the thread writes it before sending
        // the message.
        String[] returnValue = {""};
        // These parallel lists are new on each call, so a refresh replaces the rows instead of
        // appending to them.
        ArrayList<String> counterName = new ArrayList<>();
        ArrayList<String> currentNo = new ArrayList<>();
        //Handle UI -------------------------
        Handler handler = new Handler(message -> {
            // If the fragment was detached before the reply came, nothing is touched, not even the
            // dialog; returning true marks the message handled.
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();
            try {
                JSONObject jsonObject = new JSONObject(returnValue[0]);
                String isSuccess = jsonObject.getString("isSuccess");
                String mesg = jsonObject.getString("message");
                // A missing key throws JSONException, so no list appears, only the no-data alert.
                String resultList = jsonObject.getString("resultList");
                // getString turns a JSON null into the text "null", so a successful reply with a
                // null resultList still goes to the no-data alert.
                if (isSuccess.equals("Y") && !resultList.equals("null")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("resultList");
                    // Each element must carry counterName and currentNo; a missing one throws and
                    // goes to the alert without setting an adapter, while an empty array gives an
                    // empty list and no alert.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String counter_Name = jsonArray.getJSONObject(i).getString("counterName");
                        String current_No = jsonArray.getJSONObject(i).getString("currentNo");
                        counterName.add(counter_Name);
                        currentNo.add(current_No);

                    }
                    ProgressMedicalListAdapter progressMedicalListAdapter = new ProgressMedicalListAdapter(getContext(), counterName, currentNo);
                    listView.setAdapter(progressMedicalListAdapter);
                } else {
                    showAlertDialog("查無資料");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog("查無資料");
            }
            return true;
        });

        //取得資料--------------------------
        new Thread(() -> {
            // The blocking service call runs off the main thread, with a fixed string argument.
            returnValue[0] = webservice.getMedicalProgress("1145010010");

            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Returns the query label followed by the current time in 24-hour yyyy/MM/dd HH:mm:ss form.
     */
    private String getCurrentTime() {
        Date date = Calendar.getInstance().getTime();
        return "查詢時間 : " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(date);
    }

    private void showAlertDialog(String message) {
        // The dialog can't be dismissed by tapping outside it, and its confirm button has an empty
        // handler, so pressing it just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                })
                .setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
