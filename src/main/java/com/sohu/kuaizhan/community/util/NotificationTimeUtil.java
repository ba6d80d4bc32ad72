/*
 * Turns a past Date into a short Chinese relative label for notifications by comparing its
 * distance from now against minute, hour and day thresholds. Distances up to a minute read as just
 * now, up to an hour as minutes ago, up to a day as hours ago, up to two days as yesterday, and
 * anything older as month and day. The formatters are shared static SimpleDateFormat instances,
 * which are not thread-safe, so concurrent callers would share their state.
 */
package com.sohu.kuaizhan.community.util;

import com.mustafaferhan.debuglog.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationTimeUtil {
    /**
     * Durations in milliseconds, used as the thresholds in format.
     */
    static final Long ONE_DAY=86400000L;
    static final Long ONE_HOUR=3600000L;
    static final Long ONE_MINUTE=60000L;
    static final Long ONE_SECOND=1000L;



    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    static SimpleDateFormat yearSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    static SimpleDateFormat dayAndMonthFormat = new SimpleDateFormat("MM月dd日");


    public static String format(Date date) {
        Date nowDate=new Date(System.currentTimeMillis());
        //小于1分钟
        if(ONE_MINUTE >= untilNow(date)){
            return "刚刚";
        //小于1小时
        }else if(ONE_HOUR >=untilNow(date)){
            // Counts whole minutes, truncated: 150000 ms gives 2.
            return millis2Minute(untilNow(date))+ "分钟前";
        //小于1天
        }else if(ONE_DAY>=untilNow(date)){
            // Counts whole hours, truncated: 5,400,000 ms (90 minutes) gives 1.
            return millis2Hour(untilNow(date)) + "小时前";
        //大于1天 ，小于2天
        }else if(ONE_DAY>=(untilNow(date)-ONE_DAY)){
            return "昨天";
        //大于两天
        }else{
            DebugLog.d("time_utils:"+millis2Hour(untilNow(date))+"=="+dayFormat.format(date));

            if (yearFormat.format(nowDate)!=yearFormat.format(date)){
                return dayAndMonthFormat.format(date);
            }else{
                return dayAndMonthFormat.format(date);
            }
        }
    }

    //给出时间和现在的距离（毫秒）
    public static Long untilNow(Date date){
        // Positive for past dates and negative for future ones; a null date throws.
        Long now= System.currentTimeMillis();
        return  now-date.getTime();
    }

    //毫秒->秒
    public static Long millis2second(Long delt){
        // Each step uses integer division and truncates, so millis2Day(172,799,999) gives 1 rather
        // than 2.
        return delt/1000;
    }
    //毫秒->分钟
    public static Long millis2Minute(Long delt){
        return (millis2second(delt)/60);
    }
    //毫秒->小时
    public static Long millis2Hour(Long delt){
        return (millis2Minute(delt)/60);
    }
    //毫秒->天
    public static Long millis2Day(Long delt){
        return (millis2Hour(delt)/24);
    }
}
