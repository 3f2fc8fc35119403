package device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Tells whether the contact apk (the maker's account app) can be used here: a device or system of the
 * maker, with the app installed.
 */
public final class DeviceChecker {

    public static boolean isSupportedDevice() {
        return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSupportedSystem() {
        return "lenovo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
