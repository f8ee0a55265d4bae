/*
 * Carrier of the chosen city name, set once in the constructor and posted through EventBus by the
 * city picker.
 */
package com.example.jiaodong.tianqi.events;

/**
 * 选择城市后通过 EventBus 发出的事件
 */
public class dizhiEvents {
    private String dizhi;

    public dizhiEvents(String dizhi) {
        this.dizhi = dizhi;
    }

    public String getDizhi() {
        return dizhi;
    }
}
