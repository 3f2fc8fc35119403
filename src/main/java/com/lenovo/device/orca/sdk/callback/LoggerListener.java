/*
 * Receives log output as a numeric level, a tag string and a message text.
 */
package com.lenovo.device.orca.sdk.callback;

public interface LoggerListener {
    void onLog(int level, String tag, String message);
}
