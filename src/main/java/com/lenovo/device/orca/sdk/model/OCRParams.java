/*
 * Collects OCR options: an optional region border, the language (default CHN_ENG), the text type
 * (default PRINT) and whether results include positions (default false). setBorder and setRect
 * each store a fresh Border, so later changes to the argument are not seen here.
 */
package com.lenovo.device.orca.sdk.model;

import android.graphics.Rect;

public class OCRParams {
    private Border mBorder = null;
    private Language mOCRLanguage = Language.CHN_ENG;
    private boolean mResultContainPos = false;
    private TextType mTextType = TextType.PRINT;

    public Border getBorder() {
        return this.mBorder;
    }

    public Language getOCRLanguage() {
        return this.mOCRLanguage;
    }

    /**
     * mBorder starts as null, so setBorder or setRect must be called before this method.
     */
    public Rect getRect() {
        return this.mBorder.circumRect();
    }

    public TextType getTextType() {
        return this.mTextType;
    }

    public boolean isResultContainPos() {
        return this.mResultContainPos;
    }

    public void setBorder(Border border) {
        this.mBorder = new Border(border);
    }

    public void setOCRLanguage(Language language) {
        this.mOCRLanguage = language;
    }

    public void setRect(Rect rect) {
        this.mBorder = new Border(rect);
    }

    public void setResultContainPos(boolean isContainPos) {
        this.mResultContainPos = isContainPos;
    }

    public void setTextType(TextType type) {
        this.mTextType = type;
    }
}
