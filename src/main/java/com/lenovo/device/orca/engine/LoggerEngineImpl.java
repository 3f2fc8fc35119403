/*
 * Provides the single process-wide logger, which filters each message by a minimum level and then
 * sends it to the Android log and to an optional listener. All four level methods go through
 * log(), so the threshold and both outputs apply the same way to each. The console output and the
 * listener are independent: turning off console logging still lets the listener receive messages.
 */
package com.lenovo.device.orca.engine;

import android.util.Log;

import com.lenovo.device.orca.sdk.LoggerEngine;
import com.lenovo.device.orca.sdk.callback.LoggerListener;

public class LoggerEngineImpl implements LoggerEngine {

    private boolean mConsoleLogEnabled;
    private int mLogLevel;
    private LoggerListener mLogListener;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static LoggerEngineImpl sInstance;

    private LoggerEngineImpl(){
        mConsoleLogEnabled = true;
        mLogLevel = Log.INFO;
    }

    public static LoggerEngineImpl getInstance(){
        if(sInstance == null){
            synchronized (LoggerEngineImpl.class){
                if(sInstance == null){
                    sInstance = new LoggerEngineImpl();
                }
            }
        }

        return sInstance;
    }

    /**
     * Compares Android priority constants: with the default INFO (4), debug (3) and verbose (2)
     * are dropped, while info and error (6) are kept.
     */
    private boolean isLoggable(int level){
        return (level >= mLogLevel);
    }
    
    public void debug(String tag, String message){
        log(Log.DEBUG,tag,message);
    }

    public void error(String tag, String message){
        log(Log.ERROR,tag,message);
    }

    public void info(String tag, String message){
        log(Log.INFO,tag,message);
    }
    
    public void verbose(String tag, String message){
        log(Log.VERBOSE,tag,message);
    }

    private void log(int level, String tag, String message){
        if(!isLoggable(level)){
            return;
        }

        if(mConsoleLogEnabled){
            Log.println(level,tag,message);
        }

        // Reading the field once into a local means a concurrent setLogListener(null) cannot clear
        // it between the null check and the call.
        LoggerListener logListener = mLogListener;
        if(logListener != null){
            logListener.onLog(level,tag,message);
        }
    }

    @Override
    public void enableConsoleLog(boolean enabled) {
        this.mConsoleLogEnabled = enabled;
    }

    @Override
    public int getLogLevel() {
        return mLogLevel;
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.mLogLevel = logLevel;
    }

    @Override
    public void setLogListener(LoggerListener logListener) {
        this.mLogListener = logListener;
    }
}
