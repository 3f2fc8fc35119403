/*
 * Looks up android.os.SystemProperties by reflection and calls its get(key, default); when the
 * class or method cannot be reached or the call fails, it logs the key and returns defaultValue.
 */
package analytics3;

import java.lang.reflect.Method;

/**
 * Reads an Android system property through android.os.SystemProperties (hidden API).
 */
public final class SystemPropertyReader {
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogHelper.error("SystemPropertyReader", "read " + key + " fail: " + e.getMessage());
            return defaultValue;
        }
    }
}
