/*
 * Shows progress per counter for the title 批價進度. On view creation, and again on each tap of either
 * refresh control, it shows a progress dialog and fetches JSON from
 * Webservice.getQryChargeProgress on a background thread. A main-thread Handler then parses the
 * reply into three aligned lists for ProgressChargeListAdapter. A non-success reply or unparsable
 * data is shown in an alert dialog. The query-time label is stamped at creation and on each
 * refresh.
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
import tw.com.dorvavan.onlineregapp.adapter.listView.ProgressChargeListAdapter;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class ProgressChargeFragment extends Fragment {

    String title = "批價進度";
    TextView txvQryTime, txvTitle, txtUpdate;
    Button btnUpdate, btnBack;
    ListView listView;

    /**
     * Made non-cancelable so it stays up until the handler dismisses it.
     */
    DialogFragment circleProgressBarDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_charge, container, false);

        txvQryTime = view.findViewById(R.id.txvQryTime);
        txvTitle = view.findViewById(R.id.txvTitle);
        btnBack = view.findViewById(R.id.btnBack);
        btnUpdate = view.findViewById(R.id.btnUpdate);
        listView = view.findViewById(R.id.listView);

        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        txvQryTime.setText(getCurrentTime());
        txvTitle.setText(title);

        circleProgressBarDialog.setCancelable(false);

        btnBack.setOnClickListener(mOnClickListener);
        btnUpdate.setOnClickListener(mOnClickListener);
        txtUpdate = view.findViewById(R.id.txt_update);
        txtUpdate.setOnClickListener(mOnClickListener);

        getChargeProgressList();

        return view;
    }

    private void getChargeProgressList() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        Webservice webservice = new Webservice(getContext());

        // A one-element array lets the worker thread store the reply for the handler to read. The
        // lists are new on each call, so a refresh builds a fresh adapter instead of appending.
        final String[] response = {""};
        final ArrayList<String> counterNamelst = new ArrayList<>();
        final ArrayList<String> currentNolst = new ArrayList<>();
        final ArrayList<String> waitingCountlst = new ArrayList<>();

        // Created on the calling main thread, so this callback runs on the UI thread after the
        // worker posts.
        Handler handler = new Handler(msg -> {
            // If the fragment was detached before the reply, it returns before touching views or
            // the dialog.
            if (!isAdded()) return true;
            // Allowing state loss keeps the dismiss from throwing if state was already saved.
            circleProgressBarDialog.dismissAllowingStateLoss();
            // get json data
            try {
                JSONObject jsonObject = new JSONObject(response[0]);
                String isSuccess = jsonObject.getString("isSuccess");
                String message = jsonObject.getString("message");
                // Read as a string, so a JSON null arrives as "null" and is tested below; a
                // missing key throws and leads to "查無資料".
                String resultList = jsonObject.getString("resultList");

                if (isSuccess.equals("Y") && !resultList.equals("null")) {
                    JSONArray resultListAry = jsonObject.getJSONArray("resultList");

                    // Each entry adds to all three lists, so one index refers to the same counter
                    // in each.
                    for (int idx=0; idx<resultListAry.length(); idx++) {
                        String counterName = resultListAry.getJSONObject(idx).getString("counterName");
                        String currentNo = resultListAry.getJSONObject(idx).getString("currentNo");
                        String waitingCount = resultListAry.getJSONObject(idx).getString("waitingCount");

                        counterNamelst.add(counterName);
                        currentNolst.add(currentNo);
                        waitingCountlst.add(waitingCount);
                    }

                    ProgressChargeListAdapter progressChargeListAdapter = new ProgressChargeListAdapter(getContext(), counterNamelst, currentNolst, waitingCountlst);

                    listView.setAdapter(progressChargeListAdapter);

                } else {
                    showAlertDialog(message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog("查無資料");
            }

            return true;
        });

        // The network call runs off the main thread; message 0 only signals completion.
        new Thread(() -> {
            response[0] = webservice.getQryChargeProgress("1145010010");
            handler.sendEmptyMessage(0);
        }).start();
    }

    private String getCurrentTime() {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        return "查詢時間 : " + simpleDateFormat.format(currentTime);
    }

    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setPositiveButton(R.string.confirm, (dialog, id) -> { })
                .setCancelable(false);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    View.OnClickListener mOnClickListener = (v) -> {
        switch (v.getId()) {
            case R.id.btnUpdate:
            case R.id.txt_update:
                getChargeProgressList();

                txvQryTime.setText(getCurrentTime());
                break;
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
        }
    };

}
