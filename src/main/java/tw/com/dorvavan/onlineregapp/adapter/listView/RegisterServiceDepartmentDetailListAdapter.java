/*
 * Feeds a ListView with one row per entry of chRoomList, each row holding three buttons for the
 * morning, afternoon and night sessions. For each button the matching per-row list of
 * DepartmentDetail decides the button's text and whether it is clickable. A blank slot has no
 * text; a slot whose first entry has no status name shows the doctor and opens the registration
 * fragment; a slot with a status name shows the doctor greyed with the status in red and does
 * nothing when tapped. Tapping an open slot passes that slot's whole detail list to the
 * registration fragment in a Bundle.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.dataClass.DepartmentDetail;
import tw.com.dorvavan.onlineregapp.fragment.RegisterServiceRegisterFragment;

public class RegisterServiceDepartmentDetailListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Sets the row count; each of the three status lists below must be at least this long, or
     * setListener throws IndexOutOfBoundsException.
     */
    private ArrayList<String> chRoomList;
    /**
     * The outer index is the row position and the inner list holds the entries for that row's
     * session; only entry 0 is read for text and status.
     */
    private ArrayList<ArrayList<DepartmentDetail>> statusCode1List;
    private ArrayList<ArrayList<DepartmentDetail>> statusCode2List;
    private ArrayList<ArrayList<DepartmentDetail>> statusCode3List;

    public RegisterServiceDepartmentDetailListAdapter(Context context, ArrayList<String> chRoomList, ArrayList<ArrayList<DepartmentDetail>> statusCode1List, ArrayList<ArrayList<DepartmentDetail>> statusCode2List, ArrayList<ArrayList<DepartmentDetail>> statusCode3List)
    {
        this.context = context;
        this.chRoomList = chRoomList;
        this.statusCode1List = statusCode1List;
        this.statusCode2List = statusCode2List;
        this.statusCode3List = statusCode3List;
    }

    @Override
    public int getCount()
    {
        return chRoomList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_department_detail, parent, false);
            holder.btn1 = convertView.findViewById(R.id.btn1);
            holder.btn2 = convertView.findViewById(R.id.btn2);
            holder.btn3 = convertView.findViewById(R.id.btn3);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // 設定掛號監聽器
        setListener(position, statusCode1List, holder.btn1);
        setListener(position, statusCode2List, holder.btn2);
        setListener(position, statusCode3List, holder.btn3);

        return convertView;
    }

    /** 為每個看診時間設定監聽器 (導向至掛號頁) */
    private void setListener(int position, final ArrayList<ArrayList<DepartmentDetail>> statusCodeList, Button btn)
    {
        if(statusCodeList.get(position).isEmpty())
        {
            // An empty slot gets blank text and its listener cleared, so a recycled button cannot
            // open an earlier row's registration.
            btn.setText("");
            btn.setOnClickListener(null);
        }
        else
        {
            // An empty status name marks the slot as open for registration.
            if(statusCodeList.get(position).get(0).getChStatusName().equals(""))
            {
                btn.setText(statusCodeList.get(position).get(0).getChDocName());
                // The click hands over the whole inner list for this slot, not just entry 0.
                btn.setOnClickListener(view -> viewRegisterFragment(statusCodeList.get(position)));
            }
            else
            {
                // The doctor name in grey and the status in red on a second line mark the slot as
                // unavailable; its listener is removed so tapping does nothing.
                btn.setText(Html.fromHtml("<font color=#a3a3c2>" + statusCodeList.get(position).get(0).getChDocName() + "</font>" + " <br/> " + "<font color=#ff0000>" + statusCodeList.get(position).get(0).getChStatusName() + "</font>"));
                btn.setOnClickListener(null);
            }

        }
    }

    /** 科別詳細 - 開啟掛號的 fragment */
    private void viewRegisterFragment(ArrayList<DepartmentDetail> detailList)
    {

        Bundle bundle = new Bundle();
        // The detail list is stored under the key "detailList" as the new fragment's arguments.
        bundle.putSerializable("detailList", detailList);

        RegisterServiceRegisterFragment registerServiceRegisterFragment = new RegisterServiceRegisterFragment();
        registerServiceRegisterFragment.setArguments(bundle);

        // The adapter's context must be a FragmentActivity; any other Context makes this cast
        // throw ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack("registerServiceDepartmentDetail");
        // The fragment is added on top of what is already in frameLayoutMain rather than replacing
        // it, and the back-stack entry lets Back remove it again.
        fragmentTransaction.add(R.id.frameLayoutMain, registerServiceRegisterFragment);
        fragmentTransaction.commit();
    }



    static class ViewHolder
    {
        Button btn1;        // 上午
        Button btn2;        // 下午
        Button btn3;        // 夜間
        TextView txvRoomNo; // 診間
    }
}
