/*
 * Gson model for the personal profile response: a timestamp, a personal block, an identity block,
 * the highest athlete level and two record flags. The level and flags are primitives, so missing
 * keys read as 0 or false. A 0 level therefore cannot be told apart from an absent one.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 获取个人资料
 * </P>
 */
public class PersonalInfoResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("PersonalInfo")
    public PersonalInfoDTO personalInfo;
    @SerializedName("IdentifyInfo")
    public IdentifyInfoDTO identifyInfo;
    @SerializedName("AthleteHighestLevel")
    public int athleteHighestLevel;
    @SerializedName("HasPointRecord")
    public boolean hasPointRecord;
    @SerializedName("HasScoreOrder")
    public boolean hasScoreOrder;

    public static class PersonalInfoDTO {
        @SerializedName("Nickname")
        public String nickname;
        @SerializedName("CompanyName")
        public String companyName;
        @SerializedName("MemberNo")
        public String memberNo;
        @SerializedName("QrCode")
        public String qrCode;
        @SerializedName("HasIdentity")
        public boolean hasIdentity;
        @SerializedName("HeadImageUrl")
        public String headImageUrl;
    }

    public static class IdentifyInfoDTO {
        /**
         * Underscore-prefixed JSON keys map onto the lowercase fields realname and identityno;
         * IdentityType is a primitive and reads 0 when absent.
         */
        @SerializedName("_RealName")
        public String realname;
        @SerializedName("_IdentityNo")
        public String identityno;
        @SerializedName("IdentityType")
        public int identityType;
    }
}
