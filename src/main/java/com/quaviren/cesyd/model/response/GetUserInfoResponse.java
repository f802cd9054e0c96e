/*
 * Gson model for the user info response, with a timestamp, a personal block and a company block.
 * Unlike the similar personal block in CompanyInfoResponse, hasIdentity here is a boxed Boolean. A
 * missing key therefore yields null, and callers must check for that before unboxing.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

public class GetUserInfoResponse extends BaseResponse {
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("PersonalInfo")
    public PersonalInfoDTO personalInfo;
    @SerializedName("CompanyInfo")
    public CompanyInfoDTO companyInfo;

    public static class PersonalInfoDTO {
        @SerializedName("Nickname")
        public String nickname;
        @SerializedName("MemberNo")
        public String memberNo;
        @SerializedName("QrCode")
        public String qrCode;
        @SerializedName("HasIdentity")
        public Boolean hasIdentity;
        @SerializedName("HeadImageUrl")
        public String headImageUrl;
    }

    public static class CompanyInfoDTO {
        @SerializedName("Name")
        public String name;
        @SerializedName("LogoUrl")
        public String logoUrl;
        @SerializedName("MemberNo")
        public String memberNo;
        @SerializedName("QrCode")
        public String qrCode;
    }
}
