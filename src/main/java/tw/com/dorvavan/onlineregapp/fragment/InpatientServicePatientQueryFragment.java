/*
 * Collects a document type, a document number and a birthday, then opens a results screen with the
 * number and birthday. The document type chosen in the spinner sets the ID field's length limit
 * and hint, and it is passed to the validator. The birthday comes from a three-level
 * year/month/day picker, or from a family member chosen in FamilyDialogFragment, which reports
 * back through onActivityResult. The picker's selected positions are shared by the family result,
 * the picker's submit handler and the code that reopens the picker, so each reopening starts at
 * the last chosen date. onCreate fills the option lists that the click handler later passes to the
 * picker built in onCreateView.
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

public class InpatientServicePatientQueryFragment extends Fragment {
    Button btnQuery, btnBack, btnFamily;
    Spinner spinner;
    TextView txvTitle;
    EditText edtIdNo, edtBirthday;

    /**
     * Request code shared by showChooseFamilyDialog and onActivityResult; a result is only applied
     * when it carries this value.
     */
    int CHOOSE_FAMILY_REQUES = 100;

    /**
     * The picker view itself, built in onCreateView. Its option lists and starting indexes are set
     * again each time it is opened.
     */
    OptionsPickerView twDatePicker;
    /**
     * Option lists for the picker: years, then months per year, then days per month per year. An
     * index path therefore lines up across the three levels.
     */
    List<String> yearNameList;
    List<List<String>> monthNameList;
    List<List<List<String>>> dayOfMonthNameList;

    /**
     * Zero-based indexes into the three picker levels. They set the picker's starting selection
     * and are updated by the picker's submit and by a family pick.
     */
    int yearDefaultPos;
    int monthDefaultPos;
    int dayOfMonthDefaultPos;

    String backStackName = InpatientServiceQueryFragment.class.getSimpleName();
    String title = "住院病患查詢";

    /**
     * Last family-list position returned by the dialog, -1 until one is chosen; it is handed back
     * to the dialog the next time it opens.
     */
    int pos = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_FAMILY_REQUES) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply is expected to carry extras holding the family string under
                // key and its list position under pos.
                Bundle bundle = data.getExtras();
                String familyStr = bundle.getString("key");
                pos = bundle.getInt("pos");
                // A negative position leaves the form untouched.
                if (pos >= 0) {
                    Family family = new Family(getActivity());
                    family.setData(familyStr);
                    edtIdNo.setText(family.getIdNo());
                    edtBirthday.setText(family.getBirthday());

                    // The birthday is read by fixed character offsets, as year/month/day with a
                    // three-digit year. For 075/06/15 the indexes become 74, 5 and 14, each value
                    // minus one to match the zero-based picker levels.
                    yearDefaultPos = Integer.parseInt(family.getBirthday().substring(0, 3));
                    yearDefaultPos -= 1;

                    monthDefaultPos = Integer.parseInt(family.getBirthday().substring(4, 6));
                    monthDefaultPos -= 1;


                    dayOfMonthDefaultPos = Integer.parseInt(family.getBirthday().substring(7, 9));
                    dayOfMonthDefaultPos -= 1;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picker data is built once per fragment instance, before any view exists.
        initTwDatePickerElement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_id_birthday_query, container, false);
        btnFamily = view.findViewById(R.id.btnFamily);
        btnBack = view.findViewById(R.id.btnBack);
        btnQuery = view.findViewById(R.id.btnQuery);
        txvTitle = view.findViewById(R.id.txvTitle);
        edtIdNo = view.findViewById(R.id.edtIdNo);
        edtBirthday = view.findViewById(R.id.edtBirthday);

        buildTwDatePicker();

        btnFamily.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);
        btnQuery.setOnClickListener(mOnClickListener);
        // A click on the birthday field opens the picker, as handled in mOnClickListener.
        edtBirthday.setOnClickListener(mOnClickListener);

        txvTitle.setText(title);

        // 取得 string_array 中陣列的元素。
        Resources res = getActivity().getResources();
        // The listener below handles spinner positions 0 to 2 of this array; any later item would
        // keep the previous filter and hint.
        String certificates[] = res.getStringArray(R.array.certificate_array);
        ArrayAdapter<String> spnnerAdapter =
                new ArrayAdapter<String>(getActivity(), R.layout.spnner_item, certificates);
        spnnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Apply the adapter to the spinner.
        spinner = (Spinner) view.findViewById(R.id.spinner_certificate);
        spinner.setAdapter(spnnerAdapter);
        // Changing the document type clears the typed number and resets its maximum length and
        // hint, so a number entered under one type is not carried over to another.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                edtIdNo.setText("");
                switch (pos) {
                    case 0://身分證
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("請輸入身分證(10碼)");
                        break;
                    case 1://護照號碼
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                        edtIdNo.setHint("護照號碼(9碼)");
                        break;
                    case 2://居留證號碼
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

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnQuery:
                // The check gets both the text and the spinner position; only a passing result
                // opens the results screen.
                boolean isValid = Validation.isIdCardValid(edtIdNo.getText().toString(),
                        spinner.getSelectedItemPosition());
                if (isValid) {
                    viewFragment();
                } else {
                    // Drops the prompt word from the current hint to build the error message. The
                    // ID-card hint 請輸入身分證(10碼) becomes 身分證(10碼)錯誤, while the passport hint has no
                    // prompt word and is used whole.
                    String hint = edtIdNo.getHint().toString().replace("請輸入", "");
                    showAlertDialog(hint + "錯誤");
                }

                break;
            case R.id.edtBirthday:
                edtIdNo.setEnabled(false);//打開生日時關閉id輸入功能
                // Options and starting positions are set on every open, so the picker shows the
                // last submitted or family-derived date.
                twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                twDatePicker.show();
                break;
            case R.id.btnFamily:
                showChooseFamilyDialog();
                break;
        }
    };


    private void buildTwDatePicker() {
        // On submit, the chosen indexes become the new defaults and the field text is built from
        // the option names. The year name loses its first two and last characters, and the month
        // and day names lose their last character; the parts are joined with slashes. Cancel also
        // re-enables the ID field. Outside taps are turned off, so they cannot close the picker
        // while the ID field is still disabled.
        twDatePicker = new OptionsPickerBuilder(getContext(), (options1, option2, options3, v) -> {
            yearDefaultPos = options1;
            monthDefaultPos = option2;
            dayOfMonthDefaultPos = options3;
            String year = yearNameList.get(options1);
            String month = monthNameList.get(options1).get(option2);
            String dayOfMonth = dayOfMonthNameList.get(options1).get(option2).get(options3);
            edtBirthday.setText(String.format("%s/%s/%s", year.substring(2, year.length() - 1), month.substring(0, month.length() - 1), dayOfMonth.substring(0, dayOfMonth.length() - 1)));
            edtIdNo.setEnabled(true);//關閉生日選擇時開啟id編輯功能
        })

                .addOnCancelClickListener(view -> edtIdNo.setEnabled(true))
                .setOutSideCancelable(false)
                .setSubmitText("確認")
                .setCancelText("取消")
                .build();
    }

    private void initTwDatePickerElement() {
        // Starting selection before any birthday is chosen, as zero-based indexes into the year,
        // month and day lists.
        yearDefaultPos = 54;
        monthDefaultPos = 5;
        dayOfMonthDefaultPos = 14;

        yearNameList = new ArrayList<>();
        monthNameList = new ArrayList<>();
        dayOfMonthNameList = new ArrayList<>();

        // A local TWDatePicker supplies the three option lists; it is separate from the
        // twDatePicker field, which holds the picker view built later.
        TWDatePicker twDatePicker = new TWDatePicker();

        yearNameList = twDatePicker.getTwYearList();
        monthNameList = twDatePicker.getTwMonthList();
        dayOfMonthNameList = twDatePicker.getTwDayOfMonthList();
    }

    /**
     * Hands the dialog the last chosen position in its arguments. It also sets this fragment as
     * the target with the request code, so the pick comes back through onActivityResult.
     */
    public void showChooseFamilyDialog() {
        DialogFragment familyDialogFragment = new FamilyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        familyDialogFragment.setArguments(bundle);
        familyDialogFragment.setTargetFragment(InpatientServicePatientQueryFragment.this, CHOOSE_FAMILY_REQUES);
        familyDialogFragment.show(getActivity().getSupportFragmentManager(), "FamilyDialogFragment");
    }

    /**
     * Non-cancelable alert whose confirm button just closes it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {
                })
                .setCancelable(false);
        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the ID text as typed and the birthday without slashes; for example, 075/06/15 becomes
     * 0750615.
     */
    private void viewFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("idNo", edtIdNo.getText().toString());
        bundle.putString("birthday", edtBirthday.getText().toString().replace("/", ""));

        InpatientServicePatientQueryListFragment inpatientServicePatientQueryListFragment = new InpatientServicePatientQueryListFragment();
        inpatientServicePatientQueryListFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The results screen is added on top with a back-stack entry, so going back returns to
        // this form with its inputs still in place.
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain, inpatientServicePatientQueryListFragment);
        fragmentTransaction.commit();
    }
}
