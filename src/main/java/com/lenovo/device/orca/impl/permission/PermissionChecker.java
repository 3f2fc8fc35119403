/*
 * Checks a permission in two stages. First comes the Context check for a pid and uid. Then, if the
 * permission has an app op, comes the op mode noted for a package. checkPermission applies this to
 * the calling process and its own package. The result is PERMISSION_GRANTED, PERMISSION_DENIED, or
 * -2 when the op is not allowed.
 */
package com.lenovo.device.orca.impl.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PermissionChecker {
    /**
     * @return 0 if granted, -1 if denied, -2 if denied by the app op.
     */
    @PermissionResult
    public static int checkPermissionForPidUid(Context context, String permission,
                                               int pid, int uid, String packageNameForAppOpCheck) {

        final int permissionCheckResult = context.checkPermission(permission, pid, uid);
        if (permissionCheckResult == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        // If there is no app op for the permission, treat it as granted.
        String op = AppOpsHelper.toAppOp(permission);
        // Without an app op there is no second stage, so passing the Context check is enough.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // With no package given, the first package registered for the uid is used. A uid with no
        // packages counts as denied.
        if (packageNameForAppOpCheck == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageNameForAppOpCheck = packageNames[0];
        }

        // noteProxyOp also records the op use. Any mode other than MODE_ALLOWED, such as ignored
        // or errored, yields -2 even though the Context check passed.
        if (AppOpsHelper.noteProxyOp(context, op, packageNameForAppOpCheck)
                != AppOpsManager.MODE_ALLOWED) {
            return -2;
        }

        return PackageManager.PERMISSION_GRANTED;
    }

    @PermissionResult
    public static int checkPermission(Context context, String permission) {
        final int pid = Process.myPid();
        final int uid = Process.myUid();
        final String packageName = context.getPackageName();
        return checkPermissionForPidUid(context, permission, pid, uid, packageName);
    }

    /**
     * Source-only marker for methods returning one of the three result codes; it has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionResult {
    }

}
