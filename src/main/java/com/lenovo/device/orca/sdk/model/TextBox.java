/*
 * Extends Border with recognised text and a numeric id, which Gson serialises as text and id next
 * to the inherited points. Each geometry-taking constructor passes its argument to the matching
 * Border constructor.
 */
package com.lenovo.device.orca.sdk.model;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

public class TextBox extends Border {
    @SerializedName(value = "text")
    public String mOcrText = "";
    @SerializedName(value = "id")
    public int mId = 0;

    public TextBox(Border border, String ocrText, int id) {
        super(border);
        this.mOcrText = ocrText;
        this.mId = id;
    }

    public TextBox(Point[] points, String ocrText, int id) {
        super(points);
        this.mOcrText = ocrText;
        this.mId = id;
    }

    public TextBox(Rect rect, String ocrText, int id) {
        super(rect);
        this.mOcrText = ocrText;
        this.mId = id;
    }

    /**
     * No geometry is given here, so points stay null and isValid returns false.
     */
    public TextBox(String ocrText, int id) {
        this.mOcrText = ocrText;
        this.mId = id;
    }

    public TextBox() {
    }
}
