/*
 * Shows saved registration records one row each, masking the middle of the ID number, turning the
 * ROC date into a date with a Chinese weekday, and mapping the session code to a word. Each row's
 * delete button opens a confirmation dialog. On confirmation, a key built from five record fields
 * is removed from the SharedPreferences obtained through RegRecord, and the same key is passed to
 * RegAlarm.cancelAlarm. The record is then dropped from the list and notifyDataSetChanged makes
 * the ListView redraw.
 */
package tw.com.dorvavan.onlineregapp.adapter.listView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import tw.com.dorvavan.onlineregapp.R;
import tw.com.dorvavan.onlineregapp.alarm.RegAlarm;
import tw.com.dorvavan.onlineregapp.record.RegRecord;

/** 歷史掛號可刪除的 ListView 專用 Adapter 類別 */
public class RegisterHistoryDeleteListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The list given to the constructor is kept by reference, so removing a record here also
     * removes it from the caller's list.
     */
    private ArrayList<RegRecord> regRecordList; // 掛號紀錄

    public RegisterHistoryDeleteListAdapter(Context context, ArrayList<RegRecord> regRecordList)
    {
        this.context = context;
        this.regRecordList = regRecordList;
    }

    @Override
    public int getCount()
    {
        return regRecordList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return regRecordList.get(i);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_register_delete_history, parent, false);
            holder.txvData = (TextView) convertView.findViewById(R.id.txvData);
            holder.imgBtnDelete = (ImageButton) convertView.findViewById(R.id.imgBtnDelete);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        String period = ""; // 診次 (上午\下午\夜間)
        // Codes "1", "2" and "3" map to 上午, 下午 and 夜間; any other code leaves period empty, so the
        // 時段 line shows nothing after the colon.
        switch (regRecordList.get(position).getChPNC())
        {
            case "1":
                period = "上午";
                break;
            case "2":
                period = "下午";
                break;
            case "3":
                period = "夜間";
                break;
        }

        // 處理顯示身分證字號中間隱藏的字串
        String hiddenIdNo = regRecordList.get(position).getIdNo().substring(0, 3) + "****" + regRecordList.get(position).getIdNo().substring(7);
        holder.txvData.setText(String.format("%s\n" +  "時間 : %s\n" + "時段 : %s\n" + "科別 : %s\n" + "醫師 : %s\n" + "診號 : %s",
                hiddenIdNo,
                getTWTime(regRecordList.get(position).getChSeeDate()),
                period,
                regRecordList.get(position).getChSecName(),
                regRecordList.get(position).getChDocName(),
                regRecordList.get(position).getRegNumber()));


        // 刪除歷史掛號紀錄的監聽器
        holder.imgBtnDelete.setOnClickListener(view -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("刪除紀錄不會取消掛號預約，您確定要刪除嗎?")
                    .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                        // The five fields are joined with no separator into the key that
                        // identifies this record both in preferences and for its alarm.
                        String key = regRecordList.get(position).getHospitalId()   +
                                regRecordList.get(position).getChSeeDate()    +
                                regRecordList.get(position).getChPNC()        +
                                regRecordList.get(position).getChDocNo()      +
                                regRecordList.get(position).getRegNumber();

                        SharedPreferences preferences = new RegRecord(context).getPref();

                        // 從 SharedPreferences 刪除該筆掛號資料
                        preferences.edit().remove(key).apply();
                        // 取消掛號紀錄對應 Alarm 的推播
                        RegAlarm.cancelAlarm(context, key);

                        // 將該筆資料從畫面上消除 並顯示異動
                        regRecordList.remove(position);
                        // The record is removed before this call, so the ListView's redraw sees
                        // the smaller getCount.
                        notifyDataSetChanged();
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 取消按鈕監聽器
                        }
                    }).setCancelable(false);
            AlertDialog dialog = alert.create();
            dialog.show();
        });
        return convertView;
    }

    /**
     * 民國時間轉換為 統一為 yyyy/MM/dd(E) 格式 並將 E 改為中文星期
     * @param chSeeDate 民國時間年月日
     * @return 轉換後的時間 ex : 106/10/01(日)
     */
    private String getTWTime(String chSeeDate)
    {
        // For "1061001", 106 + 1911 = 2017, giving "2017/10/01". The input needs at least 7
        // characters with a numeric three-digit year, or substring or parseInt throws.
        String dateString = String.valueOf(Integer.parseInt(chSeeDate.substring(0, 3)) + 1911) + "/" +  // 年
                chSeeDate.substring(3, 5) + "/" + // 月
                chSeeDate.substring(5, 7);        // 日

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);   // 輸入日期格式設定
        SimpleDateFormat simpleDateFormatToTaiwanCharacterWeek = new SimpleDateFormat("yyyy/MM/dd(EEEE)", Locale.TAIWAN); // 輸出日期格式設定

        // If parsing fails, the exception is only printed and the calendar keeps the current
        // moment, so today's date is shown instead.
        Calendar calendar = Calendar.getInstance();
        try
        {
            calendar.setTime(simpleDateFormat.parse(dateString));   // 建立該日期的 calendar
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        String time = simpleDateFormatToTaiwanCharacterWeek.format(calendar.getTime()); // 將星期轉換為 EEEE
        // The first four characters are the Gregorian year; for "2017/10/01(星期日)", 2017 − 1911 =
        // 106, and stripping "星期" leaves "106/10/01(日)".
        time = String.valueOf(Integer.parseInt(time.substring(0, 4)) - 1911) + time.substring(4).replace("星期", ""); // 年份改為民國年並去除"星期"

        return time;
    }

    static class ViewHolder
    {
        TextView txvData;
        ImageButton imgBtnDelete;
    }
}
