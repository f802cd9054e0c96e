/*
 * Static shortcuts that resolve colors, dimensions, strings, drawables and animations through the
 * application context held by YdApplication, so callers need no Context of their own. Name-based
 * lookups turn a resource name into an id with getIdentifier and then reuse the id-based methods.
 * isRtl reads the configuration on first use and caches it.
 */
package com.quaviren.cesyd.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.quaviren.cesyd.YdApplication;

import java.util.List;

public class ResourceUtil {

    private List<Integer> mImgList;
    private static Configuration config;
    private static ResourceUtil INSTANCE;

    public static ResourceUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ResourceUtil();
        }
        return INSTANCE;
    }


    public static int getColor(int id) {
        return ContextCompat.getColor(YdApplication.getApplication(), id);
    }

    public static int getDimensionPixelSize(int dimen) {
        return YdApplication.getApplication().getResources().getDimensionPixelSize(dimen);
    }

    public static String getString(int id) {
        // Ids of zero or below are skipped, and a lookup that throws is logged; both cases return
        // null instead of a string.
        if (id > 0) {
            try {
                return YdApplication.getApplication().getString(id);
            }catch (Exception e){
                Log.e("ResourceUtil","ResourceUtil getString id = "+id);
            }
        }
        return null;
    }

    public static String getString(int valueId, Object... value) {
        return String.format(getString(valueId), value);
    }

    public static String getStringFromResName(Context context, String resourceName){
        // getIdentifier yields 0 for an unknown name, which getString(int) turns into null.
        int id = context.getResources().getIdentifier(resourceName,"string",context.getPackageName());
        return getString(id);
    }

    public static Drawable getDrawable(int drawableId) {
        if (drawableId == 0) {
            return null;
        }
        return ContextCompat.getDrawable(YdApplication.getApplication(), drawableId);
    }

    public static Drawable getSVGDrawable(int drawableId) {
        return VectorDrawableCompat.create(YdApplication.getApplication().getResources(), drawableId, YdApplication.getApplication().getTheme());
    }

    public static Animation getAnimation(int resId) {
        return AnimationUtils.loadAnimation(YdApplication.getApplication(), resId);
    }

    public static int getCountryFlag(Context context, String countryName){
        if(TextUtils.isEmpty(countryName)) return 0;
        // Normalizes a display name into a resource name, e.g. "Cote d'Ivoire" becomes
        // "cote_d_ivoire"; the result is 0 when the name is empty or no drawable of that name
        // exists.
        String mCountryName = countryName.toLowerCase().replace(" ", "_").replace("'", "_");
        return context.getResources().getIdentifier(mCountryName, "drawable", context.getPackageName());
    }

    public static boolean isRtl() {
        // Double-checked locking reads the Configuration once; later calls reuse that same object.
        if (config == null) {
            synchronized (ResourceUtil.class) {
                if (config == null) {
                    config = YdApplication.getApplication().getResources().getConfiguration();
                }
            }
        }
        // getLayoutDirection is only available from API 17, so older devices always report
        // left-to-right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
