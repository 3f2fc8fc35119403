// Stand-in for the account SDK (a sign-in service): reports the calling app's source string; with no
// service at hand it is written to the log.
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

public class SourceReporter {
    public static void report(String source) {
        Log.i("SourceReporter", "source = " + source);
    }
}
