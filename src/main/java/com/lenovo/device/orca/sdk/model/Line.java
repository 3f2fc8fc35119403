/*
 * A recognised text line: a TextBox with outline, text and id, plus a list of Word objects that
 * starts empty. Every constructor forwards to the matching TextBox constructor.
 */
package com.lenovo.device.orca.sdk.model;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Line extends TextBox {
    public List<Word> mWords = new ArrayList();

    public Line(Point[] points, String ocrText, int id) {
        super(points, ocrText, id);
    }

    public Line(Rect rect, String ocrText, int id) {
        super(rect, ocrText, id);
    }

    public Line(String ocrText, int id) {
        super(ocrText, id);
    }

    public Line(Border border, String ocrText, int id) {
        super(border, ocrText, id);
    }

    public Line() {
    }
}
