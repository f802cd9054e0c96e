/*
 * Copies bytes or files to storage and publishes files through MediaStore. copy writes directly
 * with file streams, while saveFile and saveImage insert a MediaStore row, open its output stream
 * and stream the source file into it in 1 KB chunks. Failures are printed rather than thrown;
 * copy(File, File), saveFile and saveImage signal them with an empty string.
 */
package com.quaviren.cesyd.util;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.quaviren.cesyd.YdApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * copy the data to the file
     *
     * @param p     file path
     * @param bytes data
     */
    public static void copy(String p, byte[] bytes) {
        try {
            // Writes only when external storage is mounted; otherwise nothing is written and, as
            // with an IOException, the caller gets no signal.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try (FileOutputStream fos = new FileOutputStream(p)) {
                    fos.write(bytes);
                    Log.i(TAG, "copy success, " + p);
                }
            } else {
                Log.i(TAG, "copy fail, " + p);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * copy the file to the destination file
     *
     * @param fileSrc file src
     * @param fileDst file dst
     *
     * @return path of the destination file, or "" when the copy failed
     */
    public static String copy(File fileSrc, File fileDst) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(fileSrc);//文件输入流
            outStream = new FileOutputStream(fileDst);//文件输出流

            // Reads until read returns -1 at end of file, writing only the bytes actually read on
            // each pass.
            byte[] bytes = new byte[1024];
            int length;
            while ((length = inStream.read(bytes)) > 0) {
                outStream.write(bytes, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing source file, gives an empty string instead of the
            // destination path.
            return "";
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileDst.getPath();
    }

    public static String saveFile(String displayName, File mediaFile, String path) {
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            // On Android Q and later the row goes under the relative path given; earlier versions
            // ignore path and set an absolute data path inside the public Pictures directory, so
            // displayName "a.pdf" lands at that directory plus "/a.pdf".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            } else {
                String paths = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                contentValues.put(MediaStore.MediaColumns.DATA, paths + File.separator + displayName);
            }

            // MediaStore.Downloads exists from Android Q; earlier versions insert into the Files collection.
            Uri uri = YdApplication.getApplication().getContentResolver().insert(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external"), contentValues);
            if (uri != null) {
                inputStream = new FileInputStream(mediaFile);
                outputStream = YdApplication.getApplication().getContentResolver().openOutputStream(uri);
                byte[] bytes = new byte[1024];
                int length;
                while ((length = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, length);
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // On success this returns the source file's own path, not the location of the new
        // MediaStore entry.
        return mediaFile.getAbsolutePath();
    }


    public static String getParentPath(String filePath) {
        // Empty or null input and paths without a parent give an empty string; "/sdcard/x/a.txt"
        // gives "/sdcard/x", while "a.txt" gives "".
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        File file = new File(filePath);
        if (file.getParent() == null) {
            return "";
        }
        return file.getParent();
    }

    public static String saveImage(String displayName, File mediaFile) {
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            // Saved as JPEG in the Images collection under Pictures, with the same pre-Q fallback
            // to an absolute data path as saveFile.
            String path = "Pictures/";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            } else {
                String paths = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                contentValues.put(MediaStore.MediaColumns.DATA, paths + File.separator + displayName);
            }
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");

            Uri uri = YdApplication.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                inputStream = new FileInputStream(mediaFile);
                outputStream = YdApplication.getApplication().getContentResolver().openOutputStream(uri);
                byte[] bytes = new byte[1024];
                int length;
                while ((length = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, length);
                }
            }
            // Returns the path part of the inserted content Uri rather than a file system path.
            return uri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
