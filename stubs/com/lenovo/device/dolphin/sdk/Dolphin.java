// Stand-in for the document SDK (border detection, tracking, enhancement), which is not in the
// repository. Its init is the SDK's licence check and always refuses; the engines refuse until an
// init has succeeded, so nothing here reaches them from the app.
package com.lenovo.device.dolphin.sdk;

import android.content.Context;

import com.lenovo.device.dolphin.sdk.callback.InitCallback;

public class Dolphin {
    private static final Dolphin INSTANCE = new Dolphin();

    public enum EngineType { LOCAL }

    private volatile boolean inited;
    private ImageEngine imageEngine;
    private TrackingEngine trackingEngine;

    public static Dolphin getInstance() {
        return INSTANCE;
    }

    /** The licence check: no account and key pass it. */
    public void init(Context context, String account, String key, InitCallback callback) {
        callback.onError(new DolphinException(DolphinException.ErrorCode.LICENSE_REFUSED,
                "licence check refused"));
    }

    public boolean isInited() {
        return inited;
    }

    public synchronized ImageEngine getImageEngine(EngineType type) throws DolphinException {
        checkInited();
        if (imageEngine == null) {
            imageEngine = new ImageEngine();
        }
        return imageEngine;
    }

    public synchronized TrackingEngine getTrackingEngine() throws DolphinException {
        checkInited();
        if (trackingEngine == null) {
            trackingEngine = new TrackingEngine();
        }
        return trackingEngine;
    }

    private void checkInited() throws DolphinException {
        if (!inited) {
            throw new DolphinException(DolphinException.ErrorCode.NOT_INITED, "Dolphin is not initialised");
        }
    }
}
