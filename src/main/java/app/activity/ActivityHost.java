/*
 * Contract for the object that owns the Activity: it hands out that Activity and lets request and
 * permission-result listeners be added and removed, while StateListener receives bundles on
 * restore and save.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;

import messaging.RequestListener;
import messaging.PermissionResultListener;

public interface ActivityHost {

    interface StateListener {

        void onRestore(Bundle bundle);

        void onSave(Bundle outState);
    }

    void addRequestListener(RequestListener listener);

    void addPermissionListener(PermissionResultListener listener);

    void removeRequestListener(RequestListener listener);

    void removePermissionListener(PermissionResultListener listener);

    Activity getActivity();

}
