/*
 * Collects an ID number, its document type and a birthday, then opens
 * MedicineReserveCancelListFragment with them as arguments. The birthday comes from a three-column
 * OptionsPickerView built from TWDatePicker lists, or from a family member picked in
 * FamilyDialogFragment, whose result comes back through onActivityResult. The selected picker
 * positions are kept in fields so the picker opens on the last chosen or loaded date. A spinner
 * picks the document type, which sets the length limit and hint of the ID field and is passed to
 * Validation when querying.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class MedicineReserveCancelQueryFragment extends Fragment {

    Button btnBack;
    Button btnQuery;
    EditText edtIdNo;
    Button btnFamily;
    EditText edtBirthday;
    TextView txvTitle;
    Spinner spinner;

    /**
     * Picker column indexes for the preselected year, month and day; changed by picker submits and
     * by family results.
     */
    int yearDefaultPos;
    int monthDefaultPos;
    int dayOfMonthDefaultPos;
    List<String> yearNameList;
    List<List<String>> monthNameList;
    List<List<List<String>>> dayOfMonthNameList;
    OptionsPickerView twDatePicker;

    /**
     * Name given to the back stack entry that holds the list fragment.
     */
    String backStackName = "medicineReserveCancelQueryFragment";
    String title = "\u53d6\u6d88\u6162\u7b8b\u9810\u7d04";
    /**
     * Request code passed to the family dialog; onActivityResult matches it as the literal 100.
     */
    int CHOOSE_FAMILY_REQUES = 100;
    /**
     * Index of the last family member picked, -1 until one is chosen; passed back to the dialog on
     * each open.
     */
    int pos = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    String key = data.getExtras().getString("key");
                    pos = data.getExtras().getInt("pos");

                    if (pos >= 0) {
                        Family family = new Family(getActivity());
                        family.setData(key);

                        edtIdNo.setText(family.getIdNo());
                        edtBirthday.setText(family.getBirthday());
                        // The birthday is read as fixed positions, three digits, separator, two
                        // digits, separator, two digits. For example "070/05/15" gives indexes 69,
                        // 4 and 14, so value n maps to picker index n-1.
                        yearDefaultPos = Integer.parseInt(family.getBirthday().substring(0, 3)) - 1;
                        monthDefaultPos = Integer.parseInt(family.getBirthday().substring(4, 6)) - 1;
                        dayOfMonthDefaultPos = Integer.parseInt(family.getBirthday().substring(7, 9)) - 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date lists are built once per fragment instance, before any view exists, because
        // buildTwDatePicker and the click handler use them.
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

        buildTwDatePicker();
        btnFamily.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);
        btnQuery.setOnClickListener(mOnClickListener);
        edtBirthday.setOnClickListener(mOnClickListener);
        txvTitle.setText(title);

        Resources res = getActivity().getResources();
        // The adapter uses certificate_array, and the spinner's position order (0, 1, 2) must
        // match the cases in the listener below and the type index passed to Validation.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spnner_item, res.getStringArray(R.array.certificate_array));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner = view.findViewById(R.id.spinner_certificate);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The ID field is cleared on every selection, including the first one made when
                // the spinner is attached, so text never stays under a changed length limit.
                edtIdNo.setText("");
                switch (position) {
                    case 0:
                        // setFilters replaces the whole filter array, so only the current length
                        // limit applies.
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("\u8acb\u8f38\u5165\u8eab\u5206\u8b49(10\u78bc)");
                        break;
                    case 1:
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                        edtIdNo.setHint("\u8b77\u7167\u865f\u78bc(9\u78bc)");
                        break;
                    case 2:
                        edtIdNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("\u8acb\u8f38\u5165\u5c45\u7559\u8b49\u865f(10\u78bc)");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnFamily:
                showChooseFamilyDialog();
                break;
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnQuery:
                // The spinner position is passed as the document type, so validation follows the
                // same order as the length limits.
                if (Validation.isIdCardValid(edtIdNo.getText().toString(), spinner.getSelectedItemPosition())) {
                    viewFragment();
                } else {
                    // The hint loses a fixed prefix and gets a fixed suffix, making the alert name
                    // the document type that was selected.
                    String strEdtIdNoHint = edtIdNo.getHint().toString().replace("\u8acb\u8f38\u5165", "");
                    showAlertDialog(strEdtIdNoHint + "\u932f\u8aa4");
                }
                break;
            case R.id.edtBirthday:
                // The ID field is disabled while the picker is open; submit and cancel both enable
                // it again, and outside taps cannot close the picker, so it cannot be left
                // disabled.
                edtIdNo.setEnabled(false);
                // Data and positions are set again on each open so the picker starts at the last
                // submitted or family-loaded date.
                twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                twDatePicker.show();
                break;
            default:
                break;
        }
    };

    private void buildTwDatePicker() {
        // The submit callback stores the three chosen indexes so the next open starts there, then
        // writes the date text.
        twDatePicker = new OptionsPickerBuilder(getContext(), (options1, options2, options3, v) -> {
            yearDefaultPos = options1;
            monthDefaultPos = options2;
            dayOfMonthDefaultPos = options3;
            String strYear = yearNameList.get(options1);
            String strMonth = monthNameList.get(options1).get(options2);
            String strDay = dayOfMonthNameList.get(options1).get(options2).get(options3);
            // Drops the first two and the last character of the year label, and the last character
            // of the month and day labels, then joins the three with slashes.
            edtBirthday.setText(String.format("%s/%s/%s", strYear.substring(2, strYear.length() - 1), strMonth.substring(0, strMonth.length() - 1), strDay.substring(0, strDay.length() - 1)));
            edtIdNo.setEnabled(true);
        })
                .addOnCancelClickListener(view -> edtIdNo.setEnabled(true))
                .setOutSideCancelable(false)
                .setSubmitText("\u78ba\u8a8d")
                .setCancelText("\u53d6\u6d88")
                .build();
    }

    private void initTwDatePickerElement() {
        // Starting indexes used until a date is picked or a family member is loaded.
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

    private void showAlertDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void viewFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("idNo", edtIdNo.getText().toString());
        // Slashes are removed before passing the birthday, so "070/05/15" is sent as "0700515".
        bundle.putString("birthday", edtBirthday.getText().toString().replace("/", ""));

        MedicineReserveCancelListFragment medicineReserveCancelListFragment = new MedicineReserveCancelListFragment();
        medicineReserveCancelListFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        // add, not replace, keeps this fragment beneath the list; with addToBackStack, back
        // removes the list and shows this form again with its inputs.
        fragmentTransaction.add(R.id.frameLayoutMain, medicineReserveCancelListFragment);
        fragmentTransaction.commit();
    }

    public void showChooseFamilyDialog() {
        FamilyDialogFragment familyDialogFragment = new FamilyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        familyDialogFragment.setArguments(bundle);
        // The same request code that onActivityResult checks is attached, and this fragment is set
        // as the dialog's target.
        familyDialogFragment.setTargetFragment(this, CHOOSE_FAMILY_REQUES);
        familyDialogFragment.show(getActivity().getSupportFragmentManager(), "FamilyDialogFragment");
    }
}
