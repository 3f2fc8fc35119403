/*
 * Holds one process-wide Android Context set by init and read through getInstance. Only the first
 * init stores a context and later calls are ignored.
 */
package com.lenovo.device.orca.internal.common;

import android.content.Context;

/**
 * 持有Android Context信息的类
 */
public class AndroidContextHolder {

    private static AndroidContextHolder instance;

    private final Context context;

    /**
     * synchronized so two concurrent first calls cannot both create an instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AndroidContextHolder(context);
        }
    }

    public Context getContext() {
        return context;
    }

    private AndroidContextHolder(Context context) {
        this.context = context;
    }

    /**
     * Throws until init has run, so init must come before any use.
     */
    public static AndroidContextHolder getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Android context was not initialized.");
        }
        return instance;
    }

}
