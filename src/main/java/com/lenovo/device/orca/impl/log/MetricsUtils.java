package com.lenovo.device.orca.impl.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * App facts and upload conditions for the metric and log uploads.
 */
class MetricsUtils {

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Makes the log folders LogFileManager writes into; true when all of them exist.
     */
    public static boolean ensureDirs() {
        boolean ok = true;
        for (String dir : new String[]{LogFileManager.functionLogDir,
                LogFileManager.logDir + File.separator + "feedback",
                LogFileManager.logDir + File.separator + "staticMetric"}) {
            File file = new File(dir);
            ok &= file.isDirectory() || file.mkdirs();
        }
        return ok;
    }

    /**
     * Uploads go out only while a network is connected.
     */
    public static boolean isUploadAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
