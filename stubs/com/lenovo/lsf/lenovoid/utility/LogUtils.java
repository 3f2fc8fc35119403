// Stand-in for the account SDK (a sign-in service): its debug log.
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
