// Stand-in for the document SDK's tracking listener (see Dolphin): told each frame's border.
package com.lenovo.device.dolphin.sdk.callback;

import com.lenovo.device.dolphin.sdk.model.Border;

public interface TrackingListener {
    void onBorderDetected(Border border);
}
