/*
 * Immutable value naming a download: its source URL, the directory to save into, and the file name
 * inside that directory; nothing is checked on construction.
 */
package com.quaviren.cesyd.http.download;

/**
 * 一个下载：网址、保存目录和文件名
 */
public class FilePoint {
    private final String url;
    private final String filePath;
    private final String fileName;

    public FilePoint(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 保存目录
     */
    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
