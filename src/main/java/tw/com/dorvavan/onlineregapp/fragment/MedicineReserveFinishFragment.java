/*
 * Shows the confirmation screen after a medicine reservation and lets the user attach a reminder
 * time to it. onCreate reads the passed medicineList and the "isSave" setting. Only when isSave is
 * true does it also build the record key from the first list entry, a MedicineRecord store and the
 * time picker. The switch listener and the picker callback share defaultCalendar, notifyTime and
 * key. Both write isNotify and notifyTime under that key, then add a MedAlarm; turning the switch
 * off cancels it. When isSave is false the reminder block is hidden, so none of those handlers can
 * run.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.alarm.MedAlarm;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;

public class MedicineReserveFinishFragment extends Fragment {

    Button btnFinish,btnBack;
    ImageView imgViewBack;
    TextView txvData,txvTitle,txvNotifyTime;
    Switch switchIsNotify;
    ConstraintLayout cnsSwitch;
    /**
     * notifyTime stays null until the switch or the picker fills it; key is set only when isSave
     * is true.
     */
    String notifyTime,key,title = "慢箋預約成功";
    /**
     * Holds the reminder time being edited. It starts at creation time, is updated on each picker
     * confirm, and feeds both the display text and the stored text.
     */
    Calendar defaultCalendar;
    TimePickerView timePickerView;
    ArrayList<MedicineRecord> medicineList;
    MedicineRecord medicineRecord;
    SharedPreferences sharedPreferences;
    /**
     * Read from the "systemSetting" preferences and true when that entry is absent. It gates every
     * reminder-related field and listener in this fragment.
     */
    boolean isSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sharedPreferences = getActivity().getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
            isSave = sharedPreferences.getBoolean("isSave",true);
            // Arguments must carry a non-empty "medicineList", because setTxvData reads its first
            // entry whether or not isSave is set.
            medicineList = (
                    ArrayList<MedicineRecord>) getArguments().getSerializable("medicineList");
            if (isSave) {
                defaultCalendar = Calendar.getInstance();
                // The picker has no seconds column, so zeroing here keeps the stored ":ss" part at
                // "00" from the start.
                defaultCalendar.set(Calendar.SECOND, 0);
                // Concatenates four fields of the first record with no separator.
                // MedicineReserveLocalHistoryFragment rebuilds a key the same way to open a
                // record, so the two recipes must stay identical.
                key = medicineList.get(0).getHospitalId() + medicineList.get(0).getChLngDiagCardNo() + medicineList.get(0).getIntDoneQty() + medicineList.get(0).getFvDate();
                medicineRecord = new MedicineRecord(getContext());
                // Must run after defaultCalendar is created, since the builder's setDate reads it.
                initTimePicker();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicine_reserve_finish,container,false);
        switchIsNotify = (Switch) view.findViewById(R.id.switchIsNotify);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnFinish = (Button) view.findViewById(R.id.btnFinish);
        imgViewBack = (ImageView) view.findViewById(R.id.imgViewBack);
        txvData = (TextView) view.findViewById(R.id.txvData);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        txvNotifyTime = (TextView) view.findViewById(R.id.txvNotifyTime);
        cnsSwitch = (ConstraintLayout)view.findViewById(R.id.cnsSwitch);

        // set visibility
        imgViewBack.setVisibility(View.INVISIBLE);
        // Both back controls are hidden, so the user leaves through btnFinish, which unwinds the
        // back stack.
        btnBack.setVisibility(View.INVISIBLE);

        // set text
        txvTitle.setText(title);

        // set onClick
        btnFinish.setOnClickListener(mOnClickListener);

        setTxvData();

        if (isSave) {
            txvNotifyTime.setOnClickListener(mOnClickListener);
            switchIsNotify.setOnCheckedChangeListener(mCheckedChangeListener);
            // The listener is attached first. If the switch starts unchecked, this call runs the
            // checked branch, which stores the default time and adds the alarm as soon as the
            // screen opens.
            switchIsNotify.setChecked(true);
        }
        else {
            cnsSwitch.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fills the summary text from the first record only.
     */
    private void setTxvData() {
        // set text
        String clinicDate_format = medicineList.get(0).getChSeeDate();
        // chSeeDate must have at least seven characters and is split 3/2/2, so "abcdefg" shows as
        // "abc/de/fg". A shorter value throws StringIndexOutOfBoundsException.
        String clinicDate = String.format("%s/%s/%s",
                clinicDate_format.substring(0, 3),
                clinicDate_format.substring(3, 5),
                clinicDate_format.substring(5, 7));

        txvData.setText(
                String.format("看診日期 : %s\n科別 : %s\n醫師 : %s\n預約領藥日期 : %s",
                        clinicDate,
                        medicineList.get(0).getChDeptName(),
                        medicineList.get(0).getChDocName(),
                        medicineList.get(0).getFvDate()
                        ));
    }

    /**
     * Builds the picker once per fragment. On confirm, the callback copies the picked date into
     * defaultCalendar, refreshes the label, stores isNotify "1" and the new time, and adds the
     * alarm. The type array shows year through minute and hides seconds. Outside taps do not close
     * it, so only cancel or confirm dismisses it.
     */
    private void initTimePicker(){

        timePickerView = new TimePickerBuilder(getContext(), (date, v) -> {
            defaultCalendar.setTime(date);
            // Keeps the picker's own date in step with the confirmed value for its next opening.
            timePickerView.setDate(defaultCalendar);
            txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));
            notifyTime = getNotifyTimeDataStyle(defaultCalendar);
            medicineRecord.update(key, "isNotify", "1");
            medicineRecord.update(key, "notifyTime", notifyTime);
            MedAlarm.addAlarm(getContext());
        })
                .setDate(defaultCalendar)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")
                .setSubmitText("確認")
                .setLabel("年", "月", "日", "時", "分", "秒")
                .setOutSideCancelable(false)
                .build();
    }

    /**
     * Storage format with seconds, written to the "notifyTime" field.
     */
    private String getNotifyTimeDataStyle(Calendar calendar) {
        SimpleDateFormat notifyDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        return notifyDataFormat.format(calendar.getTime());
    }

    private String getGoodLookingTime(Calendar calendar)
    {
        // Display format with the full weekday name between the date and the time.
        SimpleDateFormat goodLooking = new SimpleDateFormat("yyyy/MM/dd(EEEE) HH:mm", Locale.TAIWAN);
        String goodLookingTime = goodLooking.format(calendar.getTime());
        // Strips the weekday prefix that the TAIWAN locale puts in EEEE, leaving only the day
        // character inside the parentheses.
        goodLookingTime = goodLookingTime.replace("星期", "");
        return goodLookingTime;
    }

    /**
     * The four immediate pops unwind the entries added during the reservation flow. Once the stack
     * is empty, popBackStackImmediate returns false and does nothing. The main container is then
     * replaced with a fresh MainMenuFragment.
     */
    private void backToMainMenu() {
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();

        fragmentManager.popBackStackImmediate();
        fragmentManager.popBackStackImmediate();
        fragmentManager.popBackStackImmediate();
        fragmentManager.popBackStackImmediate();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayoutMain, new MainMenuFragment());
        transaction.commit();
    }

    View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();

        switch (id) {
            case R.id.btnFinish:
                backToMainMenu();
                break;
            case R.id.txvNotifyTime:
                // Resets the picker to the last confirmed time before showing it.
                timePickerView.setDate(defaultCalendar);
                timePickerView.show();
                break;
        }
    };

    /**
     * b is the new checked state. Each branch shows or hides the time row and re-anchors
     * textView10 to match.
     */
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = (compoundButton, b) -> {
        if (b) {
            txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));
            notifyTime = getNotifyTimeDataStyle(defaultCalendar);
            txvNotifyTime.setVisibility(View.VISIBLE);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(cnsSwitch);
            // Pins the label's bottom to the top of the visible time row.
            constraintSet.connect(R.id.textView10, ConstraintSet.BOTTOM, R.id.txvNotifyTime, ConstraintSet.TOP,0);
            constraintSet.applyTo(cnsSwitch);

            medicineRecord.update(key,"isNotify","1");
            medicineRecord.update(key,"notifyTime", notifyTime);
            MedAlarm.addAlarm(getContext());
        } else {
            txvNotifyTime.setVisibility(View.GONE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(cnsSwitch);
            // The time row is GONE here, so the label is pinned to the container bottom instead.
            constraintSet.connect(R.id.textView10, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);
            constraintSet.applyTo(cnsSwitch);

            medicineRecord.update(key,"isNotify","0");
            // Cancels by key, while addAlarm takes only a context.
            MedAlarm.cancelAlarm(getActivity(), key);
        }
        // Runs in both branches. After turning the switch off, the last computed time therefore
        // stays stored next to isNotify "0".
        medicineRecord.update(key,"notifyTime", notifyTime);
    };

}
