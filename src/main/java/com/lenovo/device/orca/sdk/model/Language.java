/*
 * OCR language choices; OCRParams starts with CHN_ENG.
 */
package com.lenovo.device.orca.sdk.model;

public enum Language {
    CHN_ENG,
    ENG,
    POR,
    GER,
    ITA,
    SPA,
    RUS,
    JAP,
    CHN,
    CHN_HANS,
    CHN_HANT
}
