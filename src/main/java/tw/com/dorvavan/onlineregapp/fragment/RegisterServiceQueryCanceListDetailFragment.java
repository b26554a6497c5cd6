/*
 * Shows one registration record and lets the user cancel it through the web service. For records
 * kept in local preferences, it also manages a reminder alarm through a switch and a date-time
 * picker. onCreate reads the record list, ID number and birthday from the arguments, builds the
 * preference key from the first record and loads the stored reminder time into defaultCalendar.
 * onCreateView fills the text and shows the switch only for a local record whose visit date is not
 * today. Switch changes and picker choices write isNotify and notifyTime under the same key and
 * set or cancel the alarm. A successful cancel removes the key, cancels the alarm and rebuilds the
 * query list screen.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.alarm.RegAlarm;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.record.RegRecord;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class RegisterServiceQueryCanceListDetailFragment extends Fragment {
    Switch switchIsNotify;
    Button btnBack, btnCancel;
    TextView txvTitle, txvData, txvNotifyTime;
    ConstraintLayout cnsSwitch;

    /**
     * Only element 0 is ever read, so the list must not be empty.
     */
    ArrayList<RegRecord> regRecordList;
    /**
     * idNo and birthday come from the arguments, are sent with the cancel request and are passed
     * on to the reloaded list.
     */
    String idNo, birthday, title = "掛號查詢/取消", backStackName = "regQryCanListDetail";
    CircleProgressBarDialogFragment circleProgressBarDialog;
    /**
     * key names this record's entry in preferences; notifyTime holds the last reminder time in
     * storage format.
     */
    String key, notifyTime;
    RegRecord regRecord;
    /**
     * True when preferences already hold key; only then are regRecord's data, defaultCalendar and
     * the picker set up, so those stay unset otherwise.
     */
    boolean isLocal;
    TimePickerView timePickerView;
    Calendar defaultCalendar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry a non-empty regRecordList, because the key is built from
        // element 0 right after.
        if (getArguments() != null) {
            regRecordList = (ArrayList<RegRecord>) getArguments().getSerializable("regRecordList");
            idNo = getArguments().getString("idNo");
            birthday = getArguments().getString("birthday");
        }

        // Hospital id, visit date, session code, doctor number and registration number are joined
        // with no separator.
        key = regRecordList.get(0).getHospitalId() + regRecordList.get(0).getChSeeDate() + regRecordList.get(0).getChPNC() + regRecordList.get(0).getChDocNo() + regRecordList.get(0).getRegNumber();
        regRecord = new RegRecord(getContext());
        // Whether key exists among all stored preference keys decides if reminders are offered at
        // all.
        isLocal = getIsLocal(regRecord.getPref().getAll(), key);

        if (isLocal) {
            regRecord.setData(key);

            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);

            defaultCalendar = Calendar.getInstance();//系統當前時間
            // Seconds are zeroed to match the picker, which offers minutes at the finest.
            defaultCalendar.set(Calendar.SECOND, 0);

            // A record with no reminder yet stores the current time as its default; otherwise the
            // stored value is parsed with the pattern getNotifyTimeDataStyle writes, and if
            // parsing fails the calendar stays at now.
            if (regRecord.getNotifyTime().equals(""))
                regRecord.update(key, "notifyTime", simpleDateFormat.format(defaultCalendar.getTime()));
            else
                try {
                    defaultCalendar.setTime(simpleDateFormat.parse(regRecord.getNotifyTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            // Built only for local records, which are also the only ones that wire txvNotifyTime's
            // click to this picker.
            initTimePicker();
        }
    }

    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning on shows the time, attaches the label's bottom to the time text and sets the
            // alarm; turning off hides the text, pins the label to the row's bottom and cancels
            // this key's alarm.
            if (isChecked) {
                txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));
                notifyTime = getNotifyTimeDataStyle(defaultCalendar);

                txvNotifyTime.setVisibility(View.VISIBLE);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(cnsSwitch);
                constraintSet.connect(R.id.textView10, ConstraintSet.BOTTOM, R.id.txvNotifyTime, ConstraintSet.TOP, 0);
                constraintSet.applyTo(cnsSwitch);


                regRecord.update(key, "isNotify", "1");
                regRecord.update(key, "notifyTime", notifyTime);
                // Called only after both fields are written under key.
                RegAlarm.addAlarm(getContext());
            } else {
                txvNotifyTime.setVisibility(View.GONE);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(cnsSwitch);
                constraintSet.connect(R.id.textView10, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                constraintSet.applyTo(cnsSwitch);

                regRecord.update(key, "isNotify", "0");
                RegAlarm.cancelAlarm(getActivity(), key);
            }

            // Written again after either branch; in the off branch this stores whatever notifyTime
            // last held.
            regRecord.update(key, "notifyTime", notifyTime);
        }
    };

    /**
     * Shared by back, cancel and the time text; txvNotifyTime is registered only for a local
     * record not dated today.
     */
    View.OnClickListener mOnClickListener = view -> {

        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnCancel:
                getRegCancel();
                break;
            case R.id.txvNotifyTime:
                // Resets the picker to the current reminder time before showing it.
                timePickerView.setDate(defaultCalendar);
                timePickerView.show();
                break;
            default:
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register_service_query_cance_list_detail, container, false);

        switchIsNotify = (Switch) view.findViewById(R.id.switchIsNotify);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        txvData = (TextView) view.findViewById(R.id.txvData);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        txvNotifyTime = (TextView) view.findViewById(R.id.txvNotifyTime);
        cnsSwitch = (ConstraintLayout) view.findViewById(R.id.cnsSwitch);
        circleProgressBarDialog = new CircleProgressBarDialogFragment();


        circleProgressBarDialog.setCancelable(false);
        txvTitle.setText(title);
        btnCancel.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);

        setTxvData();

        // The listener is set before setChecked, so a stored "1" runs the on branch, which shows
        // the time and sets the alarm; for a visit dated today, the reminder is turned off in
        // storage and the controls are hidden.
        if (isLocal) {
            boolean isSwitchDisplay;
            if (isToday()) {
                isSwitchDisplay = false;
                regRecord.update(key, "isNotify", "0");
            } else {
                isSwitchDisplay = true;

                txvNotifyTime.setOnClickListener(mOnClickListener);
                switchIsNotify.setOnCheckedChangeListener(mCheckedChangeListener);
                switchIsNotify.setChecked(regRecord.getIsNotify().equals("1"));
            }

            if (!isSwitchDisplay)
                cnsSwitch.setVisibility(View.GONE);
        } else
            cnsSwitch.setVisibility(View.GONE);

        return view;
    }

    private void initTimePicker() {
        timePickerView = new TimePickerBuilder(getContext(), (date, v) -> {
            // The picked date replaces the reminder time, and choosing a time also turns the
            // reminder on in storage, as the switch's on branch does.
            defaultCalendar.setTime(date);//為該Calendar對象重新設置Date
            timePickerView.setDate(defaultCalendar);

            txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));
            notifyTime = getNotifyTimeDataStyle(defaultCalendar);

            regRecord.update(key, "isNotify", "1");
            regRecord.update(key, "notifyTime", notifyTime);
            RegAlarm.addAlarm(getContext());
        })
                .setDate(defaultCalendar)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")
                .setSubmitText("確認")
                .setLabel("年", "月", "日", "時", "分", "秒")
                .setOutSideCancelable(false)
                .build();
    }

    private String getNotifyTimeDataStyle(Calendar calendar) {

        // Storage format; onCreate parses with the same pattern, so the two must stay in step.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(calendar.getTime());
    }

    private String getGoodLookingTime(Calendar calendar) {

        // EEEE in the Taiwan locale gives the weekday prefixed by 星期, which is stripped to leave
        // only the weekday character inside the parentheses.
        return new SimpleDateFormat("yyyy/MM/dd(EEEE) HH:mm", Locale.TAIWAN).format(calendar.getTime()).replace("星期", "");
    }

    private boolean isToday() {
        // chSeeDate starts with a three-digit year counted from 1911 followed by MMdd, so year
        // digits 100 become 2011; the rebuilt yyyyMMdd string is compared with today's. Reads
        // regRecord, so it is used only for local records.
        int year = Integer.parseInt(regRecord.getChSeeDate().substring(0, 3)) + 1911;
        String month = regRecord.getChSeeDate().substring(3, 5);
        String day = regRecord.getChSeeDate().substring(5, 7);

        String dateString = String.valueOf(year) + month + day;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        Calendar calendar = Calendar.getInstance();

        String currentDateString = dateFormat.format(calendar.getTime());
        return dateString.equals(currentDateString);
    }

    /**
     * Reads the first record only; chSeeDate must have at least seven characters.
     */
    private void setTxvData() {
        String sChPNC = regRecordList.get(0).getChPNC();
        String sTimeFrame = "";

        // Session codes 1, 2 and 3 map to morning, afternoon and evening labels; any other code
        // leaves the label empty.
        switch (sChPNC) {
            case "1":
                sTimeFrame = "上午";
                break;
            case "2":
                sTimeFrame = "下午";
                break;
            case "3":
                sTimeFrame = "夜間";
                break;
            default:
                sTimeFrame = "";
                break;
        }

        // The date keeps its three-digit year and is split as yyy/MM/dd.
        String date = String.format("%s/%s/%s",
                regRecordList.get(0).getChSeeDate().substring(0, 3),
                regRecordList.get(0).getChSeeDate().substring(3, 5),
                regRecordList.get(0).getChSeeDate().substring(5, 7));

        String showInfo = String.format("院區 : %s\n時間 : %s\n時段 : %s\n科別 : %s\n診間 : %s\n醫師 : %s\n說明 : %s\n診號 : %s\n預估時間 : %s",
                "花蓮慈濟", date, sTimeFrame, regRecordList.get(0).getChSecName(),
                regRecordList.get(0).getChRoomName(), regRecordList.get(0).getChDocName(),
                regRecordList.get(0).getMemo(), regRecordList.get(0).getRegNumber(),
                regRecordList.get(0).getEstiTime());

        txvData.setText(showInfo);
    }

    /**
     * Scans all stored entries for an exact key match, which gives the same result as a
     * containsKey lookup on the map.
     */
    private boolean getIsLocal(Map<String, ?> prefsMap, String key) {
        boolean isLocal = false;

        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            if (entry.getKey().equals(key)) {
                isLocal = true;
                break;
            }
        }

        return isLocal;
    }

    private void getRegCancel() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        Webservice webservice = new Webservice(getContext());
        String api = "1145010010";
        final String[] result = {""};

        // Built on the main thread; a reply that arrives after the fragment is detached is dropped
        // before the spinner or any dialog is touched.
        Handler handler = new Handler(msg -> {
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();

            String message = "";
            try {
                JSONObject jsonObject = new JSONObject(result[0]);

                String isSuccess = jsonObject.getString("isSuccess");
                message = jsonObject.getString("message");

                // On success, local cleanup waits until the user confirms the server's message:
                // removing the key drops the stored record, this key's alarm is cancelled, and the
                // list is rebuilt.
                if (isSuccess.equals("Y")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(message)
                            .setPositiveButton(R.string.confirm, (dialog, id) -> {
                                regRecord.getPref().edit().remove(key).apply();
                                RegAlarm.cancelAlarm(getContext(), key);
                                reLoadPage();
                            })
                            .setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    showAlertDialog(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // message is still empty if parsing failed before it was read, so a fixed fallback
                // text is shown instead.
                showAlertDialog(TextUtils.isEmpty(message) ? "查無資料" : message);
            }
            return true;
        });

        // The request fields come from the first record and are read on the worker thread just
        // before the call.
        new Thread(() -> {
            String chSeeDate = regRecordList.get(0).getChSeeDate();
            String chPNC = regRecordList.get(0).getChPNC();
            String chRoom = regRecordList.get(0).getChRoom();
            String regNumber = regRecordList.get(0).getRegNumber();

            result[0] = webservice.getRegCancel(api, idNo, birthday, chSeeDate, chPNC, chRoom, regNumber);
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Called only from the Handler after its isAdded check, so getContext refers to an attached
     * fragment here.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {
                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pops the top two back-stack entries synchronously, then adds a fresh
     * RegisterServiceQueryCanceListFragment with the same idNo and birthday so it queries again;
     * the immediate pops finish before the new list is added.
     */
    private void reLoadPage() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStackImmediate();
        fragmentManager.popBackStackImmediate();

        Bundle bundle = new Bundle();
        bundle.putString("idNo", idNo);
        bundle.putString("birthday", birthday);

        Fragment f = new RegisterServiceQueryCanceListFragment();
        f.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack("regQryCanList");
        transaction.add(R.id.frameLayoutMain, f);
        transaction.commit();
    }

}
