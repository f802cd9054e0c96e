/*
 * Sends a page's request through HttpLoader.h5Request and hands the outcome to the view together
 * with the page's callback name. The name lets the view route each result to the matching script
 * function. The class also forwards a result string to the view unchanged. It keeps an image URL,
 * a FileBean and an UpdatePortraitBean that the owner sets and reads back later; nothing here
 * clears them.
 */
package com.quaviren.cesyd.webview;

import android.content.Context;

import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.bean.FileBean;
import com.quaviren.cesyd.model.bean.UpdatePortraitBean;

/**
 * 网页与原生之间的桥：代网页签名并发送请求，结果在主线程回调给网页；
 * 另外暂存等待权限或页面结果的图片地址、文件和头像参数
 */
public class CustomePresenter implements ToH5Contract.Presenter {

    private final ToH5Contract.IToH5View mView;
    private String imageUrl;
    private FileBean fileBean;
    private UpdatePortraitBean updatePortraitBean;

    public CustomePresenter(ToH5Contract.IToH5View view, Context context) {
        mView = view;
    }

    /**
     * @param url          接口路径，如 "/Match/GetMatchList"
     * @param param        请求体 JSON
     * @param callbackName 网页里接收结果的函数名
     */
    public void getRequest(String url, String param, String callbackName) {
        HttpLoader.getInstance().h5Request(url, param, new HttpListener<String>() {
            @Override
            public void onError(String message) {
                // Errors carry code 0 and the same callbackName, so the page hears about both
                // outcomes under one function name.
                mView.onError(0, message, callbackName);
            }

            @Override
            public void onSuccess(String result) {
                mView.onSuccess(result, callbackName);
            }
        });
    }

    public void callbackTojs(String resultMessage) {
        mView.callbackTojs(resultMessage);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public FileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    public UpdatePortraitBean getUpdatePortraitBean() {
        return updatePortraitBean;
    }

    public void setUpdatePortraitBean(UpdatePortraitBean updatePortraitBean) {
        this.updatePortraitBean = updatePortraitBean;
    }
}
