/*
 * Checks whether the app holds a permission and enforces the storage permissions the SDK needs. A
 * missing permission raises an OrcaException whose code names the first one found missing.
 */
package com.lenovo.device.orca.impl.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.sdk.OrcaException;

/**
 * 权限工具类
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        LoggerEngineImpl.getInstance().info("PermissionUtils","targetSdkVersion is " + targetSdkVersion
                + "Build.VERSION.SDK_INT is " + Build.VERSION.SDK_INT);
        // Apps targeting API 23 or later use checkSelfPermission. Older targets go through
        // PermissionChecker, where an app op that is not allowed returns -2 and so also counts as
        // not granted.
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void requireStoragePermissions(Context context)
            throws OrcaException {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 33 and later only READ_MEDIA_IMAGES is required. Below that, read is checked
        // before write, so when both are missing the error names the read permission.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermission(context.getApplicationContext(),
                    Manifest.permission.READ_MEDIA_IMAGES)) {
                throw new OrcaException(
                        OrcaException.ErrorCode.NO_READ_MEDIA_IMAGE_PERMISSION);
            }
        } else {
            if (!hasPermission(context.getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                throw new OrcaException(
                        OrcaException.ErrorCode.NO_READ_EXTERNAL_STORAGE_PERMISSION);
            }
            if (!hasPermission(context.getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                throw new OrcaException(
                        OrcaException.ErrorCode.NO_WRITE_EXTERNAL_STORAGE_PERMISSION);
            }
        }
    }
}
