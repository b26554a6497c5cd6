/*
 * Feeds a ListView with one row per clinic room, pairing a name and a current number taken from
 * two parallel lists at the same index. getView inflates the row layout once per recycled view and
 * caches its two TextViews in the view's tag through ViewHolder, so later calls only reset the
 * texts.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.dorvavan.onlineregapp.R;

/** 診間進度頁面 : ListView adapter 類別 */
public class ProgressClinicListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Sets the row count through getCount; currentNoAryLst must be at least this long, or getView
     * throws IndexOutOfBoundsException.
     */
    private ArrayList<String> counterNameAryLst; // 名稱
    private ArrayList<String> currentNoAryLst;   // 目前號碼


    public ProgressClinicListAdapter(Context context, ArrayList<String> counterNameAryLst, ArrayList<String> currentNoAryLst)
    {
        this.context = context;
        this.counterNameAryLst = counterNameAryLst;
        this.currentNoAryLst = currentNoAryLst;
    }

    @Override
    public int getCount()
    {
        return counterNameAryLst.size();
    }

    @Override
    public Object getItem(int position)
    {
        return counterNameAryLst.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Inflate only when the ListView has no old row to recycle; otherwise the holder stored by
        // setTag is fetched back.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_progress_clinic, parent, false);
            holder.txvCounterName = (TextView) convertView.findViewById(R.id.txvCounterName);
            holder.txvCurrentNo = (TextView) convertView.findViewById(R.id.txvCurrentNo);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are written on every call, so a recycled row shows only the data for its new
        // position.
        holder.txvCounterName.setText(counterNameAryLst.get(position));
        holder.txvCurrentNo.setText(currentNoAryLst.get(position));
        return convertView;
    }

    static class ViewHolder
    {
        TextView txvCounterName;
        TextView txvCurrentNo;
    }
}
