/*
 * Static helpers that reformat date strings with SimpleDateFormat: one reparses and reformats, one
 * shifts the year by 1911 in either direction, and one returns epoch milliseconds. Each catches
 * parse failures and returns a fallback value instead of throwing.
 */
package simonvt.net.holopicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Common {
    /**
     * 將日期字串轉換成指定格式字串
     *
     * @param strDate    傳入的原始日期字串
     * @param formatFrom 傳入的原始格式 例如: yyyy/MM/dd
     * @param formatTo   設定要轉換的格式 例如: dd/MMMM/yyyy
     * @return 例如:19/五月/2014
     */
    public static String myDateFormat(String strDate, String formatFrom, String formatTo) {
        SimpleDateFormat fmt = new SimpleDateFormat(formatFrom);
        //從string 轉成日期格式
        Date dtFrom = new Date();
        // Stays empty when parsing or formatting throws, so callers get "" rather than an
        // exception.
        String strReturn = "";
        try {
            dtFrom = fmt.parse(strDate);
            //轉為要的格式
            fmt = new SimpleDateFormat(formatTo);
            strReturn = fmt.format(dtFrom);
        } catch (Exception ex) {
        }

        return strReturn;
    }


    public static String convertTWDate(String adDate, String beforeFormat, String afterFormat) {
        if (adDate == null)
            return "";
        SimpleDateFormat sdfBefore = new SimpleDateFormat(beforeFormat);
        SimpleDateFormat sdfAfter = new SimpleDateFormat(afterFormat);
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(sdfBefore.parse(adDate));
            // A parsed year above 1000 is lowered by 1911 (2014 becomes 103), and any smaller year
            // is raised by 1911 (103 becomes 2014).
            if (calendar.get(Calendar.YEAR) > 1000) {
                calendar.add(Calendar.YEAR, -1911);
            } else {
                calendar.add(Calendar.YEAR, 1911);
            }

            return sdfAfter.format(calendar.getTime());
        } catch (Exception e) {
            // Failure gives null here, unlike the "" returned for a null input.
            return null;
        }
    }

    public static long DateStringToLong(String dateStr, String formatFrom) {
        // Stays -1 when parsing throws a ParseException.
        long dbLong = -1;
        try {
            dbLong = new SimpleDateFormat(formatFrom).parse(dateStr).getTime();    //milliseconds;
        } catch (ParseException e) {
        }
        return dbLong;
    }
}
