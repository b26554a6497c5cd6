/*
 * Lists a patient's inpatient reservations and lets one be changed to another room type.
 * onViewCreated starts a web-service call on a worker thread; its Handler runs on the UI thread,
 * parses the reply with Gson, and either fills the ListView or shows an alert and leaves. Choosing
 * a row runs a second call whose reply is shown in an alert, after which reLoadPage replaces this
 * fragment with a fresh copy that fetches the list again. Both calls share one progress dialog,
 * which blocks the screen while a call runs.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.InpatientServiceReserveListAdapter;
import tw.com.dorvavan.onlineregapp.dataClass.WS09_ModAdmReserve_ExternalResult;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

/**
 * 住院預約查詢＿列表頁
 */
public class InpatientServiceReserveListFragment extends Fragment {


    TextView txvData, txvTitle;
    Button btnAgreement, btnApply, btnBack;
    /**
     * title feeds txvTitle. idNo and birthday come from the arguments and are sent on both calls.
     * backStackName names the entry that reLoadPage pushes.
     */
    String title = "預約住院查詢", idNo, birthday, backStackName = "inpatientServiceReserve";
    /**
     * Created in onCreateView and reused for every request; each reply handler dismisses it.
     */
    DialogFragment circleProgressBarDialog;
    Spinner spnRoomType;
    ListView mListView;

    WS09_ModAdmReserve_ExternalResult mResponse;

    public InpatientServiceReserveListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, idNo and birthday stay null and are sent to the web service as they
        // are.
        if (getArguments() != null) {
            idNo = getArguments().getString("idNo", "");
            birthday = getArguments().getString("birthday", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inpatient_service_reserve2, container, false);
        mListView = view.findViewById(R.id.listView);
        txvTitle = view.findViewById(R.id.txvTitle);
        btnBack = view.findViewById(R.id.btnBack);


        txvTitle.setText(title);
        // Back goes through the activity, which pops the top back-stack entry.
        btnBack.setOnClickListener((view1) -> getActivity().onBackPressed());

        // Built here so it exists before onViewCreated shows it.
        circleProgressBarDialog = new CircleProgressBarDialogFragment();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for each new view, so a recreated view or a reloaded page fetches the list again.
        getInpatientServiceReserveList();
    }

    private void getInpatientServiceReserveList() {
        // Shown with a null tag; the same instance is later dismissed by reference.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        Webservice webservice = new Webservice(getContext());
        // A one-element array lets the worker thread hand its reply to the handler lambda, because
        // lambdas can only capture effectively final locals.
        String[] result = new String[]{""};
        // This Handler binds to the calling thread's looper, so the reply is handled on the UI
        // thread while the request itself runs on the thread below.
        Handler mHandler = new Handler(mMsg -> {
            // Once the fragment is detached, getActivity() returns null and the code below would
            // fail, so a late reply is dropped without touching the screen.
            if (!isAdded()) return true;
            // AllowingStateLoss because the reply may arrive after the activity has saved its
            // state, when a plain dismiss throws IllegalStateException.
            circleProgressBarDialog.dismissAllowingStateLoss();
            try {
                Gson gson = new GsonBuilder().create();
                mResponse = gson.fromJson(result[0], WS09_ModAdmReserve_ExternalResult.class);
                // An empty reply parses to null, and a null response or any other exception lands
                // in the catch below, which shows the no-data message and leaves as a failure does.
                if (!mResponse.getIsSuccess().equals("Y") || mResponse.getResultList() == null || mResponse.getResultList().size() <= 0) {
                    showAlertDialog(mResponse.getMessage());
                    // The alert is built on the activity, so it stays up after this page is
                    // popped.
                    getActivity().onBackPressed();
                } else {

                    // The adapter gets the whole response and calls onApply with the chosen row
                    // and room type id.
                    InpatientServiceReserveListAdapter adapter = new InpatientServiceReserveListAdapter(getContext(), mResponse, new InpatientServiceReserveListAdapter.ReserveListener() {
                        @Override
                        public void onApply(WS09_ModAdmReserve_ExternalResult.LitResult data, String roomTypeId) {
                            getInpatientServiceReserveListEdit(data, roomTypeId);
                        }
                    });
                    mListView.setAdapter(adapter);


                }


            } catch (Exception e) {
                e.printStackTrace();
                showAlertDialog("查無資料");
                getActivity().onBackPressed();
            }
            return true;
        });

        new Thread(() -> {
            // Runs off the UI thread, since the call blocks until the server replies.
            result[0] = webservice.getInpatientServiceReserve("1145010010", idNo, birthday);
            // Sent only after result[0] is assigned, so the handler always reads the finished
            // reply.
            mHandler.sendEmptyMessage(0);
        }).start();
    }

    final void getInpatientServiceReserveListEdit(WS09_ModAdmReserve_ExternalResult.LitResult data, String roomTypeId) {
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);
        Webservice webservice = new Webservice(getContext());
        String[] result = new String[]{""};
        Handler mHandler = new Handler(mMsg -> {
            // Same detach guard and dismissal as in the list call.
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();
            try {
                // This reply is parsed as plain JSON, and only its isSuccess and message keys are
                // read.
                JSONObject jsonObject = new JSONObject(result[0]);
                String isSuccess = jsonObject.getString("isSuccess");
                String message = jsonObject.getString("message");
                // The message is shown and the page reloaded whatever isSuccess says. A missing
                // "isSuccess" or "message" key throws JSONException, which shows the no-data
                // message instead.
                showAlertDialog(message);
                reLoadPage();
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog("查無資料");
            }
            return true;
        });

        new Thread(() -> {
            // The edit call is sent the patient's idNo and birthday, the new roomTypeId, and the
            // chosen row's DeptID, DrId, roomtype1, roomtype2 and chRsPDate, in that order.
            result[0] = webservice.getInpatientServiceReserveEdit(
                    "1145010010",
                    idNo, birthday,
                    data.getDeptID(), data.getDrId(),
                    roomTypeId, data.getRoomtype1(),
                    data.getRoomtype2(), data.getChRsPDate()
            );
            mHandler.sendEmptyMessage(0);
        }).start();
    }

    private void showAlertDialog(String message) {
        // Built on the activity so it can outlive this fragment. It is not cancelable, so it stays
        // until its confirm button is tapped, and that button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pops the current entry first, then pushes a new instance with the same idNo and birthday
     * under the same back-stack name. Back then behaves as before, and onViewCreated of the new
     * instance fetches the list again.
     */
    private void reLoadPage() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Immediate, so the pop is done before the push below is queued. idNo and birthday are
        // still read from this instance's fields after it is removed.
        fragmentManager.popBackStackImmediate();
        Bundle bundle = new Bundle();
        bundle.putString("idNo", idNo);
        bundle.putString("birthday", birthday);
        InpatientServiceReserveListFragment fragment = new InpatientServiceReserveListFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        // replace on frameLayoutMain removes whatever fragment is there; commit runs the
        // transaction later, on the main thread.
        fragmentTransaction.replace(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }
}
