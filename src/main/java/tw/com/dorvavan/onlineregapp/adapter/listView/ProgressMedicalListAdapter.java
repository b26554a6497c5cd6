/*
 * Feeds a ListView with one row per department, showing a name and a number taken from two
 * parallel lists at the same index. getCount follows the name list, and getView reuses recycled
 * rows through the ViewHolder kept in each view's tag, inflating the layout only when none is
 * offered.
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

/** 門診進度頁面 : 科別號碼 ListView adapter 類別 */
public class ProgressMedicalListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Drives getCount, so countAryLst needs at least as many entries.
     */
    private ArrayList<String> nameAryLst; // 科別名稱
    /**
     * Supplies the text for txvCurrentNo at the same index as nameAryLst.
     */
    private ArrayList<String> countAryLst;   // 目前號碼


    public ProgressMedicalListAdapter(Context context, ArrayList<String> nameAryLst, ArrayList<String> countAryLst)
    {
        this.context = context;
        this.nameAryLst = nameAryLst;
        this.countAryLst = countAryLst;
    }

    @Override
    public int getCount()
    {
        return nameAryLst.size();
    }

    @Override
    public Object getItem(int position)
    {
        return nameAryLst.get(position);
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
        // No recycled view: inflate the row and cache its TextViews in the tag so later reuse
        // skips findViewById.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_progress_medical, parent, false);
            holder.txvName = (TextView) convertView.findViewById(R.id.txvName);
            holder.txvCurrentNo = (TextView) convertView.findViewById(R.id.txvCurrentNo);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call so reused rows do not keep stale text.
        holder.txvName.setText(nameAryLst.get(position));
        holder.txvCurrentNo.setText(countAryLst.get(position));
        return convertView;
    }

    static class ViewHolder
    {
        TextView txvName;
        TextView txvCurrentNo;
    }
}
