/*
 * Holds a tab style that Gson fills from JSON: visibility, navigation bar flag, a right-side
 * function string and share parameters, whose nested fields match JSON keys by exact name.
 */
package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The int fields default to 0 when their JSON key is missing.
 */
public class TabStyleBean {
    @SerializedName("Show")
    public int show; // 显示隐藏

    @SerializedName("NavigationBar")
    public int navigationBar; //导航栏

    @SerializedName("Functional")
    public String functional; // 标题栏右侧功能，"share" 显示分享按钮

    /**
     * Stays null when the Params key is absent.
     */
    @SerializedName("Params")
    public Params params; // 分享参数

    public static class Params {
        public int Type;
        public String Title;
        public String Text;
        public String Link;
        public String LinkText;
        public String ImgLink;

        /**
         * Builds share parameters in code, storing each argument unchanged.
         */
        public Params(int type, String title, String text, String link, String linkText, String imgLink) {
            Type = type;
            Title = title;
            Text = text;
            Link = link;
            LinkText = linkText;
            ImgLink = imgLink;
        }
    }
}
