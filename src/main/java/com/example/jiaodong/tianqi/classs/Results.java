/*
 * Plain field holder for one item of the weather or air-quality result array; weather uses the
 * first group and future, air quality the second group and fetureData.
 */
package com.example.jiaodong.tianqi.classs;

import java.util.List;

/**
 * 天气 / 空气质量接口 result 数组中的一项
 */
public class Results {
    // 天气
    public String date;
    public String week;
    public String weather;
    public String temperature;
    public String humidity;
    /**
     * Each entry is one row in TianQiAdapter.
     */
    public List<Future> future;
    // 空气质量
    public String updateTime;
    public String pm25;
    public String aqi;
    /**
     * Each entry is one row in QualityAdapter.
     */
    public List<Feture> fetureData;

    /**
     * 未来几天的天气
     */
    public static class Future {
        public String date;
        public String week;
        public String dayTime;
        public String temperature;
        public String wind;
    }

    /**
     * 未来几天的空气质量
     */
    public static class Feture {
        public String date;
        public String aqi;
        public String quality;
    }
}
