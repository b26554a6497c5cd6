/*
 * Lists reservation results from a WS09 response, one row per result, each with a summary text, a
 * room-type spinner and an apply button. Room-type names and ids come from two parallel
 * string-array resources. roomTypeIndexList holds the spinner index chosen for each row; it is
 * seeded from each result's room type and updated as the user picks. Apply passes the row's result
 * and the room-type id at the chosen index to the ReserveListener. One ArrayAdapter is shared by
 * every row's spinner.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.dataClass.WS09_ModAdmReserve_ExternalResult;

public class InpatientServiceReserveListAdapter extends BaseAdapter {
    private Context context;
    private WS09_ModAdmReserve_ExternalResult mData;
    /**
     * Index i must name the same room type as index i of the name array shown in the spinner.
     */
    private ArrayList<String> roomTypeIdAryLst;
    private ArrayAdapter<String> roomTypeAryAdapter;
    /**
     * One spinner index per result, in result order; the choices live here rather than in the
     * views, so they survive row recycling.
     */
    private List<Integer> roomTypeIndexList;
    private ReserveListener mListener;

    public interface ReserveListener {
        /**
         * Receives the row's result and the id string from the room-type id array for the chosen
         * spinner index.
         */
        void onApply(WS09_ModAdmReserve_ExternalResult.LitResult mData, String RoomTypeId);
    }

    public InpatientServiceReserveListAdapter(Context context, WS09_ModAdmReserve_ExternalResult mData, ReserveListener reserveListener) {
        this.context = context;
        this.mData = mData;
        mListener = reserveListener;
        // Runs before the arrays below are built and only reads mData.
        genRoomTypeList();
        // The anonymous ArrayList subclass copies the resource array into a growable list.
        roomTypeIdAryLst = new ArrayList<String>() {{
            addAll(Arrays.asList(context.getResources().getStringArray(R.array.inpatient_service_reserve_room_type_id_array)));
        }};
        roomTypeAryAdapter = new ArrayAdapter<String>(context, R.layout.layout_inpatient_service_reserve_room_type, new ArrayList<String>() {{
            addAll(Arrays.asList(context.getResources().getStringArray(R.array.inpatient_service_reserve_room_type_name_array)));
        }}) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                // Padding in pixels: 30 on the left, top and bottom, 0 on the right.
                dropDownView.setPadding(30, 30, 0, 30);
                return dropDownView;
            }
        };
    }

    /**
     * Roomtype is 1-based, so "3" maps to spinner index 2. A row whose room type does not parse
     * starts at index 0, so the list keeps one entry per row.
     */
    private void genRoomTypeList() {
        roomTypeIndexList = new ArrayList<>();
        for (WS09_ModAdmReserve_ExternalResult.LitResult result : mData.getResultList()) {
            int index = 0;
            try {
                index = Integer.parseInt(result.getRoomtype()) - 1;
            } catch (Exception ignored) {
            }
            roomTypeIndexList.add(index);
        }
    }

    @Override
    public int getCount() {
        return mData.getResultList().size();
    }

    @Override
    public Object getItem(int position) {
        return mData.getResultList().get(position);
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

            view = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_reserve, parent, false);
            viewHolder.txvData = view.findViewById(R.id.txvData);
            viewHolder.spnRoomType = view.findViewById(R.id.spnRoomType);
            // The shared adapter is attached only when a row is first inflated; recycled rows
            // already have it.
            viewHolder.spnRoomType.setAdapter(roomTypeAryAdapter);
            viewHolder.btnApply = view.findViewById(R.id.btnApply);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        viewHolder.txvData.setText(genDisplayData(position));
        // A new listener on each bind writes to the position this row now shows; the setSelection
        // below may fire it with the same index, leaving the stored value unchanged.
        viewHolder.spnRoomType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int sPosition, long id) {
                if (roomTypeIndexList != null)
                    roomTypeIndexList.set(position, sPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores this row's stored choice, so a recycled spinner does not keep the previous
        // row's selection.
        viewHolder.spnRoomType.setSelection(roomTypeIndexList.get(position));
        viewHolder.btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a stored index of 2 sends the third id of the room-type id array.
                mListener.onApply(mData.getResultList().get(position), roomTypeIdAryLst.get(roomTypeIndexList.get(position)));
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView txvData;
        Spinner spnRoomType;
        Button btnApply;
    }

    /**
     * getChRsPDate must have at least seven characters, read as three-digit year, month and day;
     * "1120315" shows as "112/03/15", and a shorter string throws StringIndexOutOfBoundsException.
     */
    private String genDisplayData(int position) {
        return String.format(""
                        + "%s"
                        + "\n科別  %s"
                        + "\n預約日期  %s"
                        + "\n醫師  %s"
                        + "\n預約房型  %s"
                , mData.getResultList().get(position).getPaName()
                , mData.getResultList().get(position).getDeptName()
                , mData.getResultList().get(position).getChRsPDate().substring(0, 3) + "/" + mData.getResultList().get(position).getChRsPDate().substring(3, 5) + "/" + mData.getResultList().get(position).getChRsPDate().substring(5, 7)
                , mData.getResultList().get(position).getDrName()
                , mData.getResultList().get(position).getRoomname()
        );
    }
}
