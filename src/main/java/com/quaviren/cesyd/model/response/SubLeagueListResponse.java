/*
 * Gson model for the sub-league list: a timestamp and a list of sub-league entries. Each entry has
 * a description, status, certificate, game time, a list of places and a single place string.
 * Unlike the similar blocks in MixEntryPageListResponse, numeric and boolean fields here are
 * primitives, so missing keys read as 0 or false. CertificateNumber is also typed as a String
 * here.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 *     获取联赛列表
 * </P>
 */
public class SubLeagueListResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    /**
     * The key is ContinuedList, not the ContinueList key that MixEntryPageListResponse reads.
     */
    @SerializedName("ContinuedList")
    public List<ContinuedListDTO> continuedList;

    public static class ContinuedListDTO {
        @SerializedName("SubLeagueId")
        public int subLeagueId;
        @SerializedName("Description")
        public DescriptionDTO description;
        @SerializedName("Status")
        public int status;
        @SerializedName("CurrentCertificate")
        public CurrentCertificateDTO currentCertificate;
        @SerializedName("GameTime")
        public GameTimeDTO gameTime;
        /**
         * Both the GamePlaces list and the GamePlace string are mapped; either may be absent,
         * leaving null.
         */
        @SerializedName("GamePlaces")
        public List<String> gamePlaces;
        @SerializedName("AbnormalStatus")
        public int abnormalStatus;
        @SerializedName("GamePlace")
        public String gamePlace;

        public static class DescriptionDTO {
            @SerializedName("Name")
            public String name;
            @SerializedName("EventsName")
            public String eventsName;
            @SerializedName("EventsId")
            public int eventsId;
            @SerializedName("LogoUrl")
            public String logoUrl;
            @SerializedName("IsOnline")
            public boolean isOnline;
        }

        public static class CurrentCertificateDTO {
            @SerializedName("Level")
            public String level;
            @SerializedName("CertificateNumber")
            public String certificateNumber;
        }

        /**
         * BeginTime and EndTime stay raw strings; no time parsing happens in this model.
         */
        public static class GameTimeDTO {
            @SerializedName("BeginTime")
            public String beginTime;
            @SerializedName("EndTime")
            public String endTime;
        }
    }
}
