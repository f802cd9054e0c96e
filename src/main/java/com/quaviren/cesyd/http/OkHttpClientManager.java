/*
 * Holds one process-wide OkHttpClient with 10-second connect, write and read timeouts, common
 * version and User-Agent headers, a hostname check tied to the build's API host, and full body
 * logging. getInstance creates the manager once under double-checked locking, and the private
 * constructor builds the client, so every caller of getOkHttpClient gets that same client.
 */
package com.quaviren.cesyd.http;

import android.os.Build;

import com.quaviren.cesyd.BuildConfig;
import com.quaviren.cesyd.model.AppConstants;
import com.quaviren.cesyd.util.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientManager {
    private static final long DEFAULT_TIME_OUT = 10L;
    private static final long DEFAULT_WRITE_TIME = 10L;
    private static final long DEFAULT_READ_TIME_OUT = 10L;

    private OkHttpClient okHttpClient;
    /**
     * volatile makes the fully built manager visible to other threads once the double-checked lock
     * in getInstance publishes it.
     */
    private static volatile OkHttpClientManager instance = null;

    public static OkHttpClientManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientManager.class) {
                if (instance == null) {
                    instance = new OkHttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so only classes in this package can reach the client.
     */
    OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private OkHttpClientManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_WRITE_TIME, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        // Two fixed parts and the channel id are joined with underscores; channelId is read once
        // here, so it must be set before the manager is first created.
        String nowVersion = "12" + "_" + "23122612" + "_" + AppConstants.channelId;
        builder.addInterceptor(new HttpCommonInterceptor.Builder()
                .addHeaderParams("Request_Now_Version", nowVersion)
                .addHeaderParams("User-Agent", "Android "+ Build.VERSION.RELEASE)
                .build()
        );

        // Only the configured API host is accepted, and its certificate must match that host
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                try {
                    // Repeats HttpLoader's host rule, so both must change together.
                    String baseUrl = "https://backend.example";
                    if (BuildConfig.DEBUG_MODE) {
                        baseUrl = "https://backend-test.example:8443";
                    }
                    URL url = new URL(baseUrl);
                    // getHost drops the port, so the test URL's port plays no part; the default
                    // verifier must also accept the session's certificate for the name.
                    return hostname.equals(url.getHost())
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A malformed base URL makes every hostname fail.
                    return false;
                }
            }
        });

        // OkHttp runs application interceptors in the order added, so this logger, added after the
        // header interceptor, logs requests that already carry those headers.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> {
            LogUtil.e("日志拦截器: ", message);

        });
        interceptor.setLevel(level);
        builder.addInterceptor(interceptor);


        okHttpClient = builder.build();

    }
}
