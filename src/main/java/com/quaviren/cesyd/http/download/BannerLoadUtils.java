/*
 * Fetches the banner list from the server, keeps it in memory, and preloads each banner's
 * thumbnail and full image into Glide's disk cache. The local path of every finished download is
 * recorded in picMap, keyed by URL. getBannerList refreshes the list or serves it from memory.
 * getPicPath then returns the full image's local path when it is known; otherwise it starts that
 * download and falls back to the thumbnail. Downloads are started on the ThreadUtils executor and
 * report through DownLoadCallback. The list and the map belong to one lazily created instance.
 */
package com.quaviren.cesyd.http.download;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.http.HttpLoader;
import com.quaviren.cesyd.http.callback.HttpListener;
import com.quaviren.cesyd.model.response.BannerResponse;
import com.quaviren.cesyd.util.HttpResponseUtils;
import com.quaviren.cesyd.util.LogUtil;
import com.quaviren.cesyd.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerLoadUtils {

    private static BannerLoadUtils bannerLoadUtils;

    /**
     * In-memory copy of the last successful response's list, replaced as a whole on each refresh.
     */
    private List<BannerResponse.CarouselPicListDTO> carouselPicList = new ArrayList<>();

    /**
     * Lazily creates the shared instance, checking again inside the class lock so that two racing
     * callers create only one.
     */
    public static BannerLoadUtils getInstance() {
        if (bannerLoadUtils == null) {
            synchronized (BannerLoadUtils.class) {
                if (bannerLoadUtils == null) {
                    bannerLoadUtils = new BannerLoadUtils();
                }
            }
        }
        return bannerLoadUtils;
    }

    private BannerLoadUtils() {

    }

    /**
     * Maps a URL to the absolute path of its downloaded file; a key is added only in
     * onResourceReady, after a successful download.
     */
    private Map<String, String> picMap = new HashMap<>();

    public Map<String, String> getPicMap() {
        return picMap;
    }

    /**
     * Forces a network refresh and passes no callback, so the result only updates the cache and
     * starts preloads.
     */
    public void getBannerList() {
        getBannerList(true, null);
    }

    public void getBannerList(boolean forceResresh, ListDownLoadCallback callback) {
        // A non-empty cached list is reused only when no refresh is forced; an empty cache always
        // goes to the network.
        if ((!carouselPicList.isEmpty()) && !forceResresh) {
            LogUtil.e("BannerLoadUtils", "取缓存中Banner列表");
            callback.callback(carouselPicList);
            return;
        }
        LogUtil.e("BannerLoadUtils", "刷新Banner列表 " + carouselPicList.size() + " " + forceResresh);
        HttpLoader.getInstance().getAppCarouselPicList("/Home/GetAppCarouselPicList",
                new HttpListener<BannerResponse>() {
                    @Override
                    public void onSuccess(BannerResponse bannerResponse) {
                        // Responses whose code is not a refresh success are dropped, leaving the
                        // cached list and the callback untouched; network errors are likewise
                        // ignored in onError.
                        if (!HttpResponseUtils.isRefreshSuccess(bannerResponse.code)) {
                            return;
                        }
                        if (bannerResponse.carouselPicList != null) {
                            // The caller receives the server's list before the cache is replaced.
                            if (callback != null) {
                                callback.callback(bannerResponse.carouselPicList);
                            }
                            // Clearing first makes the cache mirror the latest response instead of
                            // accumulating entries across refreshes.
                            carouselPicList.clear();
                            for (BannerResponse.CarouselPicListDTO b : bannerResponse.carouselPicList) {
                                carouselPicList.add(b);
                                LogUtil.e("BannerLoadUtils    ", "banner 小图加载链接预加载 ");
                                // Both sizes are queued for preloading with no callback, so their
                                // results only land in picMap.
                                saveImgToLocal(b.PicThumbUrl);
                                LogUtil.e("BannerLoadUtils    ", "banner 大图加载链接预加载 ");
                                saveImgToLocal(b.picUrl);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }

    /**
     * 返回大图本地路径；未缓存时开始下载，并返回缩略图本地路径或链接，下载结果在回调中返回
     */
    public String getPicPath(BannerResponse.CarouselPicListDTO item, DownLoadCallback callback) {
        // Example: if picUrl already maps to a non-empty path, that path is returned at once and
        // no download starts.
        if (picMap.containsKey(item.picUrl) && !TextUtils.isEmpty(picMap.get(item.picUrl))) {
            return picMap.get(item.picUrl);
        }
        // Starts the full-image download; the callback later gets the full path on success, or a
        // thumbnail path or URL on failure.
        saveImgToLocal(item.picUrl, callback, item.PicThumbUrl);
        // While the full image is still pending, a downloaded thumbnail file is preferred over the
        // raw thumbnail URL.
        if (picMap.containsKey(item.PicThumbUrl) && !TextUtils.isEmpty(picMap.get(item.PicThumbUrl))) {
            return picMap.get(item.PicThumbUrl);
        }
        return item.PicThumbUrl;
    }

    private void saveImgToLocal(String url) {
        saveImgToLocal(url, null, "");
    }

    /**
     * picThumbUrl only decides what onFailed reports; the one-argument overload passes an empty
     * string for it.
     */
    private void saveImgToLocal(String url, DownLoadCallback callback, String picThumbUrl) {
        if (url == null) {
            return;
        }
        // downloadOnly with preload only fetches the file into Glide's disk cache; the resulting
        // File arrives through the listener below.
        ThreadUtils.INSTANCE.execute(() -> {
            Glide.with(YdApplication.getApplication()).downloadOnly().load(url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<File> target, boolean isFirstResource) {
                            LogUtil.e("BannerLoadUtils onLoadFailed",
                                    "图片下载失败 " + (e != null ? e.getMessage() : ""));
                            if (callback != null) {
                                // On failure the caller gets the thumbnail's local path if it was
                                // downloaded, otherwise the thumbnail URL itself.
                                if (picMap.containsKey(picThumbUrl)
                                        && !TextUtils.isEmpty(picMap.get(picThumbUrl))) {
                                    callback.onFailed(picMap.get(picThumbUrl));
                                } else {
                                    callback.onFailed(picThumbUrl);
                                }
                            }
                            // Returning false lets Glide continue its normal handling of the
                            // result.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            LogUtil.e("BannerLoadUtils onResourceReady", "图片下载完成 " + resource.getAbsolutePath());
                            // Keyed by the requested URL, so a later getPicPath call for the same
                            // picUrl returns this file.
                            picMap.put(url, resource.getAbsolutePath());
                            if (callback != null) {
                                callback.onSuccess(resource.getAbsolutePath());
                            }
                            return false;
                        }
                    })
                    .preload();
        });
    }

    /**
     * onSuccess receives the full image's local path; onFailed receives a thumbnail path or URL to
     * show instead.
     */
    public interface DownLoadCallback {

        void onSuccess(String path);

        void onFailed(String picPath);

    }

    /**
     * Receives the banner list, either from memory or from a fresh response.
     */
    public interface ListDownLoadCallback {
        void callback(List<BannerResponse.CarouselPicListDTO> list);
    }

}
