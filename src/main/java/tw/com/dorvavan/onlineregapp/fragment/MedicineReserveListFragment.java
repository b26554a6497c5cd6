/*
 * Fetches the medicines the patient can reserve and lists them. idNo and birthday come from the
 * arguments. onCreateView shows a non-cancelable progress dialog and starts the request on a
 * background thread. That thread writes the raw JSON into a one-element array and signals a
 * Handler created on the main thread. The handler closes the dialog and parses isSuccess, message
 * and resultList. It builds one MedicineRecord per entry with the reminder fields cleared, then
 * gives them to MedicineReserveListAdapter. A server failure, an empty result or malformed JSON
 * shows an alert instead.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.MedicineReserveListAdapter;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class MedicineReserveListFragment extends Fragment {

    TextView txvDataCount, txvTitle;
    Button btnBack;
    ListView listView;
    String title = "慢箋預約";
    /**
     * Both default to "" when the argument is missing, and are sent to the service as they are.
     */
    String idNo,birthday;
    DialogFragment circleProgressBarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            idNo = getArguments().getString("idNo", "");
            birthday = getArguments().getString("birthday", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicine_reserve_list_fragment, container, false);

        txvDataCount = (TextView) view.findViewById(R.id.txvDataCount);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        listView = (ListView) view.findViewById(R.id.listView);

        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        txvTitle.setText(title);
        // Non-cancelable, so the user cannot dismiss the dialog while the request is pending.
        circleProgressBarDialog.setCancelable(false);

        btnBack.setOnClickListener(mOnClickListener);

        // Webservice - 取得領藥清單
        getMedicineReserveList();

        return view;
    }

    private void getMedicineReserveList() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(),null); // 顯示中
        Webservice webservice = new Webservice(getContext());

        // Lambdas can capture only effectively final locals. The array lets the worker thread hand
        // its result to the handler callback.
        String[] returnValueAry = {""};

        // The Handler is built on the UI thread here, so its callback runs there and may touch
        // views.
        Handler handler = new Handler(msg -> {

            // Stops before touching views or dialogs once the fragment has been detached.
            if (!isAdded()) return true;
            // 關閉dialog
            circleProgressBarDialog.dismissAllowingStateLoss();

            ArrayList<MedicineRecord> medicineRecordArrayList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(returnValueAry[0]);
                String isSuccess = jsonObject.getString("isSuccess");
                String message = jsonObject.getString("message");
                String resultList = jsonObject.getString("resultList");

                // Any isSuccess other than "Y" shows the server's message. getString turns a JSON
                // null into the text "null", which the second test catches.
                if (!isSuccess.equals("Y") || resultList.equals("null")) {
                    showAlertDialog(message);
                } else {
                    // Throws JSONException if resultList is not an array; the catch below handles
                    // that.
                    JSONArray resultListAry = jsonObject.getJSONArray("resultList");  // 將回傳結果轉成Json Array
                    // 取出該ResultList的內容
                    for (int i = 0; i < resultListAry.length(); i++) {
                        MedicineRecord medicineRecord = new MedicineRecord();
                        // Uses the same fixed hospital value as the query below. It becomes the
                        // first part of the local record key.
                        medicineRecord.setHospitalId("1145010010");
                        medicineRecord.setIntMaxQty(resultListAry.getJSONObject(i).getString("intMaxQty"));
                        medicineRecord.setIntMaxDay(resultListAry.getJSONObject(i).getString("intMaxDay"));
                        medicineRecord.setChLngDiagCardNo(resultListAry.getJSONObject(i).getString("chLngDiagCardNo"));
                        medicineRecord.setIntDoneQty(resultListAry.getJSONObject(i).getString("intDoneQty"));
                        medicineRecord.setChPatName(resultListAry.getJSONObject(i).getString("chPatName"));
                        medicineRecord.setChMRNo(resultListAry.getJSONObject(i).getString("chMRNo"));
                        medicineRecord.setChSeeDate_Disp(resultListAry.getJSONObject(i).getString("chSeeDate_Disp"));
                        medicineRecord.setChDeptName(resultListAry.getJSONObject(i).getString("chDeptName"));
                        medicineRecord.setChDocName(resultListAry.getJSONObject(i).getString("chDocName"));
                        medicineRecord.setChValidDate(resultListAry.getJSONObject(i).getString("chValidDate"));
                        medicineRecord.setBDate(resultListAry.getJSONObject(i).getString("BDate"));
                        medicineRecord.setEDate(resultListAry.getJSONObject(i).getString("EDate"));
                        medicineRecord.setIntRemainTime(resultListAry.getJSONObject(i).getString("intRemainTime"));
                        medicineRecord.setChDeptNo(resultListAry.getJSONObject(i).getString("chDeptNo"));
                        medicineRecord.setChDocNo(resultListAry.getJSONObject(i).getString("chDocNo"));
                        medicineRecord.setPay(resultListAry.getJSONObject(i).getString("pay"));
                        medicineRecord.setChSeeDate(resultListAry.getJSONObject(i).getString("chSeeDate"));
                        medicineRecord.setChPNC(resultListAry.getJSONObject(i).getString("chPNC"));
                        medicineRecord.setChRoom(resultListAry.getJSONObject(i).getString("chRoom"));
                        medicineRecord.setIntRegNo(resultListAry.getJSONObject(i).getString("intRegNo"));
                        medicineRecord.setEDate_7(resultListAry.getJSONObject(i).getString("EDate_7"));
                        // Keeps the first ten characters of BDate, so "abcdefghijXYZ" becomes
                        // "abcdefghij". BDate needs at least ten characters, because substring
                        // throws otherwise.
                        medicineRecord.setFvDate(resultListAry.getJSONObject(i).getString("BDate").substring(0,10));
                        // Each fetched record starts with its reminder off and no time.
                        medicineRecord.setIsNotify("0");
                        medicineRecord.setNotifyTime("");
                        medicineRecordArrayList.add(medicineRecord);
                    }

                    // The adapter receives the same progress dialog instance along with the
                    // records.
                    MedicineReserveListAdapter medicineReserveListAdapter = new MedicineReserveListAdapter(getContext(), circleProgressBarDialog, medicineRecordArrayList);

                    listView.setAdapter(medicineReserveListAdapter);

                    // Prefixes the first record's patient name, or "" for an empty array, and
                    // prints the entry count from the JSON array.
                    txvDataCount.setText(String.format("%s 您共有%d筆慢箋紀錄 : ",medicineRecordArrayList.isEmpty() ? "" : medicineRecordArrayList.get(0).getChPatName(),resultListAry.length()));
                }
            } catch (JSONException e) {
                // A parse failure leaves the list as it was and shows the no-data message.
                e.printStackTrace();
                showAlertDialog("查無資料");
            }
            return true;
        });

        new Thread(()-> {
            // The service call blocks, which is why it runs off the main thread.
            returnValueAry[0] = webservice.getCanTakeMedicineReserveList("1145010010",idNo,birthday); // 取得查詢結果
            // The message carries no data; it only tells the handler that returnValueAry[0] is
            // ready.
            handler.sendEmptyMessage(0);
        }).start();
    }

    View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();

        switch (id) {
            case R.id.btnBack :
                getActivity().onBackPressed();
                break;
        }
    };

    // dialog
    private void showAlertDialog(String msg)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(msg)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // nothing
                })
                .setCancelable(false);
        alertDialog.create().show();
    }

    // 透過webService取得傳回結果後轉換日期格式
    private String getFormatDate(String originalDate)
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfGetFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN); // 設定original date格式
        SimpleDateFormat sdfShowFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN); // 設定要顯示的目標格式

        try {
            calendar.setTime(sdfGetFormat.parse(originalDate));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return sdfShowFormat.format(calendar.getTime());
    }
}
