/*
 * Shows how many patients are waiting for admission, as a three-row list with a query timestamp.
 * Each load shows a non-cancelable progress dialog and fetches the reply on a background thread.
 * It then hands the reply to a main-thread Handler, which dismisses the dialog and either fills
 * the list or shows an alert. The first load runs when the view is created, and the update button
 * runs it again; both paths share the progress dialog field and the list view.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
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

public class InpatientServiceOutPatientNumberFragment extends Fragment {

    /**
     * Created once per view and made non-cancelable, so the user cannot dismiss it while a request
     * is in flight. Only the reply handler closes it.
     */
    DialogFragment circleProgressBarDialog;

    TextView txvTitle, txvQryTime;
    Button btnBack, btnUpdate;
    ListView listView;

    String title = "門診候床人數";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inpatient_service, container, false);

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

        getClinicProgressList();
        return view;
    }

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnUpdate:
                getClinicProgressList();
                // The timestamp is refreshed as soon as the request starts, not when the reply
                // arrives, so it marks when the query was sent.
                txvQryTime.setText(getCurrentTime());
                break;
        }
    };

    private void getClinicProgressList() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        Webservice webservice = new Webservice(getContext());
        // Row labels, in the same order as the three counts read from each reply entry; the
        // adapter pairs labels and counts by index.
        ArrayList<String> titles = new ArrayList<String>() {
            {
                add("急診等入院人數");
                add("急診等入ICU人數");
                add("門診等入院人數");
            }
        };
        // A one-element array lets the worker thread hand its reply to the handler lambda, because
        // the lambda can only capture effectively final locals.
        String[] result = {""};
        // Created on the main thread, so this callback runs there and may touch views. Unless the
        // screen has gone, it dismisses the progress dialog first, whatever the reply holds.
        Handler handler = new Handler(msg -> {
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();
            try {
                JSONObject respObj = new JSONObject(result[0]);
                String isSuccess = respObj.getString("isSuccess");
                String message = respObj.getString("message");
                // getString throws if resultList is absent, which lands in the catch and shows the
                // no-data alert. A JSON null in that field reads back as the text null, which the
                // check below treats as failure.
                String resultStr = respObj.getString("resultList");

                // Success needs both isSuccess equal to Y and a non-null result list; otherwise
                // the server's message is shown as it came.
                if (isSuccess.equals("Y") && !resultStr.equals("null")) {
                    JSONArray jsonArray = respObj.getJSONArray("resultList");
                    ArrayList<String> counts = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String ER_number = jsonArray.getJSONObject(i).getString("ER_number");
                        String ER_ICU_number = jsonArray.getJSONObject(i).getString("ER_ICU_number");
                        String OPD_number = jsonArray.getJSONObject(i).getString("OPD_number");
                        // Each entry's three values are copied into a fresh list in ER, ER ICU,
                        // OPD order, matching the order of titles.
                        counts = new ArrayList<String>() {
                            {
                                add(ER_number);
                                add(ER_ICU_number);
                                add(OPD_number);
                            }
                        };
                    }
                    // titles 標題
                    // counts 數據
                    ProgressMedicalListAdapter adapter = new ProgressMedicalListAdapter(getContext(), titles, counts);
                    listView.setAdapter(adapter);
                } else {
                    showAlertDialog(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON, or a reply missing any of the expected keys, ends here with a
                // fixed no-data message.
                showAlertDialog("查無資料");
            }
            return true;
        });
        new Thread(() -> {
            // The reply is stored in the shared array before the message is sent, so the handler
            // reads the filled-in value on the main thread.
            result[0] = webservice.getClinicProgress("1145010010");
            handler.sendEmptyMessage(0);
        }).start();
    }

    private String getCurrentTime() {
        Date date = Calendar.getInstance().getTime(); // 獲取現在的時間
        // Formats the current device time with a 24-hour yyyy/MM/dd HH:mm:ss pattern, behind a
        // fixed label.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                Locale.TAIWAN);
        return "查詢時間 : " + dateFormat.format(date); // 設置date為要被格式轉換成文字的時間
    }

    /**
     * The confirm button only closes the dialog, and setCancelable(false) keeps back presses and
     * outside taps from closing it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {
                })
                .setCancelable(false);
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
