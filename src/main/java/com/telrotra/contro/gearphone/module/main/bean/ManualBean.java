package com.telrotra.contro.gearphone.module.main.bean;

/**
 * One entry of the user manual: its number, title and text.
 */
public class ManualBean {
    private String num;
    private String title;
    private String context;

    public ManualBean(String num, String title, String context) {
        this.num = num;
        this.title = title;
        this.context = context;
    }

    public String getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getContext() {
        return context;
    }
}
