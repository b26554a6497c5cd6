/*
 * Looks up a patient's registrations through the web service, lists them, and offers to save the
 * ones not yet stored on the device. The patient's ID number and birthday arrive as arguments.
 * getRegQryList shows a progress dialog and makes the web call on a worker thread, which stores
 * the raw reply and then messages a Handler on the main thread. That handler parses the JSON into
 * RegRecord objects, binds them to the list and uses getNotInLocalData to compare them with the
 * keys in the local store. Accepting the save dialog inserts the records and calls RegAlarm.
 * Tapping a row opens the detail fragment for that one record.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.RegisterHistoryListAdapter;
import tw.com.dorvavan.onlineregapp.alarm.RegAlarm;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.record.RegRecord;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class RegisterServiceQueryCanceListFragment extends Fragment {

    /**
     * Back-stack name used when the detail fragment is pushed, so pressing back returns to this
     * list.
     */
    String backStackName = "regQryCanList";

    String title = "掛號查詢/取消";

    /**
     * Set from the arguments and left null when no arguments bundle exists; both are sent to the
     * web service and passed on to the detail screen.
     */
    String idNo;
    String birthday;

    TextView txvDataCount;
    TextView txvTitle;
    Button btnBack;
    ListView listView;

    /**
     * Created anew in each onCreateView, shown before the request and dismissed only by the reply
     * handler.
     */
    DialogFragment circleProgressBarDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RegisterServiceQueryCancelFragment.viewFragment supplies these arguments, with the
        // slashes already removed from the birthday.
        if (getArguments() != null) {
            idNo = getArguments().getString("idNo", "");
            birthday = getArguments().getString("birthday", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_service_query_cance_list, container, false);


        txvDataCount = (TextView) view.findViewById(R.id.txvDataCount);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        listView = (ListView) view.findViewById(R.id.listView);
        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        txvTitle.setText(title);
        // Not cancelable, so the user cannot close it while the request runs; only the handler
        // dismisses it.
        circleProgressBarDialog.setCancelable(false);

        btnBack.setOnClickListener(mOnClickListener);

        // The query runs each time the view is created, and the list is built only when its reply
        // arrives.
        getRegQryList();

        return view;
    }

    /***
     * 查詢掛號清單
     */
    private void getRegQryList() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        Webservice webservice = new Webservice(getContext());
        // A one-element array lets the worker lambda hand the reply to the handler, because
        // lambdas may only capture effectively final locals. The worker writes it before sending
        // the message, so the handler always reads the finished value.
        String[] json = {""};

        // Created on the main thread during onCreateView, so this callback runs on the main thread
        // and may touch views and show dialogs.
        Handler handler = new Handler(msg ->
        {
            // When the fragment is no longer attached by the time the reply arrives, the callback
            // returns without touching views or showing dialogs.
            if (!isAdded()) return true;
            //關閉ProgressBarDialog
            circleProgressBarDialog.dismissAllowingStateLoss();
            //建立掛號物件資料
            ArrayList<RegRecord> regRecordList = new ArrayList<RegRecord>();
            //宣告要接值的參數
            String isSuccess = "";
            String message = "";
            JSONArray resultList = null;

            try {

                // A response that is not JSON, or that lacks isSuccess, message or resultList,
                // ends in the catch below. The progress dialog is already closed, no list is shown
                // and the message read so far is, or 查無資料 when there is none.
                JSONObject jsonObject = new JSONObject(json[0]);
                isSuccess = jsonObject.getString("isSuccess");
                message = jsonObject.getString("message");
                // Read as text first, so a JSON null gives the string "null" and is treated below
                // like a failed query, not as an array.
                String resultListText = jsonObject.getString("resultList");

                //判斷查詢結果
                if (isSuccess.equals("Y") && !resultListText.equals("null")) {
                    // Throws JSONException when resultList is present but not an array, which
                    // sends control to the catch.
                    resultList = jsonObject.getJSONArray("resultList");
                    //查詢成功
                    for (int i = 0; i < resultList.length(); i++) {
                        //建立掛號物件資料並塞值
                        RegRecord regRecord = new RegRecord();
                        String patientName = resultList.getJSONObject(i).getString("chName");
                        // This fixed hospital ID is the same value sent in the request, and it is
                        // the first part of the local key checked in getNotInLocalData.
                        regRecord.setHospitalId("1145010010");    //醫院ID
                        regRecord.setIdNo(idNo);                  //身分證號
                        // Every getString here throws when its field is missing. A single
                        // incomplete row therefore abandons the whole parse, and none of the
                        // records built so far are shown.
                        regRecord.setChSecNo(resultList.getJSONObject(i).getString("chSecNo"));   //科別代號
                        regRecord.setChSecName(resultList.getJSONObject(i).getString("chSecName"));  //科別名稱
                        regRecord.setChSeeDate(resultList.getJSONObject(i).getString("chSeeDate"));  //看診日期
                        regRecord.setChPNC(resultList.getJSONObject(i).getString("chPNC"));          //看診時段
                        regRecord.setChRoom(resultList.getJSONObject(i).getString("chRoom"));        //診間號碼
                        regRecord.setRegNumber(resultList.getJSONObject(i).getString("intRegNo"));   //掛號號碼
                        regRecord.setChRoomName(resultList.getJSONObject(i).getString("chRoomName")); //診間名稱
                        regRecord.setChDocNo(resultList.getJSONObject(i).getString("chDocNo"));       //醫師代號
                        regRecord.setChDocName(resultList.getJSONObject(i).getString("chDocName"));   //醫師名稱
                        regRecord.setEstiTime(resultList.getJSONObject(i).getString("estiTime"));        //看診時間
                        regRecord.setMemo(resultList.getJSONObject(i).getString("memo"));            //看診狀態
                        regRecord.setIsNotify("1");                 //是否進行通知(預設開啟)
                        // For example, chSeeDate "1130315" gives "2024-03-14 08:00:00".
                        regRecord.setNotifyTime(getNotifyTime(resultList.getJSONObject(i).getString("chSeeDate")));  //進行通知的時間


                        regRecordList.add(regRecord);
                    }
                    RegisterHistoryListAdapter registerHistoryListAdapter = new RegisterHistoryListAdapter(getContext(), regRecordList);

                    //listview建立元件
                    listView.setAdapter(registerHistoryListAdapter);
                    //listview監聽
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The adapter is built from regRecordList itself, so row position i
                            // maps to the record at the same index.
                            viewQryCancelDetailFragment(regRecordList.get(i));
                        }
                    });


                    //撈出所有本機掛號記錄(Key是醫院ID+看診日+就診時段+醫師代號+掛號號碼)
                    RegRecord regRecord = new RegRecord(getContext());
                    //先判斷是否存在掛號記錄
                    Map<String,?> localDataList = regRecord.getPref().getAll();

                    if (localDataList.size() > 0){
                        //本機已經存在
                        ArrayList<RegRecord> restList = getNotInLocalData(localDataList, regRecordList);
                        // The dialog appears only if at least one record is new; when every record
                        // is already stored, nothing is asked.
                        if (restList.size() > 0){
                            showAddDataDialog(restList);
                        }
                    }
                    else{
                        //如果本機任何資料都沒有，所有的資料都加上去
                        showAddDataDialog(regRecordList);
                    }
                }
                else {
                    //查詢失敗
                    showAlertDialog(message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog(TextUtils.isEmpty(message) ? "查無資料" : message);
            }
            // Returning true marks the message as handled.
            return true;
        });

        // Keeps the blocking web call off the main thread; only the handler touches the UI.
        new Thread(() ->

        {
            String hospitalId = "1145010010";
            json[0] = webservice.getRegQuery(hospitalId, idNo, birthday);
            // The message is sent only after json[0] is written; the handler ignores the message's
            // what value.
            handler.sendEmptyMessage(0);  //讓handler開始執行
        }).

                start();
    }

    /***
     * 撈出不在本機資料記錄
     * @param localData    本機掛號記錄
     * @param regRecordList webservice array list
     * @return             不在本機掛號紀錄的掛號記錄物件ArrayList
     */
    private ArrayList<RegRecord> getNotInLocalData(Map<String, ?> localData, ArrayList<RegRecord> regRecordList){
        //將 webservice arrayList 複製一份出來
        ArrayList<RegRecord> restList = new ArrayList<RegRecord>(regRecordList);

        //先將本機資料取出跟webservice產生的 list 進行對比
        for (Map.Entry<String ,?> rd : localData.entrySet())
        {
            //進行 webservice List 加入動作
            for (int i = restList.size() - 1; i >= 0; i--)
            {
                //找到記錄，要從ArraList 刪除掉
                if ((restList.get(i).getHospitalId() + restList.get(i).getChSeeDate() + restList.get(i).getChPNC() + restList.get(i).getChDocNo() + restList.get(i).getRegNumber()).equals(rd.getKey()))
                {
                    // The loop runs from the end, so removing index i leaves the unvisited lower
                    // indices in place and no record is skipped. Every record whose concatenated
                    // key matches is removed, duplicates included.
                    restList.remove(i);
                }
            }
        }

        // Returns a new list and leaves regRecordList untouched; the result is empty when every
        // record is already stored.
        return restList;
    }

    /***
     * 撈出預設推播訊息的時間
     * @param chSeeDate  看診日
     * @return           推播訊息時間
     */
    private String getNotifyTime(String chSeeDate){
        // chSeeDate is expected as a Republic of China year in three digits followed by MMDD, for
        // example "1130315", where 113 + 1911 = 2024. A string shorter than 7 characters throws
        // StringIndexOutOfBoundsException, and a non-numeric year throws NumberFormatException.
        String year = String.valueOf(Integer.parseInt(chSeeDate.substring(0,3)) + 1911);
        String month = chSeeDate.substring(3,5);
        String day = chSeeDate.substring(5,7);
        String strDate = year + month +day;

        //將日期 String 格式化成 Date
        SimpleDateFormat strDateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        SimpleDateFormat newDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        Calendar calendar = Calendar.getInstance();

        try {
            // On a ParseException the calendar keeps the current time, so the reminder lands on
            // the day before today at 08:00. The default formatter is lenient, so "20240230"
            // becomes March 1.
            calendar.setTime(strDateFormatter.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Date 減一天
        // Calendar.add rolls over the month and year, so the first of a month gives the last day
        // of the previous month.
        calendar.add(Calendar.DATE, -1);
        // The reminder time is 08:00:00 on the day before the visit; milliseconds are not reset,
        // but the output format drops them.
        calendar.set(Calendar.HOUR_OF_DAY,8);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);

        return newDateFormatter.format(calendar.getTime());
    }


    /***
     * 加入掛號記錄提醒視窗
     * @param regRecordList 掛號記錄
     */
    private void showAddDataDialog(ArrayList<RegRecord> regRecordList){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("系統訊息")
                .setMessage("有未加入「掛號紀錄」的掛號資料，是否全部加入並設定「預約提醒」")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The records are written first and RegAlarm.addAlarm is called after;
                        // only the records passed in are inserted.
                        RegRecord regRecord = new RegRecord(getContext());
                        //將資料寫入本機
                        regRecord.insert(regRecordList);
                        RegAlarm.addAlarm(getContext());
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    // Nothing is stored, so the same records are offered again the next time the
                    // query runs.
                    public void onClick(DialogInterface dialog, int id) {
                        //不做事
                    }
                })
                .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {
                })
                .setCancelable(false);

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Wraps the tapped record in a one-element list under "regRecordList" and forwards the same ID
     * number and birthday.
     */
    final void viewQryCancelDetailFragment(RegRecord regRecord) {
        //因為要多個要帶入多個掛號物件，所以使用的是 arraylist，如果只帶一個的話，可以使用一般變數
        ArrayList<RegRecord> regRecordList = new ArrayList<>();
        regRecordList.add(regRecord);
        Bundle bundle = new Bundle();
        bundle.putSerializable("regRecordList", regRecordList);
        bundle.putString("idNo", idNo);
        bundle.putString("birthday", birthday);

        Fragment fragment = new RegisterServiceQueryCanceListDetailFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.addToBackStack(backStackName);
        // The detail fragment is added, not replaced, so this list stays underneath and back pops
        // to it.
        fragmentTransaction.add(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                // This fragment was pushed with addToBackStack, so back pops it and returns to the
                // ID and birthday form.
                getActivity().onBackPressed();
                break;
        }
    };
}
