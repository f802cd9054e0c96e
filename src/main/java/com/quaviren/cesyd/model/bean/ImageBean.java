/*
 * Gson target that maps the JSON key ImgUrl to the imgUrl field.
 */
package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

public class ImageBean {
    @SerializedName("ImgUrl")
    public String imgUrl;
}
