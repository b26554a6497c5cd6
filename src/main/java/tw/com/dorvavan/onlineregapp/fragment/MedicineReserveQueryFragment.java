/*
 * Screen for entering an ID number and a birthday before opening a medicine-reserve list. The ID
 * type spinner sets the field's length limit and hint. The birthday comes from a three-level
 * year/month/day picker, or is copied from a family member picked in FamilyDialogFragment. The
 * picker's lists and default indexes are set in onCreate before the view exists. onActivityResult
 * and the picker's confirm callback both overwrite those indexes, so the picker reopens on the
 * last chosen date. After the ID passes Validation, both values go to MedicineReserveListFragment
 * as arguments.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import static android.app.Activity.RESULT_OK;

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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.datePicker.TWDatePicker;
import tw.com.dorvavan.onlineregapp.dialogFragment.FamilyDialogFragment;
import tw.com.dorvavan.onlineregapp.record.Family;
import tw.com.dorvavan.onlineregapp.validation.Validation;

public class MedicineReserveQueryFragment extends Fragment
{

    /**
     * Built once per view in buildTwDatePicker; its three option lists are attached on each
     * birthday click, not at build time.
     */
    OptionsPickerView twDatePicker;


    Button btnFamily;
    Button btnBack;
    Button btnQuery;
    TextView txvTitle;
    EditText edtIdNo;
    EditText edtBirthday;
    String backStackName = "MedicineReserveQueryFragment";
    String title = "慢箋預約";

    /**
     * Request code passed to setTargetFragment; onActivityResult handles only results carrying
     * this code.
     */
    int CHOOSE_FAMILY_REQUES = 100;
    Spinner spinner;
    /**
     * Zero-based indexes into the year, month and day lists, used as the picker's initial
     * selection.
     */
    int yearDefaultPos;
    int monthDefaultPos;
    int dayOfMonthDefaultPos;
    List<String> yearNameList;
    List<List<String>> monthNameList;
    List<List<List<String>>> dayOfMonthNameList;
    /**
     * Index of the last chosen family entry, sent back to the dialog so it can show it; -1 means
     * none has been chosen.
     */
    int pos = -1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_FAMILY_REQUES && resultCode == RESULT_OK) {
            String familyKey = data.getExtras().getString("key");
            pos = data.getExtras().getInt("pos");
            // A negative position leaves the fields and picker defaults as they were.
            if (pos>= 0) {
                Family family = new Family(getActivity());
                family.setData(familyKey);
                edtIdNo.setText(family.getIdNo());
                edtBirthday.setText(family.getBirthday());
                // Expects a birthday laid out like "070/03/15": characters 0-2 give 70, giving
                // year index 69; 4-5 give 3, giving month index 2; 7-8 give 15, giving day index
                // 14.
                yearDefaultPos = Integer.parseInt(family.getBirthday().substring(0,3))-1;
                monthDefaultPos = Integer.parseInt(family.getBirthday().substring(4,6))-1;
                dayOfMonthDefaultPos = Integer.parseInt(family.getBirthday().substring(7,9))-1;
            }

        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //預設日期
        initTwDatePickerElement();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_id_birthday_query, container, false);
        btnFamily = view.findViewById(R.id.btnFamily);
        btnBack=view.findViewById(R.id.btnBack);
        btnQuery=view.findViewById(R.id.btnQuery);
        txvTitle = view.findViewById(R.id.txvTitle);
        edtIdNo = view.findViewById(R.id.edtIdNo);
        edtBirthday= view.findViewById(R.id.edtBirthday);
        buildTwDatePicker();
        btnFamily.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);
        btnQuery.setOnClickListener(mOnClickListener);
        // The birthday field opens the picker when clicked rather than taking typed input.
        edtBirthday.setOnClickListener(mOnClickListener);
        txvTitle.setText(title);
        Resources res=this.getActivity().getResources();
        ArrayAdapter<CharSequence> myAdapter =new ArrayAdapter<>(getActivity() , R.layout.spnner_item, res.getStringArray(R.array.certificate_array));
        myAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner=view.findViewById(R.id.spinner_certificate);
        spinner.setAdapter(myAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Every selection clears the ID, including the call made when the adapter is first
                // set, so a value typed for one ID type never carries over to another.
                edtIdNo.setText("");
                // Positions 0 and 2 limit input to 10 characters and position 1 to 9; Validation
                // later receives the same position.
                switch (position)
                {
                    case 0:
                        edtIdNo.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("請輸入身分證(10碼)");
                        break;
                    case 1:
                        edtIdNo.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
                        edtIdNo.setHint("護照號碼(9碼)");
                        break;
                    case 2:
                        edtIdNo.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                        edtIdNo.setHint("請輸入居留證號(10碼)");
                        break;
                    default:
                        break;
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        return view;
    }
    public void showChooseFamilyDialog()
    {

        DialogFragment familyDialogFragment = new FamilyDialogFragment();
        Bundle bundle=new Bundle();
        // Passes the previous choice, or -1 if none, to the dialog.
        bundle.putInt("pos", pos);
        familyDialogFragment.setArguments(bundle);
        // The dialog's result arrives through this fragment's onActivityResult with
        // CHOOSE_FAMILY_REQUES.
        familyDialogFragment.setTargetFragment(this, CHOOSE_FAMILY_REQUES);
        familyDialogFragment.show(getActivity().getSupportFragmentManager(), "FamilyDialogFragment");
    }
    private void buildTwDatePicker()
    {

        twDatePicker=new OptionsPickerBuilder(getContext(),new OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Saving the chosen indexes makes the next opening start at this date.
                yearDefaultPos = options1;
                monthDefaultPos = option2;
                dayOfMonthDefaultPos = options3;

                //返回的分別是三個級別的選中位置
                String yearName = yearNameList.get(options1);
                String monthName=monthNameList.get(options1).get(option2);
                String dayOfMonthName=dayOfMonthNameList.get(options1).get(option2).get(options3);
                // Trims two leading characters and one trailing character from the year name, and
                // one trailing character from the month and day names. Joins what remains with
                // slashes.
                edtBirthday.setText(String.format("%s/%s/%s",yearName.substring(2,yearName.length()-1),monthName.substring(0,monthName.length()-1),dayOfMonthName.substring(0,dayOfMonthName.length()-1)));
                // Undoes the disabling done when the picker was opened.
                edtIdNo.setEnabled(true);
            }
        })
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel must also re-enable the ID field, or it would stay locked after
                        // the picker closes.
                        edtIdNo.setEnabled(true);
                    }
                })
                .setOutSideCancelable(false)
                .setSubmitText("確認")//確定按鈕文字
                .setCancelText("取消")//取消按鈕文字
                .build();
    }
    private void initTwDatePickerElement()
    {
        //年月日預設值
        yearDefaultPos=54;
        monthDefaultPos=5;
        dayOfMonthDefaultPos=14;

        //選項1
        yearNameList = new ArrayList<>();
        //選項2
        monthNameList = new ArrayList<>();
        //選項3
        dayOfMonthNameList = new ArrayList<>();
        // Local helper that only supplies the lists; it is not the field of the same name.
        TWDatePicker twDatePicker = new TWDatePicker();
        yearNameList = twDatePicker.getTwYearList();
        monthNameList = twDatePicker.getTwMonthList();
        dayOfMonthNameList = twDatePicker.getTwDayOfMonthList();

    }
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
           switch (v.getId())
            {
                case R.id.btnBack:
                    getActivity().onBackPressed();
                    break;
                case R.id.btnFamily:
                    showChooseFamilyDialog();
                    break;
                case R.id.btnQuery:
                    // The ID is checked against the rules for the selected spinner position; the
                    // birthday is not checked.
                    if(!Validation.isIdCardValid(edtIdNo.getText().toString(),spinner.getSelectedItemPosition()))
                    {
                        // Builds the message from the hint. For position 0 it strips the leading
                        // prompt word, giving "身分證(10碼)錯誤". The passport hint has no such word and
                        // is used as is.
                        showAlertDialog(edtIdNo.getHint().toString().replace("請輸入","")+"錯誤");
                    }
                    else
                    {
                        viewFragment();
                    }
                    break;
                case R.id.edtBirthday:
                    // The ID field is disabled while the picker is open and re-enabled by its
                    // confirm or cancel listener.
                    edtIdNo.setEnabled(false);
                    // Options are reattached and the saved indexes applied on each opening, so any
                    // change to the indexes since the last opening shows up.
                    twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                    twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                    twDatePicker.show();
                    break;
            }
        }

    };
    private void showAlertDialog(String errMsg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With cancel disabled, only the confirm button closes the dialog; its handler is empty,
        // so closing is its only effect.
        builder.setMessage(errMsg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void viewFragment()
    {
        Bundle bundle = new Bundle();
        bundle.putString("idNo",edtIdNo.getText().toString());
        // Slashes are removed, so "070/03/15" is sent as "0700315".
        bundle.putString("birthday",edtBirthday.getText().toString().replace("/",""));
        Fragment fragment = new MedicineReserveListFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Adding (not replacing) on the back stack keeps this fragment beneath the list; back pops
        // the list and shows this screen again with its inputs.
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain,fragment);
        fragmentTransaction.commit();
    }
}
