/*
 * Turns Dates into display strings for the UI. format picks a relative label from the milliseconds
 * elapsed up to now, using untilNow and the truncating millis2* conversions, and falls back to a
 * month-day or full-date pattern for older dates. compareDate classifies two Dates by their
 * calendar fields, and getTimeRegion uses that result to write a start-end range compactly. Every
 * call to format shares the static SimpleDateFormat fields.
 */
package com.sohu.kuaizhan.community.util;

import com.mustafaferhan.debuglog.DebugLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static final int SAME_YEAR = 0;
    public static final int SAME_MONTH = 1;
    public static final int SAME_DAY = 2;

    /**
     * Durations in milliseconds. The L on the last factor makes the final product a long before it
     * is boxed into Long.
     */
    static  final Long ONE_DAY = 1000*60*60*24L;
    static  final Long ONE_HOUR = 1000*60*60L;
    static  final Long ONE_MINUTE = 1000*60L;
    static  final Long ONE_SECOND = 1000L;
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    static SimpleDateFormat yearSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

    /**
     * 将日期按照描述方式显示
     */
    public static String format(Date date){
        String dateStr;

        Date currentDate = new Date(System.currentTimeMillis());
        // The branches test elapsed time against growing windows, so the first match wins. A Date
        // in the future gives a negative difference and also lands in this first branch.
        if (ONE_MINUTE >= untilNow(date)) {
            dateStr = "刚刚";
        } else {
            if (ONE_HOUR >= untilNow(date)){
                dateStr = millis2Minute(untilNow(date)) + "分钟前";
            }else if (ONE_DAY>=untilNow(date)){
                dateStr = millis2Hour(untilNow(date)) + "小时前";
            }else if (ONE_DAY>= untilNow(date)-ONE_DAY&& (Math.floor(untilNow(date)/ONE_DAY))==1){
                dateStr = "昨天";
            }
            else{
                DebugLog.d("time_utils:"+millis2Hour(untilNow(date))+"=="+dayFormat.format(date));
                // Older dates drop the year only when their year string matches the current one.
                if (yearFormat.format(currentDate).equals(yearFormat.format(date))) {
                    dateStr = simpleDateFormat.format(date);
                } else {
                    dateStr = yearSimpleDateFormat.format(date);
                }
            }
        }

        return dateStr;
    }

    public static Long untilNow(Date date){
        Long currentTime = System.currentTimeMillis();
        return currentTime - date.getTime();
    }

    public static Long millis2second(Long millis){
        // Each conversion truncates. 150000 ms gives 150 s, and millis2Minute then gives 2.
        return millis/1000L;
    }

    public static Long millis2Minute(Long millis){
        return millis2second(millis)/60L;
    }

    public static Long millis2Hour(Long millis){
        return millis2Minute(millis)/60L;
    }

    public static Long millis2Day(Long millis){
        return millis2Hour(millis)/24L;
    }



    /**
     * 比较两个日期的大小
     *
     * @param one
     * 日期
     * @param two
     * 日期
     * @return <br>2表示同一天，1表示同一个月，其他情况返回0。
     */
    public static int compareDate(Date one, Date two) {
        // Calendar.getInstance uses the default time zone, so the same two instants can classify
        // differently in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(one);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(two);
        // SAME_YEAR (0) is returned both when the years differ and when only the months differ. So
        // 0 means "not the same month" here.
        if (calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH)) {
                if (calendar.get(Calendar.DAY_OF_MONTH) == calendar1
                        .get(Calendar.DAY_OF_MONTH)) {
                    return SAME_DAY;
                } else
                    return SAME_MONTH;
            } else {
                return SAME_YEAR;
            }
        } else {
            return SAME_YEAR;
        }
    }
    /**
     * 以友好的方式显示时间
     * @param one 时间
     * @param two 时间
     * @return 时间的两种显示形式
     */
    public static String getTimeRegion(Date one, Date two) {
        DateFormat formatY = new SimpleDateFormat("yyyy.MM.dd");
        DateFormat formatH = new SimpleDateFormat("HH:mm");

        String time = formatY.format(one);
        // The same-day form is "yyyy.MM.dd  HH:mm~HH:mm". Otherwise the end also carries its month
        // and day: "yyyy.MM.dd HH:mm  ~  MM.dd HH:mm".
        if (SAME_DAY == compareDate(one, two)) {

            time += "  ";
            time += formatH.format(one);
            time += "~";
            time += formatH.format(two);


            DebugLog.d(time);
        } else {

            time += " ";
            time += formatH.format(one);

            DateFormat formatM = new SimpleDateFormat("MM.dd");
            time += "  ~  ";
            time += formatM.format(two);
            time += " ";
            time += formatH.format(two);
            DebugLog.d(time);
        }
        return time;
    }
}
