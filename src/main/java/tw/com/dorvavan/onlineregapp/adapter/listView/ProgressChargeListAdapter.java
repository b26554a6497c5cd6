/*
 * Feeds a ListView with one row per charge counter, built from three parallel string lists given
 * to the constructor, where index i of each list supplies the counter name, current number and
 * waiting count of row i. The ListView asks getCount for the row total and then calls getView for
 * each visible position. getView inflates a row only when no recycled view is offered, and
 * otherwise reuses the TextViews cached in that view's tag.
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

/** 收費櫃台進度頁面 : ListView adapter 類別 */
public class ProgressChargeListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Sets the row count, so the other two lists must hold at least as many entries or getView
     * throws IndexOutOfBoundsException.
     */
    private ArrayList<String> counterNameAryLst; // 櫃台名稱
    private ArrayList<String> currentNoAryLst;   // 目前號碼
    private ArrayList<String> waitingCountAryLst; //等待人數

    public ProgressChargeListAdapter(Context context, ArrayList<String> counterNameAryLst, ArrayList<String> currentNoAryLst, ArrayList<String> waitingCountAryLst)
    {
        this.context = context;
        this.counterNameAryLst = counterNameAryLst;
        this.currentNoAryLst = currentNoAryLst;
        this.waitingCountAryLst = waitingCountAryLst;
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
        // The row id is just the position; ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so one is inflated; passing
        // false for attachToRoot applies the parent's layout params but leaves attaching the view
        // to the ListView.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_progress_charge, parent, false);
            holder.txvCounterName = (TextView) convertView.findViewById(R.id.txvCounterName);
            holder.txvCurrentNo = (TextView) convertView.findViewById(R.id.txvCurrentNo);
            holder.txvWaitingCount = (TextView) convertView.findViewById(R.id.txvWaitingCount);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Texts are set on every call, including reused rows, so a recycled view never keeps the
        // values of the row it last showed.
        holder.txvCounterName.setText(counterNameAryLst.get(position));
        holder.txvCurrentNo.setText(currentNoAryLst.get(position));
        holder.txvWaitingCount.setText(waitingCountAryLst.get(position));
        return convertView;
    }

    static class ViewHolder
    {
        TextView txvCounterName;
        TextView txvCurrentNo;
        TextView txvWaitingCount;
    }
}
