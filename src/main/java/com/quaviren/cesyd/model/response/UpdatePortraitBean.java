package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Three string keys copied verbatim from JSON. Absent ones stay null.
 */
public class UpdatePortraitBean {
    @SerializedName("AccessDomain")
    public String AccessDomain;
    @SerializedName("Bucket")
    public String Bucket;
    @SerializedName("ObjectNamePrefix")
    public String ObjectNamePrefix;


}
