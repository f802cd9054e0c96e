/*
 * Gson model for the event list response: a timestamp and a list of entries, each with a boxed
 * Integer id that is null when absent, a name and an icon URL.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 *     获取项目列表得到的返回信息
 * </P>
 */
public class EventListResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("EventsList")
    public List<EventsListDTO> eventsList;
    public static class EventsListDTO {
        @SerializedName("Id")
        public Integer id;
        @SerializedName("Name")
        public String name;
        /**
         * Typed as Object, so Gson fills it with generic maps, lists or primitives matching the
         * JSON, or null.
         */
        @SerializedName("Children")
        public Object children;
        @SerializedName("IconUrl")
        public String iconUrl;
    }
}
