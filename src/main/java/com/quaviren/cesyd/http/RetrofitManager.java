/*
 * Caches one Retrofit per base URL and creates service proxies from it; all share the OkHttp
 * client, scalar conversion tried before Gson, and RxJava call adaptation.
 */
package com.quaviren.cesyd.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 每个主机一个 Retrofit，共用 OkHttpClientManager 的客户端
 */
public class RetrofitManager {

    /**
     * 请求体按 JsonObject.toString() 的样子发出：Digest 就是对这个串算的，
     * 所以不做 HTML 转义，也保留 null 成员
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Keyed by the exact host string, so the same server written with and without a trailing slash
     * gets two entries; guarded by the synchronized getApi.
     */
    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();

    public static synchronized <T> T getApi(Class<T> service, String host) {
        Retrofit retrofit = RETROFITS.get(host);
        if (retrofit == null) {
            // Converter order matters: scalars come first so String and primitive bodies stay raw,
            // Gson takes the rest. A base URL with a path must end in '/', or build throws.
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(OkHttpClientManager.getInstance().getOkHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            RETROFITS.put(host, retrofit);
        }
        // create runs on every call, so callers get a new proxy object each time.
        return retrofit.create(service);
    }
}
