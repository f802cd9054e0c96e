/*
 * Keeps one DownloadTask per URL and drives the tasks in bulk. add registers a task with its
 * target folder, file name and timeout. After that, download, pause and cancel look the tasks up
 * by URL and forward the call. URLs that were never added are silently skipped. The default folder
 * is worked out once and reused, and the manager itself is a lazily created single instance.
 */
package com.quaviren.cesyd.http.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.quaviren.cesyd.YdApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static DownloadManager mInstance;

    // 下载路径
    private String DEFAULT_FILE_DIR;

    /**
     * Keyed by URL; adding the same URL again replaces the earlier entry in the map.
     */
    private Map<String, DownloadTask> mDownloadTasks = new HashMap<>();

    //下载多个
    public void download(String... urls) {
        for (String url : urls) {
            if (mDownloadTasks.containsKey(url)) {
                mDownloadTasks.get(url).start();
            }
        }
    }

    // 根据Url获取文件名称
    public String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Example: for a URL ending in /files/app.apk the name is app.apk; a URL ending in a slash
        // yields an empty name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    //暂停多个
    public void pause(String... urls) {
        for (String url : urls) {
            if (mDownloadTasks.containsKey(url))
                mDownloadTasks.get(url).pause();
        }
    }

    //取消多个
    public void cancel(String... urls) {
        for (String url : urls) {
            if (mDownloadTasks.containsKey(url))
                mDownloadTasks.get(url).cancel();
        }
    }

    //全部取消
    public void cancelAll() {
        // Only sets each task's cancel flag; the tasks stay in the map.
        if (mDownloadTasks != null && mDownloadTasks.size() != 0) {
            for (Map.Entry<String, DownloadTask> task : mDownloadTasks.entrySet()) {
                task.getValue().cancel();
            }
        }
    }

    //添加下载任务
    public void add(String url, String fileName, DownloadListner listner) {
        // Uses the default folder and a timeout of 10000; an empty fileName falls back to the
        // URL's last path segment.
        add(url, null, fileName, 10000, listner);
    }

    //添加下载任务
    public void add(String url, String dirPath, String fileName
            , int timeOut, DownloadListner listner) {
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = getDefaultDirectory();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = getFileName(url);
        }

        // Only registers the task; nothing is fetched until download is called with this URL.
        mDownloadTasks.put(url
                , new DownloadTask(new FilePoint(url, dirPath, fileName), timeOut, listner));
    }

    /*默认下载目录*/
    private String getDefaultDirectory() {
        // Computed once and cached in DEFAULT_FILE_DIR. On Android 10 (Q) and newer it is a
        // YiDongTiYu folder under getFilesDir(); on older versions it is under the external
        // storage root.
        if (TextUtils.isEmpty(DEFAULT_FILE_DIR)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DEFAULT_FILE_DIR = getFilesDir() + File.separator + "YiDongTiYu" + File.separator;
            } else {
                DEFAULT_FILE_DIR = Environment.getExternalStorageDirectory() + File.separator +
                        "YiDongTiYu" + File.separator;
            }
        }
        return DEFAULT_FILE_DIR;
    }

    //获取管理类
    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    public File getFilesDir() {
        return getFilesDir(YdApplication.getApplication());
    }

    public File getFilesDir(Context context) {
        // Prefers the app's external files directory when external storage is mounted, and
        // otherwise uses internal storage.
        if (isSDCardAvailable()) {
            return context.getExternalFilesDir(null);//getExternalFilesDir()参数若为null，返回的是根目录；若携带参数如Environment.DIRECTORY_DOWNLOADS，返回的就是根目录/Download。这里只需要根目录。
        } else {
            return context.getFilesDir();
        }
    }

    public boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 文件是否正在下载数据，以最后一个已添加的链接为准
     */
    public boolean isDownloading(String... urls) {
        // Example: for URLs a and b, where a is downloading and b is idle, the result is false.
        // Each known URL overwrites the flag, so the last one wins; unknown URLs are skipped, and
        // if no URL is known the result is false.
        boolean isDownloading = false;

        for (String url : urls) {
            if (mDownloadTasks.containsKey(url)) {
                isDownloading = mDownloadTasks.get(url).isDownloading();
            }
        }

        return isDownloading;
    }
}
