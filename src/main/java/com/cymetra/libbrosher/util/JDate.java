/*
 * Static date and time helpers built on java.util.Calendar: the current time and date as int
 * arrays or zero-padded strings, adding whole days, month-grid arithmetic for a calendar view, and
 * parsing or formatting compact date and time strings. Month numbering differs between methods.
 * getNowDate returns the 0-based Calendar.MONTH, and getLastDay, getDayWeek, getTotalWeek,
 * getWeekOfMonth and getDatePlusDateTime take it as input. The formatted strings,
 * getNowDatePlusDateTime, getDatePlusDateTime and getDateArr use 1-based months.
 */
package com.cymetra.libbrosher.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public class JDate {
    /**
     * Sunday-first labels, so index DAY_OF_WEEK - 1 gives the label for a getDayWeek result;
     * WEEK_TYPE2 and WEEK_TYPE3 start on Monday instead.
     */
    public static final String[] WEEK_TYPE1 = {"일", "월", "화", "수", "목", "금", "토"};
    public static final String[] WEEK_TYPE2 = {"월", "화", "수", "목", "금", "토", "일"};
    public static final String[] WEEK_TYPE3 = {"MON", "TUS", "WED", "THU", "FRI", "SAT", "SUN"};
    public static final String[] WEEK_TYPE4 = {"SUN", "MON", "TUS", "WED", "THU", "FRI", "SAT"};

    protected Context context;
    protected int width, height, year, month, day;
    protected final int SUNDAY = 1;
    protected final int MONDAY = 2;
    protected final int TUESDAY = 3;
    protected final int WEDNESDAY = 4;
    protected final int THURSDAY = 5;
    protected final int FRIDAY = 6;
    protected final int SATURDAY = 7;

    /**
     * Month lengths for a non-leap year, with index 0 as January.
     */
    protected static final int[] num = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public JDate() {
    }

    /**
     * _type picks the Calendar field for the first slot, such as HOUR_OF_DAY or HOUR; minute and
     * second are always the next two slots. The locale sets week rules, not the time zone.
     */
    public static int[] getNowTime(int _type) {
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        int[] nowTime = {calendar.get(_type), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
        return nowTime;
    }

    public static int[] getMillisTime(long _lMillisTime, int _type)
    {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(_lMillisTime);

        int[] arrTime = {calendar.get(_type), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
        return arrTime;
    }

    public static String getNowTimeStr(int _type) {
        int[] time = getNowTime(_type);
        // Two-digit padding turns hour 9, minute 5 into "0905".
        return String.format("%02d%02d", time[0], time[1]);
    }

    public static String getNowFullTimeStr(int _type) {
        int[] time = getNowTime(_type);
        return String.format("%02d%02d%02d", time[0], time[1], time[2]);
    }

    public static int[] getNowDate() {
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        int[] nowDate = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)};
        return nowDate;
    }

    public static String getNowDateStr() {

        int[] date = getNowDate();
        // MONTH is 0-based, so 2 is written as "03".
        return String.format("%04d%02d%02d", date[0], date[1] + 1, date[2]);
    }

    public static String getNowDateStr(String _strConnect) {

        int[] date = getNowDate();
        return String.format("%04d%s%02d%s%02d", date[0], _strConnect, date[1] + 1, _strConnect, date[2]);
    }

    public  static String getNowDateTime(int _type) {
        // Appends the six-digit time to the eight-digit date, giving 14 characters when the first
        // time field has two digits.
        return getNowDateStr() + getNowFullTimeStr(_type);
    }

    public static int[] getNowDatePlusDateTime(int _nPlusDay)
    {
        // The 24L literal makes the product long; 30 days is 2,592,000,000 ms, which is past the
        // int limit.
        long time = _nPlusDay * 24L * 60 * 60 * 1000;
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        long plusTime = calendar.getTimeInMillis() +time;
        calendar.setTimeInMillis(plusTime);
        int[] arrDateTime = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
        return arrDateTime;
    }

    public static int[] getDatePlusDateTime(int _nYear, int _nMonth, int _nDay, int _nPlusDay)
    {
        long time = _nPlusDay * 24L * 60 * 60 * 1000;
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        // Calendar.set takes a 0-based month and leaves the time fields at now, so the returned
        // hour and minute are the current ones while the returned month is 1-based.
        calendar.set(_nYear, _nMonth,  _nDay);

        long plusTime = calendar.getTimeInMillis() +time;
        calendar.setTimeInMillis(plusTime);
        int[] arrDateTime = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
        return arrDateTime;
    }

    public static String getNowDatePlusDate(int _nPlusDay) {
        int[] arrDateTime = getNowDatePlusDateTime(_nPlusDay);

        String strDate = String.format("%04d%02d%02d", arrDateTime[0], arrDateTime[1],arrDateTime[2]);
        return strDate;
    }

    public static int getLastDay(int _year, int _month,int _day) {
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        // Day 1 keeps a day past the month's end (31 with February) from rolling into the next month.
        calendar.set(_year,_month,1);
        int lastDay =  calendar.getActualMaximum(Calendar.DATE);
        return lastDay;
    }

    public static int getFirstWeek(int _year, int _month) {
        return getDayWeek(_year,_month,1);
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same as the SUNDAY..SATURDAY
     * fields.
     */
    public static int getDayWeek(int _year, int _month, int _day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,_year);
        calendar.set(Calendar.MONTH,_month);
        calendar.set(Calendar.DAY_OF_MONTH,_day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getTotalWeek(int _year, int _month, int _day) {
        // Counts blank cells before day 1 in a Sunday-first grid. A 31-day month that starts on
        // Wednesday (4) gives 3 + 31 = 34, and 34 / 7 = 4 with a remainder, so 5 rows; a 28-day
        // month that starts on Sunday gives exactly 4.
        int firstWeek = getFirstWeek(_year,_month)-1;
        int lastDay = getLastDay(_year,_month, _day);
        int totalWeek = 0;
        if((firstWeek+ lastDay)% 7 == 0) {
            totalWeek = (firstWeek+ lastDay) /7;
        }
        else if((firstWeek+ lastDay)% 7 > 0) {
            totalWeek = ((firstWeek+ lastDay) /7)+1;
        }
        return totalWeek;
    }

    public static int getWeekOfMonth(int _year, int _month, int _day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,_year);
        calendar.set(Calendar.MONTH,_month);
        calendar.set(Calendar.DAY_OF_MONTH,_day);
        // The result is a 0-based row, and the week start follows the default locale's Calendar
        // rules.
        return calendar.get(Calendar.WEEK_OF_MONTH)-1;
    }

    public static int [] getDateArr(String _date) {
        int[] arrDate = null;
        if (_date != null) {
            // Removing punctuation and spaces lets "yyyy-MM-dd" or "yyyy. MM. dd" reduce to eight
            // digits; any other length returns null, and leftover letters make parseInt throw.
            String strDate = _date.replaceAll("\\p{Punct}", "").replaceAll("\\p{Space}", "");
            if (strDate != null && strDate.length() == 8) {
                arrDate = new int[]{Integer.parseInt(strDate.substring(0, 4)),
                        Integer.parseInt(strDate.substring(4, 6)),
                        Integer.parseInt(strDate.substring(6))};
            }
        }

        return arrDate;
    }

    public static int[] getTimeArr(String _time) {
        int[] arrTime = null;
        if(_time != null) {
            // "HH:mm" reduces to four digits and gives {HH, mm}; any other length returns null.
            String time = _time.replaceAll("\\p{Punct}", "").replaceAll("\\p{Space}", "");
            if (time != null && time.length() == 4) {
                arrTime = new int[]{Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2))};
            }
        }

        return arrTime;
    }

    public static String getDateFormat(String _date, String _type) {
        String s = "";

        // Inserts _type as the separator, so "." gives "yyyy.MM.dd"; input that is null or not
        // exactly eight characters gives an empty string.
        if (_date != null && _date.length() == 8) {
            s = _date.substring(0, 4) + _type + _date.substring(4, 6) + _type + _date.substring(6);
        }

        return s;
    }

    /**
     * Pads only one-character results: 5 becomes "05", while -5 is already two characters and
     * stays "-5".
     */
    public static String getZerolength(int one) {
        String str = String.valueOf(one);
        if (str.length() == 1) {
            str = "0" + one;
        }
        return str;
    }

    public static String[] TimeReplace(String str) {
        // Null input gives two null entries. Input shorter than two characters after removing
        // colons throws StringIndexOutOfBoundsException; "12:30" gives {"12", "30"}.
        if (str == null) return new String[2];
        String s = str.replace(":", "");
        String arrTime[] = new String[2];
        arrTime[0] = s.substring(0, 2).trim();
        arrTime[1] = s.substring(2, s.length()).trim();
        return arrTime;
    }

    /**
     * Expects a two-digit first field, as in "yy-MM-dd", giving {yy, MM, dd}; null input throws
     * NullPointerException.
     */
    public static int[] DateReplace(String str) {
        int arrDate[] = new int[3];
        String s = str.replace("-", "");
        arrDate[0] = Integer.parseInt(s.substring(0, 2));
        arrDate[1] = Integer.parseInt(s.substring(2, 4));
        arrDate[2] = Integer.parseInt(s.substring(4, s.length()));
        return arrDate;
    }
}
