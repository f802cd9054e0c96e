/*
 * Builds and sends the app's signed JSON requests to the backend and hands each result to a
 * caller's HttpListener. Nearly every request method follows one path: take a fresh timestamp,
 * build a Gson JsonObject body, encrypt sensitive fields in place, read a token from
 * SettingManager, and compute a digest over the URL, the serialized body and the timestamp. It
 * then passes all of these to the Retrofit ApiEndpointService. These Rx calls run on the io
 * scheduler and deliver on the Android main thread. The two activation steps share keys through
 * static fields of AppConstants, so step one must run before step two.
 */
package com.quaviren.cesyd.http;

import android.text.TextUtils;

import com.quaviren.cesyd.BuildConfig;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.ClientActiveFirstResponse;
import com.quaviren.cesyd.model.response.CompanyInfoResponse;
import com.quaviren.cesyd.model.response.EventListResponse;
import com.quaviren.cesyd.model.response.HeartbeatResponse;
import com.quaviren.cesyd.model.response.LoginResponse;
import com.quaviren.cesyd.model.response.MixEntryPageListResponse;
import com.quaviren.cesyd.model.response.PersonalInfoResponse;
import com.quaviren.cesyd.model.response.RefreshTokenResponse;
import com.quaviren.cesyd.model.response.SubLeagueListResponse;
import com.quaviren.cesyd.model.response.SwitchLoginResponse;
import com.quaviren.cesyd.model.response.UpdateResponse;
import com.quaviren.cesyd.model.response.UserLoginResponse;
import com.quaviren.cesyd.model.response.VerifyCodeResponse;
import com.quaviren.cesyd.util.AndroidDes3Util;
import com.quaviren.cesyd.util.Base64Util;
import com.quaviren.cesyd.util.DigestUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.SettingManager;
import com.quaviren.cesyd.util.ShaUtils;
import com.quaviren.cesyd.util.TimeStampUtil;
import com.google.gson.JsonObject;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpLoader {
    /**
     * Created lazily by getInstance; the constructor is public, so callers can still build
     * separate loaders, each with its own service.
     */
    private static HttpLoader instance;
    /**
     * Retrofit service bound to the host chosen once in the constructor; every method except
     * getServiceTime sends through it.
     */
    private ApiEndpointService apiService;

    public HttpLoader() {
        // The release host is the default; builds with DEBUG_MODE set use the test host and its
        // own port instead.
        String host = "https://backend.example";
        if (BuildConfig.DEBUG_MODE) {
            host = "https://backend-test.example:8443";
        }
        apiService = RetrofitManager.getApi(ApiEndpointService.class, host);
    }

    /**
     * Creates the loader on first use and returns that same object on later calls.
     */
    public static HttpLoader getInstance() {
        if (instance == null) {
            instance = new HttpLoader();
        }
        return instance;
    }

    /**
     * app登录
     */
    public Subscription appLogin(String url, String username, String pwd, HttpListener<LoginResponse> httpListener) {
        // One timestamp serves three uses: it seeds the encryption IV, enters the digest, and is
        // passed to the service call, so the server can rebuild both IV and digest from the value
        // it receives.
        String nowTime = TimeStampUtil.getTimestamp();
        String _instanceIv = AndroidDes3Util.getTimeStampIv(nowTime);

        JsonObject param = new JsonObject();
        // Credentials go into a nested object under the UserLogin key rather than at the top
        // level.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Username", username);
        jsonObject.addProperty("Password", pwd);
        // remove returns the Gson element and its toString gives the JSON form, so a password abc
        // is encrypted as the five characters "abc" including quotes; the plain Password key is
        // gone from the body before the digest is taken.
        String s_Password = AndroidDes3Util.encode(jsonObject.remove("Password").toString(), _instanceIv);
        // The encrypted value goes under an underscore-prefixed name, the same pattern every
        // encrypted field in this class uses.
        jsonObject.addProperty("_Password", s_Password);
        param.add("UserLogin", jsonObject);
        String accessToken = SettingManager.getInstance().getAccessToken();
        // The digest covers param.toString(), so any change to the body after this line would make
        // the digest disagree with what is sent.
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        // subscribeOn moves the network call to the io scheduler and observeOn delivers the result
        // to the listener on the main thread; the returned Subscription lets the caller
        // unsubscribe, for example when a screen closes.
        return apiService.login(url, param, httpDigestAuth, nowTime, accessToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }

    /**
     * Password login by mobile number with a flat body, unlike appLogin's nested one; it uses the
     * same userLogin service call as the verification-code login further down.
     */
    public Subscription loginByPassword(String url, String account, String password, HttpListener<UserLoginResponse> httpListener) {
        String nowTime = TimeStampUtil.getTimestamp();
        String _instanceIv = AndroidDes3Util.getTimeStampIv(nowTime);

        JsonObject param = new JsonObject();
        param.addProperty("MobileNumber", account);

        // The plain password is added only to be removed at once; the body ends up holding just
        // its encrypted JSON form under the same _InputPassword key.
        param.addProperty("_InputPassword", password);
        String s_InputPassword = AndroidDes3Util.encode(param.remove("_InputPassword").toString(), _instanceIv);
        param.addProperty("_InputPassword", s_InputPassword);
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.userLogin(url, param, httpDigestAuth, nowTime, accessToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }


    /**
     * app激活第一步
     */
    public Call<ClientActiveFirstResponse> clientActivateFirstCall(String url) {
        String nowTime = TimeStampUtil.getTimestamp();
        String _instanceIv = AndroidDes3Util.getTimeStampIv(nowTime);
        LogUtil.d("timeStamp", _instanceIv);
        JsonObject param = new JsonObject();
        param.addProperty("appId", AppConstants.appId);
        // Every activation overwrites these three static values; later requests such as step two
        // read them from AppConstants, so running step one again replaces the keys step two will
        // use.
        AppConstants.RequestDigestKey = Base64Util.getBase64String(32);
        AppConstants.RequestEncryptKey = Base64Util.getBase64String(24);
        AppConstants.AppRandomString = Base64Util.getBase64String(8);
        param.addProperty("RequestDigestKey", AppConstants.RequestDigestKey);
        param.addProperty("RequestEncryptKey", AppConstants.RequestEncryptKey);
        param.addProperty("AppRandomString", AppConstants.AppRandomString);
        // The two new keys are encrypted with AppConstants.appSecret. The random string is then
        // encrypted with the new RequestEncryptKey, which must therefore be generated before this
        // point.
        String s_RequestDigestKey = AndroidDes3Util.encode(param.remove("RequestDigestKey").toString(), AppConstants.appSecret, _instanceIv);
        param.addProperty("_RequestDigestKey", s_RequestDigestKey);
        String s_RequestEncryptKey = AndroidDes3Util.encode(param.remove("RequestEncryptKey").toString(), AppConstants.appSecret, _instanceIv);
        param.addProperty("_RequestEncryptKey", s_RequestEncryptKey);
        // Reading this field on the server depends on first decrypting _RequestEncryptKey, since
        // that key encrypts it.
        String s_AppRandomString = AndroidDes3Util.encode(param.remove("AppRandomString").toString(), AppConstants.RequestEncryptKey, _instanceIv);
        param.addProperty("_AppRandomString", s_AppRandomString);
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        // Unlike the other methods this returns an unexecuted Retrofit Call, so nothing is sent
        // until the caller executes or enqueues it, and the result arrives on whatever thread that
        // choice implies.
        return apiService.clientActivateFirstCall(
                "/Client/ClientActivateFirst",
                param,
                httpDigestAuth,
                nowTime,
                accessToken
        );
    }

    /**
     * app激活第二步
     */
    public Subscription clientActivateSecond(
            String url,
            String svrRandomString,
            String activationCookie,
            HttpListener<BaseResponse> httpListener) {
        String nowTime = TimeStampUtil.getTimestamp();
        JsonObject param = new JsonObject();
        // The timestamp also goes into the body itself as Timestamp, so it is covered by the
        // digest as part of param.
        param.addProperty("Timestamp", nowTime);
        // svrRandomString is passed through ShaUtils.getSHA256Str, then encrypted with the
        // RequestEncryptKey from step one, so the body carries only _SvrRandomStringHash.
        String s_SvrRandomString = ShaUtils.getSHA256Str(svrRandomString);
        param.addProperty("SvrRandomString", s_SvrRandomString);
        param.addProperty("ActivationCookie", activationCookie);
        String _instanceIv = AndroidDes3Util.getTimeStampIv(nowTime);
        String s_SvrRandomStringHash = AndroidDes3Util.encode
                (param.remove("SvrRandomString").toString(), AppConstants.RequestEncryptKey, _instanceIv);
        param.addProperty("_SvrRandomStringHash", s_SvrRandomStringHash);

        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);

        return apiService.getApiServicePost("/Client/ClientActivateSecond",
                param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }


    /**
     * 检查app最新版本
     *
     * @param forceCheck
     */
    public Subscription checkAppNewVersion(String url, boolean forceCheck, HttpListener<UpdateResponse> httpListener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        // The body is just the flag, for example {"ForceCheck":true}.
        param.addProperty("ForceCheck", forceCheck);
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.update("/Client/CheckAppNewVersion", param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }

    /**
     * 检查app 最新
     *
     * @param versionCode
     */
    public Subscription checkAppNewVersion(String url, int versionCode, HttpListener<UpdateResponse> httpListener) {
        // This overload reports the user's last declined update instead of a force flag.
        String nowTime = TimeStampUtil.getTimestamp();
        JsonObject param = new JsonObject();
        JsonObject lastRejectUpdateBehavior = new JsonObject();
        // A stored reject time of 0 counts as none, so RejectTime is left out and the body becomes
        // for example {"LastRejectUpdateBehavior":{"VersionNumber":42}}.
        if (SettingManager.getInstance().getRejectTime() != 0) {
            lastRejectUpdateBehavior.addProperty("RejectTime", SettingManager.getInstance().getRejectTime());
        }
        lastRejectUpdateBehavior.addProperty("VersionNumber", versionCode);
        param.add("LastRejectUpdateBehavior", lastRejectUpdateBehavior);
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.update("/Client/CheckAppNewVersion", param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }


    /**
     * 心跳
     */
    public Subscription clientHeartbeat(String url, String accessToken, String refreshToken, HttpListener<HeartbeatResponse> httpListener) {
        String nowTime = TimeStampUtil.getTimestamp();
        JsonObject param = new JsonObject();

        JsonObject refreshTokenRequest = new JsonObject();
        // Both tokens must be non-empty; if either is null or empty, RefreshTokenRequest is left
        // out and the heartbeat body is the empty object {}.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            refreshTokenRequest.addProperty("AccessToken", accessToken);
            refreshTokenRequest.addProperty("RefreshToken", refreshToken);
            param.add("RefreshTokenRequest", refreshTokenRequest);
        }

        // The token handed to the service comes from SettingManager and is separate from the
        // accessToken argument, which only fills the body.
        String accessToke = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.heartBeat(
                url,
                param,
                httpDigestAuth,
                nowTime,
                accessToke
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }

    /**
     * token过期获取刷新token
     */
    public Subscription refreshClientToken(String url, String accessToken, String refreshToken, HttpListener<RefreshTokenResponse> httpListener) {
        String nowTime = TimeStampUtil.getTimestamp();
        JsonObject param = new JsonObject();
        // Same rule as the heartbeat but flat: with a missing token the body is {} and the server
        // gets nothing to refresh.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            param.addProperty("AccessToken", accessToken);
            param.addProperty("RefreshToken", refreshToken);
        }
        // The stored access token is sent alongside even though it may be the expired one being
        // refreshed.
        String token = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.refreshToken(
                url,
                param,
                httpDigestAuth,
                nowTime,
                token
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }

    /**
     * 退出登录
     */
    public Subscription logout(String url, HttpListener<BaseResponse> httpListener) {
        String nowTime = TimeStampUtil.getTimestamp();
        JsonObject param = new JsonObject();
        String accessToken = SettingManager.getInstance().getAccessToken();
        // The body is always empty, so the digest is taken over the url, "{}" and the timestamp.
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getApiServicePost(
                url,
                param,
                httpDigestAuth,
                nowTime,
                accessToken
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }


    /**
     * Fetches the server time with a plain GET on a new OkHttpClient, so no digest, token or
     * timestamp is sent and the headers, hostname check and logging set up in OkHttpClientManager
     * do not apply. OkHttp calls the callback on a background thread, not the main thread.
     */
    public void getServiceTime(Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // Repeats the constructor's host rule, so a host change must be made in both places.
        String host = "https://backend.example";
        if (BuildConfig.DEBUG_MODE) {
            host = "https://backend-test.example:8443";
        }
        Request request = new Request.Builder()
                .url(host + "/Phone.Account/api/ServerDateTime/GetServiceDateTime")
                .build();

        client.newCall(request).enqueue(callback);
    }

    public Subscription getAppRegOrLoginVerCode(String url, String mobileNumber, HttpListener<VerifyCodeResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        // The body is only the mobile number, sent unencrypted.
        param.addProperty("MobileNumber", mobileNumber);
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getVerifyCode(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * Registers or logs in by code. The number, serial number and entered code are all plain
     * fields, and the call shares the userLogin service call with loginByPassword.
     */
    public Subscription appRegOrMobileLogin(String url, String mobileNumber, String inputVerificationCode, String verificationSerialNumber, HttpListener<UserLoginResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        param.addProperty("MobileNumber", mobileNumber);
        param.addProperty("VerificationSerialNumber", verificationSerialNumber);
        param.addProperty("InputVerificationCode", inputVerificationCode);
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.userLogin(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription loginToCompany(String url, int logincompanyid, HttpListener<SwitchLoginResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        param.addProperty("LoginCompanyId", logincompanyid);
        // This and loginToPersonal authorize with SettingManager's one-time token instead of the
        // access token used everywhere else in this class.
        String accessToken = SettingManager.getInstance().getOneTimeToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.loginToCompany(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription loginToPersonal(String url, HttpListener<SwitchLoginResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        String accessToken = SettingManager.getInstance().getOneTimeToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        // Same service call as loginToCompany but with an empty body; only the missing
        // LoginCompanyId sets the two apart.
        return apiService.loginToCompany(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription getCompanyUserProfile(String url, HttpListener<CompanyInfoResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        // Empty-body read; the answer depends only on the access token and url.
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getCompanyInfo(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription getPersonalUserProfile(String url, HttpListener<PersonalInfoResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        // Same shape as getCompanyUserProfile, differing only in service call and response type.
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getPersonalInfo(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * 修改个人头像
     */
    public Subscription setAvatarUrl(String avatarUrl, HttpListener<BaseResponse> httpListener) {
        // The path is fixed and the same literal feeds both the digest and the request, so
        // renaming the endpoint means changing both strings.
        String nowTime = TimeStampUtil.getTimestamp();
        JsonObject param = new JsonObject();
        param.addProperty("AvatarUrl", avatarUrl);

        String httpAuth = DigestUtils.getParamsDigest("/User/UserSetAvatar", param.toString(), nowTime);
        String token = SettingManager.getInstance().getAccessToken();
        return apiService.getApiServicePost("/User/UserSetAvatar", param, httpAuth, nowTime, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }

    /**
     * 修改企业头像
     *
     * @param logoUrl
     */
    public Subscription setLogoUrl(String logoUrl, HttpListener<BaseResponse> httpListener) {
        String nowTime = TimeStampUtil.getTimestamp();
        JsonObject param = new JsonObject();
        param.addProperty("LogoUrl", logoUrl);

        // Same pattern as setAvatarUrl, with the LogoUrl field and its own fixed path.
        String httpAuth = DigestUtils.getParamsDigest("/User/CompanySetLogo", param.toString(), nowTime);
        String token = SettingManager.getInstance().getAccessToken();
        return apiService.getApiServicePost("/User/CompanySetLogo", param, httpAuth, nowTime, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpListener);
    }

    public Subscription switchToPerson(String url, HttpListener<SwitchLoginResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        // Leaves company context using the normal access token, whereas loginToPersonal uses the
        // one-time token.
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.switchToPerson(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription getSubLeagueList(int lastId, int maxCount, String url, HttpListener<SubLeagueListResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        // Gson keeps properties in insertion order, so reordering these calls changes
        // param.toString() and with it the digest. With lastId 0 and maxCount 20 the body is
        // {"Continuation":{"LastId":0,"MaxCount":20},"EventsId":0,"LeagueNameKeyword":""}.
        final JsonObject param = new JsonObject();
        JsonObject continuation = new JsonObject();
        continuation.addProperty("LastId",lastId);
        continuation.addProperty("MaxCount", maxCount);
        param.add("Continuation", continuation);
        // EventsId and LeagueNameKeyword are fixed here; callers cannot set them.
        param.addProperty("EventsId", 0);
        param.addProperty("LeagueNameKeyword", "");
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getSubLeagueList(url, param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription getMixentryList(int queryEntryType, int lastId, int maxCount, String url, HttpListener<MixEntryPageListResponse> listener) {

        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        // QueryEntryType is added first, so it leads the serialized body ahead of the same
        // Continuation block used by getSubLeagueList.
        param.addProperty("QueryEntryType", queryEntryType);
        JsonObject continuation = new JsonObject();
        continuation.addProperty("LastId",lastId);
        continuation.addProperty("MaxCount", maxCount);
        param.add("Continuation", continuation);
        param.addProperty("EventsId", 0);
        param.addProperty("LeagueNameKeyword", "");
        String accessToken = SettingManager.getInstance().getAccessToken();
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getMixentryList(url,param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription getAppCarouselPicList(String url, HttpListener<BannerResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();

        String accessToken = SettingManager.getInstance().getAccessToken();
        // Empty body, so only the url, timestamp and token vary between calls.
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getAppCarouselPicList(url,param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    public Subscription getEventsListForMiniapp( String url, HttpListener<EventListResponse> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        final JsonObject param = new JsonObject();
        String accessToken = SettingManager.getInstance().getAccessToken();
        // Another empty-body read signed the same way as getAppCarouselPicList.
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param.toString(), nowTime);
        return apiService.getEventsListFOrMiniapp(url,param, httpDigestAuth, nowTime, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * H5 页面经 jsRequestData 发起的请求：与其他请求一样签名，请求体原样发出，应答原样返回
     */
    public Subscription h5Request(String url, String param, HttpListener<String> listener) {
        String nowTime = TimeStampUtil.getTimestamp();
        String accessToken = SettingManager.getInstance().getAccessToken();
        // The caller's JSON string is digested and sent unchanged without parsing, so its key
        // order and spacing reach the server exactly as given and still match the digest.
        String httpDigestAuth = DigestUtils.getParamsDigest(url, param, nowTime);
        // With charset=UTF-8 in the media type, OkHttp encodes the string as UTF-8 for the body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), param);
        return apiService.h5Request(url, body, httpDigestAuth, nowTime, accessToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }
}
