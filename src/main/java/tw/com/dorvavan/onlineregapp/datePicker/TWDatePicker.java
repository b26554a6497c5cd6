/*
 * Builds nested lists of date labels for Republic of China era years, from year 1 up to the
 * current year. The year labels look like "民國113年", and the month and day labels match the
 * Gregorian picker's form. The three lists follow the same parallel indexing: index i in the year
 * list matches twMonthList.get(i) and twDayOfMonthList.get(i). The getters return the internal
 * lists themselves.
 */
package tw.com.dorvavan.onlineregapp.datePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TWDatePicker {

    private List<String> twYearList = new ArrayList<>();
    private List<List<String>> twMonthList = new ArrayList<>();
    private List<List<List<String>>> twDayOfMonthList = new ArrayList<>();

    public TWDatePicker(){
        int year = 1, month = 1, day = 1;
        // The current era year is the Gregorian year minus 1911. For example, 2024 gives 113.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR)-1911;

        for (year = 1; year <= currentYear; year++) {
            String sYear = String.valueOf(year);
            // The year is padded to three digits: 5 becomes "民國005年", 42 becomes "民國042年" and 113
            // becomes "民國113年".
            twYearList.add((sYear.length() < 3 ? (sYear.length() == 1 ? "民國00" : "民國0") + sYear + "年" : "民國" + sYear  + "年"));
            List<List<String>> dayOfMonthLists = new ArrayList<>();
            List<String> month2 = new ArrayList<>();

            for(month = 1; month <= 12; month++){

                String temp = String.valueOf(month);
                month2.add((temp.length()==1 ? "0" : "") + temp + "月");

                List<String> day2 = new ArrayList<>();
                for(day = 1; day <= getDayOfMonth(year, month); day++){
                    temp = String.valueOf(day);
                    day2.add((temp.length()==1 ? "0" : "") + temp + "日");
                }
                dayOfMonthLists.add(day2);
            }
            twDayOfMonthList.add(dayOfMonthLists);
            twMonthList.add(month2);
        }
    }

    public List<String> getTwYearList() {
        return twYearList;
    }

    public List<List<String>> getTwMonthList() {
        return twMonthList;
    }

    public List<List<List<String>>> getTwDayOfMonthList() {
        return twDayOfMonthList;
    }

    private boolean isLeap(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    private int getDayOfMonth(int year, int month){
        if (month == 2){
            // The era year is converted to its Gregorian year before the leap test. Year 113
            // becomes 2024, so its February has 29 days.
            return isLeap(year + 1911) ? 29 : 28;
        } else if (month <= 7){
            return (month % 2 != 0) ? 31 : 30;
        } else {
            return (month % 2 == 0) ? 31 : 30;
        }
    }
}
