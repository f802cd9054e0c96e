/*
 * Gson model for the user login response: session tokens, a one-time token, an
 * unregistered-company flag, the audited companies and the logged-in company id. The company
 * entries also implement Parcelable so they can travel in a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, with a presence byte before each nullable Integer.
 * Only id, name, logoUrl and auditStatus go through the parcel; current does not.
 */
package com.quaviren.cesyd.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserLoginResponse extends BaseResponse {
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("SessionToken")
    public SessionTokenDTO sessionToken;
    @SerializedName("NotRegisterCompanyYet")
    public Boolean notRegisterCompanyYet;
    @SerializedName("OneTimeToken")
    public OneTimeTokenDTO oneTimeToken;
    @SerializedName("AuditedCompanies")
    public List<AuditedCompaniesDTO> auditedCompanies;
    @SerializedName("LoggedInCompanyId")
    public Integer loggedInCompanyId;

    public static class SessionTokenDTO {
        @SerializedName("AccessToken")
        public String accessToken;
        @SerializedName("RefreshToken")
        public String refreshToken;
        @SerializedName("AccessTokenExpireTime")
        public String accessTokenExpireTime;
        @SerializedName("RefreshTokenExpireTime")
        public String refreshTokenExpireTime;
    }

    public static class OneTimeTokenDTO {
        @SerializedName("Token")
        public String token;
        @SerializedName("TokenExpireTime")
        public String tokenExpireTime;
    }

    public static class AuditedCompaniesDTO implements Parcelable {

        @SerializedName("Id")
        public Integer id;
        @SerializedName("Name")
        public String name;
        @SerializedName("LogoUrl")
        public String logoUrl;
        @SerializedName("AuditStatus")
        public Integer auditStatus;

        /**
         * Set by the two-argument constructor; it is neither written to nor read from the parcel,
         * so a parceled copy has it false.
         */
        public boolean current;

        /**
         * Builds an entry from a name alone with a fixed logo URL; id and auditStatus stay null
         * and current false.
         */
        public AuditedCompaniesDTO(String name) {
            this.name = name;
            this.logoUrl = "https://img.example/matchupload/e9fac725-ff2b-4d95-8fa8-4c99e37e1644.gif";
        }

        public AuditedCompaniesDTO(String name, boolean current) {
            this.current = current;
            this.name = name;
            this.logoUrl = "https://img.example/matchupload/e9fac725-ff2b-4d95-8fa8-4c99e37e1644.gif";
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A presence byte of 0 marks null and 1 marks an int that follows. For example, id 7
            // writes 1 then 7, while a null id writes only 0.
            if (id == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(this.id);
            }
            dest.writeString(this.name);
            dest.writeString(this.logoUrl);
            if (auditStatus == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(this.auditStatus);
            }
        }

        /**
         * Reads back in exactly writeToParcel's order: presence byte and id, name, logoUrl, then
         * presence byte and auditStatus. Any change on one side must be mirrored on the other.
         */
        public AuditedCompaniesDTO(Parcel in) {

            if (in.readByte() == 0) {
                id = null;
            } else {
                id = in.readInt();
            }
            name = in.readString();
            logoUrl = in.readString();
            if (in.readByte() == 0) {
                auditStatus = null;
            } else {
                auditStatus = in.readInt();
            }
        }

        /**
         * Creator that the Parcelable framework uses to rebuild single entries through the Parcel
         * constructor and to allocate arrays of them.
         */
        public static final Creator<AuditedCompaniesDTO> CREATOR = new Creator<AuditedCompaniesDTO>() {
            @Override
            public AuditedCompaniesDTO createFromParcel(Parcel source) {
                return new AuditedCompaniesDTO(source);
            }

            @Override
            public AuditedCompaniesDTO[] newArray(int size) {
                return new AuditedCompaniesDTO[size];
            }
        };
    }
}
