/*
 * Wraps one OkHttpClient for downloads. The constructor sets connect, write and read timeouts in
 * seconds and, when they can be built, TLS parameters from the platform's default trust store. The
 * request helpers build GET requests and enqueue them, so results arrive later through an OkHttp
 * Callback. downloadFileByRange adds a byte-range header for partial fetches. getInstance keeps
 * the first client it creates, so the timeout passed on later calls has no effect.
 */
package com.quaviren.cesyd.http.download;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {


    private static DownloadUtil mInstance;
    private OkHttpClient mOkHttpClient;


    //异步
    public void downloadFile(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once; the response or failure reaches the callback later.
        doAsync(request, callback);
    }

    /**
     * <p>根据起点，终点分段下载</p>
     * <p>参数：url:地址
     * start:起点
     * end:终点
     * callback 回调</p>
     */
    public void downloadFileByRange(String url, long start, long end, Callback callback) throws IOException {

        // Example: start 0 and end 1023 send RANGE: bytes=0-1023, which asks for the first 1024
        // bytes, both ends inclusive.
        Request request = new Request.Builder()
                .header("RANGE", "bytes=" + start + "-" + end)
                .url(url)
                .build();
        doAsync(request, callback);
    }


    /**
     * Sends a plain GET; the length is read from the response that the callback receives.
     */
    public void getContentLength(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        doAsync(request, callback);
    }


    private void doAsync(Request request, Callback callback) throws IOException {
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Blocking counterpart of doAsync that returns the Response to the caller.
     */
    private Response doSync(Request request) throws IOException {
        return mOkHttpClient.newCall(request).execute();
    }


    /**
     * Example: getInstance(10000) followed by getInstance(30) returns the client built with 10000
     * both times.
     */
    public static DownloadUtil getInstance(int timeOut) {
        if (mInstance == null) {
            synchronized (DownloadUtil.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtil(timeOut);
                }
            }
        }
        return mInstance;
    }

    public DownloadUtil(int timeOut) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        SSLParams sslParams = getSSLSocketFactory();
        // TLS settings are applied only when both the factory and the trust manager were found;
        // otherwise OkHttp's defaults stay in place.
        if (sslParams != null && sslParams.sSLSocketFactory != null && sslParams.trustManager != null) {
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }
        // The int is read as seconds for all three limits; for example, 10 gives 10-second
        // connect, write and read timeouts.
        mOkHttpClient = builder.connectTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 获取使用系统默认证书校验的SSL参数
     */
    public SSLParams getSSLSocketFactory() {
        SSLParams sslParams = new SSLParams();

        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // The first X509TrustManager found is used; if there is none, the returned SSLParams
            // has both fields null.
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                return sslParams;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return sslParams;
    }

    /**
     * Holds the socket factory together with its matching trust manager, as OkHttp's
     * sslSocketFactory call takes both.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }
}
