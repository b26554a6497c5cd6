/*
 * Lists medicine pickup records that can be reserved, lets the user pick a pickup date per row and
 * sends the reservation. Picking a date writes it into that row's MedicineRecord in place and
 * redraws the list, so a later reserve click sends the chosen date. Rows whose end date is before
 * today are disabled. The reserve request runs on a worker thread, and its reply comes back
 * through a Handler that dismisses the caller's progress dialog and, on success, opens a finish
 * fragment and saves the record locally when the systemSetting flag allows.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.fragment.MedicineReserveFinishFragment;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class MedicineReserveListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Supplied by the caller and shown by each reservation request; the reply Handler dismisses
     * it.
     */
    private DialogFragment circleProgressBarDialog;
    private ArrayList<MedicineRecord> medicineRecordList;
    /**
     * Name under which the finish fragment is pushed onto the back stack.
     */
    private String backStackName = "medRerLst";

    public MedicineReserveListAdapter(Context context,
                                      DialogFragment circleProgressBarDialog,
                                      ArrayList<MedicineRecord> medicineRecordList) {
        this.context = context;
        this.circleProgressBarDialog = circleProgressBarDialog;
        this.medicineRecordList = medicineRecordList;
    }

    @Override
    public int getCount() {
        return this.medicineRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.medicineRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the disabled state
        // and grey background of an expired row never carry over to another position.
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_medicine_reserve, parent, false);
        viewHolder.cnsLytData = convertView.findViewById(R.id.cnsLytData);
        viewHolder.btnReserve = convertView.findViewById(R.id.btnReserve);
        viewHolder.txvSeeDate = convertView.findViewById(R.id.txvSeeDate);
        viewHolder.txvReserveDate = convertView.findViewById(R.id.txvReserveDate);
        viewHolder.txvDeptName = convertView.findViewById(R.id.txvDeptName);
        viewHolder.txvDocName = convertView.findViewById(R.id.txvDocName);
        viewHolder.txvValidDate = convertView.findViewById(R.id.txvValidDate);
        viewHolder.txvRemainTime = convertView.findViewById(R.id.txvRemainTime);
        viewHolder.txvPeriod = convertView.findViewById(R.id.txvPeriod);
        // A pay value of "y" in any letter case only changes the button label to a pay-at-counter
        // notice; null or empty keeps the reserve label, and the button works the same in both
        // cases.
        if (!TextUtils.isEmpty(this.medicineRecordList.get(position).getPay())
                && this.medicineRecordList.get(position).getPay().equalsIgnoreCase("y")) {
            viewHolder.btnReserve.setText("領藥日請先至櫃檯繳費");
        } else {
            viewHolder.btnReserve.setText(context.getString(R.string.reserve));
        }
        // 現在日期比領藥期限還要晚的話，就不能讓他預約，因為領藥期限已經過了
        if (!this.isReserve(this.medicineRecordList.get(position).getEDate().substring(0, 10))) {
            // Disabling both the layout and the button stops either click listener from starting
            // the date picker or the reserve request for this row.
            viewHolder.cnsLytData.setEnabled(false);
            viewHolder.btnReserve.setEnabled(false);
            viewHolder.btnReserve.setBackground(ContextCompat.getDrawable(this.context, R.drawable.background_button_list_view_row_items_medicine_unreserve));
        }
        viewHolder.txvSeeDate.setText(String.format("看診日 : %s", this.medicineRecordList.get(position).getChSeeDate_Disp()));
        viewHolder.txvReserveDate.setText(String.format("預約領藥日 : %s", this.medicineRecordList.get(position).getFvDate()));
        viewHolder.txvDeptName.setText(String.format("科別 : %s", this.medicineRecordList.get(position).getChDeptName()));
        viewHolder.txvDocName.setText(String.format("醫師 : %s", this.medicineRecordList.get(position).getChDocName()));
        viewHolder.txvValidDate.setText(String.format("領藥有效期限 : %s", this.medicineRecordList.get(position).getChValidDate()));
        viewHolder.txvRemainTime.setText(String.format("可領藥次數 : %s", this.medicineRecordList.get(position).getIntRemainTime()));
        // Both begin and end dates are cut to their first 10 characters, so each must be at least
        // that long.
        viewHolder.txvPeriod.setText(String.format("領藥期限 : %s~%s",
                this.medicineRecordList.get(position).getBDate().substring(0, 10),
                this.medicineRecordList.get(position).getEDate().substring(0, 10))
        );
        // 設定點了 Data (任何一種東西) 都可以開啟日曆
        viewHolder.cnsLytData.setOnClickListener(v -> {
            // The picker opens on the current reserved date, stops at the end date, and writes the
            // chosen date back into the record at this position.
            openDatePicker(
                    position,
                    this.medicineRecordList.get(position).getFvDate(),
                    this.medicineRecordList.get(position).getEDate().substring(0, 10)
            );
        });
        // 點了預約的按鈕
        viewHolder.btnReserve.setOnClickListener(v -> {
            // Sends the record as it is now, including a date picked earlier through the picker.
            sendMedicineReserve(this.medicineRecordList.get(position));
        });
        return convertView;
    }


    /**
     * Parses all three dates as yyyy/MM/dd, then builds a year-month-day picker whose result
     * either raises a notice or updates the row's reserved date.
     */
    private void openDatePicker(int position, String sReservedDate, String sEdate) {
        SimpleDateFormat FMT_SPK = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN); // 格式化
        Calendar primaryDate = Calendar.getInstance(); // 原本給定的日期
        Calendar rightNowDate = Calendar.getInstance(); // 現在的日期
        Calendar edateDate = Calendar.getInstance(); // 領藥的最後日期
        // Today is formatted and parsed back so rightNowDate holds midnight today rather than the
        // current time.
        String sy = FMT_SPK.format(Calendar.getInstance().getTime());
        try {
            primaryDate.setTime(FMT_SPK.parse(sReservedDate));    // 字串時間轉換
            rightNowDate.setTime(FMT_SPK.parse(sy)); // 現在時間
            edateDate.setTime(FMT_SPK.parse(sEdate)); // 領藥的最後期限
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // setRangDate limits selection to today through the end date, the picker starts on the
        // reserved date, and setType shows only the year, month and day columns.
        TimePickerView pvTime = new TimePickerBuilder(context, (date, v) -> {
            // Set date
            Calendar pickedDate = Calendar.getInstance(); // 使用者選的日期
            pickedDate.setTime(date);
            // 若選到星期日或今天則顯示提醒
            if (pickedDate.compareTo(rightNowDate) == 0 || pickedDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (pickedDate.compareTo(rightNowDate) == 0) {
                    // 今天
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
                    alertDialogBuilder.setMessage(this.context.getResources().getString(R.string.medicine_reserve_now_date_notice)).setPositiveButton(R.string.confirm, (dialog, which) -> {
                    }).setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // 星期日
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
                    alertDialogBuilder.setMessage(this.context.getResources().getString(R.string.medicine_reserve_sunday_notice)).setPositiveButton(R.string.confirm, (dialog, which) -> {
                    }).setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                // 更新預約領藥日
                this.medicineRecordList.get(position).setFvDate(FMT_SPK.format(pickedDate.getTime()));
                // 重新載入畫面
                notifyDataSetChanged();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setSubmitText("確認")
                .setCancelText("取消")
                .setLabel("年", "月", "日", "", "", "")
                .setDate(primaryDate)   // 預設原本的預約日期
                .setRangDate(rightNowDate, edateDate)
                .build();
        // On a valid pick the record is changed and notifyDataSetChanged redraws every row, so the
        // new date shows at once.
        pvTime.show();
    }

    /*today must be on or before the end date*/
    private boolean isReserve(String sEdate) {
        // Returns true while today is on or before the end date: with an end date of "2024/05/20",
        // today 2024/05/20 compares equal and gives true, and 2024/05/21 compares greater and
        // gives false.
        SimpleDateFormat FMT_SPK = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        Calendar rightNowDate = Calendar.getInstance(); // 現在的日期
        Calendar edateDate = Calendar.getInstance(); // 領藥的最後日期
        String sy = FMT_SPK.format(Calendar.getInstance().getTime());
        try {
            rightNowDate.setTime(FMT_SPK.parse(sy)); // 現在時間
            edateDate.setTime(FMT_SPK.parse(sEdate)); // 領藥的最後期限
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (rightNowDate.compareTo(edateDate) > 0) {
            return false;
        } else return true;
    }


    /**
     * Shows a message whose confirm button only closes it; the dialog is not cancelable.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        alertDialogBuilder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                }).setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*reservation*/
    private void sendMedicineReserve(MedicineRecord medicineData) {
        // The cast requires the adapter's context to be a FragmentActivity.
        this.circleProgressBarDialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
        Webservice webservice = new Webservice(context);
        String[] result = {""};
        // The Handler binds to the looper of the thread running the click listener, the main
        // thread, so the fragment and dialogs below are handled on the UI thread.
        Handler httpHandler = new Handler(msg -> {
            circleProgressBarDialog.dismissAllowingStateLoss();
            try {
                JSONObject jsonObject = new JSONObject(result[0]);
                String isSuccess = jsonObject.getString("isSuccess");
                String message = jsonObject.getString("message");
                // Only an exact "Y" counts as success; any other value shows the server's message.
                if (isSuccess.equals("Y")) { // 成功
                    // 取得"是否儲存資料"的設定值
                    SharedPreferences pref = context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
                    // Defaults to true, so the record is saved unless the setting has been stored
                    // as false.
                    boolean isSave = pref.getBoolean("isSave", true);
                    /*save data and show data*/
                    ArrayList<MedicineRecord> medicineReminderDataList = new ArrayList<>();
                    medicineReminderDataList.add(medicineData);
                    // The finish fragment and the local save get the same single-item list, and
                    // the fragment is opened before the save.
                    viewRegisterFinishFragment(medicineReminderDataList);
                    if (isSave) {
                        // 將資料儲存至本地端
                        // 預約領藥的提醒資訊
                        new MedicineRecord(context).insert(medicineReminderDataList);
                    }
                } else {
                    showAlertDialog(message);
                }
            } catch (JSONException e) {
                // Reached when the reply is not a JSON object or lacks one of the keys.
                e.printStackTrace();
                showAlertDialog("查無資料");
            }
            return true;
        });
        // The date conversion and network call run off the main thread; the Handler is the only
        // path back to the UI.
        new Thread(() -> {
            // 將西元年轉為民國年，並去掉日期中的斜線
            String fvDate = String.valueOf(Integer.parseInt(medicineData.getFvDate().substring(0, 4)) - 1911) + medicineData.getFvDate().substring(5).replace("/", "");
            // The converted date above turns "2024/05/20" into "1130520": 2024 − 1911 = 113, and
            // substring(5) gives "05/20", which loses its slash. This expects FvDate in yyyy/MM/dd
            // form, the form the picker writes.
            result[0] = webservice.getMedicineReserve(medicineData.getHospitalId(),
                    medicineData.getChMRNo(),
                    medicineData.getChDeptNo(),
                    medicineData.getChDocNo(),
                    fvDate,
                    "1",    // IntDoneQty
                    "",
                    medicineData.getPay(),  // 繳費
                    medicineData.getChSeeDate(),
                    medicineData.getChPNC(),
                    medicineData.getChRoom(),
                    medicineData.getIntRegNo(),
                    medicineData.getEDate_7());
            // Sent only after the reply is stored in result, so the Handler reads the finished
            // value.
            httpHandler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * The finish fragment is added over the list rather than replacing it, so going back shows the
     * list again.
     */
    private void viewRegisterFinishFragment(ArrayList<MedicineRecord> medicineList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicineList", medicineList);
        MedicineReserveFinishFragment fragment = new MedicineReserveFinishFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain, fragment);
        // commitAllowingStateLoss keeps the commit from throwing when the reply arrives after the
        // activity has saved its state, at the cost that this transaction is lost if the state is
        // later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /*
     * xml Views
     * */
    static class ViewHolder {
        private ConstraintLayout cnsLytData;
        private TextView txvSeeDate;
        private TextView txvReserveDate;
        private TextView txvDeptName;
        private TextView txvDocName;
        private TextView txvValidDate;
        private TextView txvRemainTime;
        private TextView txvPeriod;
        private Button btnReserve;
    }

}
