/*
 * Shows a list of Family records in the shared one-text row layout, replacing the default toString
 * text with each record's name.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.record.Family;

/** 就醫者清單 ListView 專用 Adapter 類別: one row per family member, showing the name. */
public class FamilyListAdapter extends ArrayAdapter<Family> {

    public FamilyListAdapter(Context context, ArrayList<Family> familyList) {
        super(context, R.layout.layout_list_view_row_items_register_history, R.id.txvData, familyList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row and fills txvData with toString; the next line
        // overwrites that text, and a null item would throw.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.txvData)).setText(getItem(position).getName());
        return view;
    }
}
