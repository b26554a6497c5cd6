/*
 * Collects a person's name, ID number, birthday and optional bank details, validates them, and
 * stores them through Family.insert. The birthday comes from a three-level wheel picker built from
 * TWDatePicker lists. The bank comes from a round trip: getBankList fetches banks on a background
 * thread, BankListFragment replaces this one, and the choice returns as a fragment result under
 * CALL_BACK, which onViewCreated listens for. Validation gathers every failure into errorMessage
 * so that a single dialog lists them all.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.cidtpayment.CCallWebServices;
import tw.com.valrolin.cidtpayment.DataClass.CBankList;
import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.datePicker.TWDatePicker;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.record.Family;
import tw.com.dorvavan.onlineregapp.validation.Validation;

public class FamilyInsertFragment extends Fragment {

    /**
     * Request key and bundle keys shared with BankListFragment, which writes the selected bank
     * under these names.
     */
    public static String CALL_BACK = "CALL_BACK";
    public static String INDEX_BANK_NAME = "INDEX_BANK_NAME";
    public static String INDEX_BANK_NO = "INDEX_BANK_NO";
    String title = "新增就醫者";
    String errorMessage = "";

    TextView txvTitle;
    EditText editTextName;
    EditText editTextIdNo;
    EditText editTextAccount;
    EditText editTextBank;
    EditText editTextBirthday;
    Button btnSave;
    Button btnBack;
    /**
     * Wheel picker whose three columns are the year list and, for each year, its month and day
     * sublists.
     */
    OptionsPickerView twDatePicker;

    List<String> yearNameList;
    List<List<String>> monthNameList;
    List<List<List<String>>> dayOfMonthNameList;
    /**
     * Selected indices into the three picker levels; they start at fixed values and are
     * overwritten by each confirmed choice, so reopening the picker shows the last selection.
     */
    int yearDefaultPos;
    int monthDefaultPos;
    int dayOfMonthDefaultPos;
    private DialogFragment circleProgressBarDialog;
    private CBankList[] response;
    /**
     * Start empty, so a record saved without picking a bank passes empty strings for both fields.
     */
    private String mBankNo = "";
    private String mBankName = "";
    private int indexBank = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        initTwDatePickerElement();
        circleProgressBarDialog = new CircleProgressBarDialogFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view lifecycle, so the listener is registered again each time the view is
        // recreated on returning from the bank list, and a result is delivered only while the view
        // is started.
        getParentFragmentManager().setFragmentResultListener(CALL_BACK, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                if (!requestKey.equalsIgnoreCase(CALL_BACK))
                    return;
                if (result == null)
                    return;
                mBankName = result.getString(INDEX_BANK_NAME);
                mBankNo = result.getString(INDEX_BANK_NO);
                editTextBank.setText(mBankName + "(" + mBankNo + ")");
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_insert, container, false);

        buildTwDatePicker();

        txvTitle = view.findViewById(R.id.txvTitle);
        btnSave = view.findViewById(R.id.btnSave);
        btnBack = view.findViewById(R.id.btnBack);
        editTextBirthday = view.findViewById(R.id.editTextBirthday);
        editTextName = view.findViewById(R.id.editTextName);
        editTextIdNo = view.findViewById(R.id.editTextIdNo);
        editTextBank = view.findViewById(R.id.editTextBank);
        editTextBank.setOnClickListener(myOnClickListener);
        editTextAccount = view.findViewById(R.id.editTextAccount);
        editTextAccount.setVisibility(View.VISIBLE);
        editTextBank.setVisibility(View.VISIBLE);

        txvTitle.setText(title);
        btnSave.setOnClickListener(myOnClickListener);
        btnBack.setOnClickListener(myOnClickListener);
        editTextBirthday.setOnClickListener(myOnClickListener);

        editTextIdNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        return view;
    }

    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btnBack: {
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.btnSave: {
                    saveFamily();
                    break;
                }
                case R.id.editTextBank: {
                    getBankList();
                    break;
                }
                case R.id.editTextBirthday: {
                    // The name and ID fields stay disabled while the picker is open; the picker's
                    // confirm and cancel handlers turn them back on.
                    editTextIdNo.setEnabled(false);
                    editTextName.setEnabled(false);
                    twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                    twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                    twDatePicker.show();
                    break;
                }
            }
        }
    };

    /**
     * Runs in onCreate, before any view exists, so the picker data is ready when buildTwDatePicker
     * and the birthday click need it.
     */
    private void initTwDatePickerElement() {

        yearDefaultPos = 54;
        monthDefaultPos = 5;
        dayOfMonthDefaultPos = 14;
        yearNameList = new ArrayList<>();
        monthNameList = new ArrayList<>();
        dayOfMonthNameList = new ArrayList<>();

        TWDatePicker datePicker = new TWDatePicker();

        yearNameList = datePicker.getTwYearList();
        monthNameList = datePicker.getTwMonthList();
        dayOfMonthNameList = datePicker.getTwDayOfMonthList();
    }

    private void buildTwDatePicker() {

        // Built in onCreateView because it needs a context; the callback touches editTextBirthday
        // and the other fields only later, after they are assigned below.
        twDatePicker = new OptionsPickerBuilder(getContext(), (options1, option2, options3, v) -> {
            yearDefaultPos = options1;
            monthDefaultPos = option2;
            dayOfMonthDefaultPos = options3;

            String yearStr = yearNameList.get(options1);
            // Month and day strings are looked up through the chosen year and month, since each
            // year has its own month list and each month its own day list.
            String monthStr = monthNameList.get(options1).get(option2);
            String dayStr = dayOfMonthNameList.get(options1).get(option2).get(options3);

            // The year label loses its first two characters and its last one, while month and day
            // lose their last character; for a six-character year label, indices 2 to 4 remain.
            // The parts are joined as year/month/day.
            editTextBirthday.setText(String.format("%s/%s/%s", yearStr.substring(2, yearStr.length() - 1),
                    monthStr.substring(0, monthStr.length() - 1),
                    dayStr.substring(0, dayStr.length() - 1)));

            editTextName.setEnabled(true);
            editTextIdNo.setEnabled(true);
        }).addOnCancelClickListener(view -> {
            editTextIdNo.setEnabled(true);
            editTextName.setEnabled(true);
        }).setOutSideCancelable(false).setSubmitText("確認").setCancelText("取消").build();
    }

    /**
     * check 新增
     * 姓名、生日不可為空
     * 格式: 公民身分證字號
     *
     * @return 是否通過檢查
     */
    private boolean getIsPass() {

        boolean isPass = true;
        // Cleared first so that messages from an earlier failed attempt do not carry over; each
        // failing check appends its own line.
        errorMessage = "";

        if (editTextName.getText().toString().equals("")) {
            errorMessage += "請輸入姓名\n";
            isPass = false;
        }

        if (editTextBirthday.getText().toString().equals("")) {
            errorMessage += "請選擇生日\n";
            isPass = false;
        }

        // The ID check runs even when earlier checks failed, so the dialog lists every problem at
        // once.
        if (!Validation.isIdCardValid(editTextIdNo.getText().toString())) {
            errorMessage += Validation.errorMsgIdNo + "\n";
            isPass = false;
        }

        return isPass;
    }

    private void saveFamily() {

        // Nothing is written unless all checks pass; otherwise the collected messages are shown
        // and the form stays open.
        if (getIsPass()) {

            Family family = new Family(getActivity());
            family.insert(editTextName.getText().toString(), editTextIdNo.getText().toString(),
                    editTextBirthday.getText().toString(),
                    mBankNo, mBankName, editTextAccount.getText().toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The success dialog cannot be cancelled, so its confirm button, which navigates back,
            // is the only way to close it.
            builder.setMessage("儲存成功")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            getActivity().onBackPressed();
                        }
                    })
                    .setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            showAlertDialog(errorMessage);
        }
    }

    private void showAlertDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMessage)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressLint("HandlerLeak")
    private void getBankList() {
        // The progress dialog stays up until the handler runs, on success and on error alike.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        CCallWebServices call = new CCallWebServices();
        // Created on the calling UI thread, so the callback runs there after the worker thread
        // signals. isAdded stops the UI work if the fragment was detached while the request ran.
        @SuppressLint("HandlerLeak") Handler handlerBankList = new Handler(message -> {
            if (!isAdded())
                return true;

            circleProgressBarDialog.dismiss();

            // The list opens only when the service reported no error ID and returned at least one
            // bank; otherwise the service's message is shown, or a fixed no-data message when that
            // message is empty.
            if (call.strErrorID.equals("") && response.length != 0) {
                Log.d("aaaaaaaa1", response[0].bankName);
                viewFragment(new BankListFragment(getActivity(), response));

            } else {
                showAlertDialog(TextUtils.isEmpty(call.strErrMsg) ? "查無資料" : call.strErrMsg);
            }
            return true;
        });
        (new Thread(() -> {
            // The network call runs off the UI thread; its result is passed through the response
            // field, which the handler reads after the empty message arrives.
            response = call.GetBankList("1145010010", "zh-TW", "1");
            handlerBankList.sendEmptyMessage(0);
        })).start();
    }

    /**
     * replace removes this fragment's view while the bank list is shown; the back-stack entry
     * restores it on back navigation, and the same fragment instance keeps mBankNo and mBankName.
     */
    private void viewFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("BankListFragment");
        transaction.replace(R.id.frameLayoutMain, fragment);
        transaction.commit();
    }
}
