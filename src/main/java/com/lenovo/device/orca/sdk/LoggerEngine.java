package com.lenovo.device.orca.sdk;

import com.lenovo.device.orca.sdk.callback.LoggerListener;

public interface LoggerEngine {

    /**
     * These values equal the android.util.Log priorities, from VERBOSE at 2 up to ERROR at 6.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * get log level
     *
     * @return current log level
     */
    int getLogLevel();

    /**
     * set log level
     * @param level    one of VERBOSE, DEBUG, INFO, WARN, ERROR
     */
    void setLogLevel(int level);

    /**
     * callback debug log to upper app
     *
     * @param listener receiver of the log output
     */
    void setLogListener(LoggerListener listener);

    /**
     * @param enable true:print log to the console;false:not enable
     */
    void enableConsoleLog(boolean enable);


}
