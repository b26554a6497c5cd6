/*
 * Shows the departments available for registration as an expandable list, grouped by department
 * group, and opens a department's detail screen when a row is tapped. onCreateView builds the
 * views and starts getDepartmentList. That method shows a non-cancelable spinner, fetches the JSON
 * reply on a worker thread and passes it through a one-slot array to a Handler on the main looper.
 * The Handler parses the reply into four parallel lists, which feed both the adapter and the child
 * click listener. A failed or empty reply ends in a one-button alert instead.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.expandableListView.DepartmentExpandableListViewAdapter;
import tw.com.dorvavan.onlineregapp.dialogFragment.CircleProgressBarDialogFragment;
import tw.com.dorvavan.onlineregapp.webservice.Webservice;

public class RegisterServiceDepartmentListFragment extends Fragment {

    ExpandableListView expandableListView;
    TextView txvTitle;
    Button btnBack;
    /**
     * title is the header text; backStackName is the name given to each detail screen's back-stack
     * entry pushed from here.
     */
    String title = "行動掛號", backStackName = "registerServiceDepartmentList";
    /**
     * Created again in every onCreateView and made non-cancelable, so the spinner stays up until
     * the Handler dismisses it.
     */
    DialogFragment circleProgressBarDialog;

    /**
     * Only the back button uses this listener; it passes back handling to the activity.
     */
    View.OnClickListener mOnClickListener = view -> {
        if (view.getId() == R.id.btnBack)
            getActivity().onBackPressed();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register_service_department_list, container, false);

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        txvTitle = (TextView) view.findViewById(R.id.txvTitle);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        circleProgressBarDialog = new CircleProgressBarDialogFragment();

        circleProgressBarDialog.setCancelable(false);
        btnBack.setOnClickListener(mOnClickListener);
        txvTitle.setText(title);


        // Runs after the views are found, because the Handler later writes into
        // expandableListView.
        getDepartmentList();

        return view;
    }

    private void getDepartmentList() {
        // Shown before the thread starts, so it is already up by the time the Handler's dismiss
        // can run.
        circleProgressBarDialog.show(getActivity().getSupportFragmentManager(), null);

        final Webservice webservice = new Webservice(getContext());
        String api = "1145010010";
        // One-slot holder, because the Handler lambda can only capture effectively final locals;
        // the worker thread writes it before sending the message.
        final String[] result = {""};
        // Parallel lists: groupName and groupId hold one entry per group, while childName and
        // childId hold one inner list per group at the same index, so both the adapter and the
        // click listener index them by groupPosition.
        final List groupName = new ArrayList();
        final List childName = new ArrayList();
        final List groupId = new ArrayList();
        final List childId = new ArrayList();


        // Built on the thread running onCreateView, which is the main thread, so the callback may
        // touch views.
        Handler handler = new Handler(msg -> {
            // Drops a reply that arrives after the fragment is detached, when its context and
            // views may no longer be usable.
            if (!isAdded()) return true;
            // Dismissed first so the spinner goes away even when parsing below throws.
            circleProgressBarDialog.dismissAllowingStateLoss();

            String message = "";
            try {
                JSONObject jsonObject = new JSONObject(result[0]);

                String isSuccess = jsonObject.getString("isSuccess");
                message = jsonObject.getString("message");
                // getString throws JSONException for a missing key, which ends in the catch below;
                // a JSON null resultList comes back as the text "null", which the check below
                // tests for.
                String resultList = jsonObject.getString("resultList");


                if (isSuccess.equals("Y") && !resultList.equals("null")) {

                    // Inner lists for the group being filled; they move into childId and childName
                    // when that group ends.
                    List childNameInside = new ArrayList();
                    List childIdInside = new ArrayList();
                    JSONArray jsonResultList = jsonObject.getJSONArray("resultList");

                    // consecutive departments with the same group name form one group
                    for (int i = 0; i < jsonResultList.length(); i++) {

                        String chSecNo = jsonResultList.getJSONObject(i).getString("chSecNo");
                        String chSecName = jsonResultList.getJSONObject(i).getString("chSecName");
                        String chSecGroupID = jsonResultList.getJSONObject(i).getString("chSecGroupID");
                        String chSecGroupName = jsonResultList.getJSONObject(i).getString("chSecGroupName");

                        // Trace for entries A:x, A:y, B:z: i=0 takes the else branch (group A,
                        // inner [x]); i=1 matches A and appends y; i=2 sees B, pushes [x,y], opens
                        // B, appends z and, as the last entry, pushes [z], giving groups [A,B] and
                        // children [[x,y],[z]].
                        if (groupName.size() > 0) {

                            // Only the most recent group name is compared, so a name that
                            // reappears after a different one opens a second group.
                            if (!groupName.get(groupName.size() - 1).equals(chSecGroupName)) {
                                childId.add(childIdInside);
                                childName.add(childNameInside);
                                groupName.add(chSecGroupName);
                                // groupId takes the chSecGroupID of the first department in each
                                // group.
                                groupId.add(chSecGroupID);
                                childIdInside = new ArrayList();
                                childNameInside = new ArrayList();

                            }

                            childIdInside.add(chSecNo);
                            childNameInside.add(chSecName);

                            // The last entry has no later name change to flush its group, so the
                            // group is pushed here, keeping groupName and childName the same
                            // length.
                            if (i == jsonResultList.length() - 1) {
                                childId.add(childIdInside);
                                childName.add(childNameInside);
                                childIdInside = new ArrayList();
                                childNameInside = new ArrayList();
                            }

                        } else {
                            childIdInside.add(chSecNo);
                            childNameInside.add(chSecName);
                            groupId.add(chSecGroupID);
                            groupName.add(chSecGroupName);

                            // A one-entry array ends here, so its only group is flushed at once.
                            if (i == jsonResultList.length() - 1) {
                                childId.add(childIdInside);
                                childName.add(childNameInside);
                            }
                        }
                    }


                    // With an empty resultList array the lists stay empty and an empty list is
                    // shown, with no alert.
                    DepartmentExpandableListViewAdapter adapterExpandableListView = new DepartmentExpandableListViewAdapter(
                            getContext(), groupId, groupName, childId, childName);
                    expandableListView.setAdapter(adapterExpandableListView);

                    for (int i = 0; i < groupName.size(); i++)
                        expandableListView.expandGroup(i);

                    // Looks up the tapped department's number and name by the same positions the
                    // adapter was built from; returning false leaves the click unconsumed.
                    expandableListView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
                        String chSecNo = (String) ((List) childId.get(groupPosition)).get(childPosition);
                        viewDepartmentDetailFragment((String) ((List) childName.get(groupPosition)).get(childPosition), chSecNo);
                        return false;
                    });
                } else {
                    // Reached when isSuccess is not "Y" or resultList is null; it shows the
                    // server's own message.
                    showAlertDialog(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // message is still empty if parsing failed before it was read, so a fixed fallback
                // text is shown instead.
                showAlertDialog(TextUtils.isEmpty(message) ? "查無資料" : message);
            }

            return true;
        });
        new Thread(() -> {

            result[0] = webservice.getDepartment(api);
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * The alert's only button just closes it, and it cannot be cancelled any other way; callers
     * reach this only while the fragment is added.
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

    /**
     * Uses add rather than replace, so this list stays underneath with its state; the department
     * name becomes the detail screen's title, and chSecNo selects the department.
     */
    private void viewDepartmentDetailFragment(String title, String chSecNo) {

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("chSecNo", chSecNo);

        Fragment f = new RegisterServiceDepartmentDetailFragment();
        f.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain, f);
        fragmentTransaction.commit();
    }
}
