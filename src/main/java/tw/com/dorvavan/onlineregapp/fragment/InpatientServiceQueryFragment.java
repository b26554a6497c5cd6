/*
 * Lets the user enter an identity document number and a birthday, either by hand or by picking a
 * saved family entry, and then opens the reservation list for them. The document-type spinner sets
 * the ID field's length limit and hint, and its position goes to Validation with the typed number
 * when Query is pressed. The birthday comes from a three-column options picker whose label lists
 * are built once in onCreate. The picked column positions are kept in fields, so the picker
 * reopens on the last choice. A family pick returns through onActivityResult, which fills both
 * fields and moves those positions to match.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Query screen that collects an ID number and an ROC-calendar birthday. It then stacks
 * InpatientServiceReserveListFragment on top with both values as arguments.
 */
public class InpatientServiceQueryFragment extends Fragment {
    /**
     * Back-stack entry name used when the list fragment is added over this one.
     */
    String backStackName = "InpatientServiceQueryFragment";
    String title = "預約住院查詢";
    Button btnFamily, btnBack, btnQuery;
    TextView txvTitle;
    EditText edtIdNo, edtBirthday;
    Spinner spinner;
    /**
     * Request code set as the family dialog's target request; onActivityResult acts only on
     * results that carry it.
     */
    int CHOOSE_FAMILY_REQUES = 100;
    /**
     * Index of the chosen family entry, -1 until one is picked; it is sent to the dialog each time
     * the dialog opens, and a result with a negative pos leaves the fields untouched.
     */
    int pos = -1;

    /**
     * Zero-based picker column positions; the confirm callback and a family pick both update them,
     * so the next opening starts on the last choice.
     */
    int yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos;
    List<String> yearNameList;
    /**
     * Months are listed per year and days per year and month, so a day label is read as
     * dayOfMonthNameList.get(year).get(month).get(day) with the three column indexes.
     */
    List<List<String>> monthNameList;
    List<List<List<String>>> dayOfMonthNameList;
    OptionsPickerView twDatePicker;

    final View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.btnFamily:
                showChooseFamilyDialog();
                break;
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnQuery:
                // The spinner position tells Validation which document type's rules apply. On
                // failure the message is the field's current hint with its 請輸入 prompt removed and
                // 錯誤 appended, so it names the document type the spinner chose.
                if (!Validation.isIdCardValid(edtIdNo.getText().toString(), spinner.getSelectedItemPosition())) {
                    showAlertDialog(edtIdNo.getHint().toString().replace("請輸入", "") + "錯誤");
                } else {
                    viewFragment();
                }
                break;
            case R.id.edtBirthday:
                // The ID field stays disabled while the picker is open; the picker's confirm and
                // cancel handlers re-enable it, and outside taps are turned off so the picker
                // closes through those handlers.
                edtIdNo.setEnabled(false);
                // The lists are set again on each opening, then the stored positions are applied,
                // so the picker starts on the last choice or family birthday.
                twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                twDatePicker.show();
                break;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_FAMILY_REQUES && resultCode == Activity.RESULT_OK) {
            String strClickItem = data.getExtras().getString("key");
            pos = data.getExtras().getInt("pos");
            if (pos >= 0) {
                Family familyData = new Family(getActivity());
                familyData.setData(strClickItem);
                edtIdNo.setText(familyData.getIdNo());
                edtBirthday.setText(familyData.getBirthday());

                // birthday is formatted as yyy/MM/dd (ROC year)
                yearDefaultPos = Integer.parseInt(familyData.getBirthday().substring(0, 3)) - 1;
                // Each part is parsed and reduced by one to get its picker index, so 075/06/15
                // gives year index 74, month index 5 and day index 14; a birthday shorter than
                // nine characters makes substring throw.
                monthDefaultPos = Integer.parseInt(familyData.getBirthday().substring(4, 6)) - 1;
                dayOfMonthDefaultPos = Integer.parseInt(familyData.getBirthday().substring(7, 9)) - 1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists and default positions are set here rather than in onCreateView, so they are
        // built once per fragment instance and a picked position survives view re-creation.
        initTwDatePickerElement();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_id_birthday_query, container, false);
        btnFamily = view.findViewById(R.id.btnFamily);
        btnBack = view.findViewById(R.id.btnBack);
        btnQuery = view.findViewById(R.id.btnQuery);
        txvTitle = view.findViewById(R.id.txvTitle);
        edtIdNo = view.findViewById(R.id.edtIdNo);
        edtBirthday = view.findViewById(R.id.edtBirthday);

        // The picker needs a Context and is rebuilt each time the view is created; its confirm
        // callback writes into the current edtBirthday and edtIdNo fields.
        buildTwDatePicker();

        btnFamily.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);
        btnQuery.setOnClickListener(mOnClickListener);
        edtBirthday.setOnClickListener(mOnClickListener);

        txvTitle.setText(title);

        Resources res = getActivity().getResources();

        // Entries come from certificate_array, and their order must match the position cases in
        // the listener below and the position Validation receives.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spnner_item, res.getStringArray(R.array.certificate_array));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner = (Spinner) view.findViewById(R.id.spinner_certificate);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the document type clears any number already typed, since its length
                // limit and rules change with it.
                edtIdNo.setText("");
                // Positions 0 and 2 allow 10 characters and position 1 allows 9; any other
                // position keeps the previous filter and hint.
                switch (position) {
                    case 0:
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("請輸入身分證(10碼)");
                        break;
                    case 1:
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                        edtIdNo.setHint("護照號碼(9碼)");
                        break;
                    case 2:
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("請輸入居留證號(10碼)");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    private void buildTwDatePicker() {
        // Confirm callback: the three option indexes become the new default positions and index
        // into the nested label lists.
        twDatePicker = new OptionsPickerBuilder(getContext(), (options1, options2, options3, v) -> {
            yearDefaultPos = options1;
            monthDefaultPos = options2;
            dayOfMonthDefaultPos = options3;
            String year = yearNameList.get(options1);
            String month = monthNameList.get(options1).get(options2);
            String dayOfMonth = dayOfMonthNameList.get(options1).get(options2).get(options3);
            // Each label is trimmed before use: the year drops its first two characters and its
            // last one, and month and day drop their last character. The three parts are then
            // joined with slashes into the field text.
            edtBirthday.setText(String.format("%s/%s/%s", year.substring(2, year.length() - 1), month.substring(0, month.length() - 1), dayOfMonth.substring(0, dayOfMonth.length() - 1)));
            edtIdNo.setEnabled(true);
        })
                .addOnCancelClickListener(view -> edtIdNo.setEnabled(true))
                .setOutSideCancelable(false)
                .setSubmitText("確認")
                .setCancelText("取消")
                .build();
    }

    private void initTwDatePickerElement() {
        // Start positions 54, 5 and 14 map, by the same minus-one rule as onActivityResult, to
        // year 55, month 6 and day 15.
        yearDefaultPos = 54;
        monthDefaultPos = 5;
        dayOfMonthDefaultPos = 14;
        yearNameList = new ArrayList<>();
        monthNameList = new ArrayList<>();
        dayOfMonthNameList = new ArrayList<>();
        // This local TWDatePicker only supplies the label lists; it is a different object from the
        // twDatePicker field built in buildTwDatePicker.
        TWDatePicker twDatePicker = new TWDatePicker();
        yearNameList = twDatePicker.getTwYearList();
        monthNameList = twDatePicker.getTwMonthList();
        dayOfMonthNameList = twDatePicker.getTwDayOfMonthList();
    }

    public void showChooseFamilyDialog() {
        DialogFragment dialogFragment = new FamilyDialogFragment();
        Bundle bundle = new Bundle();
        // The last pick index is passed to the dialog, or -1 when nothing has been picked yet.
        bundle.putInt("pos", pos);
        dialogFragment.setArguments(bundle);
        // The target fragment and request code route the dialog's result to this fragment's
        // onActivityResult.
        dialogFragment.setTargetFragment(this, CHOOSE_FAMILY_REQUES);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "FamilyDialogFragment");
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The dialog has one button that only closes it, and setCancelable(false) stops back
        // presses and outside taps from dismissing it.
        alertDialogBuilder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {
                })
                .setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void viewFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("idNo", edtIdNo.getText().toString());
        // Slashes are removed, so 075/06/15 is sent as 0750615.
        bundle.putString("birthday", edtBirthday.getText().toString().replace("/", ""));
        Fragment newFragment = new InpatientServiceReserveListFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(backStackName);
        // add rather than replace keeps this fragment and its entered values beneath the list, so
        // backing out of the list returns to them.
        ft.add(R.id.frameLayoutMain, newFragment);
        ft.commit();
    }
}
