/*
 * Shows the main menu as a grid of icons and routes each tap by the label at the same position in
 * a parallel string array. Most labels open a sub-page fragment in the activity's main frame
 * container. Others start the family-list activity, show a payment-type chooser, or launch an
 * external app by package name, offering to install it from the store when it is missing. The icon
 * TypedArray is loaded in onCreate, handed to the grid adapter in onCreateView and recycled in
 * onDestroy, so it lives exactly as long as the fragment.
 */
package tw.com.dorvavan.onlineregapp.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.valrolin.cidtpayment.M11_I02_My_Family_List;
import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.adapter.gridView.MainMenuGridViewAdapter;
import tw.com.dorvavan.onlineregapp.utils.DialogHelper;

public class MainMenuFragment extends Fragment {

    GridView gridViewMainMenu;
    /**
     * Icon resources for the grid, read once in onCreate. They are recycled in onDestroy, so
     * nothing may touch them after that.
     */
    TypedArray imgAry;
    /**
     * Menu labels in the same order as the icons in imgAry. A grid position indexes this list, so
     * both resource arrays must keep the same length and order or taps route to the wrong page.
     */
    ArrayList<String> mainMenuItemNameAryLst;
    /**
     * Back stack entry name shared by every transaction this menu starts.
     */
    String backStackName = "mainMenu";
    /**
     * 付款資訊的對話視窗
     */
    private DialogHelper mDialogHelper = null;

    public MainMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgAry = getResources().obtainTypedArray(R.array.main_menu_button_icon_array);
        // Anonymous ArrayList subclass filled in its initializer block with a copy of the label
        // string array.
        mainMenuItemNameAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(getResources().getStringArray(R.array.main_menu_button_icon_name_array)));
        }};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        gridViewMainMenu = view.findViewById(R.id.gridViewMainMenu);
        // The adapter gets only the icons. Routing never reads the adapter and depends on
        // mainMenuItemNameAryLst alone.
        MainMenuGridViewAdapter mAdapter = new MainMenuGridViewAdapter(getContext(), imgAry);
        gridViewMainMenu.setAdapter(mAdapter);
        gridViewMainMenu.setOnItemClickListener(mItemClickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with obtainTypedArray in onCreate, which is the only place imgAry is created.
        imgAry.recycle();
    }

    /**
     * Fetches the label at the tapped position and compares it with the literal strings below. A
     * label that matches no case is ignored, so renaming an entry in the string resource silently
     * disables its button.
     */
    AdapterView.OnItemClickListener mItemClickListener = (parent, view, position, id) -> {
        String itemName = mainMenuItemNameAryLst.get(position);
        switch (itemName) {
            case "慢箋預約":
                viewFragment(new MedicineReserveFunListFragment());
                break;
            case "掛號服務":
                viewFragment(new RegisterServiceFunListFragment());
                break;
            case "進度查詢":
                viewFragment(new ProgressFunListFragment());
                break;
            case "住院服務":
                viewFragment(new InpatientServiceFunListFragment());
                break;
            // The two payment entries differ. One opens the chooser dialog, which leads to either
            // the external app or the query page, while the other goes straight to the family-list
            // activity.
            case "線上繳費":
                payment_type();
                break;
            case "繳費":
                goFamilyList();
                break;
            case "慈院簡介":
                viewFragment(new AboutUsFragment());
                break;
            case "系統設定":
                viewFragment(new SystemSettingFragment());
                break;
            case "衛教天地":
                openHealthEdu();
                break;
        }
    };

    /**
     * Adds the new page on top of the menu rather than replacing it, so the menu view stays
     * underneath. Back pops the "mainMenu" entry and removes the added page.
     */
    private void viewFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.add(R.id.frameLayoutMain, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Replace removes whatever fragments sit in frameLayoutMain. Because the transaction is on the
     * back stack, pressing back restores them.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutMain, fragment);
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.commit();
    }

    /**
     * Builds the store web page address by appending the package name to the details URL.
     */
    private void openPlayStore(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
    }

    /**
     * Public entry point that simply delegates to appInstalledOrNot.
     */
    public boolean detectAppInstalled(Context context, String pakagename) {
        return  appInstalledOrNot(context, pakagename);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. Any normal return
     * counts as installed, and flags 0 request no extra package details.
     */
    private boolean appInstalledOrNot(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("doPayment", "Not Exist");
            e.printStackTrace();
            return false;
        }
    }



    /**
     * If the external payment app is installed, starts it through its launcher intent. Otherwise
     * shows a dialog whose confirm button tries the market: URI first, then the https store page.
     */
    private void doPayment() {
        if (detectAppInstalled(getContext(), "com.cphealthcare.EHealthpay")){
            Intent eHealthpayIntent =  getContext().getPackageManager().getLaunchIntentForPackage("com.cphealthcare.EHealthpay");
            startActivity(eHealthpayIntent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("下載「醫指付APP」繳費");
            builder.setPositiveButton("前往下載", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // startActivity throws when no app handles the market: scheme, which sends
                    // control to the catch block.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cphealthcare.EHealthpay"));
                        MainMenuFragment.this.startActivity(intent);
                    } catch (Exception e) {
                        // Google Play app is not installed, you may want to open the app store link
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cphealthcare.EHealthpay"));
                        // check if any browser app can handle the intent
                        List<ResolveInfo> list = MainMenuFragment.this.getContext().getPackageManager().queryIntentActivities(intent, 0);
                        // Starts the https page only when at least one activity resolves the
                        // intent. If none does, the message of the original exception is toasted
                        // instead.
                        if (list != null && list.size() > 0) {
                            MainMenuFragment.this.startActivity(intent);
                        } else {
                            // no browser app installed
                            Toast.makeText(MainMenuFragment.this.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // A null listener means the cancel button only dismisses the dialog.
            builder.setNegativeButton("取消", null);
            AlertDialog dialog = builder.create();
            builder.show();
        }
    }

    /**
     * The helper is created on the first tap and reused afterwards. Its first button leads to
     * doPayment, and its second replaces the current page with PaymentQueryFragment through
     * replaceFragment.
     */
    private void payment_type() {
        if (null == mDialogHelper) {
            mDialogHelper = new DialogHelper(this.getContext());
        }
        mDialogHelper.create(-1,
                R.string.APP_Payment_Type_Select,
                R.string.APP_Payment_Type_CreditCard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doPayment();
                    }
                }, R.string.APP_Payment_Type_Account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        replaceFragment(PaymentQueryFragment.newInstance());
                    }
                }, null);
    }

    /**
     * Passes fixed literal values under the keys HOSP_ID, HOSP_NAME and fun. These keys are what
     * the receiving activity reads.
     */
    private void goFamilyList() {
        Bundle intentBundle = new Bundle();
        intentBundle.putString("HOSP_ID", "hospitalID");
        intentBundle.putString("HOSP_NAME", "hospitalName");
        intentBundle.putString("fun", "edit");
        Intent intent_M11_I02 = new Intent();

        intent_M11_I02.putExtras(intentBundle);
        // CLEAR_TOP means that if the family-list activity is already in the task, the activities
        // above it are finished and that instance is brought forward.
        intent_M11_I02.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_M11_I02.setClass(getActivity(),
                M11_I02_My_Family_List.class);
        startActivity(intent_M11_I02);
    }

    /**
     * Follows the same install-or-download flow as doPayment, with a different package name and
     * dialog message.
     */
    private void openHealthEdu() {
        if (detectAppInstalled(getContext(), "tw.com.shoutrunk.tzucare")){
            Intent tzucareIntent =  getContext().getPackageManager().getLaunchIntentForPackage("tw.com.shoutrunk.tzucare");
            startActivity(tzucareIntent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("即將前往下載慈濟之衛教APP\n花東衛教資源共享平台");
            builder.setPositiveButton("前往下載", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=tw.com.shoutrunk.tzucare"));
                        MainMenuFragment.this.startActivity(intent);
                    } catch (Exception e) {
                        // Google Play app is not installed, you may want to open the app store link
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tw.com.shoutrunk.tzucare"));
                        // check if any browser app can handle the intent
                        List<ResolveInfo> list = MainMenuFragment.this.getContext().getPackageManager().queryIntentActivities(intent, 0);
                        if (list != null && list.size() > 0) {
                            MainMenuFragment.this.startActivity(intent);
                        } else {
                            // no browser app installed
                            Toast.makeText(MainMenuFragment.this.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            AlertDialog dialog = builder.create();
            builder.show();
        }
    }


}
