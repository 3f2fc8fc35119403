/*
 * Reads build identifiers from Android system properties and /etc/version.conf, and caches the
 * internal version in a static field. getInternalVersion tries the internal version property, then
 * the version file entry keyed "internal_framework", then the display id, and keeps the first
 * non-empty value. Once the cache is set, later calls skip all three reads. A separate static
 * debug flag is kept with a getter and setter.
 */
package analytics3;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BuildInfo {
    public static boolean debugEnabled;

    public static String internalVersion;

    public static String getDisplayId() {
        return SystemPropertyReader.getSystemProperty("ro.build.display.id", "none");
    }

    /**
     * get the internal software version from system properties or /etc/version.conf
     */
    public static String getInternalVersion() {
        // Each step runs only if every earlier step gave null or an empty string.
        if(TextUtils.isEmpty(internalVersion)) {
            internalVersion = SystemPropertyReader.getSystemProperty("ro.product.sw.internal.version", null);
        }

        if(TextUtils.isEmpty(internalVersion)) {
            // A read failure gives null, so the display id is used next.
            internalVersion = readVersionFromFile("internal_framework");
        }

        if(TextUtils.isEmpty(internalVersion)) {
            internalVersion = SystemPropertyReader.getSystemProperty("ro.build.display.id", "none");
        }

        return internalVersion;
    }

    /**
     * Returns the text after the first comma on the first line containing the key anywhere, e.g.
     * "internal_framework,1.2" gives "1.2"; a line with no comma returns whole, since indexOf
     * gives -1 and substring starts at 0.
     */
    public static String readVersionFromFile(final String key) {
        String result = null;
        String path = "/etc/version.conf";
        File file = new File(path);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file), 1024);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.indexOf(key) != -1) {
                        int length = line.length();
                        int index = line.indexOf(',');
                        result = line.substring(index+1, length);
                        break;
                    }
                }
            } finally {
                // Closing in finally releases the file even when readLine throws.
                reader.close();
            }
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so it also ends here.
            return null;
        }

        // Null when the file cannot be read or no line contains the key.
        return result;
    }

    public static boolean getDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(final boolean debugEnabled) {
        BuildInfo.debugEnabled = debugEnabled;
    }
}
