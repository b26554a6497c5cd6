/*
 * Lists reservations that can be cancelled and sends a cancel request when a row's button is
 * clicked. Row data lives in many parallel string lists that share one index, and the row count
 * comes from the remaining-count list, so each list read for a row must hold an entry at every
 * position below that count. A click shows a non-cancelable progress dialog, calls the web service
 * on a worker thread and hands the reply back through a Handler. On success the user confirms, the
 * matching local reminder entry and its alarm are removed, and the list fragment is rebuilt.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.alarm.MedAlarm;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.fragment.MedicineReserveCancelListFragment;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class MedicineReserveCancelListAdapter extends BaseAdapter {
    /*
     * xml Views
     * */
    static class ViewHolder {
        private TextView txvData;
        private Button btnCancelReserve;
    }

    private Context context;
    /**
     * Title, ID number and birthday are not shown in rows; they are only passed as arguments to
     * the list fragment that reLoadPage rebuilds.
     */
    private String title;
    private String IdNo;
    private String birthday;
    private ArrayList<String> intRemainTimeAryLst; // 剩餘領藥次數
    private ArrayList<String> intMaxQtyAryLst; // 可領總次數
    private ArrayList<String> chSeeDateAryLst; // 回傳用的看診日期
    private ArrayList<String> chSeeDate_DispAryLst; // 顯示看診日期
    private ArrayList<String> chDeptNameAryLst; // 科別
    private ArrayList<String> chDocNameAryLst; // 醫師
    private ArrayList<String> chMRNoAryLst; // 病歷號
    private ArrayList<String> chDocNoAryLst; // 醫生代碼
    private ArrayList<String> chDeptNoAryLst; // 科別代碼
    private ArrayList<String> fvDate_DispAryLst;    // 顯示預約領藥日期
    private ArrayList<String> fvDateAryLst; // 回傳用的預約領藥日
    private ArrayList<String> EDateAryLst; // 領藥期限
    private ArrayList<String> intDoneQtyAryLst;
    private ArrayList<String> chPNCAryLst;
    private ArrayList<String> chRoomAryLst;
    private ArrayList<String> intRegNoAryLst;
    private ArrayList<String> chStatAryLst;
    private ArrayList<String> chLngDiagCardNoLst;
    /**
     * One progress dialog is created here and reused by every cancel request from this adapter; it
     * cannot be dismissed by the user, only by the reply Handler.
     */
    private DialogFragment circleProgressBarDialog;
    /**
     * Name under which the rebuilt list fragment is pushed onto the back stack.
     */
    private String backStackName = "medicineReserveCancelList";

    public MedicineReserveCancelListAdapter(Context context,
                                            String title,
                                            String IdNo,
                                            String birthday,
                                            ArrayList<String> intRemainTimeAryLst,
                                            ArrayList<String> intMaxQtyAryLst,
                                            ArrayList<String> chSeeDateAryLst,
                                            ArrayList<String> chSeeDate_DispAryLst,
                                            ArrayList<String> chDeptNameAryLst,
                                            ArrayList<String> chDocNameAryLst,
                                            ArrayList<String> chMRNoAryLst,
                                            ArrayList<String> chDocNoAryLst,
                                            ArrayList<String> chDeptNoAryLst,
                                            ArrayList<String> fvDate_DispAryLst,
                                            ArrayList<String> fvDateAryLst,
                                            ArrayList<String> EDateAryLst,
                                            ArrayList<String> intDoneQtyAryLst,
                                            ArrayList<String> chPNCAryLst,
                                            ArrayList<String> chRoomAryLst,
                                            ArrayList<String> intRegNoAryLst,
                                            ArrayList<String> chStatAryLst,
                                            ArrayList<String> chLngDiagCardNoLst) {
        this.context = context;
        this.title = title;
        this.IdNo = IdNo;
        this.birthday = birthday;
        this.intRemainTimeAryLst = intRemainTimeAryLst;
        this.intMaxQtyAryLst = intMaxQtyAryLst;
        this.chSeeDateAryLst = chSeeDateAryLst;
        this.chSeeDate_DispAryLst = chSeeDate_DispAryLst;
        this.chDeptNameAryLst = chDeptNameAryLst;
        this.chDocNameAryLst = chDocNameAryLst;
        this.chMRNoAryLst = chMRNoAryLst;
        this.chDocNoAryLst = chDocNoAryLst;
        this.chDeptNoAryLst = chDeptNoAryLst;
        this.fvDate_DispAryLst = fvDate_DispAryLst;
        this.fvDateAryLst = fvDateAryLst;
        this.EDateAryLst = EDateAryLst;
        this.intDoneQtyAryLst = intDoneQtyAryLst;
        this.chPNCAryLst = chPNCAryLst;
        this.chRoomAryLst = chRoomAryLst;
        this.intRegNoAryLst = intRegNoAryLst;
        this.chStatAryLst = chStatAryLst;
        this.chLngDiagCardNoLst = chLngDiagCardNoLst;

        circleProgressBarDialog = new CircleProgressBarDialogFragment();
        circleProgressBarDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // Only the remaining-count list sets the row count, so a shorter parallel list would throw
        // in getView for the last rows.
        return this.intRemainTimeAryLst.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns just the remaining-count string for the row, not a full reservation record.
        return this.intRemainTimeAryLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the views only when there is no recycled row; otherwise the holder
        // stored in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_medicine_reserve_cancel, parent, false);
            viewHolder.txvData = convertView.findViewById(R.id.txvData);
            viewHolder.btnCancelReserve = convertView.findViewById(R.id.btnCancelReserve);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text uses the display lists for dates, while the cancel request below takes the raw
        // date lists.
        String content = String.format("預約領藥日 : %s\n剩餘領藥次數 : %s\n總次數 : %s\n看診日 : %s\n科別 : %s\n醫師 : %s",
                this.fvDate_DispAryLst.get(position),
                this.intRemainTimeAryLst.get(position),
                this.intMaxQtyAryLst.get(position),
                this.chSeeDate_DispAryLst.get(position),
                this.chDeptNameAryLst.get(position),
                this.chDocNameAryLst.get(position));

        // The click listener is set again on every bind, replacing the one from the recycled
        // view's previous position, so a button always cancels the row it now shows. A fixed
        // literal is passed as hospitalId for every row and also becomes the first part of the
        // reminder key built after success.
        viewHolder.txvData.setText(content);
        // 點了取消預約的按鈕
        viewHolder.btnCancelReserve.setOnClickListener(v -> cancelMedicineReserve("1145010010",
                this.chMRNoAryLst.get(position),
                this.chDeptNoAryLst.get(position),
                this.chDocNoAryLst.get(position),
                this.fvDateAryLst.get(position),
                this.intDoneQtyAryLst.get(position),
                this.chSeeDateAryLst.get(position),
                this.chPNCAryLst.get(position),
                this.chRoomAryLst.get(position),
                this.intRegNoAryLst.get(position),
                this.chStatAryLst.get(position),
                this.chLngDiagCardNoLst.get(position),
                this.fvDate_DispAryLst.get(position)
        ));

        return convertView;
    }

    private void cancelMedicineReserve(String hospitalId,
                                       String chMRNo,
                                       String chDeptNo,
                                       String chDocNo,
                                       String fvDate,
                                       String intDoneQty,
                                       String chSeeDate,
                                       String chPNC,
                                       String chRoom,
                                       String intRegNo,
                                       String chStat,
                                       String chLngDiagCardNo,
                                       String fvDate_Disp) {
        // The cast requires the adapter's context to be a FragmentActivity; the dialog stays up
        // until the Handler callback dismisses it.
        circleProgressBarDialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), null);
        Webservice webservice = new Webservice(this.context);
        // A one-element array lets the worker lambda store the reply and the Handler lambda read
        // it; the write happens before sendEmptyMessage, so the Handler sees the finished reply.
        String[] result = {""};
        // This Handler binds to the looper of the thread that runs the click listener, the main
        // thread, so the dialogs below are shown from the UI thread.
        Handler httpHandler = new Handler(msg -> {
            // The dialog is dismissed before parsing, so a malformed reply still clears the
            // spinner. The JSONException path then shows the no-data alert.
            circleProgressBarDialog.dismissAllowingStateLoss();
            try {
                JSONObject jsonObject = new JSONObject(result[0]);
                // Both keys are required; if either is missing getString throws JSONException and
                // the no-data alert is shown instead.
                String isSuccess = jsonObject.getString("isSuccess");
                String message = jsonObject.getString("message");
                // Only an exact "Y" counts as success; any other value shows the server's message
                // and leaves local data untouched.
                if (isSuccess.equals("Y")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
                    alertDialogBuilder.setMessage(message)
                            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                                // 將民國年轉為西元年
                                String cancelReserveDate = String.valueOf(Integer.parseInt(fvDate_Disp.substring(0, 3)) + 1911) +
                                        "/" + fvDate_Disp.substring(4);
                                // 以醫院代碼、診斷卡號、領藥次數與領藥日組成提醒資料的 key
                                String medicineReminderDataKey = hospitalId + chLngDiagCardNo + intDoneQty + cancelReserveDate;
                                // 將本地資料刪除，之後重新載入列表
                                SharedPreferences sharedPreferences = new MedicineRecord(this.context).getPref();
                                // For a display date "113/05/20", the converted date part of the
                                // key is "2024/05/20": 113 + 1911 = 2024 and substring(4) skips
                                // the separator after the three-digit year. The display date
                                // therefore must start with a three-digit year and one separator.
                                sharedPreferences.edit().remove(medicineReminderDataKey).apply();
                                // 取消對應的提醒
                                MedAlarm.cancelAlarm(this.context, medicineReminderDataKey);
                                // The page is rebuilt only after the user confirms, and because
                                // the dialog is not cancelable the confirm button is the only way
                                // to close it.
                                this.reLoadPage();
                            }).setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    showAlertDialog(message);
                }
            } catch (JSONException e) {
                // Reached when the reply is not a JSON object, for example an empty string, or
                // lacks one of the keys.
                e.printStackTrace();
                showAlertDialog("查無資料");
            }
            // Returning true marks the message as handled.
            return true;
        });

        // The network call runs off the main thread; the Handler is the only path back to the UI.
        new Thread(() -> {
            // The card number and display date are not sent; they are used only to build the local
            // reminder key after success.
            result[0] = webservice.getCancelMedicineReserve(hospitalId,
                    chMRNo,
                    chDeptNo,
                    chDocNo,
                    fvDate,
                    intDoneQty,
                    chSeeDate,
                    chPNC,
                    chRoom,
                    intRegNo,
                    chStat);
            httpHandler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Shows a message whose confirm button only closes it; the dialog is not cancelable, so the
     * user must tap confirm.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        alertDialogBuilder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                }).setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void reLoadPage() {
        // Like the request path, this cast requires the context to be a FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) this.context).getSupportFragmentManager();
        /*
         * remove history */
        fragmentManager.popBackStackImmediate();
        // The pop above runs synchronously, so the top back-stack entry is already removed before
        // the new fragment is pushed and each reload swaps that entry instead of adding another.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("idNo", IdNo);
        bundle.putString("birthday", birthday);
        MedicineReserveCancelListFragment fragment = new MedicineReserveCancelListFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(this.backStackName);
        // Replaces whatever is in frameLayoutMain with a fresh list fragment, which builds its
        // list again from the bundled title, ID number and birthday.
        fragmentTransaction.replace(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }

}
