/*
 * Gson model for the mixed home-page list: a timestamp and a list of entries. Each entry has an
 * EntryType code alongside optional sub-league, training and news blocks. Blocks absent from the
 * JSON stay null. Every numeric and boolean field here is boxed, so a missing key gives null
 * rather than 0 or false.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 *     获取首页列表
 * </P>
 */
public class MixEntryPageListResponse extends BaseResponse{

    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("ContinueList")
    public List<ContinueListDTO> continueList;

    public static class ContinueListDTO {
        @SerializedName("Id")
        public Integer id;
        /**
         * Boxed entry kind code; it is null when absent, so compare with equals or check for null
         * before unboxing.
         */
        @SerializedName("EntryType")
        public Integer entryType;
        @SerializedName("Title")
        public String title;
        @SerializedName("SubleagueInfo")
        public SubleagueInfoDTO subleagueInfo;
        @SerializedName("TrainInfo")
        public TrainInfoDTO trainInfo;
        @SerializedName("NewsInfo")
        public NewsInfo newsInfo;
        /**
         * Kept as the raw server string; nothing here parses it into a time.
         */
        @SerializedName("PublishTime")
        public String publishTime;

        public static class TrainInfoDTO {
            @SerializedName("TrainId")
            public Integer trainId;
            /**
             * Reuses SubleagueInfoDTO.GameTimeDTO, so both the enrollment and training periods
             * deserialize from BeginTime and EndTime keys, and a change to that class affects
             * both.
             */
            @SerializedName("EnrollTime")
            public SubleagueInfoDTO.GameTimeDTO enrollTime;
            @SerializedName("TrainTime")
            public SubleagueInfoDTO.GameTimeDTO trainTime;
            /**
             * Inside TrainInfoDTO this simple name resolves to its own nested DescriptionDTO, not
             * the sub-league one of the same name.
             */
            @SerializedName("Description")
            public DescriptionDTO description;
            @SerializedName("NowStatus")
            public Integer nowStatus;
            @SerializedName("TrainType")
            public Integer trainType;
            @SerializedName("TrainPlace")
            public TrainPlaceDTO trainPlace;


            /**
             * PostCode and Country are Object, so Gson yields a string, a Double for numbers, a
             * map or list, or null, matching the JSON.
             */
            public static class TrainPlaceDTO {
                @SerializedName("Address")
                public String address;
                @SerializedName("PostCode")
                public Object postCode;
                @SerializedName("Country")
                public Object country;
                @SerializedName("Region")
                public RegionDTO region;

                /**
                 * Region codes are boxed Integers next to a readable region name; any of them may
                 * be null.
                 */
                public static class RegionDTO {
                    @SerializedName("CityCode")
                    public Integer cityCode;
                    @SerializedName("AreaCode")
                    public Integer areaCode;
                    @SerializedName("RegionName")
                    public String regionName;
                    @SerializedName("ProvinceCode")
                    public Integer provinceCode;
                }
            }

            /**
             * Training description with event id and name, form and type codes, and full and
             * thumbnail cover URLs.
             */
            public static class DescriptionDTO {
                @SerializedName("EventsId")
                public Integer eventsId;
                @SerializedName("EventsName")
                public String eventsName;
                @SerializedName("Name")
                public String name;
                @SerializedName("TrainForm")
                public Integer trainForm;
                @SerializedName("TrainType")
                public Integer trainType;
                @SerializedName("TrainCover")
                public String trainCover;
                @SerializedName("TrainCoverThumbnail")
                public String trainCoverThumbnail;
                @SerializedName("TrainFullName")
                public String trainFullName;
            }
        }

        public static class SubleagueInfoDTO {
            @SerializedName("SubLeagueId")
            public Integer subLeagueId;
            @SerializedName("Status")
            public Integer status;
            @SerializedName("LogoUrl")
            public String logoUrl;
            @SerializedName("GameTime")
            public GameTimeDTO gameTime;
            @SerializedName("GamePlaces")
            public List<String> gamePlaces;
            /**
             * Resolves to SubleagueInfoDTO.DescriptionDTO, whose FullName is an untyped Object and
             * IsOnline a boxed Boolean.
             */
            @SerializedName("Description")
            public DescriptionDTO description;
            @SerializedName("AbnormalStatus")
            public Integer abnormalStatus;
            /**
             * CertificateNumber in this block is an Object, whereas SubLeagueListResponse declares
             * it as a String.
             */
            @SerializedName("CurrentCertificate")
            public CurrentCertificateDTO currentCertificate;

            public static class GameTimeDTO {
                @SerializedName("BeginTime")
                public String beginTime;
                @SerializedName("EndTime")
                public String endTime;
            }

            public static class CurrentCertificateDTO {
                @SerializedName("Level")
                public String level;
                @SerializedName("CertificateNumber")
                public Object certificateNumber;
            }

            public static class DescriptionDTO {
                @SerializedName("Name")
                public String name;
                @SerializedName("EventsName")
                public String eventsName;
                @SerializedName("EventsId")
                public Integer eventsId;
                /**
                 * Untyped, so a string value arrives as a String, and other JSON shapes as maps,
                 * lists or a Double.
                 */
                @SerializedName("FullName")
                public Object fullName;
                @SerializedName("IsOnline")
                public Boolean isOnline;
                @SerializedName("LogoUrl")
                public String logoUrl;
                @SerializedName("CoverThumbUrl")
                public String coverThumbUrl;
            }
        }

        public static class NewsInfo{
            public String ThumbnailUrl;
            public String ChannelName;
            public String EntryUrl;
        }
    }
}
