/*
 * Shows inpatients as three-line rows built from three parallel lists holding patient name, bed
 * number and nursing station at the same index. The count comes from the name list, so the other
 * two lists must be at least as long. Rows reuse the register-history layout with its image
 * hidden.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.dorvavan.onlineregapp.R;

public class InpatientServicePatientQueryListaAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> PaNameList;
    private ArrayList<String> BidList;
    private ArrayList<String> chAd1BLocList;

    public InpatientServicePatientQueryListaAdapter(Context context, ArrayList<String> PaNameList,
                                                    ArrayList<String> BidList,
                                                    ArrayList<String> chAd1BLocList) {
        this.context = context;
        this.PaNameList = PaNameList;
        this.BidList = BidList;
        this.chAd1BLocList = chAd1BLocList;
    }


    @Override
    public int getCount() {
        return PaNameList.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is only the patient name, not the whole row's data.
        return PaNameList.get(position);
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

            view = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_register_history, parent, false);
            viewHolder.txvData = view.findViewById(R.id.txvData);
            viewHolder.imgView1 = view.findViewById(R.id.imgView1);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // For example, name "A", bed "501" and station "5B" give the lines "A", "床號 : 501" and
        // "護理站 : 5B".
        String totalStr = PaNameList.get(position) + "\n床號 : " + BidList.get(position) + "\n護理站 : " + chAd1BLocList.get(position);
        viewHolder.txvData.setText(totalStr);
        // This adapter does not use the layout's image; hiding it on every bind keeps recycled
        // rows consistent.
        viewHolder.imgView1.setVisibility(View.GONE);

        return view;
    }

    static class ViewHolder {
        TextView txvData;
        ImageView imgView1;
    }


}
