/*
 * Plain holder for a pushed message's title and alert text.
 */
package com.torrito.wsapp.lyhht.entity;

/**
 * 推送下来的消息
 */
public class JPushMessages {

    public String title;
    public String alert;

    public String getTitle() {
        return title;
    }

    public String getAlert() {
        return alert;
    }
}
