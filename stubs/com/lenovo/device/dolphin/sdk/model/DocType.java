// Stand-in for the document SDK's document types (see Dolphin): how enhancement converts an image.
package com.lenovo.device.dolphin.sdk.model;

public enum DocType {
    DOCUMENT,
    WHITE_BOARD,
    ORDINARY_TEXT,
    PPT,
}
