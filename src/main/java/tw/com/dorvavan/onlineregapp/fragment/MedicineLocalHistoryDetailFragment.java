/*
 * Shows one locally stored medicine reservation record, identified by the "key" argument, and lets
 * the user turn a reminder on or off and pick its time. onCreate loads the record, makes sure it
 * has a notify time and builds the time picker. onCreateView renders the record's text and wires
 * the reminder controls. Both the switch and the picker write isNotify and notifyTime back through
 * MedicineRecord.update and schedule or cancel an alarm with MedAlarm. defaultCalendar is the
 * single reminder time that the picker, the switch and the on-screen label all share.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.alarm.MedAlarm;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;

/**
 * 慢箋預約
 * 看診紀錄明細頁
 */
public class MedicineLocalHistoryDetailFragment extends Fragment {


    TextView txvData, txvTitle, txvNotifyTime;
    Button btnBack;
    /**
     * notifyTime holds the reminder in the stored "yyyy-MM-dd HH:mm:ss" form. It is set when the
     * switch turns on or the picker is confirmed, and it is written back on every switch change.
     */
    String title = "慢箋預約明細", key, notifyTime;
    CircleProgressBarDialogFragment circleProgressBarDialog;
    /**
     * The current reminder time. It is seeded in onCreate from the record, or from now, and then
     * changed only by the picker.
     */
    Calendar defaultCalendar;
    TimePickerView timePickerView;
    MedicineRecord medicineRecord;
    Switch switchIsNotify;
    ConstraintLayout cnsSwitch;

    public MedicineLocalHistoryDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("key");
        }
        medicineRecord = new MedicineRecord(getContext());
        // Fills medicineRecord from storage under this key. Every later update call uses the same
        // key.
        medicineRecord.setData(key);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        defaultCalendar = Calendar.getInstance();
        // Zeroes the seconds so a seeded time falls on a whole minute, for example 14:05:37 is
        // stored as 14:05:00.
        defaultCalendar.set(Calendar.SECOND, 0);
        // A record with an empty notify time gets the current minute saved immediately, so later
        // reads always find a parseable value.
        if (medicineRecord.getNotifyTime().equals("")){
            medicineRecord.update(key, "notifyTime", sdf.format(defaultCalendar.getTime()));
        } else {
            try {
                // If parsing fails, defaultCalendar keeps the current time.
                defaultCalendar.setTime(sdf.parse(medicineRecord.getNotifyTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The picker must be built after defaultCalendar is seeded, because the builder takes it
        // as the initial date.
        initTimePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_medicine_local_history_detail, container, false);
        switchIsNotify = view.findViewById(R.id.switchIsNotify);
        btnBack = view.findViewById(R.id.btnBack);
        txvData = view.findViewById(R.id.txvData);
        txvTitle = view.findViewById(R.id.txvTitle);
        txvNotifyTime = view.findViewById(R.id.txvNotifyTime);
        cnsSwitch = view.findViewById(R.id.cnsSwitch);
        circleProgressBarDialog = new CircleProgressBarDialogFragment();
        circleProgressBarDialog.setCancelable(false);

        txvTitle.setText(title);
        btnBack.setOnClickListener(mOnClickListener);
        setTxvData();
        // For a visit dated today, the reminder row is hidden and isNotify is forced to "0". No
        // listeners are attached in this case, so the time label never opens the picker.
        if (isToday()) {
            cnsSwitch.setVisibility(View.GONE);
            medicineRecord.update(key, "isNotify", "0");
        } else {
            txvNotifyTime.setOnClickListener(mOnClickListener);
            switchIsNotify.setOnCheckedChangeListener(mCheckedChangeListener);
            // If this call changes the switch state, the listener above runs immediately. It then
            // rewrites isNotify and notifyTime and adds or cancels the alarm.
            switchIsNotify.setChecked(medicineRecord.getIsNotify().equals("1"));
        }
        return view;
    }

    /**
     * Turning on shows the time label and anchors textView10 above it. Turning off hides the label
     * and anchors textView10 to the bottom of its parent. Each branch stores the matching isNotify
     * value before notifyTime is written.
     */
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));
                notifyTime = getNotifyTimeDataStyle(defaultCalendar);
                txvNotifyTime.setVisibility(View.VISIBLE);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(cnsSwitch);
                constraintSet.connect(R.id.textView10, ConstraintSet.BOTTOM, R.id.txvNotifyTime, ConstraintSet.TOP, 0);
                constraintSet.applyTo(cnsSwitch);
                medicineRecord.update(key, "isNotify", "1");
                // addAlarm receives only a context, whereas cancelAlarm below is given this
                // record's key.
                MedAlarm.addAlarm(getContext());
            } else {
                txvNotifyTime.setVisibility(View.GONE);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(cnsSwitch);
                constraintSet.connect(R.id.textView10, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                constraintSet.applyTo(cnsSwitch);
                medicineRecord.update(key, "isNotify", "0");
                MedAlarm.cancelAlarm(getActivity(), key);
            }
            medicineRecord.update(key, "notifyTime", notifyTime);
        }
    };

    /**
     * Back delegates to the activity's back handling. Tapping the time label opens the picker
     * preset to defaultCalendar.
     */
    View.OnClickListener mOnClickListener = (View v) -> {
        int id = v.getId();
        if (id == R.id.btnBack) {
            getActivity().onBackPressed();
        } else if (id == R.id.txvNotifyTime) {
            timePickerView.setDate(defaultCalendar);
            timePickerView.show();
        }
    };

    private void initTimePicker(){
        // On confirm, the chosen date replaces defaultCalendar, refreshes the label, marks the
        // record as notifying, saves the time and adds the alarm, all without touching the switch.
        timePickerView = new TimePickerBuilder(getContext(), (date, v) -> {
            defaultCalendar.setTime(date);
            timePickerView.setDate(defaultCalendar);
            txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));
            notifyTime = getNotifyTimeDataStyle(defaultCalendar);
            medicineRecord.update(key, "isNotify", "1");
            medicineRecord.update(key, "notifyTime", notifyTime);
            MedAlarm.addAlarm(getContext());
        })
                .setDate(defaultCalendar)
                //年月日時分秒 的顯示與否，true則顯示
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")
                .setSubmitText("確認")
                .setLabel("年","月","日","時","分","秒")
                //點擊螢幕及點擊返回鍵後是否關閉popwindow
                .setOutSideCancelable(false)
                .build();
    }

    /**
     * Uses the same pattern that onCreate parses, so stored times round-trip between the two.
     */
    private String getNotifyTimeDataStyle(Calendar calendar){
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        return sdf.format(calendar.getTime());
    }

    private String getGoodLookingTime(Calendar calendar) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(EEEE) HH:mm", Locale.TAIWAN);
        // In the Taiwan locale the full weekday name starts with "星期". Removing it leaves just the
        // day character inside the parentheses, so "(星期一)" becomes "(一)".
        return sdf.format(calendar.getTime()).replace("星期", "");
    }

    private boolean isToday(){
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // The visit date must have at least seven characters with a numeric three-digit year
        // first, otherwise substring or parseInt throws. The year has 1911 added, so a year field
        // of 100 becomes 2011, and the result is compared with today as yyyyMMdd.
        String seeDate = String.valueOf(Integer.parseInt(medicineRecord.getChSeeDate().substring(0, 3))+1911) +
                medicineRecord.getChSeeDate().substring(3, 5) +
                medicineRecord.getChSeeDate().substring(5, 7);
        String today = sdf.format(Calendar.getInstance().getTime());
        return seeDate.equals(today);
    }

    private void setTxvData() {
        // Splits the same seven-character visit date into year/month/day with slashes, keeping the
        // unconverted three-digit year.
        String seeDate = String.format("%s/%s/%s", medicineRecord.getChSeeDate().substring(0, 3), medicineRecord.getChSeeDate().substring(3, 5), medicineRecord.getChSeeDate().substring(5, 7));
        txvData.setText(String.format("看診日期 : %s\n科別 : %s\n醫師 : %s\n預約領藥日期 : %s", seeDate, medicineRecord.getChDeptName(), medicineRecord.getChDocName(), medicineRecord.getFvDate()));
    }
}
