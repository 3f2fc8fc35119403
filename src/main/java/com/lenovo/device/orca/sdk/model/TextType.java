/*
 * Kinds of text to recognise; OCRParams starts with PRINT.
 */
package com.lenovo.device.orca.sdk.model;

public enum TextType {
    PRINT,
    HANDWRITING,
    SCENETEXT
}
