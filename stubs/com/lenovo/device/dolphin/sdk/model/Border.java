// Stand-in for the document SDK's border (see Dolphin): corners top-left, top-right,
// bottom-right, bottom-left.
package com.lenovo.device.dolphin.sdk.model;

import android.graphics.Point;

public class Border {
    public Point[] points;

    public Border() {
    }
}
