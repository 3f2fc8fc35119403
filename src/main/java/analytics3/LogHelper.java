package analytics3;

import android.util.Log;

/**
 * Helper class to make logging easy
 */
public final class LogHelper {
    /**
     * Off by default; AnalyticsLog.init() also sets it to false.
     */
    public static boolean enabled;

    /**
     * debug print log
     *
     * @param tag String
     * @param msg String
     */
    public static void debug(final String tag, final String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * error print log
     *
     * @param tag String
     * @param msg String
     */
    public static void error(final String tag, final String msg) {
        // Always logged, regardless of enabled.
        Log.e(tag, msg);
    }

    /**
     * exception print log
     *
     * @param tag String
     * @param msg String
     * @param tr Throwable
     */
    public static void exception(final String tag, final String msg, final Throwable tr) {
        // Disabled logging drops the stack trace and keeps only class and message; tr must not be
        // null on that path.
        if (enabled) {
            Log.e(tag, msg, tr);
        } else {
            Log.e(tag, msg + ", " + tr.getClass() + ", " + tr.getMessage());
        }
    }

    /**
     * info print log
     *
     * @param tag String
     * @param msg String
     */
    public static void info(final String tag, final String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static boolean getEnabled() {
        return LogHelper.enabled;
    }

    /**
     * enable or disable Log
     *
     * @param enabled boolean
     */
    public static void setEnabled(final boolean enabled) {
        // Gates debug, info, verbose, warn and exception stack traces; errors always print.
        LogHelper.enabled = enabled;
    }

    /**
     * verbose print log
     *
     * @param tag String
     * @param msg String
     */
    public static void verbose(final String tag, final String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * warn print log
     *
     * @param tag String
     * @param msg String
     */
    public static void warn(final String tag, final String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    /*
     * Forwards under the names other callers use.
     */
    public static void d(final String tag, final String msg) {
        debug(tag, msg);
    }

    public static void i(final String tag, final String msg) {
        info(tag, msg);
    }

    public static void e(final String tag, final String msg, final Throwable tr) {
        exception(tag, msg, tr);
    }

    public static void error(final String tag, final String msg, final Throwable tr) {
        exception(tag, msg, tr);
    }

    public static void errorMessage(final String tag, final String msg) {
        error(tag, msg);
    }

    public static void status(final String msg) {
        AnalyticsLog.logStatus(msg);
    }

    public static void warning(final String msg) {
        AnalyticsLog.logWarning(msg);
    }

    public static void log(final String msg) {
        AnalyticsLog.logWarning(msg);
    }

    public static void divider(final String msg) {
        AnalyticsLog.verbose(msg);
    }

    public static void title(final String msg) {
        AnalyticsLog.debug(msg);
    }

    public static void debug(final String msg) {
        AnalyticsLog.debug(msg);
    }

    public static void info(final String msg) {
        AnalyticsLog.info(msg);
    }

    public static void warn(final String msg) {
        AnalyticsLog.warn(msg);
    }

    public static void error(final String msg) {
        AnalyticsLog.error(msg);
    }

    public static void verbose(final String msg) {
        AnalyticsLog.verbose(msg);
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isVerbose() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static boolean isInfoEnabled() {
        return enabled;
    }

    public static boolean isErrorEnabled() {
        return true;
    }
}
