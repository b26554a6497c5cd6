/*
 * Builds every Gregorian date from year 1 to 2141 as display labels in three parallel nested
 * lists, and lets callers narrow that range for a date picker. Year labels look like "2024年",
 * months like "03月" and days like "05日". Index i in the year list matches ceMonthList.get(i), and
 * month j of that year matches ceDayOfMonthList.get(i).get(j). setMinDate, setMaxDate and
 * enableMedicineReserve remove entries in place, so indices shift after each call. setOption
 * should therefore run last, because it turns a Calendar into indices into the lists as they stand
 * at that moment.
 */
package tw.com.dorvavan.onlineregapp.datePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CEDatePicker {

    /**
     * These three lists must stay aligned, so any removal at a year or month position is made in
     * every list that holds that position.
     */
    private List<String> ceYearList = new ArrayList<>();
    private List<List<String>> ceMonthList = new ArrayList<>();
    private List<List<List<String>>> ceDayOfMonthList = new ArrayList<>();

    /**
     * These are the year, month and day indices that setOption fills in. They point into the lists
     * as they were at that time.
     */
    int option1, option2, option3;

    /**
     * 建立 西元年月日的 list
     */
    public CEDatePicker(){
        int year = 1, month = 1, day = 1;

        // Each year gets its 12 month labels plus a day list per month. For example, year 2024,
        // month 2 gets "01日" through "29日".
        for (year = 1; year <= 2141; year++) {
            ceYearList.add(year + "年");
            List<List<String>> ceMont = new ArrayList<>();
            List<String> month2 = new ArrayList<>();
            for(month = 1; month <= 12; month++){
                String temp = String.valueOf(month);
                // Months and days are padded to two digits, so 3 becomes "03月". This matches the
                // MM and dd fields that the yyyy/MM/dd format produces, and the lookups elsewhere
                // depend on that match.
                month2.add((temp.length()==1 ? "0" : "") + temp + "月");
                List<String> day2 = new ArrayList<>();
                for(day = 1; day <= getDayOfMonth(year, month); day++){
                    temp = String.valueOf(day);
                    day2.add((temp.length()==1 ? "0" : "") + temp + "日");
                }
                ceMont.add(day2);
            }
            ceDayOfMonthList.add(ceMont);
            ceMonthList.add(month2);
        }
    }

    /**
     * 設定最小的日期 (調整 ceYearList、ceMonthList、ceDayOfMonthList)
     * @param min Calendar
     */
    public void setMinDate(Calendar min){
        // The fixed format places each field at a known offset. For 2024/03/15, substring(0,4)
        // gives "2024", (5,7) gives "03" and (8,10) gives "15".
        SimpleDateFormat ce_sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        String CEDate = ce_sdf.format(min.getTime());
        String year = CEDate.substring(0, 4);
        String month = CEDate.substring(5, 7);
        String day = CEDate.substring(8, 10);

        // Every year before the minimum year is dropped from the year and month lists. If the date
        // is not found, indexOf returns -1 and subList throws IndexOutOfBoundsException.
        int positionY = ceYearList.indexOf(year + "年");
        ceYearList.subList(0, positionY).clear();
        ceMonthList.subList(0, positionY).clear();

        // After the year trim, index 0 is the minimum year, so only that year's earlier months are
        // removed.
        int positionM = ceMonthList.get(0).indexOf(month + "月");
        ceMonthList.get(0).subList(0, positionM).clear();
        // The day list is trimmed at the same year position and then loses the same leading
        // months, so it stays aligned with ceMonthList.
        ceDayOfMonthList.subList(0, positionY).clear();
        ceDayOfMonthList.get(0).subList(0, positionM).clear();
        // Inside the first remaining month, a day of "15" removes "01日" to "14日".
        int positionD = ceDayOfMonthList.get(0).get(0).indexOf(day + "日");
        ceDayOfMonthList.get(0).get(0).subList(0, positionD).clear();
    }

    /**
     * 設定最大的日期 (調整 ceYearList、ceMonthList、ceDayOfMonthList)
     * @param max Calendar
     */
    public void setMaxDate(Calendar max){
        SimpleDateFormat ce_sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        String CEDate = ce_sdf.format(max.getTime());
        String year = CEDate.substring(0, 4);
        String month = CEDate.substring(5, 7);
        String day = CEDate.substring(8, 10);

        // Years after the maximum year are dropped, so the maximum year becomes the last entry.
        int positionY = ceYearList.indexOf(year + "年");
        ceYearList.subList(positionY + 1, ceYearList.size()).clear();
        ceMonthList.subList(positionY + 1, ceMonthList.size()).clear();

        // ceYearList.size() - 1 is the index of the maximum year. Its months after the maximum
        // month are removed first.
        int positionM = ceMonthList.get(ceYearList.size() - 1).indexOf(month + "月");
        ceMonthList.get(ceYearList.size() - 1).subList(positionM + 1,
                ceMonthList.get(ceYearList.size() - 1).size()).clear();
        // The month list has already been trimmed, so its size is the number of month day-lists to
        // keep. Swapping these two steps would trim the wrong count.
        ceDayOfMonthList.subList(positionY + 1, ceDayOfMonthList.size()).clear();
        ceDayOfMonthList.get(ceYearList.size() - 1).subList(ceMonthList.get(ceYearList.size() - 1).size(),
                ceDayOfMonthList.get(ceYearList.size() - 1).size()).clear();
        // In the last kept month, days after the maximum day are removed. For example, a maximum
        // of "20" leaves "01日" to "20日".
        int positionD = ceDayOfMonthList.get(ceYearList.size() - 1).get(
                ceMonthList.get(ceYearList.size() - 1).size() - 1).indexOf(day + "日");
        ceDayOfMonthList.get(ceYearList.size() - 1).get(
                ceMonthList.get(ceYearList.size() - 1).size() - 1).subList(positionD + 1,
                ceDayOfMonthList.get(ceYearList.size() - 1).get(
                        ceMonthList.get(ceYearList.size() - 1).size() - 1).size()).clear();
    }

    /**
     * 設定顯示在日期選單的日期
     * @param date Calendar
     */
    public void setOption(Calendar date){
        // The indices refer to the current, possibly trimmed lists. A date that is not present
        // gives -1, and the next get then throws.
        SimpleDateFormat ce_sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        String CEDate = ce_sdf.format(date.getTime());
        String year = CEDate.substring(0, 4);
        String month = CEDate.substring(5, 7);
        String day = CEDate.substring(8, 10);

        option1 = ceYearList.indexOf(year + "年");
        option2 = ceMonthList.get(option1).indexOf(month + "月");
        option3 = ceDayOfMonthList.get(option1).get(option2).indexOf(day + "日");
    }

    /**
     * 開啟同步慢診功能
     */
    public void enableMedicineReserve(){
        //取得今天日期
        Calendar nowCalendar = Calendar.getInstance();
        // Today's date uses the same yyyy/MM/dd form as the labels once their suffixes are
        // removed, so the two can be compared as strings.
        SimpleDateFormat ce_sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        String nowDate = ce_sdf.format(nowCalendar.getTime());

        // The loop bounds are read again on each pass because removals shrink the lists while they
        // are being walked.
        for(int i = 0; i < ceYearList.size(); i++){
            for(int j = 0; j < ceMonthList.get(i).size(); j++){
                for(int k = 0; k < ceDayOfMonthList.get(i).get(j).size(); k++){
                    String paramYear = ceYearList.get(i);
                    String paramMonth = ceMonthList.get(i).get(j);
                    String paramDay = ceDayOfMonthList.get(i).get(j).get(k);

                    // Removing the last character drops the 年, 月 or 日 suffix. For example, "2024年"
                    // becomes "2024".
                    paramYear = paramYear.substring(0, paramYear.length()-1);
                    paramMonth = paramMonth.substring(0, paramMonth.length()-1);
                    paramDay = paramDay.substring(0, paramDay.length()-1);

                    Calendar cal = Calendar.getInstance();
                    try {
                        // If parsing fails, cal keeps the current time from getInstance.
                        cal.setTime(ce_sdf.parse(paramYear + "/" + paramMonth + "/" + paramDay));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || nowDate.equals(paramYear + "/" + paramMonth + "/" + paramDay)) { //週日不看診 & 不顯示今天
                        ceDayOfMonthList.get(i).get(j).remove(k);
                        // 移除後下一天移到同一位置，需重新檢查
                        k--;
                        // A month left with no days is removed from both the day and month lists
                        // so they stay aligned.
                        if(ceDayOfMonthList.get(i).get(j).size() == 0){
                            ceDayOfMonthList.get(i).remove(j);
                            ceMonthList.get(i).remove(j);
                        }
                        // A year left with no months is removed from all three lists.
                        if(ceDayOfMonthList.get(i).size() == 0){
                            ceYearList.remove(i);
                            ceDayOfMonthList.remove(i);
                            ceMonthList.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判斷閏年
     * @param year int
     * @return boolean
     */
    private boolean isLeap(int year) {
        // This is the Gregorian leap-year rule. 2024 and 2000 are leap years, and 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * 每個月有幾天
     * @param year int
     * @param month int
     * @return int
     */
    private int getDayOfMonth(int year, int month){

        // Among months 1 to 7, the odd ones have 31 days. Among months 8 to 12, the even ones do.
        // So July and August both have 31 days, and September has 30.
        if (month == 2){
            return isLeap(year) ? 29 : 28;
        } else if (month <= 7){
            return (month % 2 != 0) ? 31 : 30;
        } else {
            return (month % 2 == 0) ? 31 : 30;
        }
    }

    public void setOption1(int option1) {
        this.option1 = option1;
    }

    public void setOption2(int option2) {
        this.option2 = option2;
    }

    public void setOption3(int option3) {
        this.option3 = option3;
    }

    public int getOption1() {
        return option1;
    }

    public int getOption2() {
        return option2;
    }

    public int getOption3() {
        return option3;
    }

    /**
     * The getters return the internal lists themselves, so any change a caller makes also changes
     * this picker's state.
     */
    public List<String> getCeYearList() {
        return ceYearList;
    }

    public List<List<String>> getCeMonthList() {
        return ceMonthList;
    }

    public List<List<List<String>>> getCeDayOfMonthList() {
        return ceDayOfMonthList;
    }
}
