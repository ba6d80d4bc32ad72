/*
 * Maps a yyyy-MM-dd birthday to a zodiac sign name using only month and day.
 */
package com.sohu.kuaizhan.community.util;

/**
 * 星座计算
 */
public class ConstellationUtil {

    // 每个星座的起始日（1月到12月），早于该日则属于上一个星座
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    // 从摩羯座开始，下标为月份-1时表示该月起始日之前的星座
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
            "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * @param birthday yyyy-MM-dd
     * @return 星座名，如"白羊座"
     */
    public static String calculateConstellation(String birthday) {
        String[] parts = birthday.split("-");
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        // Example: 03-25 compares 25 with START_DAYS[2]=21; it is not below, so CONSTELLATIONS[3]
        // is returned. 12-25 reaches the thirteenth entry, the repeated first sign. Malformed
        // input throws.
        return day < START_DAYS[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
    }
}
