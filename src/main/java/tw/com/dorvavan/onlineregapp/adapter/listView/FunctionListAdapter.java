/*
 * Lists function names in the shared row layout. ArrayAdapter writes each string into txvData, so
 * a tapped position is the index into the given list.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import tw.com.dorvavan.onlineregapp.R;

/** 功能選單 ListView 專用 Adapter 類別: one row per function name, position = list index. */
public class FunctionListAdapter extends ArrayAdapter<String> {

    public FunctionListAdapter(Context context, ArrayList<String> functionNameList) {
        super(context, R.layout.layout_list_view_row_items_register_history, R.id.txvData, functionNameList);
    }
}
