/*
 * Small static helpers that read device and package information: the mobile network country code,
 * values from the app's manifest meta-data, and whether a given package is installed.
 */
package com.zl.infrastructure;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class CommonUtil {
    private static final String _LogTag = "CommonUtil";

    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the country of the current mobile network, not that of the SIM or the device
        // locale.
        return telephonyManager.getNetworkCountryIso();
    }

    public static String getManifestMetetaData(Context context, String key) {

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives null rather than "", while a missing meta-data bundle throws and
            // falls through to the catch, which returns "".
            return appInfo.metaData.getString(key);

        } catch (Exception e) {
            Log.error(_LogTag, "get meta data failed,key:" + key);
            e.printStackTrace();
        }

        return "";
    }

    public static String getAppChannel(Context context) {

        return getManifestMetetaData(context, "appChannel");
    }

    /**
     * 判断app是否安装
     */
    public static boolean hasInstall(Context context, String packageName) {
        // Null or empty names return false without querying the package manager; any other name
        // returns true exactly when getApplicationInfo finds it.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,  PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
