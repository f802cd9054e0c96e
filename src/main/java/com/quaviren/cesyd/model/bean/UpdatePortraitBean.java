package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * String keys copied verbatim from JSON; absent ones stay null (Menu stays 0).
 */
public class UpdatePortraitBean {
    @SerializedName("AccessDomain")
    public String AccessDomain;
    @SerializedName("Bucket")
    public String Bucket;
    @SerializedName("ObjectNamePrefix")
    public String ObjectNamePrefix;
    @SerializedName("Menu")
    public int menu; // 0 弹框选择，1 拍照，2 相册
    @SerializedName("Resolutions")
    public String Resolutions; // 裁剪后的宽高 "w,h"


}
