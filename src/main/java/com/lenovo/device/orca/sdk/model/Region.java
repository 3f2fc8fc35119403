/*
 * A recognised text region: a TextBox with outline, text and id, plus a list of Line objects that
 * starts empty. Every constructor forwards to the matching TextBox constructor.
 */
package com.lenovo.device.orca.sdk.model;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Region extends TextBox {
    public List<Line> mLines = new ArrayList();

    public Region(Point[] points, String ocrText, int id) {
        super(points, ocrText, id);
    }

    public Region(Rect rect, String ocrText, int id) {
        super(rect, ocrText, id);
    }

    public Region(String ocrText, int id) {
        super(ocrText, id);
    }

    public Region(Border border, String ocrText, int id) {
        super(border, ocrText, id);
    }

    public Region() {
    }
}
