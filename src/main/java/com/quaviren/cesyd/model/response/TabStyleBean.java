package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Both fields are ints. A missing JSON key leaves them at 0.
 */
public class TabStyleBean {
    @SerializedName("Show")
    public int show; // 显示隐藏

    @SerializedName("NavigationBar")
    public int navigationBar; //导航栏
}
