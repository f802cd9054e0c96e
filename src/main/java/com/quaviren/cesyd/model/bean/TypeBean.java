/*
 * Gson target that maps the JSON key Type to the int field type.
 */
package com.quaviren.cesyd.model.bean;

import com.google.gson.annotations.SerializedName;

public class TypeBean {
    @SerializedName("Type")
    public int type;
}
