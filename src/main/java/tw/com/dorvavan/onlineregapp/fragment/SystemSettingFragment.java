/*
 * Shows a settings screen that toggles one stored flag and opens other screens from its rows.
 * onCreate reads the saved flag from the private "systemSetting" preferences, and onCreateView
 * builds the layout and wires the listeners. The switch listener writes each change straight back
 * to storage. Row taps push a new fragment over this one under a shared back-stack name, and the
 * back button hands control to the activity.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import tw.com.dorvavan.onlineregapp.BuildConfig;
import tw.com.dorvavan.onlineregapp.R;

public class SystemSettingFragment extends Fragment {
    TextView txvTitle, txvAppVersion;
    Button btnBack;
    ConstraintLayout cnsFamilyList, cnsLocalHistory, cnsMedicalHistory, cnsAppVersion;
    Switch switchIsSave;
    /**
     * Set in onCreate, which runs before onCreateView, so the switch listener can rely on it being
     * present.
     */
    SharedPreferences sharedPreferences;

    String title    = "系統設定";
    String backStackName = "systemSettingFragment";
    boolean isSave;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written, so a fresh install starts with the
        // switch on.
        isSave = sharedPreferences.getBoolean("isSave",true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_system_setting, container, false);
        txvTitle        = v.findViewById(R.id.txvTitle);
        txvAppVersion   = v.findViewById(R.id.txvAppVersion);
        btnBack         = v.findViewById(R.id.btnBack);
        cnsFamilyList   = v.findViewById(R.id.cnsFamilyList);
        cnsLocalHistory = v.findViewById(R.id.cnsLocalHistory);
        cnsMedicalHistory = v.findViewById(R.id.cnsMedicalHistory);
        cnsAppVersion   = v.findViewById(R.id.cnsAppVersion);
        switchIsSave    = v.findViewById(R.id.switchIsSave);

        txvTitle.setText(title);
        // Wraps the build's version name in parentheses, so a version name X appears as (X).
        txvAppVersion.setText(String.format("(%s)", BuildConfig.VERSION_NAME));

        //setListener
        btnBack.setOnClickListener(mOnClickListener);
        cnsFamilyList.setOnClickListener(mOnClickListener);
        cnsLocalHistory.setOnClickListener(mOnClickListener);
        cnsMedicalHistory.setOnClickListener(mOnClickListener);
        switchIsSave.setOnCheckedChangeListener(mCheckedChangeListener);
        //setDefault
        switchIsSave.setChecked(isSave);
        return v;
    }


    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle is persisted at once with apply, which writes to disk asynchronously.
            // The isSave field is not updated here.
            if (isChecked)
                sharedPreferences.edit().putBoolean("isSave",true).apply();
            else
                sharedPreferences.edit().putBoolean("isSave",false).apply();

        }
    };


    View.OnClickListener mOnClickListener = view -> {
        switch (view.getId())
        {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.cnsFamilyList:
                viewFragment(new FamilyListFragment());
                break;
            case R.id.cnsLocalHistory:
                viewFragment(new RegLocalHistoryFragment());
                break;
            case R.id.cnsMedicalHistory:
                viewFragment(new MedicineReserveLocalHistoryFragment());
                break;

            default:
                break;
        }
    };

    /**
     * Uses add rather than replace, so this screen stays beneath the new fragment. Popping the
     * back stack removes the new fragment and shows this screen again.
     */
    private void viewFragment(Fragment fragment) {
        FragmentTransaction fT = getActivity().getSupportFragmentManager().beginTransaction();
        fT.addToBackStack(backStackName);
        fT.add(R.id.frameLayoutMain, fragment);
        fT.commit();
    }

}
