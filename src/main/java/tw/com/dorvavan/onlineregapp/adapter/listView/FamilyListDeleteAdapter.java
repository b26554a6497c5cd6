/*
 * Lists family members by name, each row with a delete button. Deleting asks for confirmation,
 * then removes the entry's key from the Family preferences, drops the same position from both
 * keyList and familyList, and refreshes. The two lists are parallel: index i of keyList is the
 * preference key for familyList item i. Both are the caller's lists, changed in place.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.record.Family;

public class FamilyListDeleteAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be as long as familyList and in the same order, since a deletion removes the same index
     * from both.
     */
    private ArrayList<String> keyList;
    private ArrayList<Family> familyList;

    public FamilyListDeleteAdapter(Context context, ArrayList<String> keyList, ArrayList<Family> familyList) {
        this.context = context;
        this.keyList = keyList;
        this.familyList = familyList;
    }


    @Override
    public int getCount() {
        return familyList.size();
    }

    @Override
    public Object getItem(int position) {
        return familyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts after any deletion above the row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_register_delete_history, parent, false);
            viewHolder.txvData = view.findViewById(R.id.txvData);
            viewHolder.imgBtnDelete = view.findViewById(R.id.imgBtnDelete);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        viewHolder.txvData.setText(familyList.get(position).getName());
        // Set on each bind, so the captured position matches the data the row now shows.
        viewHolder.imgBtnDelete.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("刪除家人")
                    .setMessage("確定刪除資料?")
                    .setPositiveButton(R.string.confirm, (di, i) -> {
                        // keep keyList aligned with familyList
                        new Family(context).getPref().edit().remove(keyList.remove(position)).apply();
                        familyList.remove(position);
                        // Rebinds the rows, so entries after the deleted one move up by one
                        // position.
                        notifyDataSetChanged();
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setCancelable(false);
            builder.create().show();
        });

        return view;
    }

    static class ViewHolder {
        TextView txvData;
        ImageButton imgBtnDelete;
    }
}
