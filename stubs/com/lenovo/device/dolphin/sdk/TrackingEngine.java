// Stand-in for the document SDK's tracking engine (see Dolphin): each frame's border is found from
// its pixels, as ImageEngine does, and handed to the listener before detectBorder returns.
package com.lenovo.device.dolphin.sdk;

import android.graphics.Bitmap;

import com.lenovo.device.dolphin.sdk.callback.TrackingListener;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;

public class TrackingEngine {
    private volatile TrackingListener listener;

    TrackingEngine() {
    }

    public void setListener(TrackingListener listener) {
        this.listener = listener;
    }

    public BorderResult detectBorder(Bitmap frame, DocType type) throws DolphinException {
        BorderResult result = new BorderResult();
        result.border = ImageEngine.findBorder(frame);
        TrackingListener current = listener;
        if (current != null) {
            current.onBorderDetected(result.border);
        }
        return result;
    }
}
