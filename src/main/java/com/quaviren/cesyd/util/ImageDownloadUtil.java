/*
 * Downloads an image from a URL with Glide, saves it as a timestamped PNG, shows a toast with the
 * outcome and asks the media scanner to index the result. downloadImage clears Glide's disk cache
 * and waits for the file. On Android Q and later it saves through FileUtil.saveImage; on older
 * versions it copies into the external Download folder. It then passes the copied path to
 * notifyMediaScanner.
 */
package com.quaviren.cesyd.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.quaviren.cesyd.YdApplication;
import com.quaviren.cesyd.util.toast.ToastUtils;

import java.io.File;

public class ImageDownloadUtil {

    public static void downloadImage(Activity context, String url) {
        Glide.get(YdApplication.getApplication()).clearDiskCache();
        File target = null;
        try {
            // get() blocks the calling thread until the file is ready, and any exception leaves
            // target null.
            target = Glide.with(context)
                    .load(url)
                    .downloadOnly(96, 96)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (target == null) {
            ToastUtils.showWithDrawable("保存失败");
            return;
        }
        String copyPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileUtil.saveImage("picture" + "_" + System.currentTimeMillis() + ".png", target);
        } else {
            copyPath = Environment.getExternalStorageDirectory() + "/Download/" + "picture" + "_" + System.currentTimeMillis() + ".png";
            copyPath = FileUtil.copy(target, new File(copyPath));
        }
        ToastUtils.showWithDrawable("保存成功");
        notifyMediaScanner(context, copyPath);
    }


    public static void notifyMediaScanner(Activity context, String path){
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
    }
}
