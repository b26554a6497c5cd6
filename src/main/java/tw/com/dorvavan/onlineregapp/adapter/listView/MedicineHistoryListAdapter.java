/*
 * Renders each MedicineRecord as one text row with a partly masked record number, the visit date
 * split into slash-separated parts, the department, the doctor and the reserved pickup date. Rows
 * are recycled through the ViewHolder kept in each view's tag, so a bind only replaces the text.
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
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;

public class MedicineHistoryListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MedicineRecord> medicineList;

    public MedicineHistoryListAdapter(Context context, ArrayList<MedicineRecord> medicineList) {
        this.context = context;
        this.medicineList = medicineList;
    }

    @Override
    public int getCount() {
        return medicineList.size();
    }

    @Override
    public Object getItem(int position) {
        return medicineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its TextView looked up only when the ListView has no view to
        // recycle; a recycled view already carries its holder in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_register_history, parent, false);
            viewHolder.txvData = convertView.findViewById(R.id.txvData);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Keeps the first three characters and everything from index 7 on, putting four asterisks
        // in place of indices 3 to 6; "A123456789" becomes "A12****789". A number shorter than
        // seven characters makes substring throw.
        String chMRNo = medicineList.get(position).getChMRNo().substring(0, 3) + "****" +
                medicineList.get(position).getChMRNo().substring(7);

        // Splits a seven-character date into 3, 2 and 2 characters, so "1120315" becomes
        // "112/03/15"; a shorter value throws.
        String seeDate = String.format("%s/%s/%s",
                medicineList.get(position).getChSeeDate().substring(0, 3),
                medicineList.get(position).getChSeeDate().substring(3, 5),
                medicineList.get(position).getChSeeDate().substring(5, 7));

        String content = String.format("%s\n看診日期 : %s\n科別 : %s\n醫師 : %s\n預約領藥日期 : %s",
                chMRNo,
                seeDate,
                medicineList.get(position).getChDeptName(),
                medicineList.get(position).getChDocName(),
                medicineList.get(position).getFvDate());

        viewHolder.txvData.setText(content);

        return convertView;
    }

    static class ViewHolder {
        private TextView txvData;
    }
}
