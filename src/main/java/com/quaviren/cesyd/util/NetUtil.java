/*
 * Holds the API host constants, relative endpoint paths for account, client and home calls, a
 * helper that classifies the active network, and a builder for TLS socket settings. The H5 base
 * URL is fixed once, when the class loads, from the build's debug flag. The network helper and the
 * SSL builder are independent static methods that share no state. The builder returns its socket
 * factory together with the trust manager it was made from, so a caller gets both as a matched
 * pair.
 */
package com.quaviren.cesyd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quaviren.cesyd.BuildConfig;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetUtil {

    /**
     * Hosts only, with no path; the sandbox host carries an explicit port.
     */
    public static final String PRODUCTION_APIV = "https://apiv2.production.example";
    public static final String SANDBOX_APIV = "https://apiv2.sandbox.example:8443";
    public static final String BASE_URL_H5 = BuildConfig.DEBUG_MODE ? SANDBOX_APIV + "/web/#" : PRODUCTION_APIV + "/web/#";
    /**
     * Result codes of getNetWorkState; callers compare against these rather than against
     * ConnectivityManager types.
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final String NETWORK_NONE_TOAST = "无网络";
    //公用
    public static final String AppLogin = "/Account/UserLogin";
    public static final String SendVerificationCode = "/User/SendVerificationCodeForLoginOrRegister";
    public static final String loginOrRegister = "/User/PersonalLoginOrRegisterByVerificationCode";
    public static final String GetUserInfo = "/User/GetUserInfo";
    public static final String loginByPassword = "/User/LoginByPassword";
    public static final String GetSubLeagueList = "/SubLeague/GetSubLeagueList";
    public static final String CheckAppNewVersion = "/Client/CheckAppNewVersion";
    public static final String ClientActivateFirst = "/Client/ClientActivateFirst";
    public static final String ClientActivateSecond = "/Client/ClientActivateSecond";
    public static final String ClientRefreshToken = "/Client/RefreshToken";
    public static final String ClientHeartbeat = "/Client/Heartbeat";
    public static final String GetAppCarouselPicList = "/Home/GetAppCarouselPicList";
    public static final String GetMainListMixedEntryPageList = "/Home/GetMainListMixedEntryPageList";

    public static final String GetEventsListForMiniapp = "/Common/GetEventsListForMiniapp";
    //商户
    public static final String LoginToCompany = "/User/LoginToCompany";
    public static final String GetCompanyUserProfile = "/User/GetCompanyUserProfile";
    public static final String CompanyPreLoginByVerificationCode = "/User/CompanyPreLoginByVerificationCode";
    public static final String CompanySetLogo = "/User/CompanySetLogo";
    //个人
    public static final String LoginToPersonal = "/User/LoginToPersonal";
    public static final String SwitchToPersonal = "/User/SwitchToPersonal";
    public static final String GetPersonalUserProfile = "/User/GetPersonalUserProfile";
    public static final String UserSetAvatar = "/User/UserSetAvatar";
    public static final String UserLogout = "/User/Logout";
    //服务器时间
    public static final String GetServiceDateTime = "/Phone.Account/api/ServerDateTime/GetServiceDateTime";

    /**
     * Maps the active network to one of the codes above: WIFI for a connected Wi-Fi network,
     * MOBILE for a connected cellular one, and NONE when nothing is active or the active network
     * is not yet connected.
     */
    public static int getNetWorkState(Context context) {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                return NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                return NETWORK_MOBILE;
            }
        } else {
            return NETWORK_NONE;
        }
        // Reached when connected through a type other than Wi-Fi or mobile, so such networks also
        // count as NONE.
        return NETWORK_NONE;
    }

    /**
     * Both fields stay null if getSSLSocketFactory cannot build them.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSSLSocketFactory() {
        SSLParams sslParams = new SSLParams();
        try {
            // use the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager mTrustManager = null;
            // Takes the first X509TrustManager the factory offers; if there is none, the params
            // are returned with both fields null.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    mTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (mTrustManager != null) {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // No key managers are passed, so no client certificate is offered, and the trust
                // manager found above is the only one used.
                sslContext.init(null, new TrustManager[]{mTrustManager}, new SecureRandom());
                sslParams.sSLSocketFactory = sslContext.getSocketFactory();
                sslParams.trustManager = mTrustManager;
            }

        } catch (NoSuchAlgorithmException e) {
            // Each failure is only printed, and the method still returns, so callers never see an
            // exception here.
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        // The returned object itself is never null, but its fields may be, so callers must check
        // them before use.
        return sslParams;

    }
}
