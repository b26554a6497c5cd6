/*
 * Shows the inpatient reservation found for the ID number and birthday passed as arguments and
 * lets the user resubmit it with a different room type. Loading and submitting each run a
 * Webservice call on a new thread. The raw reply then goes to a Handler created on the calling
 * thread, which is the main thread here, so JSON parsing and view updates happen there. A
 * successful load fills parallel lists, one per reply field, where index i in each list belongs to
 * the i-th result; only index 0 is shown and later sent. After a submit, the page is replaced by a
 * fresh instance that repeats the load.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class InpatientServiceReserveFragment extends Fragment {
    String title = "預約住院查詢";
    String backStackName = "inpatientServiceReserve";
    /**
     * Shown for each request and dismissed in the reply handler; it is made non-cancelable so it
     * stays up until the reply arrives.
     */
    DialogFragment circleProgressBarDialog;

    TextView txvTitle;
    TextView txvData;
    Button btnBack, btnApply, btnAgreement;
    Spinner spnRoomType;


    /**
     * Parallel lists filled by one successful load with one entry per result; a submit reads index
     * 0 of the dept, doctor, roomtype1, roomtype2 and chRsPDate lists.
     */
    ArrayList<String> paNameAryLst;
    ArrayList<String> deptIDAryLst;
    ArrayList<String> deptNameAryLst;
    ArrayList<String> drIdAryLst;
    ArrayList<String> drNameNameAryLst;
    ArrayList<String> roomnameAryLst;
    ArrayList<String> roomtypeAryLst;
    ArrayList<String> roomtype1AryLst;
    ArrayList<String> roomtype2AryLst;
    ArrayList<String> chRsPDateAryLst;
    /**
     * Names and ids come from two resource arrays that must share order and length, because the
     * spinner position that picks a name is also used as the index into the id list in a submit.
     */
    ArrayList<String> roomTypeNameAryLst;
    ArrayList<String> roomTypeIdAryLst;
    ArrayAdapter<String> roomTypeAryAdapter;


    String idNo;
    String birthday;

    final View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnApply:
                getInpatientServiceReserveListEdit();
                break;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paNameAryLst = new ArrayList<>();
        deptIDAryLst = new ArrayList<>();
        deptNameAryLst = new ArrayList<>();
        drIdAryLst = new ArrayList<>();
        drNameNameAryLst = new ArrayList<>();
        roomnameAryLst = new ArrayList<>();
        roomtypeAryLst = new ArrayList<>();
        roomtype1AryLst = new ArrayList<>();
        roomtype2AryLst = new ArrayList<>();
        chRsPDateAryLst = new ArrayList<>();

        // Without arguments, idNo and birthday stay null.
        if (getArguments() != null) {
            idNo = getArguments().getString("idNo", "");
            birthday = getArguments().getString("birthday", "");
        }

        // An anonymous subclass with an instance initializer loads the resource array into a
        // modifiable list.
        roomTypeNameAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.inpatient_service_reserve_room_type_name_array)));
        }};

        roomTypeIdAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.inpatient_service_reserve_room_type_id_array)));
        }};

        // Drop-down rows get 30 px of left, top and bottom padding and none on the right; the
        // closed spinner's own view keeps the default layout.
        roomTypeAryAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_inpatient_service_reserve_room_type, roomTypeNameAryLst) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setPadding(30, 30, 0, 30);
                return view;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inpatient_service_reserve, container, false);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        txvData = view.findViewById(R.id.txvData);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnApply = (Button) view.findViewById(R.id.btnApply);
        btnAgreement = (Button) view.findViewById(R.id.btnAgreement);
        spnRoomType = (Spinner) view.findViewById(R.id.spnRoomType);
        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        txvTitle.setText(title);
        circleProgressBarDialog.setCancelable(false);
        btnBack.setOnClickListener(mOnClickListener);
        btnApply.setOnClickListener(mOnClickListener);
        btnAgreement.setOnClickListener(mOnClickListener);

        spnRoomType.setAdapter(roomTypeAryAdapter);

        // The query starts every time the view is created, which is also how reLoadPage refreshes
        // the data.
        getInpatientServiceReserveList();

        return view;
    }

    private void getInpatientServiceReserveList() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        Webservice webservice = new Webservice(getContext());
        // A one-element array lets the worker lambda store the reply where the handler lambda can
        // read it; the worker sends the message only after storing it, so the handler sees the
        // reply.
        final String[] response = {""};
        Handler handler = new Handler(msg -> {
            // If the fragment is no longer attached when the reply arrives, the handler returns
            // without touching views or dialogs.
            if (!isAdded()) return true;
            // dismissAllowingStateLoss lets the dismissal go through even after the activity's
            // state has been saved.
            circleProgressBarDialog.dismissAllowingStateLoss();

            try {
                // Any missing key throws JSONException. The catch shows the no-data message and
                // leaves the page, as a failure reply does.
                JSONObject jsonObjRoot = new JSONObject(response[0]);

                String isSuccess = jsonObjRoot.getString("isSuccess");
                String message = jsonObjRoot.getString("message");
                String strResultList = jsonObjRoot.getString("resultList");
                // A resultList holding JSON null reads as the text null through getString, so the
                // string test below fails before length() is reached.
                JSONArray jsonAryResultList = jsonObjRoot.optJSONArray("resultList");

                // All results are stored, but only the first one is displayed and used by a
                // submit.
                if (isSuccess.equals("Y") && !strResultList.equals("null") && jsonAryResultList.length() > 0) {

                    for (int i = 0; i < jsonAryResultList.length(); i++) {
                        String paName = jsonAryResultList.getJSONObject(i).getString("PaName");
                        String deptID = jsonAryResultList.getJSONObject(i).getString("DeptID");
                        String deptName = jsonAryResultList.getJSONObject(i).getString("DeptName");
                        String drID = jsonAryResultList.getJSONObject(i).getString("DrId");
                        String drName = jsonAryResultList.getJSONObject(i).getString("DrName");
                        String roomtype = jsonAryResultList.getJSONObject(i).getString("roomtype");
                        String roomname = jsonAryResultList.getJSONObject(i).getString("roomname");
                        String roomtype1 = jsonAryResultList.getJSONObject(i).getString("roomtype1");
                        jsonAryResultList.getJSONObject(i).getString("roomname1");
                        String roomtype2 = jsonAryResultList.getJSONObject(i).getString("roomtype2");
                        jsonAryResultList.getJSONObject(i).getString("roomname2");
                        String chRsPDate = jsonAryResultList.getJSONObject(i).getString("chRsPDate");

                        deptIDAryLst.add(deptID);
                        drIdAryLst.add(drID);
                        paNameAryLst.add(paName);
                        roomtypeAryLst.add(roomtype);
                        roomtype1AryLst.add(roomtype1);
                        roomtype2AryLst.add(roomtype2);
                        deptNameAryLst.add(deptName);
                        drNameNameAryLst.add(drName);
                        roomnameAryLst.add(roomname);
                        chRsPDateAryLst.add(chRsPDate);
                    }


                    // chRsPDate is split as three year digits, two month digits and two day
                    // digits, so 1120315 is shown as 112/03/15; this needs at least seven
                    // characters.
                    String data = String.format("%s\n科別  %s\n預約日期  %s\n醫師  %s\n預約房型  %s",
                            paNameAryLst.get(0),
                            deptNameAryLst.get(0),
                            chRsPDateAryLst.get(0).substring(0,3)+"/"+chRsPDateAryLst.get(0).substring(3,5)+"/"+chRsPDateAryLst.get(0).substring(5,7),
                            drNameNameAryLst.get(0),
                            roomnameAryLst.get(0)
                    );
                    txvData.setText(data);

                    // room type ids are 1-based, spinner positions 0-based
                    spnRoomType.setSelection(Integer.parseInt(roomtypeAryLst.get(0)) - 1);

                } else {
                    // The alert belongs to the activity rather than this fragment's view, so its
                    // message can still be read after onBackPressed leaves the page.
                    showAlertDialog(message);
                    getActivity().onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog("查無資料");
                getActivity().onBackPressed();
            }
            return true;
        });

        Thread thread = new Thread(() -> {
            // The Webservice call runs on this new thread; the empty message then runs the handler
            // with the stored reply.
            response[0] = webservice.getInpatientServiceReserve("1145010010", idNo, birthday);
            handler.sendEmptyMessage(0);
        });
        thread.start();
    }

    private void getInpatientServiceReserveListEdit() {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        Webservice webservice = new Webservice(getContext());
        final String[] response = {""};
        Handler handler = new Handler(msg -> {
            // The same attached check as the load handler guards against replies that arrive after
            // the fragment has been removed.
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();

            try {
                JSONObject jsonObjRoot = new JSONObject(response[0]);

                // isSuccess is read only so that a missing key goes to the catch; the message is
                // shown and the page reloaded whatever its value.
                jsonObjRoot.getString("isSuccess");
                String message = jsonObjRoot.getString("message");

                showAlertDialog(message);
                this.reLoadPage();
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog("查無資料");
            }
            return true;
        });

        Thread thread = new Thread(() -> {
            // The first result's values are sent, except the room type, which comes from the
            // spinner; for example, position 1 sends element 1 of roomTypeIdAryLst. Index 0 exists
            // only after a successful load, and a failed load leaves the page.
            response[0] = webservice.getInpatientServiceReserveEdit(
                    "1145010010",
                    idNo,
                    birthday,
                    deptIDAryLst.get(0),
                    drIdAryLst.get(0),
                    roomTypeIdAryLst.get(spnRoomType.getSelectedItemPosition()),
                    roomtype1AryLst.get(0),
                    roomtype2AryLst.get(0),
                    chRsPDateAryLst.get(0)
            );
            handler.sendEmptyMessage(0);
        });
        thread.start();
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {
                })
                .setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void reLoadPage() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The top back-stack entry is popped synchronously first. A new instance with the same
        // idNo and birthday then replaces what is in frameLayoutMain and is pushed under
        // backStackName, so its onCreateView runs the query again.
        fragmentManager.popBackStackImmediate();
        Bundle bundle = new Bundle();
        bundle.putString("idNo", idNo);
        bundle.putString("birthday", birthday);
        Fragment newFragment = new InpatientServiceReserveFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.replace(R.id.frameLayoutMain, newFragment);
        fragmentTransaction.commit();
    }
}
