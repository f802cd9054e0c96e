/*
 * Gson model for the company profile response: the inherited status, a timestamp, a nested
 * personal block, a nested company block and four boolean flags. Absent nested objects stay null,
 * while the flags are primitives, so absent keys read as false.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * jsonbean
 * 获取公司资料
 * </P>
 */
public class CompanyInfoResponse extends BaseResponse{
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("PersonalInfo")
    public PersonalInfoDTO personalInfo;
    @SerializedName("CompanyInfo")
    public CompanyInfoDTO companyInfo;
    @SerializedName("HasAthleteLevelApply")
    public boolean hasAthleteLevelApply;
    @SerializedName("HasCompanyLeagueApply")
    public boolean hasCompanyLeagueApply;
    @SerializedName("HasPointRecord")
    public boolean hasPointRecord;
    @SerializedName("HasScoreOrder")
    public boolean hasScoreOrder;

    /**
     * Personal block; hasIdentity is a primitive, so a missing HasIdentity key reads as false
     * rather than null.
     */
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

    /**
     * Company block; it uses the same MemberNo and QrCode key names as the personal block, but
     * Gson maps each block separately.
     */
    public static class CompanyInfoDTO {
        @SerializedName("Name")
        public String name;
        @SerializedName("LogoUrl")
        public String logoUrl;
        @SerializedName("ParentName")
        public String parentName;
        @SerializedName("FullName")
        public String fullName;
        @SerializedName("MemberNo")
        public String memberNo;
        @SerializedName("QrCode")
        public String qrCode;
    }
}
