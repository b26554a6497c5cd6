/*
 * Shows saved medicine-pickup records with a delete button on each row. Each row masks the chart
 * number and formats the visit date. Deleting, after confirmation, rebuilds the record's
 * preference key from four of its fields, removes that preference, drops the record from the list,
 * and cancels the alarm registered under the same key. The list is the caller's, changed in place.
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
import tw.com.dorvavan.onlineregapp.alarm.MedAlarm;
import tw.com.dorvavan.onlineregapp.record.MedicineRecord;

public class MedicineHistoryDeleteListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MedicineRecord> medicineList;

    public MedicineHistoryDeleteListAdapter(Context context, ArrayList<MedicineRecord> medicineList) {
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

        // Keeps the first three characters and everything from index 7, masking four; "ABC1234XYZ"
        // becomes "ABC****XYZ", and a value shorter than seven characters throws.
        String chMRNo = medicineList.get(position).getChMRNo().substring(0, 3) + "****" + medicineList.get(position).getChMRNo().substring(7);
        // A seven-character date such as "1120315" is split 3/2/2 into "112/03/15".
        String seeDate = String.format("%s/%s/%s", medicineList.get(position).getChSeeDate().substring(0, 3), medicineList.get(position).getChSeeDate().substring(3, 5), medicineList.get(position).getChSeeDate().substring(5, 7));
        String showStr = String.format("%s\n看診日期 : %s\n科別 : %s\n醫師 : %s\n預約領藥日期 : %s", chMRNo, seeDate, medicineList.get(position).getChDeptName(), medicineList.get(position).getChDocName(), medicineList.get(position).getFvDate());

        viewHolder.txvData.setText(showStr);
        viewHolder.imgBtnDelete.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage("刪除紀錄不會取消掛號預約，您確定要刪除嗎?")
                    .setPositiveButton(R.string.confirm, (di, i) -> {
                        // The key is the plain concatenation of hospital id, card number, done
                        // quantity and pickup date with no separator; removal only works if it
                        // equals the key the record was saved under.
                        String key = medicineList.get(position).getHospitalId()
                                + medicineList.get(position).getChLngDiagCardNo()
                                + medicineList.get(position).getIntDoneQty()
                                + medicineList.get(position).getFvDate();
                        new MedicineRecord(context).getPref().edit().remove(key).apply();
                        // The key is built before this removal because it reads the record at the
                        // same position.
                        medicineList.remove(position);
                        // The same key identifies the alarm, so the pending reminder is cancelled
                        // together with the record.
                        MedAlarm.cancelAlarm(context, key);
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
