/*
 * Turns a timestamp in seconds into a short Chinese label for how long ago it was, using the
 * largest whole unit among months, days, hours and minutes.
 */
package com.talratix.ytzzb.myview;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 根据时间戳时间转换成标准时间
     *
     * @param timeStr 时间戳时间
     * @return 转换后的标准时间
     */
    public static String getStandardDate(String timeStr) {
        StringBuffer sb = new StringBuffer();
        String temp = "";
        try {
            long t = System.currentTimeMillis() / 1000;
            long time = Long.parseLong(timeStr);
            long diff = t - time;
            // A month is counted as a flat 30 days; for example, a difference of 90000 seconds
            // gives 0 months, 1 day, 1 hour and 0 minutes, so the label is "1天".
            long mouth = diff / (30 * 24 * 60 * 60);
            long day = diff / (24 * 60 * 60);
            long hour = (diff - day * 24 * 60 * 60) / (60 * 60);
            long min = (diff - day * 24 * 60 * 60 - hour * 60 * 60 ) / 60 ;
            if (mouth > 0) {
                sb.append(mouth).append("月");
                temp = sb.toString();
            } else if (day > 0) {
                sb.append(day).append("天");
                temp = sb.toString();
            } else if (hour > 0) {
                sb.append(hour).append("小时");
                temp = sb.toString();
            } else {
                sb.append(min).append("分钟");
                temp = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }
}
