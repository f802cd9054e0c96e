package com.quaviren.cesyd.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件扩展名与 MIME 类型对照表，打开下载的文件时使用
 */
public class MapTable {

    /**
     * Filled once in the static block and only read afterwards; keys are lower case to match the
     * lower-casing in getMIMEType.
     */
    private static final Map<String, String> MIME_MAP = new HashMap<>();

    static {
        MIME_MAP.put("apk", "application/vnd.android.package-archive");
        MIME_MAP.put("pdf", "application/pdf");
        MIME_MAP.put("doc", "application/msword");
        MIME_MAP.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_MAP.put("xls", "application/vnd.ms-excel");
        MIME_MAP.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_MAP.put("ppt", "application/vnd.ms-powerpoint");
        MIME_MAP.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_MAP.put("txt", "text/plain");
        MIME_MAP.put("zip", "application/zip");
        MIME_MAP.put("rar", "application/x-rar-compressed");
        MIME_MAP.put("jpg", "image/jpeg");
        MIME_MAP.put("jpeg", "image/jpeg");
        MIME_MAP.put("png", "image/png");
        MIME_MAP.put("gif", "image/gif");
        MIME_MAP.put("mp3", "audio/mpeg");
        MIME_MAP.put("mp4", "video/mp4");
    }

    /**
     * 按网址或文件名的扩展名取 MIME 类型，查询参数和锚点不算在内；未知的类型返回通配类型
     */
    public static String getMIMEType(String urlOrName) {
        // Cuts from the first '?' or '#' on: 'a/b.PDF?x=1.2' becomes 'a/b.PDF'. Null is treated as
        // an empty name.
        String name = urlOrName == null ? "" : urlOrName.replaceAll("[?#].*$", "");
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, as in 'dir.v2/readme', so there is
        // no extension.
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "*/*";
        }
        // Locale.ROOT makes 'PDF' match 'pdf' on any device locale; 'file.' yields an empty
        // extension and falls back.
        String type = MIME_MAP.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
