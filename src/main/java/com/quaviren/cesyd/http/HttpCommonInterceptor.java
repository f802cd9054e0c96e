/*
 * OkHttp interceptor that rebuilds each outgoing request with a fixed set of headers gathered by
 * its Builder, then passes it down the chain.
 */
package com.quaviren.cesyd.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求加上公共请求头（同名的替换）
 */
public class HttpCommonInterceptor implements Interceptor {

    private final Map<String, String> mHeaderParams;

    private HttpCommonInterceptor(Map<String, String> headerParams) {
        mHeaderParams = headerParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
            // header() replaces any existing value of that name, unlike addHeader; a key added
            // twice in the Builder keeps only its last value.
            builder.header(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {
        private final Map<String, String> mHeaderParams = new LinkedHashMap<>();

        public Builder addHeaderParams(String key, String value) {
            mHeaderParams.put(key, value);
            return this;
        }

        public HttpCommonInterceptor build() {
            // The interceptor holds the Builder's own map, so headers added to the Builder after
            // build still reach later requests.
            return new HttpCommonInterceptor(mHeaderParams);
        }
    }
}
