/*
 * Shows the confirmation screen after a registration, using the first record of the passed list to
 * build the summary text. Arguments are read in onCreate. In save mode it also builds the record
 * store, the lookup key and the time picker. onCreateView then loads either the save layout, where
 * a switch and a time picker manage a reminder, or the plain layout without reminder controls.
 * Reminder changes write isNotify and notifyTime under the key and add or cancel the alarm through
 * RegAlarm. Finish unwinds the back stack to the main menu.
 */
package tw.com.dorvavan.onlineregapp.fragment;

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
import tw.com.dorvavan.onlineregapp.alarm.RegAlarm;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

public class RegisterServiceRegisterFinishFragment extends Fragment {
    Switch switchIsNotify;
    Button btnBack;
    Button btnFinish;
    ImageView imgViewBack;
    TextView txvData;
    TextView txvTitle;
    TextView txvNotifyTime;

    ConstraintLayout cnsSwitch;
    /**
     * Holds the reminder time used by the switch listener, the picker and the click listener. It
     * starts at the current time with seconds cleared, and the picker's confirm callback moves it
     * forward.
     */
    Calendar defaultCalendar;
    TimePickerView timePickerView;

    RegRecord regRecord;

    boolean isSave;
    ArrayList<RegRecord> regRecordList;

    String title = "掛號完成";
    /**
     * Five fields of the first record concatenated with no separator: hospital id, see date,
     * period code, doctor number and registration number. The same string names the stored row and
     * the alarm to cancel.
     */
    String key;
    String notifyTime;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing flag means save mode, so the reminder controls are shown unless the caller
            // passes false.
            isSave = getArguments().getBoolean("isSave", true);
            regRecordList = (ArrayList<RegRecord>) getArguments().getSerializable("regRecordList");

            if(isSave){
                defaultCalendar = Calendar.getInstance();
                // Seconds are cleared because the picker hides its seconds column, so a stored
                // time is always a whole minute.
                defaultCalendar.set(Calendar.SECOND,0);

                key = regRecordList.get(0).getHospitalId() + regRecordList.get(0).getChSeeDate() + regRecordList.get(0).getChPNC() +
                        regRecordList.get(0).getChDocNo() + regRecordList.get(0).getRegNumber();
                regRecord = new RegRecord(getContext());

                // The picker is built only in save mode, because only loadSaveStatus makes the
                // time text clickable.
                initTimePicker();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_service_register_finish, container, false);

        switchIsNotify = view.findViewById(R.id.switchIsNotify);
        btnBack = view.findViewById(R.id.btnBack);
        btnFinish = view.findViewById(R.id.btnFinish);
        imgViewBack = view.findViewById(R.id.imgViewBack);
        txvData = view.findViewById(R.id.txvData);
        txvTitle = view.findViewById(R.id.txvTitle);
        txvNotifyTime = view.findViewById(R.id.txvNotifyTime);
        cnsSwitch = view.findViewById(R.id.cnsSwitch);

        txvTitle.setText(title);

        btnFinish.setOnClickListener(mOnClickListener);



        // Save mode turns the reminder on at the end of loadSaveStatus. Plain mode hides the whole
        // switch block.
        if (isSave) {
            loadSaveStatus();
        }
        else {
            loadNotSaveStatus();
        }


        imgViewBack.setVisibility(View.INVISIBLE);
        btnBack.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * The listener is attached before setChecked(true). If the switch starts off, that change runs
     * the on branch at once, stores the current time as the reminder and adds the alarm.
     */
    private void loadSaveStatus() {
        txvNotifyTime.setOnClickListener(mOnClickListener);
        switchIsNotify.setOnCheckedChangeListener(mCheckedChangeListener);
        switchIsNotify.setChecked(true);

        String chPNC = "";

        // Period codes 1, 2 and 3 map to morning, afternoon and night labels. Any other code
        // leaves the label empty.
        switch (regRecordList.get(0).getChPNC()) {
            case "1":
                chPNC = "上午";
                break;
            case "2":
                chPNC = "下午";
                break;
            case "3":
                chPNC = "夜間";
                break;
        }

        // The see date must be at least seven characters, or substring throws. Characters 0–2
        // become the year, 3–4 the month and 5–6 the day, joined with slashes.
        String chSeeDate = String.format("%s/%s/%s",
                regRecordList.get(0).getChSeeDate().substring(0, 3),
                regRecordList.get(0).getChSeeDate().substring(3, 5),
                regRecordList.get(0).getChSeeDate().substring(5, 7));

        // The hospital name is a fixed literal. The other eight values come from the first record
        // in the order the labels list them.
        txvData.setText(String.format("院區 : %s\n時間 : %s\n時段 : %s\n科別 : %s\n診間 : %s\n醫師 : %s\n說明 : %s\n診號 : %s\n預估時間 : %s",
                "花蓮慈濟",
                chSeeDate,
                chPNC,
                regRecordList.get(0).getChSecName(),
                regRecordList.get(0).getChRoomName(),
                regRecordList.get(0).getChDocName(),
                regRecordList.get(0).getMemo(),
                regRecordList.get(0).getRegNumber(),
                regRecordList.get(0).getEstiTime()));
    }

    private void loadNotSaveStatus() {
        // Hiding the container removes the switch and the time text, so nothing here writes to the
        // record store or touches alarms.
        cnsSwitch.setVisibility(View.GONE);

        String chPNC = "";

        switch (regRecordList.get(0).getChPNC()) {
            case "1":
                chPNC = "上午";
                break;
            case "2":
                chPNC = "下午";
                break;
            case "3":
                chPNC = "夜間";
                break;
        }

        String chSeeDate = String.format("%s/%s/%s",
                regRecordList.get(0).getChSeeDate().substring(0, 3),
                regRecordList.get(0).getChSeeDate().substring(3, 5),
                regRecordList.get(0).getChSeeDate().substring(5, 7));

        txvData.setText(String.format("院區 : %s\n時間 : %s\n時段 : %s\n科別 : %s\n診間 : %s\n醫師 : %s\n說明 : %s\n診號 : %s\n預估時間 : %s",
                "花蓮慈濟",
                chSeeDate,
                chPNC,
                regRecordList.get(0).getChSecName(),
                regRecordList.get(0).getChRoomName(),
                regRecordList.get(0).getChDocName(),
                regRecordList.get(0).getMemo(),
                regRecordList.get(0).getRegNumber(),
                regRecordList.get(0).getEstiTime()));
    }

    private void initTimePicker(){
        // On confirm, the chosen date replaces defaultCalendar and is pushed back into the picker,
        // then shown in the text. Confirming also forces isNotify to 1, saves the new time and
        // adds the alarm again. The switch state is not changed.
        timePickerView = new TimePickerBuilder(getContext(), (date, view) -> {
            defaultCalendar.setTime(date);
            timePickerView.setDate(defaultCalendar);
            txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));

            notifyTime = getNotifyTimeDataStyle(defaultCalendar);

            // 啟動推播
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

    /**
     * Storage form for notifyTime, with four-digit year, zero-padded fields and 24-hour time,
     * separate from the display form.
     */
    private String getNotifyTimeDataStyle(Calendar calendar) {
        //yyyy-MM-dd HH:mm:ss
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(calendar.getTime());
    }

    private String getGoodLookingTime(Calendar calendar) {
        // With the Taiwan locale the full weekday name starts with "星期". Removing it leaves only
        // the single weekday character inside the parentheses.
        String recordTime = new SimpleDateFormat("yyyy/MM/dd(EEEE) HH:mm", Locale.TAIWAN).format(calendar.getTime());

        recordTime = recordTime.replace("星期","");

        return recordTime;
    }

    /**
     * The on branch docks textView10 above the now visible time text. The off branch hides that
     * text and re-anchors textView10 to the parent's bottom, so the layout does not keep a gap.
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

                constraintSet.connect(
                        R.id.textView10,
                        ConstraintSet.BOTTOM,
                        R.id.txvNotifyTime,
                        ConstraintSet.TOP,
                        0
                );

                constraintSet.applyTo(cnsSwitch);

                // The on branch stores the flag and the time, then asks RegAlarm to add alarms.
                regRecord.update(key, "isNotify", "1");
                regRecord.update(key, "notifyTime", notifyTime);

                RegAlarm.addAlarm(getContext());
            }
            else {
                txvNotifyTime.setVisibility(View.GONE);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(cnsSwitch);

                constraintSet.connect(
                        R.id.textView10,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        0
                );

                constraintSet.applyTo(cnsSwitch);

                regRecord.update(key, "isNotify", "0");
                // Cancelling is keyed by the same string used for the stored row.
                RegAlarm.cancelAlarm(getActivity(), key);
            }

            // Runs after either branch. In the off branch it writes back the last computed time
            // while isNotify stays 0.
            regRecord.update(key, "notifyTime", notifyTime);
        }
    };

    /**
     * One listener serves the finish button and the time text, choosing the action by view id.
     */
    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnFinish:
                backToMainMenu();
                break;
            case R.id.txvNotifyTime:
                // Resetting the date first makes the picker open on the last confirmed reminder
                // time.
                timePickerView.setDate(defaultCalendar);
                timePickerView.show();
                break;
        }
    };

    private void backToMainMenu() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Inclusive pop removes the "mainMenu" entry and everything above it. A new main menu is
        // then put in without adding this transaction to the back stack.
        fragmentManager.popBackStackImmediate("mainMenu", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutMain, new MainMenuFragment());
        fragmentTransaction.commit();
    }
}
