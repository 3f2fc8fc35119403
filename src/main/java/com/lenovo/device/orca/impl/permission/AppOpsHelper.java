/*
 * Wraps two AppOpsManager calls: one maps a permission name to its app-op name, the other notes an
 * op on behalf of a proxied package and returns the resulting mode.
 */
package com.lenovo.device.orca.impl.permission;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsHelper {
    public static String toAppOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        final AppOpsManager manager = context.getSystemService(AppOpsManager.class);
        return manager.noteProxyOp(op, proxiedPackageName);
    }
}
