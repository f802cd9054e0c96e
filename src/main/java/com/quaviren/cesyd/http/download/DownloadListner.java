/*
 * Callbacks a DownloadTask reports to: the saved file path on success, or a short message on
 * failure or timeout.
 */
package com.quaviren.cesyd.http.download;

public interface DownloadListner {

    void onFinished(String filePath);
    void onDownloadFailed(String message);
    void onDownloadTimeOut(String message);
}
