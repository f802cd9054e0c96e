/*
 * Runs one download. start asks the shared DownloadUtil client to fetch the URL, copies the body
 * to the FilePoint's location and file name, and reports to the DownloadListner. Failures and
 * timeouts are posted to this Handler as messages and delivered in handleMessage, while a
 * completed copy calls onFinished directly from the OkHttp callback. The volatile flags
 * isDownloading, pause and cancel are shared between callers and the copy loop; resetStutus clears
 * all three so the task can be started again.
 */
package com.quaviren.cesyd.http.download;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quaviren.cesyd.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadTask extends Handler {
    private static final String TAG = "DownloadTask";

    /**
     * Message codes handled in handleMessage.
     */
    private static final int MSG_FINISH = 2;
    private static final int MSG_FAILED = 5;
    private static final int MSG_TIME_OUT = 6;

    private DownloadUtil mDownLoadUtil;

    // 下载点
    private FilePoint mPoint;
    // 监听器
    private DownloadListner mListner;

    // 是否下载
    private volatile boolean isDownloading = false;
    //超时时间
    private int timeOut = 100000;

    //暂停
    private volatile boolean pause;
    //全部取消
    private volatile boolean cancel;

    /**
     * timeOut is also passed to DownloadUtil, but only the first call creates that shared client,
     * so later tasks reuse its timeouts.
     */
    DownloadTask(FilePoint mPoint, int timeOut, DownloadListner mListner) {
        this.mPoint = mPoint;
        this.mListner = mListner;
        this.timeOut = timeOut;

        mDownLoadUtil = DownloadUtil.getInstance(timeOut);
    }

    /**
     * Runs on the Looper this Handler was bound to when it was constructed. With no listener, for
     * example after cancel on an idle task, messages are dropped.
     */
    @Override
    public void handleMessage(Message msg) {
        // 监听类必须设置
        if (mListner == null) return;

        switch (msg.what) {
            case MSG_FINISH://下载完成
                //线程复位
                resetStutus();
                mListner.onFinished(mPoint.getFilePath());
                break;
            case MSG_FAILED://下载失败
                //线程复位
                resetStutus();
                mListner.onDownloadFailed("fialed");
                break;

            // Unlike the other two cases, this one does not reset the flags here, because
            // onFailure already did so.
            case MSG_TIME_OUT://下载超时
                mListner.onDownloadTimeOut("timeout");
                break;

            default:
                break;
        }
    }

    //开始下载
    public synchronized void start() {
        try {
            if (TextUtils.isEmpty(mPoint.getUrl())) {
                Log.i("onFailure", "--------");
                // An empty URL is reported as a failure after half the timeout in milliseconds;
                // for example, a timeOut of 10000 gives a 5000 ms delay.
                sendEmptyMessageDelayed(MSG_FAILED, timeOut / 2);
                return;
            }
            Log.e(TAG, "start: " + isDownloading + "\t" + mPoint.getUrl());
            // A second start while a download is running is ignored; because the method is
            // synchronized, the check and the set happen together for concurrent callers.
            if (isDownloading) return;

            isDownloading = true;

            mDownLoadUtil.downloadFile(mPoint.getUrl(), new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("onFailure", "onFailure = " + e.getMessage());
                    // Only an IOException whose message is exactly "timeout" counts as a timeout;
                    // any other exception is a failure.
                    if ("timeout".equals(e.getMessage())) {
                        sendEmptyMessage(MSG_TIME_OUT);
                    } else {
                        sendEmptyMessage(MSG_FAILED);
                    }

                    // Clears the flags so the task can be started again.
                    resetStutus();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An HTTP error status is a failed download, not a file.
                    if (!response.isSuccessful()) {
                        // The response is closed and a failure posted without running the copy.
                        response.close();
                        sendEmptyMessage(MSG_FAILED);
                        return;
                    }
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        String saveDirPath = isExistDir(mPoint.getFilePath());
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        File file = new File(saveDirPath, mPoint.getFileName());
                        fos = new FileOutputStream(file);
                        // Copies 2048 bytes at a time and checks the flags before each write, so a
                        // pause or cancel takes effect within one buffer.
                        while ((len = is.read(buf)) != -1) {
                            // Cancel or pause stops the copy and leaves a partial file. No message
                            // is sent; the flags are reset so the task can be started again.
                            if (cancel) {
                                resetStutus();
                                return;
                            }

                            if (pause) {
                                resetStutus();
                                return;
                            }
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        resetStutus();

                        // On Android 10 and newer, the file and Environment.DIRECTORY_DOWNLOADS
                        // are passed to FileUtil.saveFile and the path it returns is reported;
                        // older versions report the written file's path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            mListner.onFinished(FileUtil.saveFile(mPoint.getFileName(), file, Environment.DIRECTORY_DOWNLOADS));
                        } else {
                            mListner.onFinished(file.getAbsolutePath());
                        }

                    } catch (Exception e) {
                        Log.i("onFailure", "" + e.getMessage());
                        // Any exception during the copy is reported as a failure after a full
                        // timeout delay; handleMessage then resets the flags.
                        sendEmptyMessageDelayed(MSG_FAILED, timeOut);

                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            });
        } catch (IOException e) {
            // downloadFile only enqueues the request, so this catch covers errors raised while
            // building or enqueuing it.
            e.printStackTrace();
            Log.i("onFailure", "IOException = " + e.getMessage());
            resetStutus();
        }


    }

    //判断文件路径是否存在，如不存在就新建
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the path already exists or cannot be created; in that case an
        // empty file is attempted at the same path.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    //复位
    private void resetStutus() {
        pause = false;
        cancel = false;
        isDownloading = false;
    }

    //暂停
    public void pause() {
        // Only sets a flag; the copy loop sees it before its next write and stops without sending
        // a message.
        pause = true;
    }

    //取消
    public void cancel() {
        // While a download runs, the copy loop stops on this flag. When the task is idle, the
        // flags reset at once and the listener is dropped, so handleMessage ignores later
        // messages.
        cancel = true;
        // 如果没有在下载，就可以直接删除任务
        if (!isDownloading && mListner != null) {
            resetStutus();
            mListner = null;
        }
    }

    //正在下载数据
    public boolean isDownloading() {
        return isDownloading;
    }
}
