/*
 * Edits one stored family record, identified by the "key" argument, and writes it back. onCreate
 * reads the key and prepares the date picker lists; onCreateView loads the record into member
 * fields and then into the views. Save validates name, birthday and ID, writes each field through
 * Family.update, and goes back on confirmation. The bank is chosen by fetching a list on a worker
 * thread, showing BankListFragment, and receiving the chosen name and number through a fragment
 * result under CALL_BACK. The ID field is shown through a transformation that masks three
 * characters.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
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

public class FamilyUpdateFragment extends Fragment {

    /**
     * Request key and bundle keys that the result listener in onViewCreated reads the chosen bank
     * from.
     */
    public static String CALL_BACK = "CALL_BACK";
    public static String INDEX_BANK_NAME = "INDEX_BANK_NAME";
    public static String INDEX_BANK_NO = "INDEX_BANK_NO";
    
    String title = "修改就醫者";

    String name = "";
    String idNo = "";
    String birthday = "";
    /**
     * Set by any edit to the ID field, and never reset; save uses it to choose between the field
     * text and the idNo loaded from storage.
     */
    boolean isIdTextChange = false;
    String key;



    Button btnSave, btnBack;
    TextView txvTitle;
    EditText editTextBirthday, editTextName, editTextIdNo;
    OptionsPickerView twDatePicker;
    EditText editTextBank, editTextAccount;


    /**
     * Picker selection indices, starting at fixed defaults and updated on every confirm, so
     * reopening the picker shows the last chosen date.
     */
    int yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos;
    List<String> yearNameList;
    List<List<String>> monthNameList;
    /**
     * Nested per year and per month: monthNameList.get(y) holds the months for year index y, and
     * dayOfMonthNameList.get(y).get(m) holds the days for that month.
     */
    List<List<List<String>>> dayOfMonthNameList;

    String errorMessage;
    private DialogFragment circleProgressBarDialog;
    /**
     * Written by the worker thread in getBankList and read by the main-thread Handler after the
     * message arrives.
     */
    private CBankList[] response;

    /**
     * Loaded from the stored record; the bank name and number are then replaced by the result
     * listener, while the account is read straight from its field when saving.
     */
    private String mBankNo = "";
    private String mBankName = "";
    private String mBankAccount = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("key");
        }

        initTwDatePickerElement();
        this.circleProgressBarDialog = new CircleProgressBarDialogFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view lifecycle owner, so the listener goes away with the view and a pending
        // result is delivered once the view is started, after onCreateView has refilled the fields
        // from storage.
        getParentFragmentManager().setFragmentResultListener(CALL_BACK, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // Only the CALL_BACK request is handled; any other key leaves the bank fields
                // unchanged.
                if (!requestKey.equalsIgnoreCase(CALL_BACK)) {
                    return;
                }

                if (result == null) {
                    return;
                }

                mBankName = result.getString(INDEX_BANK_NAME);
                mBankNo = result.getString(INDEX_BANK_NO);
                // Shows the bank as name followed by the number in parentheses, the same format
                // onCreateView uses.
                editTextBank.setText(mBankName + "(" + mBankNo + ")");

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_update, container, false);

        // Builds the picker and reads the stored record into member fields before the views are
        // looked up; loadFamilyData writes only fields, so this order is enough.
        buildTwDatePicker();
        loadFamilyData();

        txvTitle = view.findViewById(R.id.txvTitle);
        btnSave = view.findViewById(R.id.btnSave);
        btnBack = view.findViewById(R.id.btnBack);
        editTextBirthday = view.findViewById(R.id.editTextBirthday);
        editTextName = view.findViewById(R.id.editTextName);
        editTextIdNo = view.findViewById(R.id.editTextIdNo);
        btnSave.setOnClickListener(myOnClickListener);
        btnBack.setOnClickListener(myOnClickListener);
        editTextBirthday.setOnClickListener(myOnClickListener);
        editTextBank = view.findViewById(R.id.editTextBank);
        editTextBank.setOnClickListener(myOnClickListener);
        editTextAccount = view.findViewById(R.id.editTextAccount);

                        //设置默认内容
        txvTitle.setText(title);
        editTextName.setText(name);
        // getEncryptIdNo returns its input unchanged, so the full ID goes into the field and only
        // the transformation method masks it on screen.
        editTextIdNo.setText(getEncryptIdNo(idNo));
        editTextIdNo.setTransformationMethod(new MyPasswordTransformationMethod());

        editTextBirthday.setText(birthday);
        // If either the bank name or the bank number is empty, the bank field stays blank rather
        // than showing a partial "name()" text.
        if (TextUtils.isEmpty(mBankName) || TextUtils.isEmpty(mBankNo)) {
            editTextBank.setText("");
        } else {
            editTextBank.setText(mBankName + "(" + mBankNo + ")");
        }

        editTextAccount.setVisibility(View.VISIBLE);
        editTextBank.setVisibility(View.VISIBLE);
        editTextAccount.setText(mBankAccount);

        // Registered after setText, so filling the stored ID does not mark the field as changed.
        editTextIdNo.addTextChangedListener(mTextWatcher); //當身分證欄位有變動 執行 mTextWatcher

        return view;
    }

    public void loadFamilyData()
    {
        Family family = new Family(getActivity());
        // key is null when no arguments were given; setData then decides what the record holds.
        family.setData(key);

        name = family.getName();
        idNo = family.getIdNo();
        birthday = family.getBirthday();
        mBankNo = family.getBankNo();
        mBankName = family.getBankName();
        mBankAccount = family.getAccount();
    }

    private void initTwDatePickerElement () {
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

    private void buildTwDatePicker() {
        twDatePicker = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int yearPos, int monthPos, int dayOfMonPos, View v) {
                yearDefaultPos = yearPos;
                monthDefaultPos = monthPos;
                dayOfMonthDefaultPos = dayOfMonPos;
                String y = yearNameList.get(yearPos);
                String m = monthNameList.get(yearPos).get(monthPos);
                String d = dayOfMonthNameList.get(yearPos).get(monthPos)
                        .get(dayOfMonPos);

                // Builds the displayed date by trimming labels: the year drops its first two
                // characters and its last one, the month and day each drop only their last
                // character, joined with slashes.
                editTextBirthday.setText(String.format("%s/%s/%s"
                        , y.substring(2, y.length() - 1)
                        , m.substring(0, m.length() - 1)
                        , d.substring(0, d.length() - 1)));

                // Re-enables the fields disabled when the picker opened; the cancel listener does
                // the same, and outside taps are disabled so the picker cannot close without one
                // of these two paths.
                editTextIdNo.setEnabled(true);
                editTextName.setEnabled(true);
            }
        }).addOnCancelClickListener(view -> {
            editTextIdNo.setEnabled(true);
            editTextName.setEnabled(true);
        }).setOutSideCancelable(false)
                .setSubmitText("確認")
                .setCancelText("取消")
                .build();
    }

    /**
     * Writes six fields one update call at a time under the same key; the bank number and name
     * come from members, but the account is read from its field at save time.
     */
    private void updateFamily(String name, String idNo, String birthday)
    {
        Family family = new Family(getActivity());
        family.update(key, "name", name);
        family.update(key, "idNo", idNo);
        family.update(key, "birthday", birthday);
        family.update(key, "bankNo", mBankNo);
        family.update(key, "bankName", mBankName);
        family.update(key, "account", editTextAccount.getText().toString());
    }

    private void showAlertDialog (String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    getActivity().onBackPressed();
                    break;
                case R.id.editTextBirthday:

                    // Name and ID are disabled while the picker is open and re-enabled by its
                    // confirm or cancel callback.
                    editTextIdNo.setEnabled(false);
                    editTextName.setEnabled(false);

                    // setPicker comes first so that setSelectOptions positions the wheels on the
                    // previous choice within the fresh lists.
                    twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                    twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                    twDatePicker.show();

                    break;
                case R.id.btnSave:

                        if (editTextIdNo.getText().toString().contains("*")) {
                            editTextIdNo.getText().toString();
                        }
                        else
                        {
                            getEncryptIdNo(editTextIdNo.getText().toString());
                        }

                    // If the ID field was never edited, the stored idNo is kept; otherwise
                    // whatever text is in the field becomes the new ID.
                    idNo = isIdTextChange ? editTextIdNo.getText().toString() : idNo;

                    Log.d("birthday", birthday);
                    Log.d("birthday", editTextBirthday.getText().toString());
                    // getIsPass validates the idNo member, so it must be assigned above before
                    // this check.
                    if (getIsPass()) {
                        updateFamily(editTextName.getText().toString(), idNo, editTextBirthday.getText().toString()); // 傳送[姓名]、[身分證字號]、[生日]參數給updateFamily()

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("修改成功")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Going back pops to the list, whose onCreateView reloads
                                        // the records and shows the saved values.
                                        getActivity().onBackPressed();
                                    }
                                }).setCancelable(false);

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        showAlertDialog(errorMessage);
                    }
                    break;
                case R.id.editTextBank:
                    getBankList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the ID exactly as given; the masking on screen comes only from
     * MyPasswordTransformationMethod.
     */
    private String getEncryptIdNo(String idNo) {
        return idNo;
    }

    public static class MyPasswordTransformationMethod extends PasswordTransformationMethod {

        public MyPasswordTransformationMethod() { }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Wraps the real text and changes only what charAt reports, so the EditText keeps and
         * returns the unmasked value.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            /**
             * Indices 3, 4 and 5 read as '*' and every other index passes through; for example
             * "ABCDEFGHIJ" displays as "ABC***GHIJ".
             */
            public char charAt(int index) {

                char ch = 0;

                switch (index) {
                    case 3:
                    case 4:
                    case 5:
                        ch = '*';
                        break;

                    default:
                        ch = mSource.charAt(index);
                        break;
                }

                return ch;
            }

            public int length() {
                return mSource.length(); // Return default
            }

            /**
             * Returns an unmasked slice of the source, because only charAt applies the mask.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    /**
     * 選擇銀行別
     */
    private void getBankList() {
        // The progress dialog is shown before the request and dismissed in the Handler once the
        // worker thread reports back.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        CCallWebServices cCallWebServices = new CCallWebServices();
        // Created on the main thread, so this callback runs there after the worker posts its
        // message; returning true marks the message handled.
        Handler bankListHandler = new Handler(msg -> {
            // If the fragment is no longer added, the result is ignored and the dialog is left as
            // it is.
            if (!isAdded())
                return true;

            circleProgressBarDialog.dismiss();

            // Success needs both an empty error ID and a non-empty bank array; anything else falls
            // through to the alert below.
            if (cCallWebServices.strErrorID.equals("") && response.length != 0) {
                Log.d("aaaaaaaa1", response[0].bankName);
                viewFragment(new BankListFragment(getActivity(), response));
                return true;
            }

            // Uses the service's error message when one exists, or the fixed 查無資料 text otherwise.
            showAlertDialog(TextUtils.isEmpty(cCallWebServices.strErrMsg) ? "查無資料" : cCallWebServices.strErrMsg);
            return true;
        });
        new Thread(() -> {
            // The blocking web call runs off the main thread; its result is stored in the shared
            // response field before the message is sent.
            response = cCallWebServices.GetBankList("1145010010", "zh-TW", "1");
            bankListHandler.sendEmptyMessage(0);
        }).start();
    }

    private void viewFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Pushed under its own back-stack name, so going back from the bank list returns here.
        fragmentTransaction.addToBackStack("BankListFragment");
        fragmentTransaction.replace(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Collects every failing check instead of stopping at the first one; for example, an empty
     * name and an empty birthday give two messages, each ending in a newline.
     */
    private boolean getIsPass() {
        boolean isPass = true;
        errorMessage = "";

        if (editTextName.getText().toString().equals("")) {
            isPass = false;
            errorMessage += "請輸入姓名\n";
        }

        if (editTextBirthday.getText().toString().equals("")) {
            isPass = false;
            errorMessage += "請選擇生日\n";
        }
        // Checks the idNo member chosen in the save handler, not the current field text directly.
        if (!Validation.isIdCardValid(idNo))
        {
            isPass = false;
            errorMessage += Validation.errorMsgIdNo + "\n";
        }

        return isPass;
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Any change, including deleting characters, sets the flag; the before and after
            // callbacks do nothing.
            isIdTextChange = true;
        }
    };
}
