/*
 * Gson model for a carousel response: the inherited code and message, a timestamp and a list of
 * pictures, each with a name, full and thumbnail image URLs and a jump URL.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 *     轮播结构体
 * </P>
 */
public class BannerResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("CarouselPicList")
    public List<CarouselPicListDTO> carouselPicList;

    public static class CarouselPicListDTO {
        @SerializedName("Name")
        public String name;
        @SerializedName("PicUrl")
        public String picUrl;
        @SerializedName("PicThumbUrl")
        public String PicThumbUrl;
        @SerializedName("JumpUrl")
        public String jumpUrl;
        /**
         * Primitive int, so a missing NeedLogin key reads as 0, not null.
         */
        @SerializedName("NeedLogin")
        public int needLogin;
    }
}
