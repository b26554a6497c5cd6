/*
 * Static helpers for the payment screens that share no state. They convert between Gregorian
 * yyyyMMdd strings and ROC dates (year minus 1911) and format dates with weekday names taken from
 * string-array resources. They map error codes to messages through parallel resource arrays and
 * show them in the caller's dialog builder. They also measure list heights, return results from
 * activities, validate input, and open date and time pickers.
 */
package tw.com.valrolin.cidtpayment.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import simonvt.net.holopicker.MyAlertDialogFragment;
import simonvt.net.holopicker.OnDialogFragmentListener;

import tw.com.valrolin.cidtpayment.R;

public class CCommon {
    /**
     * Upper-cases the first and last characters and leaves the middle as is, so "abc" becomes
     * "AbC" and "a" becomes "A". An empty string comes back unchanged, and null throws.
     */
    public static String UpcaseFirstLast(String i_str){
        String tmp=i_str;
        if (tmp.length()>=1)
            tmp=tmp.substring(0,1).toUpperCase()+tmp.substring(1,tmp.length());
        if (tmp.length()>=2)
            tmp=tmp.substring(0,tmp.length()-1)+tmp.substring(tmp.length()-1,tmp.length()).toUpperCase();
        return tmp;
    }

    /**
     * Expects yyyyMMdd and pads the ROC year to three digits. "20160811" gives 105, so the result
     * is "1050811". "19160101" gives 5, so the result is "0050101". Years before 1911 come out
     * negative, as in "-011".
     */
    public static String DateToTaiwanDate(String i_date){
        String year,monthday;
        year= i_date.substring(0, 4);
        monthday= i_date.substring(4,8);
        int y= Integer.valueOf(year)-1911;
        DecimalFormat df = new DecimalFormat("000");
        year=df.format(y);
        return year+monthday;
    }
    /**
     * Expects eight characters: a four-digit ROC year, then MMdd. For example, "01050811" gives
     * 105+1911, so the result is "20160811". A leading minus means nine characters, so "-00110101"
     * gives -11+1911, and the result is "19000101".
     */
    public static String TaiwanDateToDate(String i_date){
        String year,monthday;
        year= i_date.substring(0, 4);
        if (i_date.substring(0, 1).equals("-")) {//負年份日期為-yyyyMMdd
            monthday= i_date.substring(5,9);
            year= i_date.substring(0,5);
        }else monthday= i_date.substring(4,8);

        int y= Integer.valueOf(year)+1911;
        DecimalFormat df = new DecimalFormat("0000");
        year=df.format(y);
        return year+monthday;
    }





    // 0:yyyy/MM/dd 1:yyyy-MM-dd 其他:yyyy/MM/dd; a date that is not yyyyMMdd gives ""
    public static String dateFormat(Context context,String date,int formatType) {
        // The default lenient parser rolls out-of-range fields over, so "20161301" yields
        // 2017/01/01 rather than "".
        SimpleDateFormat normalDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date newDate = null;

        // Only 0 and 1 replace the pattern. Any other formatType keeps the yyyy/MM/dd formatter
        // created above.
        switch (formatType) {
            case 0:
                formatter = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case 1:
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                break;
        }

        try {
            newDate = normalDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return formatter.format(newDate);
    }

    /**
     * formatType picks the ROC layout and WeekdayType picks the weekday name array. Arrays are
     * indexed by Date.getDay(), which is 0 for Sunday, so each needs seven entries. Month and day
     * are not zero-padded. An unknown formatType returns only the weekday suffix, and a date that
     * is not yyyyMMdd gives "".
     */
    public static String dateTaiwanFormat(Context context, String date, int formatType, int WeekdayType) {
        SimpleDateFormat normalDate = new SimpleDateFormat("yyyyMMdd");
        Date newDate = new Date();

        try {
            newDate = normalDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // The default branch reuses this array, so a WeekdayType outside 0 to 4 still appends the
        // type 1 name.
        String[] strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType1);//星期X
        String week="";
        switch (WeekdayType) {
            case 0:week="";break;
            case 1:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType1);week=" "+strWeek[newDate.getDay()];break;
            case 2:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType2);week=" "+strWeek[newDate.getDay()];break;
            case 3:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType3);week=" "+strWeek[newDate.getDay()];break;
            case 4:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType4);week=" "+strWeek[newDate.getDay()];break;
            default:week=" "+strWeek[newDate.getDay()];break;
        }

        // The ROC year is the Gregorian year minus 1911, so "20160811" gives "105".
        String year = Integer.toString(Integer.valueOf(date.substring(0,4))-1911);
        DecimalFormat df = new DecimalFormat("0000");
        //TW 0:105年8月11日 1:民國xxx年xx月xx日 2:xxx/xx/xx
        switch (formatType) {
            case 0:
                // With "20160811" and WeekdayType 0, this returns "105年8月11日". getMonth is
                // zero-based, hence the +1.
                return Integer.toString(Integer.valueOf(date.substring(0,4))-1911) + "年" + Integer.toString(newDate.getMonth()+1) + "月" + Integer.toString(newDate.getDate()) + "日"+week;

            case 1:
                // Negative ROC years are written as years before the republic, using the absolute
                // value. "19000101" gives -11, so the result is "民國前11年1月1日". 1911 itself gives
                // "民國0年".
                if(Integer.valueOf(year)>=0) return "民國" + Integer.toString(Integer.valueOf(date.substring(0,4))-1911) + "年" + Integer.toString(newDate.getMonth()+1) + "月" + Integer.toString(newDate.getDate()) + "日"+week;

                else return "民國前" + Integer.toString(Math.abs(Integer.valueOf(date.substring(0,4))-1911)) + "年" + Integer.toString(newDate.getMonth()+1) + "月" + Integer.toString(newDate.getDate()) + "日"+week;

            case 2:
                // "20160811" becomes "105/8/11", with no zero-padding.
                return Integer.toString(Integer.valueOf(year)) + "/" + Integer.toString(newDate.getMonth()+1) + "/" + Integer.toString(newDate.getDate())+week;
        }
        return week;
    }

    /**
     * Formats strDate with the caller's SimpleDateFormat pattern, then appends a space and the
     * weekday name. For example, pattern "yyyy/MM/dd" with "20160811" and WeekdayType 99 gives
     * "2016/08/11".
     */
    public static String dateFormat(Context context,String strDate, String dateString, int WeekdayType) {
        SimpleDateFormat normalDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter = new SimpleDateFormat();
        Date newDate = new Date();
        String[] strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType1);//星期X

        // If strDate fails to parse, newDate keeps the current time from its initializer, so
        // today's date is formatted instead of returning "".
        try {
            newDate = normalDate.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Values 1 to 5 pick a weekday array. Any other value keeps PaymentWeekdayType1.
        switch (WeekdayType) {
            case 1:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType1);break;
            case 2:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType2);break;
            case 3:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType3);break;
            case 4:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType4);break;
            case 5:strWeek = context.getResources().getStringArray(R.array.PaymentWeekdayType5);break;
        }
        formatter = new SimpleDateFormat(dateString);
        String week = strWeek[newDate.getDay()];

        // Only 99 leaves out the weekday. Every other value, 0 included, appends it.
        if (WeekdayType==99)
            return formatter.format(newDate);
        else
            return formatter.format(newDate)+" "+ week;
    }

    /**
     * errCodes and errMsg are parallel arrays: index i of one belongs with index i of the other.
     * i_err must not be null, because it is compared with equals.
     */
    public static String getErrorMessage(Context context,String i_err,String i_errMsg) {
        String[] strErrCodes=new String[10];
        String[] strErr=new String[10];
        strErrCodes=context.getResources().getStringArray(R.array.errCodes);
        strErr=context.getResources().getStringArray(R.array.errMsg);

        int i_tmp=0;
        // The code "ErrUser" marks a caller-written message, which is returned untouched.
        if (!"ErrUser".equals(i_err)){//以此判斷錯誤訊息是否是User自拋
            // If codes repeat, the last matching index wins. An unknown code leaves i_tmp at 0, so
            // the first message is returned.
            for(int i = 0; i < strErrCodes.length; i++){
                if (i_err.equals(strErrCodes[i]))
                    i_tmp=i;
            }
            i_errMsg=strErr[i_tmp];
        }
        return  i_errMsg;
    }//getErrorMessage

    /**
     * Does the same lookup over PaymentErrCodes, but shows the PaymentErrTitle entry as the dialog
     * message.
     */
    public static void showErrorMessage2(Context context, String i_err, String i_errMsg, AlertDialog.Builder i_dlg){
        String[] strErrCodes=new String[10];
        String[] strErr=new String[10];
        strErrCodes=context.getResources().getStringArray(R.array.PaymentErrCodes);
        strErr=context.getResources().getStringArray(R.array.PaymentErrTitle);

        int i_tmp=0;


        if ("ErrUser".equals(i_err)) {//以此判斷錯誤訊息是否是User自拋
            i_dlg.setMessage(i_errMsg);
        } else {
            for (int i = 0; i < strErrCodes.length; i++) {
                if (i_err.equals(strErrCodes[i]))
                    i_tmp = i;
            }
            i_dlg.setMessage(strErr[i_tmp]);
        }
        // An OK button with a null listener only dismisses the dialog. These settings are added to
        // the caller's builder.
        i_dlg.setNegativeButton(android.R.string.ok, null);
        i_dlg.create();
        i_dlg.show();

    }

    /**
     * Does the same lookup and dialog as showErrorMessage2, but takes the text from PaymentErrMsg.
     */
    public static void showErrorMessage(Context context, String i_err, String i_errMsg, AlertDialog.Builder i_dlg){
        String[] strErrCodes=new String[10];
        String[] strErr=new String[10];
        strErrCodes=context.getResources().getStringArray(R.array.PaymentErrCodes);
        strErr=context.getResources().getStringArray(R.array.PaymentErrMsg);

        int i_tmp=0;


        if ("ErrUser".equals(i_err)) {//以此判斷錯誤訊息是否是User自拋
            i_dlg.setMessage(i_errMsg);
        } else {
            for (int i = 0; i < strErrCodes.length; i++) {
                if (i_err.equals(strErrCodes[i]))
                    i_tmp = i;
            }
            i_dlg.setMessage(strErr[i_tmp]);
        }
        i_dlg.setNegativeButton(android.R.string.ok, null);
        i_dlg.create();
        i_dlg.show();

    }


//檢查網路是否有連上
    public static boolean haveInternet(Context context)
    {
        // getActiveNetworkInfo returns null when there is no default network. A network counts
        // only if it is both connected and available.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected() || !info.isAvailable())
        {
            return false;
        }
        return true;

    }
    /**
     * Handles only a three-digit ROC year plus MMdd. "1050811" gives 105+1911, so the result is
     * "20160811". Any other length is returned unchanged.
     */
    public static String TWDate7ToDate(String sDate){
        if (sDate.length()==7){
            System.out.println(sDate.substring(0,3));
            System.out.println(sDate.substring(3,7));
            sDate=Integer.toString(Integer.valueOf(sDate.substring(0,3))+1911)+sDate.substring(3,7);
        }
        return sDate;
    }

    /**
     * Same lookup as the four-argument overload above, with the parameters reordered. For
     * "ErrUser", msg is the text shown.
     */
    public static void showErrorMessage(Context context, String i_err, AlertDialog.Builder i_dlg,String msg) {
        String[] strErrCodes = new String[10];
        String[] strErrTitle = new String[10];
        String[] strErr = new String[10];
        strErrCodes = context.getResources().getStringArray(R.array.PaymentErrCodes);
        strErrTitle = context.getResources().getStringArray(R.array.PaymentErrTitle);
        strErr = context.getResources().getStringArray(R.array.PaymentErrMsg);
        int i_tmp = 0;

        if ("ErrUser".equals(i_err)) {
            i_dlg.setMessage(msg);
        } else {
            for (int i = 0; i < strErrCodes.length; i++) {
                if (i_err.equals(strErrCodes[i]))
                    i_tmp = i;
            }
            i_dlg.setMessage(strErr[i_tmp]);
        }
        i_dlg.setNegativeButton(android.R.string.ok, null);
        i_dlg.create();
        i_dlg.show();
    }

    /**
     * Matching ignores case, so "tp" gives "TPREG" and "ts" gives "TSREG". Any other code gives
     * "", and null throws.
     */
    public static String Gethospital(String i_tmp) {
        String hospital = "";
        if (i_tmp.equalsIgnoreCase("TP")) hospital = "TPREG";
        else if (i_tmp.equalsIgnoreCase("TS")) hospital = "TSREG";
        return hospital;
    }


    /**
     * Sets the ListView's height to the sum of its row heights plus the dividers between rows, so
     * every row fits without the list scrolling itself.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The width is bounded AT_MOST by the list's current width. That width is 0 until the list
        // has been laid out.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {

            // Passing the previous row back as convertView lets an adapter that recycles views
            // measure every row with one view.
            listItem = listAdapter.getView(i, listItem, listView);

            if(i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count-1 dividers between rows. For example, three 100 px rows with a 2 px
        // divider give 300+4 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // Requests a new layout so the changed height takes effect.
        listView.requestLayout();
    }//setListViewHeightBasedOnChildren

    /**
     * Hands errMsg back under the key "errMsg" with RESULT_OK to whatever started this activity
     * for a result, then finishes it. The intent only carries the extras, and the class `to` is
     * not started.
     */
    public static void returnErrorMsg(Activity ac,Class to,String errMsg){
        Intent toScreen = new Intent(ac,to);
        Bundle bd = new Bundle();
        bd.putString("errMsg", errMsg);
        toScreen.putExtras(bd);
        ac.setResult(Activity.RESULT_OK, toScreen);
        ac.finish();
    }//returnErrorMsg

    /**
     * Fills the spinner from the idTypes array and preselects index 1, so the array needs at least
     * two entries.
     */
    public static void getRegType(Spinner i_cmb, Context i_ac){
        String[] idType_array = i_ac.getResources().getStringArray(R.array.idTypes);
        // idType_adapter 顯示可選的身分證類別
        ArrayAdapter<String> idType_adapter =
                new ArrayAdapter<>( i_ac,R.layout.spinner_style,idType_array);
        idType_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        i_cmb.setPrompt(i_ac.getString(R.string.id_type));
        i_cmb.setAdapter(idType_adapter);
        i_cmb.setSelection(1);
    }

    public static String getDateTime(){
        // Returns the current local time as 14 digits, 24-hour clock, for example
        // "20160811093005".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Type 1 needs exactly 8 characters, types 2 and 3 exactly 10, and type 4 at least 8. Any
     * other type passes. Only the length is checked, not the characters.
     */
    public static boolean checkIDNumber(int s_idType, String s_number) {
        boolean isOK = true;
        switch (s_idType) {
            case 1:
                if (s_number.length() != 8)
                    isOK = false;
                break;
            case 2:
                if (s_number.length() != 10)
                    isOK = false;
                break;
            case 3:
                if (s_number.length() != 10)
                    isOK = false;
                break;
            case 4:
                if (s_number.length() < 8)
                    isOK = false;
                break;
        }

        return isOK;
    }

    /**
     * Returns false for null and for values outside int range, for example "3000000000".
     */
    public static boolean isInteger(String strNum) {
        try {
            Integer.parseInt(strNum);
        } catch (NumberFormatException | NullPointerException nfe) {
            return false;
        }
        return true;
    }

    /**
     * parseDouble also accepts forms such as "1e3", "NaN" and surrounding whitespace.
     */
    public static boolean isDouble(String strNum) {
        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException | NullPointerException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Converts between two caller-given patterns. For example, "20160811" with "yyyyMMdd" becomes
     * "2016/08/11" with "yyyy/MM/dd". Any failure, whether a bad pattern or unparsable text,
     * returns "".
     */
    public static String myDateFormat(Context ctx,String testDateString, String formatFrom, String formatTo){
        SimpleDateFormat normalDate = new SimpleDateFormat(formatFrom);
        Date newDate = new Date();
        try {
            newDate = normalDate.parse(testDateString);
            SimpleDateFormat newFormat = new SimpleDateFormat(formatTo);
            return newFormat.format(newDate);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return "";

    }

    public static class Picker
    {
        public static void datePicker(AppCompatActivity i_ac, String strDate, OnDialogFragmentListener onFragmentListener) {
            // Used when strDate gives no date: the default is July 15, forty years before the
            // current year. Calendar months are zero-based, so JULY is 6.
            int year = Calendar.getInstance().get(Calendar.YEAR) - 40;
            int month = Calendar.JULY;
            int day = 15;
            // Only an eight-digit numeric string overrides the default. "19800102" gives year
            // 1980, month 0 and day 2.
            if (strDate != null && !strDate.equals("") && strDate.length() == 8 && CCommon.isInteger(strDate)) {
                year = Integer.valueOf(strDate.substring(0, 4));
                month = Integer.valueOf(strDate.substring(4, 6)) - 1;
                day = Integer.valueOf(strDate.substring(6, 8));
            }
            MyAlertDialogFragment f = MyAlertDialogFragment.newDatePickerDialog(year, month, day);
            f.show(i_ac.getSupportFragmentManager(), "dialog");
            f.setOnDialogFragmentListener(onFragmentListener);
        }

        /**
         * Same as the overload above, but also registers the optional listener.
         */
        public static void datePicker(AppCompatActivity i_ac, String strDate, OnDialogFragmentListener onFragmentListener, OnDialogFragmentListener.OnDialogFragmentOptionalsListener onDialogFragmentOptionals) {
            int year = Calendar.getInstance().get(Calendar.YEAR) - 40;
            int month = Calendar.JULY;
            int day = 15;
            if (strDate != null && !strDate.equals("") && strDate.length() == 8 && CCommon.isInteger(strDate)) {
                year = Integer.valueOf(strDate.substring(0, 4));
                month = Integer.valueOf(strDate.substring(4, 6)) - 1;
                day = Integer.valueOf(strDate.substring(6, 8));
            }
            MyAlertDialogFragment f = MyAlertDialogFragment.newDatePickerDialog(year, month, day);
            f.show(i_ac.getSupportFragmentManager(), "dialog");
            f.setOnDialogFragmentListener(onFragmentListener,onDialogFragmentOptionals);
        }

        public static void dateTimePicker(AppCompatActivity i_ac, String strDate, OnDialogFragmentListener onFragmentListener) {
            int year = Calendar.getInstance().get(Calendar.YEAR) - 40;
            int month = Calendar.JULY;
            int day = 15;
            int hour = 0;
            int min = 0;
            // Uses isDouble because twelve digits, such as "201608110930", exceed int range, and
            // isInteger would reject them.
            if (strDate != null && !strDate.equals("") && strDate.length() == 12 && CCommon.isDouble(strDate)) {
                year = Integer.valueOf(strDate.substring(0, 4));
                month = Integer.valueOf(strDate.substring(4, 6)) - 1;
                day = Integer.valueOf(strDate.substring(6, 8));
                hour = Integer.valueOf(strDate.substring(8, 10));
                min = Integer.valueOf(strDate.substring(10, 12));
            }
            MyAlertDialogFragment f = MyAlertDialogFragment.newDateTimePickerDialog(i_ac.getString(R.string.sure),
                    i_ac.getString(R.string.cancel), year, month, day, hour, min);
            f.show(i_ac.getSupportFragmentManager(), "dialog");
            f.setOnDialogFragmentListener(onFragmentListener);
        }
    }//Picker

    public static void makeToast(Context c,String str){
        Toast.makeText(c,str,Toast.LENGTH_SHORT).show();
    }
}
