/*
 * Pairs a title with res, an int resource id for the entry's icon.
 */
package com.quaviren.cesyd.model.bean;

/**
 * 首页入口：标题和图标
 */
public class EntranceItem {
    public String title;
    public int res;

    public EntranceItem(String title, int res) {
        this.title = title;
        this.res = res;
    }
}
