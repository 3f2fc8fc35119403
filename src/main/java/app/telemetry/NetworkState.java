/*
 * Keeps the last observed connection kind in static fields. refreshNetworkState must be called
 * with a Context to update them; the getters and isConnected only read what it stored.
 */
package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state
 */

public final class NetworkState {
    // 0: other network, 1: no network, 2: wifi, 3: mobile, 4: 2G mobile
    public static int networkState;
    public static int networkSubtype;
    public static boolean networkFlag;

    public static int getNetworkSubtype() {
        return networkSubtype;
    }

    public static int getNetworkState() {
        return networkState;
    }

    /**
     * Before any refresh networkState is 0, so this reports connected until a refresh finds no
     * network.
     */
    public static boolean isConnected() {
        return networkState != 1;
    }

    public static boolean getNetworkFlag() {
        return networkFlag;
    }

    public static void refreshNetworkState(Context con) {
        ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // No active network, or one that is not available, maps to 1.
        if (ni != null && ni.isAvailable()) {
            int type = ni.getType();
            networkSubtype = ni.getSubtype();
            if (type == ConnectivityManager.TYPE_WIFI){
                networkState = 2;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // A mobile network that is not connected leaves networkState at its previous
                // value, though networkSubtype is still updated.
                if (ni.isConnected()) {
                    int subType = networkSubtype;
                    // GPRS, EDGE and CDMA map to 4; any other subtype, such as LTE, maps to 3.
                    if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                        networkState = 4;
                    } else {
                        networkState = 3;
                    }
                }
            } else {
                networkState = 0;
            }
        } else {
            networkState = 1;
        }
    }

}
