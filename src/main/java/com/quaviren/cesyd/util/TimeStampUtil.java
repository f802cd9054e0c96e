/*
 * Keeps Unix-second timestamps in step with a server clock and formats date strings for display.
 * checkTimeOffset stores an offset in shared static state, and getTimestamp and getTimestampLong
 * add it to local time, so until checkTimeOffset runs they return plain local seconds. The
 * formatting methods parse yyyy-MM-dd'T'HH:mm:ss input and return the input or an empty string
 * when that fails.
 */
package com.quaviren.cesyd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TimeStampUtil {
    /**
     * Seconds added to local clock seconds; stays zero until checkTimeOffset runs.
     */
    private static long OFFSET = 0;
    static final private int ONE_DAY_TIME = 24 * 60 * 60 * 1000;

    public static String getTimestamp(){
        // Milliseconds are truncated to whole seconds before the offset is added.
        return String.valueOf((System.currentTimeMillis()/1000)+OFFSET);
    }

    public static Long getTimestampLong(){
        return (System.currentTimeMillis()/1000)+OFFSET;
    }


    public static void checkTimeOffset(String serverTime, String clientTime){
        // If either value is missing, the previous offset is kept; non-numeric input makes
        // parseLong throw NumberFormatException.
        if(serverTime == null || clientTime == null) return;
        long servertimeT = Long.parseLong(serverTime);
        long clienttimeT = Long.parseLong(clientTime);
        long clientLocaltimeT = System.currentTimeMillis()/1000;
        // Half the time elapsed since clientTime is taken as the one-way delay; for example
        // clientTime 1000, now 1004 and serverTime 1050 give delay 2 and OFFSET 48.
        long delay = (clientLocaltimeT - clienttimeT)/2;
        OFFSET = servertimeT - clienttimeT - delay;
    }

    /**
     * 将yyyy-MM-dd'T'HH:mm:ss格式的时间转化成MM月dd日显示，解析失败时原样返回
     */
    public static String formatTTime(String sourceTime) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = dateFormat.parse(sourceTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceTime;
    }

    /**
     * 获取报名剩余时间
     */
    public static String getRemainTimeFormat(String dateString) {
        try {
            //入参时间转化为毫秒，并取当天的00:00:00（UTC）
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = simpleDateFormat.parse(dateString);
            long remainTime = date.getTime();

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // HOUR_OF_DAY goes last: Calendar takes the hour field set last, and HOUR alone
            // would keep an afternoon's PM (noon).
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long beginToday = calendar.getTimeInMillis();
            LogUtil.d("getRemainTimeFormat", remainTime + " ");
            LogUtil.d("getRemainTimeFormat", beginToday + " ");
            remainTime = remainTime - beginToday;
            LogUtil.d("getRemainTimeFormat", ONE_DAY_TIME + "  " + remainTime);

            // Whole days truncate toward zero; a deadline 36 hours after today's UTC midnight
            // gives 1 and the text shows 2 days, while less than 24 hours or any past deadline
            // gives 0 or less.
            int days = (int) (remainTime / ONE_DAY_TIME);
            LogUtil.d("getRemainTimeFormat", dateString + " " + days);
            if (days < 1) {
                return "报名今日截止";
            } else {
                return String.format("报名还剩%s天", (days + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 将阿拉伯数字逐位转成中文数字
     */
    public static String convertArabicToChinese(int i) {
        Map<Integer, String> ref = new HashMap<>();
        ref.put(0, "零");
        ref.put(1, "一");
        ref.put(2, "二");
        ref.put(3, "三");
        ref.put(4, "四");
        ref.put(5, "五");
        ref.put(6, "六");
        ref.put(7, "七");
        ref.put(8, "八");
        ref.put(9, "九");

        StringBuilder chinese = new StringBuilder();
        // Digits come lowest first, so 205 appends 五, 零, 二 and reversing gives 二零五; 0 or a
        // negative number skips the loop and returns an empty string.
        while (i > 0) {
            int n = i % 10;
            chinese.append(ref.get(n));
            i = i / 10;
        }
        chinese.reverse();
        return chinese.toString();
    }
}
