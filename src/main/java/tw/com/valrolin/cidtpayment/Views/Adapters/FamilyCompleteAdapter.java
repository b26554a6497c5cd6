/*
 * Backs an auto-complete drop-down of family entries, each row showing an ID number and a name.
 * Its filter copies the current rows into mUnfilteredData the first time it runs and filters from
 * that copy from then on. publishResults then swaps mList for the result, and getCount and getView
 * read mList. While isShowAll is true, which is the default, every query returns the whole copy.
 */
package tw.com.valrolin.cidtpayment.Views.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.cidtpayment.DataClass.CFamilyInfo;
import tw.com.valrolin.cidtpayment.R;

/**
 * Rows are inflated from auto_complete_textview_layout, and their child views are cached in a
 * ViewHolder stored as the view's tag.
 */
public class FamilyCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * The rows being shown. After the first filter pass this is the published result, not the list
     * given to the constructor.
     */
    private List<CFamilyInfo> mList;//数据
    private Context context;

    /**
     * Copied from mList on the first filter pass only, so later changes to the constructor's list
     * never reach the filter.
     */
    private ArrayList<CFamilyInfo> mUnfilteredData;
    private ArrayFilter mFilter;
    /**
     * True by default. While true, every query, typed text included, yields the full copy. Set it
     * through setIsShowAllFlag.
     */
    private boolean isShowAll = true;
    private boolean isShowing = false;


    public FamilyCompleteAdapter(List<CFamilyInfo> mList, Context context) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already holds its ViewHolder in its tag, so findViewById runs
        // only when a row is first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.auto_complete_textview_layout, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.act_id = (TextView) convertView.findViewById(R.id.act_id);
            holder.act_name = (TextView) convertView.findViewById(R.id.act_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the title header. Both branches set visibility because a
        // recycled row keeps the state its last position left.
        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        CFamilyInfo familyInfo = mList.get(position);
        holder.act_id.setText(familyInfo.idNumber);
        holder.act_name.setText(familyInfo.name);

        return convertView;
    }

    static class ViewHolder {
        public TextView title, act_id, act_name;
    }

    @Override
    public Filter getFilter() {
        // Creates the filter lazily and reuses the same instance for every later query.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    public void setIsShowAllFlag(boolean flag){
        isShowAll = flag;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Filter runs this on a worker thread. The copy is taken here so that later passes
            // still see every entry after mList has been narrowed.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<CFamilyInfo>(mList);
            }
            // This returns the copy itself, so the published mList and mUnfilteredData become the
            // same list object.
            if (prefix == null || prefix.length() == 0 || isShowAll) {
                ArrayList<CFamilyInfo> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();

            } else {
                String prefixString = prefix.toString();
                ArrayList<CFamilyInfo> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();
                ArrayList<CFamilyInfo> newValues = new ArrayList<CFamilyInfo>(count);
                for (int i = 0; i < count; i++) {
                    CFamilyInfo familyInfo = unfilteredValues.get(i);


                    // The match is a case-insensitive substring test, not a prefix test, on
                    // idNumber first and then name. An entry matching on both is added once. For
                    // example, "12" matches idNumber "A123456789". Null entries and null fields
                    // are skipped.
                    if (familyInfo != null) {
                        if (familyInfo.idNumber != null && familyInfo.idNumber.toLowerCase().contains(prefixString.toLowerCase())) {
                            newValues.add(familyInfo);
                        } else if(familyInfo.name != null && familyInfo.name.toLowerCase().contains(prefixString.toLowerCase())) {
                            newValues.add(familyInfo);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // This runs on the UI thread. An empty result invalidates the adapter, and any other
            // result only notifies a change.
            mList = (List<CFamilyInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
