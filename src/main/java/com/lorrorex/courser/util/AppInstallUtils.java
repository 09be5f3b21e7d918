/*
 * Checks whether a package is on the device by scanning the package manager's list of installed
 * packages for an exact package-name match. Two wrappers check fixed package names.
 */
package com.lorrorex.courser.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInstallUtils {
    private static final String wechatPackage = "com.tencent.mm";
    private static final String qqPackage = "com.tencent.mobileqq";

    /**
     * 判断QQ是否已安装
     */
    public static boolean isQQInstalled(Context context) {
        return isPackageInstalled(context, qqPackage);
    }

    /**
     * Fetches the full installed-package list on every call and stops at the first equal name. If
     * packageName is null, the equals call throws NullPointerException; a name that matches
     * nothing returns false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean hasInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (packageName.equals(pn)) {
                hasInstalled = true;
                break;
            }
        }
        return hasInstalled;
    }

    /**
     * 判断微信是否已安装
     */
    public static boolean isWechatInstalled(Context context) {
        return isPackageInstalled(context, wechatPackage);
    }
}
