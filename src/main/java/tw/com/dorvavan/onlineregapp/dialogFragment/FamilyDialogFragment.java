/*
 * Shows a full-screen dialog listing family members whose names are read from the Family
 * preferences, one member per preference key. The caller passes a preselected position under
 * "pos", or -1 for none. Tapping a row updates the highlighted index together with the matching
 * key. Confirm sends that key and position to the target fragment's onActivityResult with request
 * code 100 and RESULT_OK, then closes. Cancel closes without sending anything, and so does Confirm
 * when no entries exist. The target fragment must be set, and arguments must be supplied, before
 * the dialog is shown.
 */
package tw.com.dorvavan.onlineregapp.dialogFragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.listView.FamilyListViewAdapter;
import tw.com.dorvavan.onlineregapp.record.Family;

public class FamilyDialogFragment extends DialogFragment {

    /**
     * This request code is what the target fragment receives in onActivityResult.
     */
    int CHOOSE_FAMILY_REQUES = 100;

    /**
     * key and listenPos hold the current selection. pos is copied from listenPos only when Confirm
     * is pressed.
     */
    String key = "";
    int listenPos = -1;
    int pos = -1;
    Button btnConfirm, btnCancel;
    TextView txvNoFamily;
    ListView listView;
    /**
     * This becomes false when the preferences hold no entries. Confirm then sends no result.
     */
    boolean haveFamily = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_family, container, false);

        // The window's title feature is removed here, before onCreateView returns the content
        // view.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        listView = (ListView)view.findViewById(R.id.listView);
        btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(mOnClickListener);
        btnCancel = (Button)view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(mOnClickListener);

        txvNoFamily = (TextView)view.findViewById(R.id.txvNoFamily);

        loadFamilyList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is done in onResume, once the dialog window exists, so that the dialog fills the
        // screen.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width =   WindowManager.LayoutParams.MATCH_PARENT;
        params.height =  WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnCancel:
                    dismiss();
                    break;
                case R.id.btnConfirm:
                    if (haveFamily) {
                        // With no selection, listenPos is -1, so the target receives pos -1 and an
                        // empty key.
                        pos = listenPos;
                        Intent intent = new Intent();
                        intent.putExtra("key", key);
                        intent.putExtra("pos", pos);
                        getTargetFragment().onActivityResult(CHOOSE_FAMILY_REQUES,Activity.RESULT_OK, intent);
                    }

                    dismiss();
                    break;
            }
        }
    };

    private void loadFamilyList(){

        final List<String> alFamilyNames = new ArrayList<>();
        final ArrayList<String> aryLstKey = new ArrayList<>();
        Family family = new Family(getActivity());
        // Keys and names are added in the same loop, so index i in both lists refers to the same
        // entry, whatever order getAll returns.
        Map<String, ?> fmList = family.getPref().getAll();

        if(fmList.size()>0) {
            for (Map.Entry<String, ?> entry : fmList.entrySet()) {
                // setData loads this entry into family, which getName then reads.
                family.setData(entry.getKey());
                aryLstKey.add(entry.getKey());
                alFamilyNames.add(family.getName());
            }

            final FamilyListViewAdapter listAdapter = new FamilyListViewAdapter(getContext(), alFamilyNames);
            listView.setAdapter(listAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            Bundle bundle = getArguments();
            // If "pos" is absent, Bundle.getInt returns 0, so the first row is preselected. If the
            // arguments are null, this line throws.
            int position = bundle.getInt("pos");
            if (position != -1) {
                listAdapter.setIndex(position);
                listAdapter.notifyDataSetChanged();
                key = aryLstKey.get(position);
                listenPos = position;
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listAdapter.setIndex(position);
                    listAdapter.notifyDataSetChanged();
                    listenPos = position;
                    // getIndex was just set to position, so this reads the key of the tapped row.
                    key = aryLstKey.get(listAdapter.getIndex());
                }
            });
        }else{
            // The empty-list message is shown, and no list adapter or click handler is installed.
            txvNoFamily.setVisibility(View.VISIBLE);
            haveFamily = false;
        }

    }

}
