/*
 * Gson model for the version check response: the current version's status, a new version block and
 * a timestamp, plus a list of store package names and a download URL.
 */
package com.quaviren.cesyd.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 *     获取最新的版本
 * </P>
 */
public class UpdateResponse extends BaseResponse{

    @SerializedName("CurrentVersionStatus")
    public Integer currentVersionStatus;
    @SerializedName("NewVersion")
    public NewVersionDTO newVersion;
    @SerializedName("Timestamp")
    public String timestamp;
    public List<String> AppStorePackageNames;
    public String NewVersionUrl;

    public static class NewVersionDTO {
        @SerializedName("VersionNumber")
        public Integer versionNumber;
        @SerializedName("VersionName")
        public String versionName;
        @SerializedName("ReleaseNotes")
        public String releaseNotes;
        @SerializedName("VersionStatus")
        public Integer versionStatus;
        @SerializedName("ReleaseDate")
        public String releaseDate;
    }
}
