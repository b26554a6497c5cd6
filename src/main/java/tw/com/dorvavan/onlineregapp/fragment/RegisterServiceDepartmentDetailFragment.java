/*
 * Shows one department's clinic schedule as a spinner of date spans, a horizontally scrolling
 * strip of day buttons, and a list of rooms for the checked day. onCreateView starts a background
 * fetch of the spans. Choosing a span fetches its detail rows, which rebuild the day buttons, and
 * checking a day groups that date's rows by room and then by chPNC value into the list adapter.
 * Each fetch hands its result back through a Handler created on the calling thread, so parsing and
 * view updates run there, and both are skipped once the fragment is no longer added. Several
 * fields are parallel lists that must stay index-aligned.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.RegisterServiceDepartmentDetailListAdapter;
import tw.com.dorvavan.onlineregapp.dataClass.DepartmentDetail;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

/**
 * 顯示科別明細
 */
public class RegisterServiceDepartmentDetailFragment extends Fragment {
    TextView txvTitle;
    Button btnBack;
    ImageView imgBack, imgNext;
    /**
     * Both come from the arguments and default to "" when a key is missing; with no arguments
     * bundle at all they stay null. chSecNo is sent with every detail request.
     */
    String title, chSecNo;
    HorizontalScrollView horizonScrollView;
    ListView listView;
    Spinner spnSchedule;
    RadioGroup radioGroupDate;
    /**
     * chStartDateAryLst, chEndDateAryLst and spnScheduleAryLst share spinner positions.
     * twTWDateBetweenAryLst holds one "YYY/MM/DD\n(day)" string per day button, at the same index
     * as radioBtnDateAryLst. chRoomList holds the sorted distinct rooms of the checked day.
     */
    ArrayList<String> chStartDateAryLst, chEndDateAryLst, spnScheduleAryLst, twTWDateBetweenAryLst, chRoomList;
    /**
     * Holds every row returned for the selected span, across all of its days; the day filter is
     * applied later in onCheckedChanged.
     */
    ArrayList<DepartmentDetail> departmentDetailList;
    ArrayList<RadioButton> radioBtnDateAryLst;
    /**
     * Each outer list has one entry per room, at the same index as in chRoomList. The inner list
     * holds that room's rows for the checked day whose chPNC is "1", "2" or "3" respectively.
     * onCreate replaces these initial lists.
     */
    ArrayList<ArrayList<DepartmentDetail>> statusCode1List=new ArrayList<>(), statusCode2List=new ArrayList<>(), statusCode3List=new ArrayList<>();
    DialogFragment circleProgressBarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            title=getArguments().getString("title", "");
            chSecNo=getArguments().getString("chSecNo", "");
        }
        // The lists are created once per fragment instance, not each time the view is built.
        chStartDateAryLst=new ArrayList<>();
        chEndDateAryLst=new ArrayList<>();
        spnScheduleAryLst=new ArrayList<>();
        departmentDetailList=new ArrayList<>();
        radioBtnDateAryLst=new ArrayList<>();
        twTWDateBetweenAryLst=new ArrayList<>();
        chRoomList=new ArrayList<>();
        statusCode1List=new ArrayList<>();
        statusCode2List=new ArrayList<>();
        statusCode3List=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_register_service_department_detail, container, false);
        listView=view.findViewById(R.id.listView);
        txvTitle=view.findViewById(R.id.txvTitle);
        spnSchedule=view.findViewById(R.id.spnSchedule);
        btnBack=view.findViewById(R.id.btnBack);
        radioGroupDate=view.findViewById(R.id.radioGroupDate);
        horizonScrollView=view.findViewById(R.id.horizonScrollView);
        imgNext=view.findViewById(R.id.imgNext);
        imgBack=view.findViewById(R.id.imgBack);
        // The progress dialog cannot be cancelled, so it stays up until a fetch handler dismisses
        // it.
        circleProgressBarDialog=new CircleProgressBarDialogFragment();
        txvTitle.setText(title);
        circleProgressBarDialog.setCancelable(false);
        btnBack.setOnClickListener(mOnClickListener);
        horizonScrollView.setOnScrollChangeListener(mScrollChangeListener);
        // The strip starts at its left end, so only the forward arrow shows until
        // mScrollChangeListener reacts to scrolling.
        imgNext.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.INVISIBLE);
        imgNext.setOnClickListener(mOnClickListener);
        imgBack.setOnClickListener(mOnClickListener);

        //取得科別明細日期清單
        getDepartmentSchedule();
        return view;
    }

    //OnClickListener method
    View.OnClickListener mOnClickListener=view -> {
        int id=view.getId();
        if(id==R.id.btnBack) {
            getActivity().onBackPressed();
        } else if(id==R.id.imgBack) {
            // The loop finds the checked button and targets the one before it, staying on the
            // first if that one is checked. If nothing is checked, it targets index 0. Checking
            // the target fires mRadioGroupDateCheckedChangeListener, which scrolls the strip and
            // rebuilds the list. Both arrows read radioBtnDateAryLst directly, so they expect at
            // least one day button to exist.
            int moveBackIndex=0;
            for(int i=0; i<radioBtnDateAryLst.size(); i++) {
                if(radioBtnDateAryLst.get(i).isChecked()) {
                    moveBackIndex=i;
                    if(i>0) {
                        moveBackIndex=i-1;
                    }
                }
            }
            radioBtnDateAryLst.get(moveBackIndex).setChecked(true);
        } else if(id==R.id.imgNext) {
            // This mirrors the back arrow and stays on the last button. With five buttons and
            // index 4 checked, the target stays 4.
            int moveNextIndex=0;
            for(int i=0; i<radioBtnDateAryLst.size(); i++) {
                if(radioBtnDateAryLst.get(i).isChecked()) {
                    moveNextIndex=i;
                    if(i<radioBtnDateAryLst.size()-1) {
                        moveNextIndex=i+1;
                    }
                }
            }
            radioBtnDateAryLst.get(moveNextIndex).setChecked(true);
        }
    };

    //OnScrollChangeListener method
    View.OnScrollChangeListener mScrollChangeListener=new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            HorizontalScrollView scrollView=(HorizontalScrollView)v;
            // maxScrollX is how far the content can move. A 2000 px row in a 1080 px view gives
            // 920: at 0 only the next arrow shows, from 920 on only the back arrow, and in between
            // both.
            int maxScrollX=scrollView.getChildAt(0).getWidth()-scrollView.getWidth();
            if(scrollX==0) {
                imgNext.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.INVISIBLE);

            } else if(scrollX<maxScrollX) {
                imgBack.setVisibility(View.VISIBLE);
                imgNext.setVisibility(View.VISIBLE);

            } else {
                imgNext.setVisibility(View.INVISIBLE);
                imgBack.setVisibility(View.VISIBLE);
            }
        }
    };

    //OnItemSelectedListener method
    AdapterView.OnItemSelectedListener mSpinnerOnItemSelectedListener=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position picks the matching start and end dates, with slashes stripped,
            // so "113/05/20" is sent as "1130520". Setting the adapter makes the spinner report
            // its first position here, so the first span loads without user input.
            getDepartmentDetail(position, chStartDateAryLst.get(position).replace("/", ""), chEndDateAryLst.get(position).replace("/", ""));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //OnCheckedChangeListener method
    RadioGroup.OnCheckedChangeListener mRadioGroupDateCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.d("OnCheckedChangeListener", "onCheckedChanged");
            // Every derived list is cleared first, so each check rebuilds from scratch. If no
            // button is checked, chSeeDate stays "", no row matches, and the list gets an empty
            // adapter.
            String chSeeDate="";
            chRoomList.clear();
            statusCode1List.clear();
            statusCode2List.clear();
            statusCode3List.clear();
            for(int i=0; i<radioBtnDateAryLst.size(); i++) {//取得目前選取的日期
                if(radioBtnDateAryLst.get(i).isChecked()) {
                    //RadioButton水平置中
                    int[] radioBtnPosition=getPositionInParent(horizonScrollView, radioBtnDateAryLst.get(i));
                    int screenWidth=horizonScrollView.getWidth();
                    int radioBtnWidth=radioBtnDateAryLst.get(i).getWidth();
                    // Near the left end, the strip is scrolled to its start. Otherwise the button
                    // is centred. With a 1080 px view, a 200 px button and a left of 1000, it
                    // scrolls to 1000-(540-100)=560, which puts the button at 440..640.
                    if(radioBtnPosition[0]<(screenWidth-radioBtnWidth)/2) {
                        horizonScrollView.scrollTo(0, 0);
                    } else {
                        horizonScrollView.scrollTo(radioBtnPosition[0]-(screenWidth/2-radioBtnWidth/2), 0);
                    }

                    // Each day string starts with a nine-character "YYY/MM/DD". Removing the
                    // slashes gives the server's chSeeDate form, e.g. "113/05/20" becomes
                    // "1130520".
                    String twTWDate=twTWDateBetweenAryLst.get(i).substring(0, 9);
                    chSeeDate=twTWDate.replace("/", "");
                }
            }
            for(DepartmentDetail departmentDetail:departmentDetailList) {
                //顯示符合目前選取日期的科別明細
                if(chSeeDate.equals(departmentDetail.getChSeeDate())) {
                    // Rooms are de-duplicated by scanning chRoomList: a room is appended only when
                    // the scan reaches the last entry without a match. The first room is added
                    // directly because the scan needs a non-empty list.
                    if(chRoomList.size()>0) {
                        for(int index=0; index<chRoomList.size(); index++) {
                            if(chRoomList.get(index).equals(departmentDetail.getChRoom()))
                                break;
                            else if(index==chRoomList.size()-1)
                                chRoomList.add(departmentDetail.getChRoom());
                        }
                    } else {
                        chRoomList.add(departmentDetail.getChRoom());
                    }
                }
            }
            // The sort is by string order, so "102" comes before "11".
            Collections.sort(chRoomList);
            Log.d("D", String.valueOf(chRoomList.size()));
            for(String chRoom:chRoomList) {//多少診間,有多少個ListView  的item
                Log.d("D chRoomList", chRoom);
                ArrayList<DepartmentDetail> statusCode1ListItems=new ArrayList<>();
                ArrayList<DepartmentDetail> statusCode2ListItems=new ArrayList<>();
                ArrayList<DepartmentDetail> statusCode3ListItems=new ArrayList<>();
                for(DepartmentDetail departmentDetail:departmentDetailList) {
                    if(chRoom.equals(departmentDetail.getChRoom())) {
                        if(chSeeDate.equals(departmentDetail.getChSeeDate())) {
                            Log.d("DocName", departmentDetail.getChDocName());
                            // Rows whose chPNC is not "1", "2" or "3" go into no group and are not
                            // shown.
                            switch(departmentDetail.getChPNC()) {//再次依診別分類
                                case "1":
                                    statusCode1ListItems.add(departmentDetail);
                                    break;
                                case "2":
                                    statusCode2ListItems.add(departmentDetail);
                                    break;
                                case "3":
                                    statusCode3ListItems.add(departmentDetail);
                                    break;
                            }
                        }
                    }
                }
                //多少診間
                statusCode1List.add(statusCode1ListItems);
                statusCode2List.add(statusCode2ListItems);
                statusCode3List.add(statusCode3ListItems);
            }
            // A new adapter is built on every check, replacing the previous day's list.
            RegisterServiceDepartmentDetailListAdapter registerServiceDepartmentDetailListAdapter=new RegisterServiceDepartmentDetailListAdapter(getActivity(), chRoomList, statusCode1List, statusCode2List, statusCode3List);
            listView.setAdapter(registerServiceDepartmentDetailListAdapter);
        }
    };

    //get DepartmentSchedule method
    private void getDepartmentSchedule() {
        // result is a one-element array so the worker lambda can write into a captured variable
        // that the Handler callback later reads.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        Webservice webservice=new Webservice(getContext());
        final String[] result={""};
        // A Handler made with just a callback uses the looper of the thread creating it, here the
        // one running onCreateView, so the UI work below runs there. If the fragment is no longer
        // added, the callback returns before touching views, and the dialog is not dismissed.
        Handler handler=new Handler(msg -> {
            if(!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();
            String message="";
            try{
                JSONObject jsonObject=new JSONObject(result[0]);
                // getString throws JSONException when a key is missing, which the catch below
                // handles. A JSON null resultList comes back as the text "null" and is treated as
                // no data.
                String isSuccess=jsonObject.getString("isSuccess");
                message=jsonObject.getString("message");
                String resultList=jsonObject.getString("resultList");
                if(isSuccess.equals("Y")&&!resultList.equals("null")) {
                    JSONArray jsonArray=jsonObject.getJSONArray("resultList");
                    for(int index=0; index<jsonArray.length(); index++) {
                        String chStartDate=jsonArray.getJSONObject(index).getString("chStratDate");
                        String chEndDate=jsonArray.getJSONObject(index).getString("chEndDate");
                        // Each date is seven characters split 3/2/2, so "1130520" becomes
                        // "113/05/20", and the spinner label reads like "113/05/01 ~ 113/05/31".
                        String chStartDateFormatted=chStartDate.substring(0, 3)+"/"+chStartDate.substring(3, 5)+"/"+chStartDate.substring(5, 7);
                        String chEndDateFormatted=chEndDate.substring(0, 3)+"/"+chEndDate.substring(3, 5)+"/"+chEndDate.substring(5, 7);

                        chStartDateAryLst.add(chStartDateFormatted);
                        chEndDateAryLst.add(chEndDateFormatted);
                        spnScheduleAryLst.add(chStartDateFormatted+" ~ "+chEndDateFormatted);
                    }
                    ArrayAdapter<String> spnScheduleAdapter=new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_department_schedule, spnScheduleAryLst) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view=super.getDropDownView(position, convertView, parent);
                            // Each dropdown row gets 30 px of padding on every side.
                            view.setPadding(30, 30, 30, 30);
                            return view;
                        }
                    };
                    spnScheduleAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    spnSchedule.setAdapter(spnScheduleAdapter);
                    // The listener is attached after the adapter, and its first callback triggers
                    // getDepartmentDetail for position 0.
                    spnSchedule.setOnItemSelectedListener(mSpinnerOnItemSelectedListener);
                } else {
                    showAlertDialog(message);
                }
            } catch(JSONException e) {
                e.printStackTrace();
                // If parsing fails before message is read, the fixed fallback text is shown
                // instead of an empty dialog.
                showAlertDialog(TextUtils.isEmpty(message) ? "查無資料" : message);
            }
            return true;
        });
        // The web service call runs off the calling thread; sendEmptyMessage then queues the
        // Handler callback above.
        new Thread(() -> {
            result[0]=webservice.getDepartmentSchedule("1145010010");
            handler.sendEmptyMessage(0);
        }).start();
    }

    //get DepartmentDetail method
    private void getDepartmentDetail(int spinnerIndex, String chStartDate, String chEndDate) {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        Webservice webservice=new Webservice(getContext());
        final String[] result={""};
        Handler handler=new Handler(msg -> {
            if(!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();
            // All per-span state is reset before parsing, even if the response then fails, so
            // buttons and rows from the previous span never mix with the new one.
            horizonScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            radioGroupDate.removeAllViews();
            radioBtnDateAryLst.clear();
            twTWDateBetweenAryLst.clear();
            chRoomList.clear();
            statusCode1List.clear();
            statusCode2List.clear();
            statusCode3List.clear();
            departmentDetailList.clear();
            String message="";
            try{
                JSONObject jsonObject=new JSONObject(result[0]);
                String isSuccess=jsonObject.getString("isSuccess");
                message=jsonObject.getString("message");
                // A failure may carry a JSON null here, which optJSONArray reads as null.
                JSONArray jsonArray=jsonObject.optJSONArray("resultList");
                if(isSuccess.equals("Y")&&jsonArray!=null&&jsonArray.length()>0) {
                    for(int i=0; i<jsonArray.length(); i++) {
                        String chSecNo=jsonArray.getJSONObject(i).getString("chSecNo");
                        String chSecName=jsonArray.getJSONObject(i).getString("chSecName");
                        String chSeeDate=jsonArray.getJSONObject(i).getString("chSeeDate");
                        String weekDay=jsonArray.getJSONObject(i).getString("weekDay");
                        String chPNC=jsonArray.getJSONObject(i).getString("chPNC");
                        String chRoom=jsonArray.getJSONObject(i).getString("chRoom");
                        String chRoomName=jsonArray.getJSONObject(i).getString("chRoomName");
                        String chDocNo=jsonArray.getJSONObject(i).getString("chDocNo");
                        String chDocName=jsonArray.getJSONObject(i).getString("chDocName");
                        String chStatusCode=jsonArray.getJSONObject(i).getString("chStatusCode");
                        String chStatusName=jsonArray.getJSONObject(i).getString("chStatusName");
                        String memo=jsonArray.getJSONObject(i).getString("memo");
                        DepartmentDetail departmentDetail=new DepartmentDetail(chSecNo, chSecName, chSeeDate, weekDay, chPNC, chRoom, chRoomName, chDocNo, chDocName, chStatusCode, chStatusName, memo);
                        departmentDetailList.add(departmentDetail);
                    }
                    // This builds one string per calendar day of the selected span, end date
                    // included, using the slash form stored for the spinner.
                    twTWDateBetweenAryLst=getTWDatesBetweenAryLst(chStartDateAryLst.get(spinnerIndex), chEndDateAryLst.get(spinnerIndex));
                    // Walking from the end lets remove(i) run without shifting indices still to be
                    // visited. A day is removed when the inner scan reaches the last row with no
                    // matching chSeeDate. The loop stops before index 0, so the first day is
                    // always kept.
                    for(int i=twTWDateBetweenAryLst.size()-1; i>0; i--) {
                        String twTWDate=twTWDateBetweenAryLst.get(i).substring(0, 9);
                        String chSeeDate=twTWDate.replace("/", "");

                        for(int j=0; j<departmentDetailList.size(); j++) {
                            //比對Webservice回傳的日期是否包含在清單裡
                            if(chSeeDate.equals(departmentDetailList.get(j).getChSeeDate())) {
                                break;
                            } else if(j==departmentDetailList.size()-1) {
                                twTWDateBetweenAryLst.remove(i);
                            }
                        }
                    }

                    //將日期清單加到RadioGroup控制
                    for(String twTWDate:twTWDateBetweenAryLst) {
                        RadioButton radioBtnDate=new RadioButton(getContext());
                        radioBtnDate.setButtonDrawable(android.R.color.transparent);
                        radioBtnDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_horizon_scroll_button));
                        radioBtnDate.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(20, 0, 20, 0);
                        radioBtnDate.setPadding(60, 40, 60, 40);
                        radioBtnDate.setLayoutParams(layoutParams);
                        radioBtnDate.setText(twTWDate.substring(4));//月/日及星期
                        radioBtnDate.setTextColor(Color.parseColor("#FFFFFF"));
                        radioGroupDate.addView(radioBtnDate);
                        radioBtnDateAryLst.add(radioBtnDate);
                    }
                    //RadioGroupDate的selectListener
                    radioGroupDate.setOnCheckedChangeListener(mRadioGroupDateCheckedChangeListener);
                    radioBtnDateAryLst.get(0).setChecked(true);
                } else {
                    showAlertDialog(message);
                }
            } catch(JSONException e) {
                e.printStackTrace();
                showAlertDialog(TextUtils.isEmpty(message) ? "查無資料" : message);
            }
            return true;
        });
        new Thread(() -> {
            // The start and end dates arrive here in seven-character form, and chSecNo is the
            // value taken from the arguments.
            result[0]=webservice.getDepartmentDetail("1145010010", chStartDate, chEndDate, "", chSecNo);
            handler.sendEmptyMessage(0);
        }).start();
    }

    //DepartmentSchedule date list method
    public static ArrayList<String> getTWDatesBetweenAryLst(String sStartDate, String sEndDate) {
        // The input is "YYY/MM/DD" with a Republic-of-China year, and adding 1911 gives the
        // Gregorian year, so "113/05/20" becomes "20240520".
        int year=Integer.parseInt(sStartDate.substring(0, 3))+1911;
        String adStartDate=year+sStartDate.substring(4, 6)+sStartDate.substring(7, 9);
        year=Integer.parseInt(sEndDate.substring(0, 3))+1911;
        String adEndDate=year+sEndDate.substring(4, 6)+sEndDate.substring(7, 9);
        SimpleDateFormat dateFormatAD=new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        Calendar startDate=Calendar.getInstance();
        Calendar endDate=Calendar.getInstance();
        // If parsing fails, the trace is printed and that calendar keeps the current time set by
        // getInstance.
        try{
            startDate.setTime(dateFormatAD.parse(adStartDate));
            endDate.setTime(dateFormatAD.parse(adEndDate));
        } catch(ParseException e) {
            e.printStackTrace();
        }

        ArrayList<String> dateAryLst=new ArrayList<>();
        // The parentheses are literal, so a day formats like "20240520(星期一)". substring(8) is
        // "(星期一)", and removing "星期" leaves "(一)", giving "113/05/20\n(一)".
        SimpleDateFormat dateFormatAryLst=new SimpleDateFormat("yyyyMMdd(EEEE)", Locale.TAIWAN);
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(startDate.getTime());
        // Parsed dates sit at midnight, so the end day is included. If the end is before the
        // start, the list is empty.
        while(calendar.compareTo(endDate)<=0) {
            String day=dateFormatAryLst.format(calendar.getTime());
            year=Integer.parseInt(day.substring(0, 4))-1911;
            String twTWDate=year+"/"+day.substring(4, 6)+"/"+day.substring(6, 8)+"\n"+day.substring(8).replace("星期", "");
            dateAryLst.add(twTWDate);
            calendar.add(Calendar.DATE, 1);
        }
        return dateAryLst;
    }

    private void showAlertDialog(String message) {
        // The dialog's only button just closes it, and it cannot be cancelled, so the user must
        // tap confirm.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setPositiveButton(R.string.confirm, (dialog, id) -> { }).setCancelable(false);
        builder.create().show();
    }

    public static int[] getPositionInParent(ViewGroup horizontalScrollView, View view) {
        // The view's left and top are summed with each ancestor's until the given group is
        // reached. A button at left 240 inside a row at left 20 yields 260.
        int[] position={view.getLeft(), view.getTop()};
        ViewGroup parent=(ViewGroup)view.getParent();
        while(parent!=horizontalScrollView) {
            position[0]+=parent.getLeft();
            position[1]+=parent.getTop();
            parent=(ViewGroup)parent.getParent();
        }
        return position;
    }
}
