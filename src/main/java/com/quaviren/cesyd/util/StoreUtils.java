package com.quaviren.cesyd.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 各大应用商店市场的工具类
 */
public class StoreUtils {

    /**
     * Known store package names that callers can pass as market lists or as the target store of
     * launchAppDetail.
     */
    public static final String PACKAGE_WANDOUJIA_MARKET = "com.wandoujia.phoenix2"; //豌豆荚应用市场包名
    public static final String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket"; //华为应用市场包名
    public static final String PACKAGE_TAOBAO_MARKET = "com.taobao.appcenter"; //淘宝应用市场包名
    public static final String PACKAGE_360_MARKET = "com.qihoo.appstore"; //360应用市场包名
    public static final String PACKAGE_BAIDU_MARKET = "com.baidu.appsearch"; //百度应用市场包名
    public static final String PACKAGE_ANZHI_MARKET = "cn.goapk.market"; //安智市场包名
    public static final String PACKAGE_ANZHUO_MARKET = "com.hiapk.marketpho"; //安卓市场包名
    public static final String PACKAGE_MEIZU_MARKET = "com.meizu.mstore"; //魅族应用市场包名
    public static final String PACKAGE_MI_MARKET = "com.xiaomi.market"; //小米应用市场包名
    public static final String PACKAGE_OPPO_MARKET = "com.oppo.market"; //oppo应用市场包名
    public static final String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader"; //应用宝应用市场包名
    public static final String PACKAGE_VIVO_MARKET = "com.bbk.appstore"; //vivo应用市场包名

    /**
     * Cleared and refilled by every getFilterInstallMarkets call, holding one AppInfo per returned
     * package in the same order.
     */
    private List<AppInfo> appInfos = new ArrayList<>();

    /**
     * 判断是否安装了该市场
     *
     * @return 已安装是true 否则 false
     */
    public static boolean isAvilible(Context context, String packageName) {

        // Collects every installed package name and then checks membership, so the cost grows with
        // the number of installed apps; a null package list yields false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }


    /**
     * 跳转到应用所在的市场：重下载最新版本
     *
     * @param context        上下文
     * @param packages       应用包名
     * @param marketPackages 应用市场包名
     * @param url            打开市场失败时用浏览器访问的地址
     */
    public static void launchAppDetail(Context context, String packages, String marketPackages, String url) {
        try {
            // An empty app package means there is no page to open, so nothing happens and the
            // browser fallback is not used.
            if (TextUtils.isEmpty(packages))
                return;

            Uri uri = Uri.parse("market://details?id=" + packages);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Without a store package, any app that handles market links may receive the intent.
            if (!TextUtils.isEmpty(marketPackages))
                intent.setPackage(marketPackages);
            // NEW_TASK lets a non-activity context, such as the application, start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app handling the intent or the given store not being
            // installed, opens url in a browser instead.
            e.printStackTrace();
            BrowserUtil.goBrowserWitchParams(context, url);
        }
    }


    /**
     * 判断手机上已安装应用市场内是否含有该app应用市场
     * [市场清单.指定应用市场号]
     * context 上下文
     *
     * @return 市场应用包名列表
     */
    public static ArrayList<String> matchInstallAppMarkets(Context context, List<String> markets) {
        // 判断是否安装应用市场
        ArrayList<String> pmarkets = new ArrayList<String>();

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        // Result order follows the installed-package list, not the markets list; markets itself is
        // only read.
        for (PackageInfo packageInfo : pinfo) {
            String packageName = packageInfo.packageName;
            if (markets.contains(packageName))
                pmarkets.add(packageName);
        }

        LogUtil.d("getInstallAppMarkets", pmarkets.toString());
        return pmarkets;
    }

    /**
     * 判断手机上已安装应用市场内是否含有该app应用市场
     * [市场清单.所有应用市场号]
     *
     * @return 市场应用包名列表
     */
    public static ArrayList<String> getInstallAppMarkets(Context context, List<String> marketList) {
        // 判断是否安装应用市场
        ArrayList<String> pmarkets = new ArrayList<String>();
        //1.检查是否安装应用市场
        //2.若安装，则获取应用市场包名，存入markets列表
        if (context != null && !marketList.isEmpty()) {
            // The intent matches main activities that declare CATEGORY_APP_MARKET, so only apps
            // that present themselves as stores are found.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MARKET);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> localList = packageManager.queryIntentActivities(intent, 0);
            // No matching activities, a null context or an empty marketList all leave the result
            // empty.
            if (localList != null && (localList.size() != 0)) {
                for (int i = 0, size = localList.size(); i < size; i++) {
                    ResolveInfo ri = localList.get(i);
                    String packageName = "";
                    try {
                        // A failure reading the activity info leaves the name empty, and that
                        // entry is skipped.
                        packageName = ri.activityInfo.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(packageName))
                        pmarkets.add(packageName);
                }
                // After logging both lists, retainAll keeps only names in marketList; a store
                // exposing several such activities appears once per activity.
                LogUtil.d("getInstallAppMarkets", pmarkets.toString() + "\n" + marketList.toString());
                //3.取市场清单和本地已安装应用的交集
                pmarkets.retainAll(marketList);
            } else {
                LogUtil.d("getInstallAppMarkets", "is null.");
            }
        }

        return pmarkets;
    }


    /**
     * 获取已安装应用商店列表
     */
    public ArrayList<String> getFilterInstallMarkets(Context mContext, ArrayList<String> markets) {
        // 判断是否安装应用市场
        appInfos.clear();
        // Stays empty when the context is null or markets is null or empty, with appInfos already
        // cleared by then.
        ArrayList<String> pmarkets = new ArrayList<String>();
        // 1.检查是否安装应用市场
        // 2.若安装，则获取应用市场包名，存入markets列表
        if (mContext != null && markets != null && markets.size() != 0) {
            PackageManager packageManager = mContext.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

            // For each requested market in order, the inner loop finds the first installed package
            // with that name; the break ends the search once it is found, whether or not it was
            // kept.
            for (int i = 0, pinfoSize = pinfo.size(), max = markets.size(); i < max; i++)
                for (int j = 0; j < pinfoSize; j++) {
                    String marketPackage = markets.get(i);
                    PackageInfo packageInfo = pinfo.get(j);
                    String packageName = "";
                    try {
                        packageName = packageInfo.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(packageName))
                        continue;
                    if (packageName.equals(marketPackage)) {
                        // 系统预装的市场不计入
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            // Reached only for packages without FLAG_SYSTEM, so preinstalled
                            // stores are matched but never added to the result or to appInfos.
                            AppInfo appInfo = new AppInfo();
                            appInfo.setAppName(packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
                            appInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
                            appInfo.setPackageName(packageInfo.packageName);
                            appInfo.setVersionCode(packageInfo.versionCode);
                            appInfo.setVersionName(packageInfo.versionName);
                            appInfos.add(appInfo);
                            pmarkets.add(packageName);
                        }
                        break;
                    }
                }

        }
        return pmarkets;
    }


    /**
     * Plain holder for one store's label, icon, package name and version, filled from PackageInfo
     * by getFilterInstallMarkets.
     */
    public static class AppInfo {
        private String appName;
        private Drawable appIcon;
        private String packageName;
        private String versionName;
        private int versionCode;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public Drawable getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(Drawable appIcon) {
            this.appIcon = appIcon;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }
    }
}
