/*
 * Shows one locally stored registration and lets the user switch a reminder for it on or off and
 * pick the reminder time. onCreate looks up the record by the "key" argument, and every
 * RegRecord.update call that writes isNotify or notifyTime uses that same key. defaultCalendar
 * holds the reminder time that the switch listener, the time picker and the time text share, so it
 * must be ready before initTimePicker runs. For a registration dated today the reminder controls
 * are hidden and isNotify is stored as "0". Otherwise, toggling the switch or confirming a time
 * stores the flag and the time, and adds or cancels an alarm through RegAlarm.
 */
package tw.com.dorvavan.onlineregapp.fragment;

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
import tw.com.dorvavan.onlineregapp.alarm.RegAlarm;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

public class RegLocalHistoryDetailFragment extends Fragment {

    RegRecord regRecord;

    Switch switchIsNotify;
    Button btnBack;
    TextView txvData;
    TextView txvTitle;
    TextView txvNotifyTime;
    ConstraintLayout cnsSwitch;

    TimePickerView timePickerView;
    /**
     * This calendar is the single source for the reminder time; the picker reads it and writes
     * back to it, and the stored and displayed strings are both formatted from it.
     */
    Calendar defaultCalendar;

    CircleProgressBarDialogFragment circleProgressBarDialog;

    String key;
    /**
     * Holds the last formatted reminder time in storage form, and is set only when the switch is
     * turned on or a time is confirmed.
     */
    String notifyTime;
    String title = "掛號詳細資料";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("key");
        }

        regRecord = new RegRecord(getContext());
        regRecord.setData(key);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        defaultCalendar = Calendar.getInstance();

        // The picker has no seconds column, so zeroing the seconds keeps the stored time on a
        // whole minute.
        defaultCalendar.set(Calendar.SECOND, 0);
        // With no stored time yet, the current minute is saved as the starting reminder time.
        if (regRecord.getNotifyTime().equals(""))
            regRecord.update(key, "notifyTime", sdf.format(defaultCalendar.getTime()));
        else {
            try {
                // If parsing fails, the calendar stays at the current minute and the stored string
                // is left as it was.
                defaultCalendar.setTime(sdf.parse(regRecord.getNotifyTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // This call comes last because the picker builder reads defaultCalendar in setDate.
        initTimePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reg_local_history_detail, container, false);
        //取得元件-------------------------
        switchIsNotify = (Switch) rootView.findViewById(R.id.switchIsNotify);
        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        txvData = (TextView) rootView.findViewById(R.id.txvData);
        txvTitle = (TextView) rootView.findViewById(R.id.txvTitle);
        txvNotifyTime = (TextView) rootView.findViewById(R.id.txvNotifyTime);
        cnsSwitch = (ConstraintLayout) rootView.findViewById(R.id.cnsSwitch);

        //初始化-------------------------
        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        //設定元件-------------------------
        circleProgressBarDialog.setCancelable(false);
        txvTitle.setText(title);
        btnBack.setOnClickListener(mOnClickListener);

        setTxvData();

        // A same-day registration gets no reminder: its controls are removed and the flag is
        // forced to "0".
        if (isToday()) {
            cnsSwitch.setVisibility(View.GONE);
            regRecord.update(key, "isNotify", "0");
        } else {
            txvNotifyTime.setOnClickListener(mOnClickListener);

            // The listener is attached before setChecked, so if the stored flag differs from the
            // switch's current state, the listener runs and writes the record and the alarm.
            switchIsNotify.setOnCheckedChangeListener(mCheckedChangeListener);
            switchIsNotify.setChecked(regRecord.getIsNotify().equals("1"));
        }

        return rootView;
    }

    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // When checked, the time is taken from defaultCalendar, so the stored or picked time
            // is used, not the current time.
            if (b) {
                txvNotifyTime.setText(getGoodLookingTime(defaultCalendar));
                notifyTime = getNotifyTimeDataStyle(defaultCalendar);

                txvNotifyTime.setVisibility(View.VISIBLE);

                // textView10 is anchored above the now-visible time text, and in the off branch it
                // is anchored to the container's bottom instead, so the label follows whether the
                // time row is shown.
                ConstraintSet set = new ConstraintSet();
                set.clone(cnsSwitch);
                set.connect(R.id.textView10, ConstraintSet.BOTTOM, R.id.txvNotifyTime, ConstraintSet.TOP, 0);
                set.applyTo(cnsSwitch);

                regRecord.update(key, "isNotify", "1");
                regRecord.update(key, "notifyTime", notifyTime);

                // addAlarm gets only the context, while cancelAlarm below also gets this record's
                // key.
                RegAlarm.addAlarm(getContext());
            } else {
                txvNotifyTime.setVisibility(View.GONE);

                ConstraintSet set = new ConstraintSet();
                set.clone(cnsSwitch);
                set.connect(R.id.textView10, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                set.applyTo(cnsSwitch);

                regRecord.update(key, "isNotify", "0");

                RegAlarm.cancelAlarm(getActivity(), key);
            }

            regRecord.update(key, "notifyTime", notifyTime);
        }
    };

    /**
     * Tapping the time text opens the picker preset to defaultCalendar; the back button leaves the
     * screen.
     */
    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.txvNotifyTime:
                timePickerView.setDate(defaultCalendar);
                timePickerView.show();
                break;
        }
    };

    private void initTimePicker() {
        // On confirm, the picked date replaces the calendar, and the text, stored time and flag
        // are updated with an alarm added; the switch's checked state is not changed here.
        timePickerView = new TimePickerBuilder(getContext(), (date, v) -> {
            defaultCalendar.setTime(date);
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

    /**
     * The storage format matches the pattern parsed in onCreate, so a stored time reads back into
     * defaultCalendar.
     */
    private String getNotifyTimeDataStyle(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(calendar.getTime());
    }

    private String getGoodLookingTime(Calendar calendar) {
        // The full Taiwan-locale weekday is shortened by dropping "星期", so for example "星期一" shows
        // as "一" in the parentheses.
        return new SimpleDateFormat("yyyy/MM/dd(EEEE) HH:mm", Locale.TAIWAN).format(calendar.getTime()).replace("星期", "");
    }

    private boolean isToday() {
        // chSeeDate is read as seven digits, a three-digit Minguo year then month and day; adding
        // 1911 to the year gives a yyyyMMdd string to compare with today's date.
        String regDay = String.valueOf(Integer.parseInt(regRecord.getChSeeDate().substring(0, 3)) + 1911) + regRecord.getChSeeDate().substring(3, 5) + regRecord.getChSeeDate().substring(5, 7);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(Calendar.getInstance().getTime());
        return regDay.equals(today);
    }

    private void setTxvData() {
        String chPNCAlias = "";
        // The session code "1", "2" or "3" maps to a morning, afternoon or night label; any other
        // value leaves the label empty.
        switch (regRecord.getChPNC()) {
            case "1":
                chPNCAlias = "上午";
                break;
            case "2":
                chPNCAlias = "下午";
                break;
            case "3":
                chPNCAlias = "夜間";
                break;
        }

        // The date stays in Minguo digits, split into three parts by slashes; chSeeDate must be at
        // least seven characters or substring throws.
        String chSeeDateAlias = String.format("%s/%s/%s", regRecord.getChSeeDate().substring(0, 3), regRecord.getChSeeDate().substring(3, 5), regRecord.getChSeeDate().substring(5, 7));

        // The text has nine lines; the first holds a fixed branch label and the rest hold the
        // record's fields in order.
        String data = String.format("院區 : %s\n時間 : %s\n時段 : %s\n科別 : %s\n診間 : %s\n醫師 : %s\n說明 : %s\n診號 : %s\n預估時間 : %s", "花蓮慈濟", chSeeDateAlias, chPNCAlias, regRecord.getChSecName(), regRecord.getChRoomName(), regRecord.getChDocName(), regRecord.getMemo(), regRecord.getRegNumber(), regRecord.getEstiTime());
        txvData.setText(data);
    }
}
