/*
 * A recognised word: a TextBox with outline, text and id, plus a centre point that starts at
 * (0,0). None of these constructors derive the centre point from the outline.
 */
package com.lenovo.device.orca.sdk.model;

import android.graphics.Point;
import android.graphics.Rect;

public class Word extends TextBox {
    public Point centerPoint = new Point(0, 0);

    public Word(Border border, String ocrText, int id) {
        super(border, ocrText, id);
    }

    public Word(Point[] points, String ocrText, int id) {
        super(points, ocrText, id);
    }

    public Word(Rect rect, String ocrText, int id) {
        super(rect, ocrText, id);
    }

    public Word(String ocrText, int id) {
        super(ocrText, id);
    }

    public Word() {
    }
}
