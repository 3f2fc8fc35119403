/*
 * Process-wide singleton that holds the application context. start registers one connectivity
 * receiver, and both that receiver and refresh call NetworkState.refreshNetworkState with the
 * stored context.
 */
package sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.telemetry.NetworkState;

/**
 * Keeps the SDK's network state in step with the device: start() follows connectivity changes,
 * refresh() reads the state once more.
 */
public final class SyncManager {
    private static SyncManager instance;

    private final Context context;
    private BroadcastReceiver receiver;

    private SyncManager(Context context) {
        this.context = context;
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is reduced to its application context, so an Activity
            // passed here is not retained. Later calls ignore their argument.
            instance = new SyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        // A second start does nothing, which keeps exactly one registered receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Uses the stored application context rather than the context passed to the
                // callback.
                NetworkState.refreshNetworkState(context);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void refresh() {
        NetworkState.refreshNetworkState(context);
    }
}
