/*
 * Loads the authenticationOrca native library when the class is first used and exposes its three
 * entry points as static native methods.
 */
package com.lenovo.device.orca.authentication;

import android.content.Context;

public class NativeAuthen {
    static {
        System.loadLibrary("authenticationOrca");
    }

    /**
     * Native method
     */
    public static native void setContext(Context context, int mode);

    public static native boolean isLocalAvaliable();

    public static native String initToken(String account, String accessword);

}
