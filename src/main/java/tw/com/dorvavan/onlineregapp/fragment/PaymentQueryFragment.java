/*
 * Collects an ID number and a birthday in the Minguo (ROC) calendar, then starts M10_I03_Fee_List
 * with them and with any bank details stored for that ID. After the async inflate finishes, the
 * callback registers a local broadcast receiver, loads the year/month/day lists, builds the
 * picker, wires the clicks and restores the last saved login. A pick from the family dialog comes
 * back through onActivityResult. That pick fills both fields and moves the picker's default
 * positions. Broadcasts with ACTION_SAVE_FAMILY insert or update family records keyed by ID
 * number, and onDestroy unregisters the receiver.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.cidtpayment.M10_I03_Fee_List;
import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.datePicker.TWDatePicker;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.dialogFragment.FamilyDialogFragment;
import tw.com.dorvavan.onlineregapp.record.Family;
import tw.com.dorvavan.onlineregapp.record.PaymentLogin;
import tw.com.dorvavan.onlineregapp.utils.DialogHelper;

public class PaymentQueryFragment extends Fragment
{
    private ViewGroup mContainer;
    private static final String ACTION_SAVE_FAMILY = "ACTION_SAVE_FAMILY";
    /**
     * Index of the family entry last chosen in the dialog. It is -1 until a choice arrives, and it
     * is sent back to FamilyDialogFragment as the "pos" argument.
     */
    int pos = -1;
    /**
     * Request code tying the family dialog's result, sent via setTargetFragment, to the
     * CHOOSE_FAMILY_REQUES branch of onActivityResult.
     */
    final static int CHOOSE_FAMILY_REQUES = 100;
    /**
     * Request code for the fee-list activity; its "errMsg" extra is shown in a dialog on return.
     */
    public final static int Result_Fee = 99;

    Button btnBack;
    Button btnQuery;
    Button btnFamily;
    Button btnSelectFamily;
    EditText edtIdNo;
    EditText edtBirthday;
    TextView txvTitle;
    CheckBox cbSave;

    CircleProgressBarDialogFragment circleProgressBarDialog;

    // Tw Date Picker
    private OptionsPickerView twDatePicker;
    /**
     * Linked picker data: months are indexed by year position, and days by year and month
     * position, so each year/month pair carries its own day options.
     */
    private List<String> yearNameList;
    private List<List<String>> monthNameList;
    private List<List<List<String>>> dayOfMonthNameList;
    /**
     * Default positions are zero-based and are re-applied each time the picker opens. They are
     * overwritten by each confirmed pick and by each family selection.
     */
    private int yearDefaultPos;
    private int monthDefaultPos;
    private int dayOfMonthDefaultPos;

    public static PaymentQueryFragment newInstance()
    {
        return new PaymentQueryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A blank layout is returned at once, and the real layout is inflated off the main thread
        // and added to that blank layout. All view fields stay null until onInflateFinished runs,
        // which is why goQueryActivity checks them for null.
        mContainer = (ViewGroup) inflater.inflate(R.layout.fragment_empty, container, false);
        if (getActivity() != null) {
            AsyncLayoutInflater inflater2 = new AsyncLayoutInflater(getActivity());
            inflater2.inflate(R.layout.fragment_payment_query, container, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(View view, int resid, ViewGroup parent) {

                    mContainer.addView(view);

                    regSaveFamilyReceiver();

                    // 初始化民國年、月、日清單
                    initTwDatePickerElement();

                    btnBack = view.findViewById(R.id.btnBack);
                    btnQuery = view.findViewById(R.id.btnQuery);
                    btnFamily = view.findViewById(R.id.btnFamily);
                    btnFamily.setText(R.string.family_list);

                    // Posting with zero delay runs this after the current main-thread message,
                    // once the added view has had a layout pass, so getMeasuredHeight is read
                    // after measuring.
                    btnFamily.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)btnFamily.getLayoutParams();
                            layoutParams.width = Math.round(getResources().getDimension(R.dimen.with_100));
                            layoutParams.height = btnFamily.getMeasuredHeight();
                            layoutParams.topToBottom = btnFamily.getId();
                            layoutParams.startToStart = btnFamily.getId();
                            layoutParams.endToEnd = btnFamily.getId();
                            btnFamily.requestLayout();
                        }
                    }, 0);

                    btnSelectFamily = view.findViewById(R.id.btnSelectFamily);
                    edtIdNo = view.findViewById(R.id.edtIdNo);
                    edtBirthday = view.findViewById(R.id.edtBirthday);
                    txvTitle = view.findViewById(R.id.txvTitle);
                    cbSave = view.findViewById(R.id.cb_save);

                    circleProgressBarDialog = new CircleProgressBarDialogFragment();

                    // 初始化TwDatePicker
                    buildTwDatePicker();

                    circleProgressBarDialog.setCancelable(false);

                    // set OnClick Listener
                    edtBirthday.setOnClickListener(mOnClickListener);
                    btnFamily.setOnClickListener(mOnClickListener);
                    btnSelectFamily.setOnClickListener(mOnClickListener);
                    btnBack.setOnClickListener(mOnClickListener);
                    btnQuery.setOnClickListener(mOnClickListener);

                    txvTitle.setText("行動繳費");

                    // Caps input at 10 characters; the hint doubles as the toast text when
                    // goQueryActivity finds the field empty.
                    edtIdNo.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                    edtIdNo.setHint("請輸入身分證(10碼)");

                    // Runs only after the fields and the checkbox have been looked up, since
                    // setLoginData writes to them.
                    setLoginData();

                }
            });
        }
        return mContainer;
    }

    private void buildTwDatePicker() {
        twDatePicker =  new OptionsPickerBuilder(getContext(), (options1, option2, options3, v) -> {
            // The confirmed positions become the next opening selection.
            yearDefaultPos = options1;
            monthDefaultPos = option2;
            dayOfMonthDefaultPos = options3;

            String year =  yearNameList.get(options1);
            String month =  monthNameList.get(options1).get(option2);
            String day = dayOfMonthNameList.get(options1).get(option2).get(options3);

            // Cuts characters 0-1 and the last one from the year label, and the last character
            // from the month and day labels, then joins them with slashes. onActivityResult parses
            // this same YYY/MM/DD shape: year at 0-3, month at 4-6, day at 7-9.
            edtBirthday.setText(String.format("%s/%s/%s", year.substring(2, year.length() - 1), month.substring(0, month.length() - 1), day.substring(0, day.length() - 1)));

            // 日期選擇器關閉後重新啟用身分證欄位
            edtIdNo.setEnabled(true);

        }).addOnCancelClickListener(view -> {
            // 日期選擇器關閉後重新啟用身分證欄位
            edtIdNo.setEnabled(true);
        })
                .setOutSideCancelable(false)
                .setSubmitText("確認")
                .setCancelText("取消")
                .build();
    }

    private void initTwDatePickerElement() {
        // Opening selection before any pick or family choice. With zero-based positions, 5 is the
        // sixth month entry and 14 the fifteenth day entry.
        yearDefaultPos = 54;
        monthDefaultPos = 5;
        dayOfMonthDefaultPos = 14;

        yearNameList = new ArrayList<>();
        monthNameList = new ArrayList<>();
        dayOfMonthNameList = new ArrayList<>();

        TWDatePicker twDatePicker = new TWDatePicker();
        yearNameList = twDatePicker.getTwYearList();
        monthNameList = twDatePicker.getTwMonthList();
        dayOfMonthNameList = twDatePicker.getTwDayOfMonthList();
    }

    View.OnClickListener mOnClickListener = (v) -> {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnQuery:
                goQueryActivity();
                break;
            case R.id.btnFamily:
                // Replaces this screen and records the step on the back stack, so Back returns
                // here.
                viewFragment(new FamilyListFragment());
                break;
            case R.id.btnSelectFamily:
                showChooseFamilyDialog();
                break;
            case R.id.edtBirthday:
                // 日期選擇器顯示期間停用身分證欄位
                edtIdNo.setEnabled(false);

                // The lists are set again on every open, and setSelectOptions then applies the
                // latest default positions.
                twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                twDatePicker.show();
                break;
        }
    };

    private void showChooseFamilyDialog() {
        DialogFragment familyDialogFragment = new FamilyDialogFragment();

        Bundle bundle = new Bundle();
        // Passing the current index lets the dialog know the previous choice; -1 means none yet.
        bundle.putInt("pos", pos);
        familyDialogFragment.setArguments(bundle);
        familyDialogFragment.setTargetFragment(PaymentQueryFragment.this, CHOOSE_FAMILY_REQUES);
        familyDialogFragment.show(getActivity().getSupportFragmentManager(), "FamilyDialogFragment");
    }

    private void viewFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frameLayoutMain, fragment);
        fragmentTransaction.addToBackStack(getClass().getSimpleName());
        fragmentTransaction.commit();
    }


    /**
     * Checks run only once the async inflate has set the fields. The ID is validated before the
     * birthday, and the first empty field's hint is shown as a toast.
     */
    private void goQueryActivity() {
        if (edtBirthday != null && edtIdNo != null) {
            if (TextUtils.isEmpty(edtIdNo.getText())) {
                Toast.makeText(getActivity(), edtIdNo.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(edtBirthday.getText())) {
                Toast.makeText(getActivity(), edtBirthday.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }

            // Saving happens before the launch on every query; saveLoginData decides whether real
            // values or blanks are stored.
            saveLoginData();

            Family family = new Family(getActivity());
            // Looks up the stored family record by the upper-cased ID. Positions 3, 4 and 5 hold
            // bank number, bank name and account, the same order the receiver inserts.
            String[] array = family.getData(family.getRecKey(edtIdNo.getText().toString().toUpperCase()));

            Bundle data = new Bundle();
            data.putString("hospitalID", "1145010010");
            data.putString("hospitalName", getString(R.string.hospital_name));
            data.putString("IDNumber", edtIdNo.getText().toString().toUpperCase());
            data.putString("idType", "2");
            // Slashes are stripped for "Birthday" but kept in "formatBirthday", e.g. "072/01/09"
            // becomes "0720109".
            data.putString("Birthday", edtBirthday.getText().toString().replace("/", ""));
            data.putString("formatBirthday", edtBirthday.getText().toString());

            // Bank extras are added only when a family record matches this ID; otherwise the
            // activity receives no bank keys.
            if (array != null && array.length > 0) {
                data.putString("BankNo", array[3]);
                data.putString("BankName", array[4]);
                data.putString("BankAccount", array[5]);
            }
            data.putInt("queryType", 1);

            Intent intent = new Intent(getActivity(), M10_I03_Fee_List.class);
            intent.putExtras(data);
            startActivityForResult(intent, Result_Fee);
        }
    }

    /**
     * Always writes a record. When the checkbox is off it stores empty strings, so setLoginData
     * later leaves the box unchecked. The birthday is stored slash-free as seven characters, which
     * setLoginData splits at 3 and 5.
     */
    private void saveLoginData() {
        String idNo = "";
        String birthday = "";

        if (cbSave.isChecked()) {
            idNo = edtIdNo.getText().toString().toUpperCase();
            birthday = edtBirthday.getText().toString().replace("/", "");
        }

        PaymentLogin item = new PaymentLogin(getActivity());
        item.insert(idNo, birthday);
    }

    private void setLoginData() {
        Handler handler = new Handler();
        // Posting defers the restore until after the inflate callback returns. The ID is set
        // before the birthday is split. A stored birthday shorter than seven characters throws
        // inside the try, leaving the birthday field unchanged while the ID text is still applied.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PaymentLogin item = getLoginData();
                    if (!TextUtils.isEmpty(item.getIdNo())) {
                        cbSave.setChecked(true);
                    }
                    edtIdNo.setText(item.getIdNo());
                    edtBirthday.setText(String.format("%s/%s/%s", item.getBirthday().substring(0, 3), item.getBirthday().substring(3, 5), item.getBirthday().substring(5, 7)));
                } catch (Exception ex) {
                }
            }
        });
    }

    private PaymentLogin getLoginData() {
        PaymentLogin item = new PaymentLogin(getActivity());
        item.setData();
        return item;
    }

    /**
     * Pairs with the registration done in the inflate callback; it is skipped when no activity is
     * attached.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unRegSaveFamilyReceiver();
    }

    private void unRegSaveFamilyReceiver() {
        if (getActivity() == null) {
            return;
        }
        if (saveFamilyReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(saveFamilyReceiver);
        }
    }

    /**
     * Expects a "DataFamily" array in the order name, idNo, birthday, bankNo, bankName, account.
     * An empty key from getRecKey on the ID means a new record is inserted; otherwise all six
     * columns are overwritten. Missing extras or a short array throw and are only logged.
     */
    BroadcastReceiver saveFamilyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action != null && action.equals(ACTION_SAVE_FAMILY)) {

                try {
                    String[] familyArray = intent.getExtras().getStringArray("DataFamily");

                    Family family = new Family(getActivity());
                    String recKey = family.getRecKey(familyArray[1]);

                    if (TextUtils.isEmpty(recKey)) {
                        family.insert(familyArray[0], familyArray[1], familyArray[2], familyArray[3], familyArray[4], familyArray[5]);
                    } else {
                        family.update(recKey, "name", familyArray[0]);
                        family.update(recKey, "idNo", familyArray[1]);
                        family.update(recKey, "birthday", familyArray[2]);
                        family.update(recKey, "bankNo", familyArray[3]);
                        family.update(recKey, "bankName", familyArray[4]);
                        family.update(recKey, "account", familyArray[5]);
                    }
                } catch (Exception ex) {
                    Log.d("e", ex.toString());
                }
                Log.d("", "");
            }
        }
    };

    private void regSaveFamilyReceiver() {
        if (getActivity() == null) {
            return;
        }
        // Registered only after inflation, so broadcasts sent before then are not received here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(saveFamilyReceiver, new IntentFilter(ACTION_SAVE_FAMILY));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or without RESULT_OK are ignored for both request codes.
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Result_Fee:
                try {
                    String errMsg = data.getStringExtra("errMsg");
                    new DialogHelper(getActivity()).create(errMsg);

                } catch (Exception ex) {
                    ex.toString();
                }
                break;
            case CHOOSE_FAMILY_REQUES:
                String key = data.getExtras().getString("key");
                pos = data.getExtras().getInt("pos");

                // A negative pos means nothing was chosen, so the fields and picker defaults stay
                // as they were.
                if (pos >= 0) {
                    Family family = new Family(getActivity());
                    family.setData(key);

                    edtIdNo.setText(family.getIdNo());
                    edtBirthday.setText(family.getBirthday());

                    // Converts the stored YYY/MM/DD birthday into zero-based picker positions,
                    // e.g. "072/03/09" gives year 71, month 2 and day 8.
                    yearDefaultPos = Integer.parseInt(family.getBirthday().substring(0, 3)) - 1;
                    monthDefaultPos = Integer.parseInt(family.getBirthday().substring(4, 6)) - 1;
                    dayOfMonthDefaultPos = Integer.parseInt(family.getBirthday().substring(7, 9)) - 1;
                }
                break;
        }
    }
}
