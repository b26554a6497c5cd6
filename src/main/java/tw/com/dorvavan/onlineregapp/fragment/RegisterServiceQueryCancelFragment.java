/*
 * Collects an ID document number and a birthday, then opens RegisterServiceQueryCanceListFragment
 * to run the query with them. The spinner picks the document type and sets the field's length
 * limit and hint. The birthday comes from a three-column picker filled with lists from
 * TWDatePicker, or from a family member chosen in FamilyDialogFragment. A family pick arrives in
 * onActivityResult and also moves the picker's starting positions. The query button checks the
 * number with Validation.isIdCardValid and the spinner position before navigating, and otherwise
 * shows an error built from the hint.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.datePicker.TWDatePicker;
import tw.com.dorvavan.onlineregapp.dialogFragment.FamilyDialogFragment;
import tw.com.dorvavan.onlineregapp.record.Family;
import tw.com.dorvavan.onlineregapp.validation.Validation;

public class RegisterServiceQueryCancelFragment extends Fragment {

    String backStackName = "regQueryCancelFragment";
    String title = "掛號查詢/取消";

    /**
     * Request code passed to setTargetFragment and checked in onActivityResult to recognise the
     * family dialog's result.
     */
    int CHOOSE_FAMILY_REQUES = 100;
    /**
     * Index of the last chosen family member, -1 when none; it is sent to the family dialog in its
     * arguments.
     */
    int pos = -1;

    Button btnFamily;
    Button btnBack;
    Button btnQuery;
    TextView txvTitle;
    EditText edtIdNo;
    EditText edtBirthday;
    Spinner spinner;

    OptionsPickerView twDatePicker;

    List<String> yearNameList;
    List<List<String>> monthNameList;
    List<List<List<String>>> dayOfMonthNameList;
    protected int mYear = 50;
    protected int mMonth = 5;
    protected int mDay = 15;
    /**
     * Zero-based indexes into the picker lists, used as the picker's starting selection. They are
     * changed by a family pick and by confirming the picker.
     */
    int yearDefaultPos;
    int monthDefaultPos;
    int dayOfMonthDefaultPos;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both the request code and RESULT_OK must match; the result intent is expected to carry
        // extras.
        if (requestCode == this.CHOOSE_FAMILY_REQUES && resultCode == Activity.RESULT_OK) {
            String key = intent.getExtras().getString("key");
            pos = intent.getExtras().getInt("pos");

            // A negative pos stores the index but changes no field.
            if (pos >= 0) {
                Family family = new Family(getActivity());
                family.setData(key);
                edtIdNo.setText(family.getIdNo());
                edtBirthday.setText(family.getBirthday());

                // The birthday is read as "YYY/MM/DD", skipping the slashes at indexes 3 and 6;
                // for example, "075/06/15" gives positions 74, 5 and 14.
                yearDefaultPos = Integer.parseInt(family.getBirthday().substring(0, 3)) - 1;
                monthDefaultPos = Integer.parseInt(family.getBirthday().substring(4, 6)) - 1;
                dayOfMonthDefaultPos = Integer.parseInt(family.getBirthday().substring(7, 9)) - 1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are built once per fragment instance, before buildTwDatePicker in onCreateView
        // needs them.
        initTwDatePickerElement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_id_birthday_query, container, false);

        btnFamily = (Button) view.findViewById(R.id.btnFamily);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnQuery = (Button) view.findViewById(R.id.btnQuery);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        edtIdNo = (EditText) view.findViewById(R.id.edtIdNo);
        edtBirthday = (EditText) view.findViewById(R.id.edtBirthday);

        buildTwDatePicker();

        btnFamily.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);
        btnQuery.setOnClickListener(mOnClickListener);
        edtBirthday.setOnClickListener(mOnClickListener);

        txvTitle.setText(title);

        Resources res = getActivity().getResources();
        String[] certificate_array = res.getStringArray(R.array.certificate_array);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spnner_item, certificate_array);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner = (Spinner) view.findViewById(R.id.spinner_certificate);
        spinner.setAdapter(dataAdapter);
        // A Spinner also reports its initial selection once it is laid out, so the limits for case
        // 0 apply from the start.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Switching the document type clears the number, so a value typed under one length
                // limit is not kept under another.
                edtIdNo.setText("");
                switch (i) {
                    case 0:
                        // setFilters replaces all filters on the field, leaving only this length
                        // limit.
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("請輸入身分證(10碼)");
                        break;
                    case 1:
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                        // This hint has no "請輸入" prefix, so the error message at the query button
                        // keeps it unchanged.
                        edtIdNo.setHint("護照號碼(9碼)");
                        break;
                    case 2:
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("請輸入居留證號(10碼)");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    private void buildTwDatePicker() {

        // Stores the confirmed indexes so the next opening starts at the chosen date.
        twDatePicker = new OptionsPickerBuilder(getContext(), (options1, option2, options3, v) -> {
            yearDefaultPos = options1;
            monthDefaultPos = option2;
            dayOfMonthDefaultPos = options3;

            String yearName = yearNameList.get(options1);
            String monthName = monthNameList.get(options1).get(option2);
            String dayName = dayOfMonthNameList.get(options1).get(option2).get(options3);
            // Trims fixed characters from each picker label to build slash-separated text, whose
            // slashes viewFragment later removes.
            edtBirthday.setText(String.format("%s/%s/%s", yearName.substring(2, yearName.length() - 1), monthName.substring(0, monthName.length() - 1), dayName.substring(0, dayName.length() - 1)));
            // The ID field is disabled when the picker opens and re-enabled on confirm or cancel.
            // Because tapping outside does not close the picker, those are its only exits.
            edtIdNo.setEnabled(true);

        }).addOnCancelClickListener(view -> {
            edtIdNo.setEnabled(true);
        }).setOutSideCancelable(false)
                .setSubmitText("確認")
                .setCancelText("取消")
                .build();
    }

    private void initTwDatePickerElement() {
        // Starting picker positions, used until a family pick or a confirmed date changes them.
        yearDefaultPos = 54;
        monthDefaultPos = 5;
        dayOfMonthDefaultPos = 14;

        yearNameList = new ArrayList<>();
        monthNameList = new ArrayList<>();
        dayOfMonthNameList = new ArrayList<>();

        // This local variable only supplies the lists; the field with the same name is the picker
        // view built in buildTwDatePicker.
        TWDatePicker twDatePicker = new TWDatePicker();
        yearNameList = twDatePicker.getTwYearList();
        monthNameList = twDatePicker.getTwMonthList();
        dayOfMonthNameList = twDatePicker.getTwDayOfMonthList();
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {

                })
                .setCancelable(false);

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void viewFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("idNo", edtIdNo.getText().toString());
        // Slashes are removed, so for example "075/06/15" is sent as "0750615".
        bundle.putString("birthday", edtBirthday.getText().toString().replace("/", ""));

        Fragment fragment = new RegisterServiceQueryCanceListFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Added with a back-stack entry, so back from the list returns here with the entered
        // values still present.
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }

    public void showChooseFamilyDialog() {
        DialogFragment mFragment = new FamilyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        mFragment.setArguments(bundle);
        // Makes the dialog's result arrive in onActivityResult with CHOOSE_FAMILY_REQUES.
        mFragment.setTargetFragment(this, CHOOSE_FAMILY_REQUES);
        mFragment.show(getActivity().getSupportFragmentManager(), "FamilyDialogFragment");
    }

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnFamily:
                showChooseFamilyDialog();
                break;
            case R.id.edtBirthday:
                edtIdNo.setEnabled(false);
                // The lists are set on each opening, before setSelectOptions moves the picker to
                // the stored positions.
                twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                twDatePicker.show();
                break;
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnQuery:
                // The spinner position tells the validator which document type the number must
                // match.
                if (Validation.isIdCardValid(edtIdNo.getText().toString(), spinner.getSelectedItemPosition())) {
                    viewFragment();
                } else {
                    // The message is the hint with "請輸入" removed, followed by "錯誤".
                    showAlertDialog(edtIdNo.getHint().toString().replace("請輸入", "") + "錯誤");
                }
                break;
        }
    };
}
