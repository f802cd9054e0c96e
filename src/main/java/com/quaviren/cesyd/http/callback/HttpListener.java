/*
 * Adapts an RxJava Subscriber to a two-callback listener. Each emitted item is handed to
 * onSuccess. Any error is printed, mapped to one of three fixed messages (unknown host, socket
 * timeout, or anything else) and passed to onError(String).
 */
package com.quaviren.cesyd.http.callback;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public abstract class HttpListener<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        String ret = "";
        if (e instanceof UnknownHostException) {
            ret = "网络异常";
        } else if (e instanceof SocketTimeoutException) {
            ret = "网络错误";
        } else {
            ret = "未知错误";
        }
        onError(ret);
    }

    public abstract void onError(String message);

    public abstract void onSuccess(T t);

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }
}
