package analytics3;

import android.util.Log;

/**
 * Wrapper around the Android logger; apart from errors, messages are only
 * logged when logging is enabled.
 *
 */
public final class AnalyticsLog {

    public static boolean initialized;
    public static boolean debugLogging;
    public static boolean forceLogging;

    private static final String TAG = "AnalyticsTrackerLog";

    /**
     * Logs a debug message.
     *
     * @param msg
     *            The debug message.
     */
    public static void debug(final String msg) {
        if (AnalyticsLog.isEnabled()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Logs an error message.
     *
     * @param msg
     *            The error message.
     */
     public static void error(final String msg) {
        // errors are always logged
        Log.e(TAG, msg);
    }

    /**
     * Logs exceptions with message.
     * @param e
     *      exception instance which needs to be logged.
     */
    public static void logException(final Exception e) {
        String msg = "";
        // A null exception or message logs an empty message.
        if ((e != null) && (e.getMessage() != null)) {
            msg = e.getMessage();
        }

        // The stack trace is attached only when logging is enabled; otherwise just the message is
        // logged, still at error level.
        if (AnalyticsLog.isEnabled() && (e != null)) {
            Log.e(TAG, msg, e);
        } else {
            Log.e(TAG, msg);
        }
    }

    /*
     * Logs call log.
     * @param msg
     *      logging message.
     */
    public static void logCall(final String msg) {
        AnalyticsLog.debug("[call] " + msg);
    }

    /*
     * Logs status log.
     * @param msg
     *      logging message.
     */
    public static void logStatus(final String msg) {
        // Verbose level, so it shows only when logging is enabled.
        AnalyticsLog.verbose("[status] " + msg);
    }

    /*
     * Logs warning log.
     * @param msg
     *      logging message.
     */
    public static void logWarning(final String msg) {
        AnalyticsLog.warn("[warning] " + msg);
    }

    /*
     * Logs error log.
     * @param msg
     *      logging message.
     */
    public static void logError(final String msg) {
        // Goes through error(), so it is logged even when logging is disabled.
        AnalyticsLog.error("[error] " + msg);
    }

    /*
     * Logs error exception log.
     * @param e
     *      exception which needs to be logged.
     */
    public static void logErrorException(final Exception e) {
        // Writes two error lines: the "[error]" marker, then the exception.
        AnalyticsLog.error("[error]");
        AnalyticsLog.logException(e);
    }

    /*
     * Logs info log.
     * @param msg
     *      logging message.
     */
    public static void logInfo(final String msg) {
       AnalyticsLog.info("[info] " + msg);
    }

    /**
     * Logs an informative message.
     *
     * @param msg
     *            The informative message.
     */
    public static void info(final String msg) {
        if (AnalyticsLog.isEnabled()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Called lazily from isEnabled(); it resets LogHelper.enabled to false, so turning LogHelper
     * on before the first isEnabled() call gets undone.
     */
    public static void init() {
        initialized = true;
        debugLogging = false;
        LogHelper.setEnabled(AnalyticsLog.debugLogging);
    }

    public static boolean isEnabled() {
        if (!initialized) {
            init();
        }

        // forceLogging is left alone by init(), so setForceLogging works before or after
        // initialization.
        return forceLogging || debugLogging;
    }

    /**
     * set parameter forceLogging.
     * @param forceLog
     *          true to print log.
     */
    public static void setForceLogging(final boolean forceLog) {
        forceLogging = forceLog;
    }

    /**
     * Logs a verbose message.
     *
     * @param msg
     *            The verbose message.
     */
    public static void verbose(final String msg) {
        if (AnalyticsLog.isEnabled()) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Logs a warning message.
     *
     * @param msg
     *            The warning message.
     */
    public static void warn(final String msg) {
        if (isEnabled()) {
            Log.w(TAG, msg);
        }
    }
}
