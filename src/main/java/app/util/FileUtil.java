package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import analytics3.LogHelper;
import app.telemetry.CpuInfo;

/**
 * File, process and network helpers of the detect, config and other-app tasks.
 */
public final class FileUtil {
    private static final String TAG = "FileUtil";

    /** Server IPs last sent in the config's ConfigServerIp item. */
    private static volatile String[] serverIps;

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs cmd with one argument and returns the first line of its output (CpuInfo's runner).
     */
    public static String execCommand(String cmd, String arg) {
        return CpuInfo.execCommand(cmd, arg);
    }

    /**
     * The addresses the host name resolves to, comma separated; the exception's class name when
     * it does not resolve.
     */
    public static String resolveHost(String host) {
        try {
            StringBuilder builder = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(address.getHostAddress());
            }
            return builder.toString();
        } catch (Exception e) {
            return e.getClass().getSimpleName();
        }
    }

    /**
     * The HTTP status code of a GET on the address, or -1 when no answer comes.
     */
    public static int checkHttp(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getResponseCode();
        } catch (Exception e) {
            LogHelper.exception(TAG, "check http fail.", e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the file at from to the path to; false when it cannot be read or written.
     */
    public static boolean copy(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogHelper.exception(TAG, "copy fail.", e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    public static void saveServerIps(String[] ips) {
        serverIps = ips;
    }
}
