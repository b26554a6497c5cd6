/*
 * Shows one clinic session picked earlier, collects the patient's ID, birthday and an optional
 * phone number, and books a registration number through the web service. onCreate loads the
 * session list from the arguments and fills the picker lists, and onCreateView then wires the
 * views, so both must run before any click. The birthday wheel positions are shared by the
 * picker's confirm callback and the family-selection result, so the picker opens on whichever date
 * was set last. Pressing register checks the ID, calls the service on a worker thread, and a
 * main-thread handler parses the JSON reply, stores the record locally and pushes the finish
 * screen.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.dataClass.DepartmentDetail;
import tw.com.dorvavan.onlineregapp.datePicker.TWDatePicker;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.dialogFragment.FamilyDialogFragment;
import tw.com.dorvavan.onlineregapp.record.Family;
import tw.com.dorvavan.onlineregapp.record.RegRecord;
import tw.com.dorvavan.onlineregapp.validation.Validation;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class RegisterServiceRegisterFragment extends Fragment {

    TextView txvTitle, txvData, textView3;
    Button btnBack, btnReg, btnFamily;
    EditText edtIdNo, edtBirthday, edtTel;
    RadioGroup radioGroup;
    Spinner spinner;
    View viewLine2;
    SharedPreferences sharedPreferences;

    /**
     * Modal spinner shown while a reg() call is in flight; onCreateView makes it non-cancelable,
     * so the user cannot dismiss it before the reply arrives.
     */
    CircleProgressBarDialogFragment circleProgressBarDialog;

    /**
     * Sessions passed in under the "detailList" argument; setData shows them and the register
     * click books the first entry.
     */
    ArrayList<DepartmentDetail> detailList;
    /**
     * Request code that routes the family dialog's result back to onActivityResult.
     */
    int CHOOSE_FAMILY_REQUES = 100;
    /**
     * Index of the family member last chosen in the dialog; -1 means none yet, and the value is
     * sent back to the dialog under "pos".
     */
    int pos = -1;

    //datePicker
    OptionsPickerView twDatePicker;
    /**
     * Nested label lists for the three wheels: months are grouped per year and days per year and
     * month, so the wheel indexes select into them in that order.
     */
    List<String> yearNameList;
    List<List<String>> monthNameList;
    List<List<List<String>>> dayOfMonthNameList;
    /**
     * Wheel positions the picker opens on; each confirmed pick and each chosen family member's
     * birthday overwrites them.
     */
    int yearDefaultPos;
    int monthDefaultPos;
    int dayOfMonthDefaultPos;

    /**
     * Handles the family dialog's result: fills the ID and birthday from the stored family record
     * and moves the picker defaults to that birthday. Other request codes, non-OK results and
     * negative positions are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_FAMILY_REQUES && resultCode == Activity.RESULT_OK) {
            String familyData = data.getExtras().getString("key");
            pos = data.getExtras().getInt("pos");
            if (pos >= 0) {
                Family family = new Family(getActivity());
                family.setData(familyData);
                edtIdNo.setText(family.getIdNo());
                edtBirthday.setText(family.getBirthday());
                // The birthday is read as three digits, separator, two digits, separator, two
                // digits, and each part minus one is its wheel index, e.g. "075/03/09" gives year
                // 74, month 2, day 8.
                yearDefaultPos = Integer.parseInt(family.getBirthday().substring(0, 3)) - 1;
                monthDefaultPos = Integer.parseInt(family.getBirthday().substring(4, 6)) - 1;
                dayOfMonthDefaultPos = Integer.parseInt(family.getBirthday().substring(7, 9)) - 1;
            }
        }
    }

    /**
     * Reads the session list and the "systemSetting" preferences and fills the picker lists, all
     * of which onCreateView and later clicks rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            detailList = (ArrayList<DepartmentDetail>) getArguments().getSerializable("detailList");
        }

        sharedPreferences = getActivity().getSharedPreferences("systemSetting", Context.MODE_PRIVATE);

        initTwDatePickerElement();
    }

    /**
     * Binds views, builds the date picker, attaches the listeners and fills the session summary; a
     * new picker is built each time the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_service_register, container, false);

        btnBack = view.findViewById(R.id.btnBack);
        btnReg = view.findViewById(R.id.btnReg);
        btnFamily = view.findViewById(R.id.btnFamily);
        txvData = view.findViewById(R.id.txvData);
        textView3 = view.findViewById(R.id.textView3);
        radioGroup = view.findViewById(R.id.radioGroup);
        edtIdNo = view.findViewById(R.id.edtIdNo);
        edtBirthday = view.findViewById(R.id.edtBirthday);
        edtTel = view.findViewById(R.id.edtTel);
        viewLine2 = view.findViewById(R.id.viewLine2);
        txvTitle = view.findViewById(R.id.txvTitle);

        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        buildTwDatePicker();
        circleProgressBarDialog.setCancelable(false);

        edtBirthday.setOnClickListener(mOnClickListener);
        btnFamily.setOnClickListener(mOnClickListener);
        btnBack.setOnClickListener(mOnClickListener);
        btnReg.setOnClickListener(mOnClickListener);

        txvTitle.setText("掛號");

        setData(txvData);
        // The listener is attached before check(), so selecting the second button at start runs it
        // and the phone row begins hidden and empty.
        radioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
        radioGroup.check(R.id.radioBtnSec);

        Resources res = getActivity().getResources();
        // Certificate types come from R.array.certificate_array; the selected position is also
        // what Validation.isIdCardValid receives, so the array order must match the switch below.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getActivity(), R.layout.spnner_item, res.getStringArray(R.array.certificate_array));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner = view.findViewById(R.id.spinner_certificate);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the type clears the ID and swaps its length limit and hint: positions 0
                // and 2 allow 10 characters, position 1 allows 9, and any other position keeps the
                // previous filter and hint.
                edtIdNo.setText("");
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
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }

    /**
     * The first button shows the phone row; the second hides it and empties the phone, so a hidden
     * value is not sent by reg().
     */
    RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id) {
                case R.id.radioBtnFst:
                    viewLine2.setVisibility(View.VISIBLE);
                    textView3.setVisibility(View.VISIBLE);
                    edtTel.setVisibility(View.VISIBLE);
                    break;
                case R.id.radioBtnSec:
                    viewLine2.setVisibility(View.GONE);
                    textView3.setVisibility(View.GONE);
                    edtTel.setVisibility(View.GONE);
                    edtTel.setText("");
                    break;
            }
        }
    };

    /**
     * Opens the family picker with the current pos; setTargetFragment with CHOOSE_FAMILY_REQUES
     * sends its result to this fragment's onActivityResult.
     */
    public void showChooseFamilyDialog() {
        DialogFragment familyFragment = new FamilyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        familyFragment.setArguments(bundle);
        familyFragment.setTargetFragment(this, CHOOSE_FAMILY_REQUES);
        familyFragment.show(getActivity().getSupportFragmentManager(), "FamilyDialogFragment");
    }

    View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.edtBirthday:
                // The ID field is locked while the picker is open; the confirm and cancel
                // callbacks unlock it, and outside taps do not dismiss the picker.
                edtIdNo.setEnabled(false);
                // Lists and positions are applied again on every open, so the wheels start at the
                // last confirmed or family-supplied date.
                twDatePicker.setPicker(yearNameList, monthNameList, dayOfMonthNameList);
                twDatePicker.setSelectOptions(yearDefaultPos, monthDefaultPos, dayOfMonthDefaultPos);
                twDatePicker.show();
                break;
            case R.id.btnFamily:
                showChooseFamilyDialog();
                break;
            case R.id.btnReg:
                // Only the first session in detailList is booked; the birthday is sent without
                // slashes, e.g. "075/03/09" becomes "0750309", and the phone is empty unless the
                // first radio button is checked.
                if (Validation.isIdCardValid(edtIdNo.getText().toString(), spinner.getSelectedItemPosition())) {
                    reg("1145010010"
                            , edtIdNo.getText().toString()
                            , edtBirthday.getText().toString().replace("/", "")
                            , edtTel.getText().toString()
                            , detailList.get(0).getChSecNo()
                            , detailList.get(0).getChSeeDate()
                            , detailList.get(0).getChPNC()
                            , detailList.get(0).getChRoom());
                } else {
                    // The error text is the hint with its "請輸入" prefix removed plus "錯誤", e.g.
                    // "請輸入身分證(10碼)" becomes "身分證(10碼)錯誤"; the passport hint has no prefix and is
                    // used whole.
                    showAlertDialog(edtIdNo.getHint().toString().replace("請輸入", "") + "錯誤");
                }
                break;
        }
    };

    /**
     * Formats each session into the summary text; every pass replaces the text, so the last entry
     * in the list is the one left showing.
     */
    private void setData(TextView txvData) {
        for (DepartmentDetail departmentDetail : detailList) {
            // chSeeDate is split as 3+2+2 characters, e.g. "1130520" with weekday W renders
            // "113/05/20 (W)".
            String date = String.format("%s/%s/%s (%s)", departmentDetail.getChSeeDate().substring(0, 3), departmentDetail.getChSeeDate().substring(3, 5), departmentDetail.getChSeeDate().substring(5, 7), departmentDetail.getWeekDay());
            String period = "";
            // chPNC codes 1, 2 and 3 map to the three session labels; any other code leaves the
            // period blank.
            switch (departmentDetail.getChPNC()) {
                case "1":
                    period = "上午";
                    break;
                case "2":
                    period = "下午";
                    break;
                case "3":
                    period = "夜間";
                    break;
            }

            txvData.setText(String.format("院區 : %s\n時間 : %s\n時段 : %s\n科別 : %s\n診間 : %s\n醫師 : %s\n說明 : %s"
                    , "示範醫院", date, period, departmentDetail.getChSecName(), departmentDetail.getChRoomName(), departmentDetail.getChDocName(), departmentDetail.getMemo()));
        }
    }

    /**
     * Builds the three-wheel picker. Confirm stores the chosen indexes as the new defaults and
     * writes the date into edtBirthday; both confirm and cancel re-enable the ID field that the
     * birthday click locked.
     */
    private void buildTwDatePicker() {
        twDatePicker = new OptionsPickerBuilder(getContext()
                , (int options1, int options2, int options3, View v) -> {
            yearDefaultPos = options1;
            monthDefaultPos = options2;
            dayOfMonthDefaultPos = options3;
            String year = yearNameList.get(options1);
            String month = monthNameList.get(options1).get(options2);
            String dayMonth = dayOfMonthNameList.get(options1).get(options2).get(options3);
            // Labels are trimmed before joining: the year loses its first two characters and its
            // last, and month and day lose their last character, giving the slash form that
            // onActivityResult and the register click parse.
            edtBirthday.setText(String.format("%s/%s/%s", year.substring(2, year.length() - 1), month.substring(0, month.length() - 1), dayMonth.substring(0, dayMonth.length() - 1)));
            edtIdNo.setEnabled(true);
        })
                .addOnCancelClickListener(v -> {
                    edtIdNo.setEnabled(true);
                })
                .setOutSideCancelable(false)
                .setSubmitText("確認")
                .setCancelText("取消")
                .build();
    }

    /**
     * Sets the starting wheel positions and loads the label lists from TWDatePicker; the three
     * empty lists created first are replaced straight away by the picker's own.
     */
    private void initTwDatePickerElement() {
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

    /**
     * Shows the progress dialog, fetches the booking reply on a background thread and hands it to
     * a Handler built on the calling thread's looper, which is the main thread when reached from
     * the register click. The reply travels through the one-element jsonStr array, because lambdas
     * can only capture effectively final locals.
     */
    private void reg(String hospitalID
            , String chMRNo
            , String chBirthday
            , String chTel
            , String chSecNo
            , String chSeeDate
            , String chPNC
            , String chRoom) {

        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        Webservice webservice = new Webservice(getContext());
        final String[] jsonStr = {""};
        Handler mHandler = new Handler(msg -> {
            // Stops if the fragment is no longer attached, so no dialog or transaction is started
            // from a detached fragment.
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();

            String message = "";
            String isSuccess = "";
            String resultList = "";
            ArrayList<RegRecord> regRecordArrayList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(jsonStr[0]);
                message = jsonObject.getString("message");
                isSuccess = jsonObject.getString("isSuccess");
                resultList = jsonObject.getString("resultList");

                // isSuccess "Y" with resultList reading "null" means no number was issued; "Y"
                // with an object means a booking was made; any other isSuccess shows the server's
                // message.
                switch (isSuccess) {
                    case "Y":

                        switch (resultList) {
                            case "null":
                                //取號錯誤
                                showAlertDialog(message);
                                break;
                            default:
                                //取號成功
                                RegRecord regRecord = new RegRecord();
                                // If any key is missing, JSONException is thrown, nothing is saved
                                // and the message is shown.
                                JSONObject regData = jsonObject.getJSONObject("resultList");
                                String regNumber = regData.getString("regNumber");
                                String estiTime = regData.getString("estiTime");

                                // The hospital ID and patient ID come from this screen and every
                                // other field from the reply; notification starts off, with no
                                // time set.
                                regRecord.setHospitalId("1145010010");
                                regRecord.setIdNo(edtIdNo.getText().toString());
                                regRecord.setChSecNo(regData.getString("chSecNo"));
                                regRecord.setChSecName(regData.getString("chSecName"));
                                regRecord.setChSeeDate(regData.getString("chSeeDate"));
                                regRecord.setChPNC(regData.getString("chPNC"));
                                regRecord.setChRoom(regData.getString("chRoom"));
                                regRecord.setRegNumber(regData.getString("regNumber"));
                                regRecord.setChRoomName(regData.getString("chRoomName"));
                                regRecord.setChDocNo(regData.getString("chDocNo"));
                                regRecord.setChDocName(regData.getString("chDocName"));
                                regRecord.setEstiTime(regData.getString("estiTime"));
                                regRecord.setMemo(regData.getString("memo"));
                                regRecord.setIsNotify("0");
                                regRecord.setNotifyTime("");
                                regRecordArrayList.add(regRecord);

                                //新增掛號資訊
                                RegRecord regRecord_ = new RegRecord(getActivity());
                                // The record is saved locally before the finish screen opens, and
                                // the "isSave" setting is passed along, defaulting to true when
                                // unset.
                                regRecord_.insert(regRecordArrayList);
                                viewRegisterFinishFragment(regRecordArrayList, sharedPreferences.getBoolean("isSave", true));
                                break;
                        }
                        break;
                    default:
                        showAlertDialog(message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog(TextUtils.isEmpty(message) ? "查無資料" : message);
            }

            return true;
        });

        // The network call runs off the main thread; the empty message only signals completion,
        // and the handler reads the data from jsonStr.
        new Thread(() -> {
            jsonStr[0] = webservice.getReg(hospitalID, chMRNo, chBirthday, chTel, chSecNo, chSeeDate, chPNC, chRoom);
            mHandler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Non-cancelable alert with one button that only closes it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                })
                .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Adds the finish screen over this one under the back-stack name "registerServiceRegister";
     * commitAllowingStateLoss keeps a reply that arrives after the activity saved its state from
     * throwing.
     */
    private void viewRegisterFinishFragment(ArrayList<RegRecord> regRecordArrayList, boolean isSave) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putSerializable("regRecordList", regRecordArrayList);
        bundle.putBoolean("isSave", isSave);
        RegisterServiceRegisterFinishFragment registerServiceRegisterFinishFragment = new RegisterServiceRegisterFinishFragment();
        registerServiceRegisterFinishFragment.setArguments(bundle);
        transaction.addToBackStack("registerServiceRegister");
        transaction.add(R.id.frameLayoutMain, registerServiceRegisterFinishFragment);
        transaction.commitAllowingStateLoss();
    }
}
