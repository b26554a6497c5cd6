/*
 * Shows the slow-refill reservations for one person, given an ID number and birthday in the
 * fragment arguments, as a list the user can act on. When the view is created it shows a
 * non-cancelable progress dialog and starts a background thread that calls the web service. The
 * thread stores the raw reply in a one-element array and signals a Handler built on the UI thread
 * with MedicineReserveListCallback, this fragment and a set of empty lists.
 * onMedicineReserveListMessage takes that same array and those lists, closes the spinner, parses
 * the JSON into the lists and binds them to MedicineReserveCancelListAdapter, or shows an alert
 * instead.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.MedicineReserveCancelListAdapter;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class MedicineReserveCancelListFragment extends Fragment {

    TextView txvDataCount;
    TextView txvTitle;
    Button btnBack;
    ListView listView;

    /**
     * Used as the header text and also passed to every adapter built here.
     */
    String title = "\u53d6\u6d88\u6162\u7b8b\u9810\u7d04";
    /**
     * Filled from the arguments in onCreate and left null when there is no arguments bundle; both
     * values go to the web call and to the adapter.
     */
    String idNo;
    String birthday;

    /**
     * A new dialog is made on each onCreateView; it is shown when a fetch starts and dismissed
     * only in onMedicineReserveListMessage.
     */
    DialogFragment circleProgressBarDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            idNo = getArguments().getString("idNo", "");
            birthday = getArguments().getString("birthday", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicine_reserve_cancel_list, container, false);

        txvDataCount = view.findViewById(R.id.txvDataCount);
        txvTitle = view.findViewById(R.id.txvTitle);
        btnBack = view.findViewById(R.id.btnBack);
        listView = view.findViewById(R.id.listView);

        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        txvTitle.setText(title);

        // Not cancelable, so the user cannot close the spinner and use the screen while the
        // request is running.
        circleProgressBarDialog.setCancelable(false);
        btnBack.setOnClickListener(mOnClickListener);

        // The fetch runs on every onCreateView, so a view rebuilt after the back stack pops loads
        // the list again.
        getMedicineReserveList();

        return view;
    }

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                // Back behaves the same as the system back key, popping this fragment off the back
                // stack that the query screen added it to.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    };

    /**
     * Each call creates new, empty lists, so rows from an earlier fetch never carry over into the
     * next adapter.
     */
    private void getMedicineReserveList() {

        // The spinner is shown on the UI thread before the worker starts, so it is already up when
        // the reply arrives.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        final Webservice webservice = new Webservice(getContext());
        // A one-element array lets the worker lambda write the reply while the reference itself
        // stays effectively final; the handler reads element 0 after the message arrives.
        final String[] strResult = {""};

        // All these lists are parallel: after parsing, index i in every list belongs to the same
        // JSON record.
        ArrayList<String> remainTimeList = new ArrayList<String>();
        ArrayList<String> maxQtyList = new ArrayList<String>();
        ArrayList<String> seeDateList = new ArrayList<String>();
        ArrayList<String> seeDateDispList = new ArrayList<String>();
        ArrayList<String> deptNameList = new ArrayList<String>();
        ArrayList<String> docNameList = new ArrayList<String>();
        ArrayList<String> mrNoList = new ArrayList<String>();
        ArrayList<String> docNoList = new ArrayList<String>();
        ArrayList<String> deptNoList = new ArrayList<String>();
        ArrayList<String> dateDispList = new ArrayList<String>();
        ArrayList<String> dateList = new ArrayList<String>();
        ArrayList<String> endDateList = new ArrayList<String>();
        ArrayList<String> doneQtyList = new ArrayList<String>();
        ArrayList<String> pncList = new ArrayList<String>();
        ArrayList<String> roomList = new ArrayList<String>();
        ArrayList<String> regNoList = new ArrayList<String>();
        ArrayList<String> statList = new ArrayList<String>();
        ArrayList<String> diagCardNoList = new ArrayList<String>();

        // This Handler is created on the UI thread without an explicit Looper, so it binds to the
        // main looper and the callback runs there, where touching views is allowed.
        final Handler mHandler = new Handler(new MedicineReserveListCallback(this, strResult, remainTimeList, maxQtyList, seeDateList, seeDateDispList, deptNameList, docNameList, mrNoList, docNoList, deptNoList, dateDispList, dateList, endDateList, doneQtyList, pncList, roomList, regNoList, statList, diagCardNoList));

        Runnable runnable = () -> {

            // The fixed first argument is passed exactly as written, together with the ID and
            // birthday from the arguments.
            strResult[0] = webservice.getMedicineReserveList("1145010010", idNo, birthday);

            // The message carries no data and its what is 0; the reply reaches the handler only
            // through strResult.
            mHandler.sendEmptyMessage(0);
        };
        new Thread(runnable).start();
    }

    /**
     * Returns true in every path, including the early return for a detached fragment, so the
     * message always counts as handled.
     */
    boolean onMedicineReserveListMessage(String[] strResult, ArrayList<String> remainTimeList, ArrayList<String> maxQtyList, ArrayList<String> seeDateList, ArrayList<String> seeDateDispList, ArrayList<String> deptNameList, ArrayList<String> docNameList, ArrayList<String> mrNoList, ArrayList<String> docNoList, ArrayList<String> deptNoList, ArrayList<String> dateDispList, ArrayList<String> dateList, ArrayList<String> endDateList, ArrayList<String> doneQtyList, ArrayList<String> pncList, ArrayList<String> roomList, ArrayList<String> regNoList, ArrayList<String> statList, ArrayList<String> diagCardNoList, @NonNull Message msg) {

                // A reply for a screen that has gone is dropped. Dismissing first means the spinner
                // also goes away when parsing throws below.
                if (!isAdded()) return true;
                circleProgressBarDialog.dismissAllowingStateLoss();

                JSONArray jsonArray;
                try {
                    // A reply that is not a JSON object, or that lacks isSuccess, message or
                    // resultList, throws here and goes to the no-data alert.
                    JSONObject jsonObject = new JSONObject(strResult[0]);
                    String isSuccess = jsonObject.getString("isSuccess");
                    String message = jsonObject.getString("message");
                    String resultList = jsonObject.getString("resultList");

                    // getString turns a JSON null into the text "null", so a success reply with a
                    // null list also takes the else branch and shows the server message.
                    if (isSuccess.equals("Y") && !resultList.equals("null")) {
                        jsonArray = jsonObject.getJSONArray("resultList");
                        // Every field is read with getString, so a record missing any key throws.
                        // That abandons the whole loop, sets no adapter and shows the no-data alert.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String intRemainTime = jsonArray.getJSONObject(i).getString("intRemainTime");
                            String intMaxQty = jsonArray.getJSONObject(i).getString("intMaxQty");
                            String fvDate_Disp = jsonArray.getJSONObject(i).getString("fvDate_Disp");
                            String chDeptName = jsonArray.getJSONObject(i).getString("chDeptName");
                            String chDocName = jsonArray.getJSONObject(i).getString("chDocName");
                            String chSeeDate_Disp = jsonArray.getJSONObject(i).getString("chSeeDate_Disp");
                            String chMRNo = jsonArray.getJSONObject(i).getString("chMRNo");
                            String chDocNo = jsonArray.getJSONObject(i).getString("chDocNo");
                            String chDeptNo = jsonArray.getJSONObject(i).getString("chDeptNo");
                            String chSeeDate = jsonArray.getJSONObject(i).getString("chSeeDate");
                            String fvDate = jsonArray.getJSONObject(i).getString("fvDate");
                            String EDate = jsonArray.getJSONObject(i).getString("EDate");
                            String intDoneQty = jsonArray.getJSONObject(i).getString("intDoneQty");
                            String chPNC = jsonArray.getJSONObject(i).getString("chPNC");
                            String chRoom = jsonArray.getJSONObject(i).getString("chRoom");
                            String intRegNo = jsonArray.getJSONObject(i).getString("intRegNo");
                            String chStat = jsonArray.getJSONObject(i).getString("chStat");
                            String chLngDiagCardNo = jsonArray.getJSONObject(i).getString("chLngDiagCardNo");

                            remainTimeList.add(intRemainTime);
                            maxQtyList.add(intMaxQty);
                            seeDateList.add(chSeeDate);
                            seeDateDispList.add(chSeeDate_Disp);
                            deptNameList.add(chDeptName);
                            docNameList.add(chDocName);
                            mrNoList.add(chMRNo);
                            docNoList.add(chDocNo);
                            deptNoList.add(chDeptNo);
                            dateDispList.add(fvDate_Disp);
                            dateList.add(fvDate);
                            endDateList.add(EDate);
                            doneQtyList.add(intDoneQty);
                            pncList.add(chPNC);
                            roomList.add(chRoom);
                            regNoList.add(intRegNo);
                            statList.add(chStat);
                            diagCardNoList.add(chLngDiagCardNo);
                        }

                        // The adapter gets the lists in the same order they were filled, together
                        // with the title, ID and birthday.
                        MedicineReserveCancelListAdapter medicineReserveCancelListAdapter = new MedicineReserveCancelListAdapter(getContext(), title, idNo, birthday, remainTimeList, maxQtyList, seeDateList, seeDateDispList, deptNameList, docNameList, mrNoList, docNoList, deptNoList, dateDispList, dateList, endDateList, doneQtyList, pncList, roomList, regNoList, statList, diagCardNoList);
                        listView.setAdapter(medicineReserveCancelListAdapter);
                        // The count is the array length, so an empty resultList array gives an
                        // empty list and a count of 0 rather than an alert.
                        txvDataCount.setText(String.format("\u60a8\u5171\u6709%d\u7b46\u5df2\u9810\u7d04\u6162\u7b8b\u7d00\u9304 : ", jsonArray.length()));

                    } else {
                        // Shows the server's own message text, so a failure reply with a present
                        // message explains itself.
                        showAlertDialog(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A fixed local text is used because a parse failure leaves no server message
                    // to show.
                    showAlertDialog("查無資料");
                }

                return true;
    }

    /**
     * getActivity is used as the context; the only callers run after the isAdded check. The
     * confirm button has an empty listener, so it only closes the dialog, and setCancelable(false)
     * makes it the only way out.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
