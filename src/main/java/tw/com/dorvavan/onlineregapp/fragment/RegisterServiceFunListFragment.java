/*
 * Shows the registration service menu, taken from a string-array resource. When the view opens, it
 * fetches a notice text from the web service and shows it in an alert. A tapped row is matched by
 * its label text to the screen it opens, which is added over this one with a back-stack entry. The
 * fetch uses a spinner, a worker thread for the blocking call and a main-looper Handler for the
 * result.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.FunctionListAdapter;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class RegisterServiceFunListFragment extends Fragment {

    Button btnBack;
    TextView txvTitle;
    ListView listView;
    ArrayList<String> functionNameAryLst;
    String title = "掛號服務", backStackName = "registerServiceFunListFragment";
    private DialogFragment circleProgressBarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled in onCreate, before onCreateView builds the adapter from it; the same labels
        // drive the click switch below.
        functionNameAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.register_service_function_name_array)));
        }};
    }

    AdapterView.OnItemClickListener mOnItemClickListener = (adapterView, view, position, l) -> {

        // Matches on the label text, so tapping a label equal to neither case does nothing, and
        // renaming a label in the resource stops its navigation.
        switch (functionNameAryLst.get(position)) {
            case "行動掛號":
                viewFragment(new RegisterServiceDepartmentListFragment());
                break;
            case "掛號查詢/取消":
                viewFragment(new RegisterServiceQueryCancelFragment());
                break;
        }
    };
    /**
     * Only the back button uses this listener; it passes back handling to the activity.
     */
    View.OnClickListener mOnClickListener = view -> {
        if (view.getId() == R.id.btnBack)
            getActivity().onBackPressed();

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_function_list, container, false);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        listView = (ListView) view.findViewById(R.id.listView);
        circleProgressBarDialog = new CircleProgressBarDialogFragment();


        btnBack.setOnClickListener(mOnClickListener);
        circleProgressBarDialog.setCancelable(false);
        FunctionListAdapter adapter = new FunctionListAdapter(getContext(), functionNameAryLst);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        txvTitle.setText(title);

        // The notice request starts each time the view is created.
        showMessage();


        return view;
    }

    private void showMessage() {
        // The spinner is non-cancelable and stays until the Handler dismisses it.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        Webservice webservice = new Webservice(getContext());
        String api = "1145010010";
        // One-slot holder that the worker thread writes before posting, so the Handler lambda can
        // read the reply.
        final String[] result = {""};

        // Runs on the main looper. The message is shown whatever the response's isSuccess says. A
        // missing "message" key only logs the exception. A reply that arrives after the screen has
        // gone is dropped.
        Handler handler = new Handler(msg -> {
            if (!isAdded()) return true;
            circleProgressBarDialog.dismissAllowingStateLoss();
            try {
                JSONObject jsonObject = new JSONObject(result[0]);
                String message = jsonObject.getString("message");

                showAlertDialog(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        });

        new Thread(() -> {
            // Runs the blocking call off the main thread, then wakes the Handler with an empty
            // message.
            result[0] = webservice.getDepartmentPreMessage(api);
            handler.sendEmptyMessage(0);
        }).start();

    }

    /**
     * add keeps this menu underneath; going back pops the entry named backStackName and shows the
     * menu again.
     */
    private void viewFragment(Fragment fragment){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(backStackName);
        transaction.add(R.id.frameLayoutMain, fragment);
        transaction.commit();
    }
    /**
     * The alert's only button just closes it, and it cannot be cancelled by back or an outside
     * tap.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, id) -> {

                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
