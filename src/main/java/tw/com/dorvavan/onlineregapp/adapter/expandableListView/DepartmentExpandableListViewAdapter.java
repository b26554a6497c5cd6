/*
 * Feeds a two-level department list to an ExpandableListView from four parallel lists: group ids
 * and names, and per-group lists of item ids and names. Counts and labels come from the name
 * lists, while ids are parsed from the id lists with Long.parseLong. Each id list must therefore
 * match its name list in shape and hold numeric strings. Rows are inflated once, cached in holders
 * stored as view tags, and rebound on reuse; group rows also swap their background by expansion
 * state.
 */
package tw.com.dorvavan.onlineregapp.adapter.expandableListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.List;

import tw.com.dorvavan.onlineregapp.R;

public class DepartmentExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The lists are kept as the caller's references, so later changes to them show on the next
     * refresh.
     */
    private List<String> groupIdList;
    private List<String> groupNameList;
    private List<List<String>> itemIdList;
    private List<List<String>> itemNameList;

    public DepartmentExpandableListViewAdapter(
            Context context,
            List<String> groupIdList, List<String> groupNameList,
            List<List<String>> itemIdList, List<List<String>> itemNameList) {
        this.context = context;
        this.groupIdList = groupIdList;
        this.groupNameList = groupNameList;
        this.itemIdList = itemIdList;
        this.itemNameList = itemNameList;
    }

    @Override
    public int getGroupCount() {
        return groupNameList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Index out of range throws; the item name list for each group must exist, even if empty.
        return itemNameList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNameList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemNameList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A non-numeric id throws NumberFormatException; for example "012" yields 12, while "A01"
        // throws.
        return Long.parseLong(groupIdList.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return Long.parseLong(itemIdList.get(groupPosition).get(childPosition));
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list that ids are not promised to stay with the same entry
        // when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = null;
        View view;

        // Only a freshly inflated row looks up its child views; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            viewHolder = new GroupViewHolder();

            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_department_expandable_list_view_group_row_items, parent, false);
            viewHolder.cnsLyt = view.findViewById(R.id.cnsLyt);
            viewHolder.txvGroupName = view.findViewById(R.id.txvGroupName);

            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
            view = convertView;
        }

        // Both branches set the background on every bind, because a recycled row would otherwise
        // keep the drawable from its previous expansion state.
        if (isExpanded)
            viewHolder.cnsLyt.setBackground(ContextCompat.getDrawable(context
                    , R.drawable.expandable_list_view_department_group_expand));
        else
            viewHolder.cnsLyt.setBackground(ContextCompat.getDrawable(context
                    , R.drawable.expandable_list_view_department_group_unexpand));
        viewHolder.txvGroupName.setText(groupNameList.get(groupPosition));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = null;
        // Child rows reuse convertView itself as the returned view, unlike the group rows.
        if (convertView == null) {
            viewHolder = new ItemViewHolder();

            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_department_expandable_list_view_item_row_items, parent, false);
            viewHolder.txvItemName = convertView.findViewById(R.id.txvItemName);

            convertView.setTag(viewHolder);
        } else viewHolder = (ItemViewHolder) convertView.getTag();

        viewHolder.txvItemName.setText(itemNameList.get(groupPosition).get(childPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the looked-up views so rebinding a recycled row skips findViewById.
     */
    static class GroupViewHolder {
        ConstraintLayout cnsLyt;
        TextView txvGroupName;
    }

    static class ItemViewHolder {
        TextView txvItemName;
    }
}
