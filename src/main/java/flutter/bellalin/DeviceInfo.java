/*
 * Supplies the device id and the source string that LoginManager puts into its login URL.
 * getDeviceId reads the first line of device.cfg from another package's data directory. It falls
 * back to getImei's fixed string when that package or file is missing or the read fails. Only when
 * the id is still null or empty does it try system settings and then a new UUID, and it caches the
 * result in a static field.
 */
package flutter.bellalin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Returns the same fixed string for every context; getDeviceId uses it as its fallback.
     */
    public static String getImei(Context context) {
        // 返回固定的占位值
        return "imei";
    }

    /**
     * Cache for getDeviceId: once it is non-null, it is returned with no further lookup for the
     * life of the process.
     */
    public static volatile String deviceId = null;

    /**
     * The method is synchronized, so two first callers cannot run the lookup at the same time and
     * store different ids.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        BufferedReader br = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                "com.lenovo.lsf.user",
                PackageManager.GET_META_DATA
            );

            String dataDir = appInfo.dataDir;

            String filePath = dataDir + "/files/device.cfg";
            File file = new File(filePath);
            if (!file.exists()) {
                deviceId = getImei(context);
            } else {
                br = new BufferedReader(new FileReader(file));
                String s = br.readLine();
                if (s != null) {
                    // Takes the second '='-separated part: "id=abc" gives "abc". A line with no
                    // '=' throws here, and the catch below then uses getImei.
                    deviceId = s.split("=")[1];
                }
            }
        } catch (Exception e) {
            // Any failure, including getApplicationInfo not finding the package, ends with
            // getImei's non-empty value, so the settings branch below is skipped.
            deviceId = getImei(context);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                    // 忽略异常
                }
            }
        }

        // This branch is reached only when device.cfg exists but is empty, so readLine returned
        // null, or when its second '='-separated part is empty, as in "id==x".
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = Settings.System.getString(context.getContentResolver(), "com.lenovo.lsf.uuid");
            } catch (Exception ignored) {
                // 忽略异常
            }

            if (deviceId == null) {
                // A generated id is 32 hex characters. Writing it to settings lets a later lookup
                // at the read above reuse it; if the write fails, the error is ignored and the id
                // lasts only for this process.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                try {
                    Settings.System.putString(context.getContentResolver(), "com.lenovo.lsf.uuid", deviceId);
                } catch (Exception ignored) {
                    // 忽略异常
                }
            }
        }
        return deviceId;
    }

    public static String source = null;

    /**
     * While source is null, the string is built again on every call, e.g.
     * "android:com.example.app-1.2.0".
     */
    public static String getSource(Context context) {
        if (source == null) {
            String packageName = context.getPackageName();
            String versionName = "unknown";

            try {
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (Exception e) {
                // 忽略异常，使用默认值 "unknown"
            }

            return "android:" + packageName + "-" + versionName;
        }
        return source;
    }
}
