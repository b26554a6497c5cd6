/*
 * Backs a single-choice list of names: index marks the highlighted row, and getView repaints every
 * row on each redraw.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import tw.com.dorvavan.onlineregapp.R;

/**
 * Family names for the 選擇家屬 dialog. The row at index is highlighted; -1 means none selected.
 * Callers call notifyDataSetChanged() after setIndex.
 */
public class FamilyListViewAdapter extends ArrayAdapter<String> {
    /**
     * Starts at -1 so no row matches before a choice is made.
     */
    private int index = -1;

    public FamilyListViewAdapter(Context context, List<String> nameList) {
        super(context, R.layout.layout_list_view_row_items_register_history, R.id.txvData, nameList);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Both colours are set because rows are recycled; otherwise a reused row that was
        // highlighted would stay gray.
        view.setBackgroundColor(position == index ? Color.LTGRAY : Color.TRANSPARENT);
        // The shared row's arrow means nothing in a choice list.
        view.findViewById(R.id.imgView1).setVisibility(View.GONE);
        return view;
    }
}
