/*
 * Retrofit service for the app's HTTP API: every method takes the full address through @Url, so
 * callers choose the endpoint path at call time. Most methods POST a JsonObject body with Digest,
 * Timestamp and Session-ID headers; getAuth sends Digest only, test is a bare GET, and h5Request
 * posts a raw RequestBody. Almost every method returns an RxJava Observable, so nothing is sent
 * until it is subscribed to; clientActivateFirstCall instead returns a Call that the caller must
 * execute or enqueue, and only once.
 */
package com.quaviren.cesyd.http;

import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.model.response.BaseResponse;
import com.quaviren.cesyd.model.response.ClientActiveFirstResponse;
import com.quaviren.cesyd.model.response.CompanyInfoResponse;
import com.quaviren.cesyd.model.response.EventListResponse;
import com.quaviren.cesyd.model.response.GrantAccessResponse;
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
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Package-private, so only code in the http package can build and call it.
 */
interface ApiEndpointService {
    /**
     * A GET with no body or headers that returns the raw reply text.
     */
    @GET
    Observable<String> test(@Url String url);

    /**
     * Same header set as the other JSON POSTs; Retrofit leaves out a header whose value is null.
     */
    @POST
    Observable<LoginResponse> login(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                    @Header("Session-ID") String sessionId);

    /**
     * Sends Digest without Timestamp or Session-ID, so it works before a session exists.
     */
    @POST
    Observable<GrantAccessResponse> getAuth(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest);

    @POST
    Observable<VerifyCodeResponse> getVerifyCode(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                 @Header("Session-ID") String sessionId);

    @POST
    Observable<RefreshTokenResponse> refreshToken(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                  @Header("Session-ID") String sessionId);

    /**
     * A Call rather than an Observable, so the caller can run it synchronously and read the result
     * directly.
     */
    @POST
    Call<ClientActiveFirstResponse> clientActivateFirstCall(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                            @Header("Session-ID") String sessionId);

    /**
     * For endpoints where the caller only needs the common BaseResponse fields.
     */
    @POST
    Observable<BaseResponse> getApiServicePost(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                               @Header("Session-ID") String sessionId);

    /**
     * Returns the event list decoded as EventListResponse.
     */
    @POST
    Observable<EventListResponse> getEventsListFOrMiniapp(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                          @Header("Session-ID") String sessionId);

    @POST
    Observable<SubLeagueListResponse> getSubLeagueList(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                       @Header("Session-ID") String sessionId);

    /**
     * Returns the carousel pictures decoded as BannerResponse.
     */
    @POST
    Observable<BannerResponse> getAppCarouselPicList(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                     @Header("Session-ID") String sessionId);

    /**
     * The list fragment passes its path here through HttpLoader; the body carries the entry type,
     * last id and page size.
     */
    @POST
    Observable<MixEntryPageListResponse> getMixentryList(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                         @Header("Session-ID") String sessionId);

    /**
     * Company and personal info use separate response types, so each endpoint decodes into its own
     * model.
     */
    @POST
    Observable<CompanyInfoResponse> getCompanyInfo(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                   @Header("Session-ID") String sessionId);
    @POST
    Observable<PersonalInfoResponse> getPersonalInfo(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                     @Header("Session-ID") String sessionId);

    /**
     * Returns UserLoginResponse, distinct from the LoginResponse of login above.
     */
    @POST
    Observable<UserLoginResponse> userLogin(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                            @Header("Session-ID") String sessionId);

    @POST
    Observable<UpdateResponse> update(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                      @Header("Session-ID") String sessionId);

    /**
     * Same POST form as the rest; the reply is decoded as HeartbeatResponse.
     */
    @POST
    Observable<HeartbeatResponse> heartBeat(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                            @Header("Session-ID") String sessionId);
    /**
     * Switching into a company and back to a person share SwitchLoginResponse as their reply.
     */
    @POST
    Observable<SwitchLoginResponse> loginToCompany(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                   @Header("Session-ID") String sessionId);
    @POST
    Observable<SwitchLoginResponse> switchToPerson(@Url String url, @Body JsonObject bodyParams, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                                   @Header("Session-ID") String sessionId);


    /**
     * A request from an H5 page (jsRequestData): the page's body is sent as it is and the reply is
     * handed back to the page as a raw String.
     */
    @POST
    Observable<String> h5Request(@Url String url, @Body RequestBody body, @Header("Digest") String digest, @Header("Timestamp") String timestamp,
                                 @Header("Session-ID") String sessionId);
}
