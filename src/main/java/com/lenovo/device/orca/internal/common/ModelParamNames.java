/*
 * Maps the SDK's language, text type and enhancement enums to the string codes used as model
 * parameters, with a default code for any value without its own case.
 */
package com.lenovo.device.orca.internal.common;

import com.lenovo.device.orca.sdk.model.EnhanceType;
import com.lenovo.device.orca.sdk.model.Language;
import com.lenovo.device.orca.sdk.model.TextType;

/**
 * 引擎模型参数常量替换类
 */
public class ModelParamNames {

    /**
     * CHN_ENG and CHN both give zh, and any other value falls back to zh; a null argument throws
     * NullPointerException at the switch.
     */
    public static String languageCode(Language language) {
        switch (language) {
            case ENG:
                return "en";
            case CHN_ENG:
            case CHN:
                return "zh";
            case CHN_HANS:
                return "zh-Hans";
            default:
                return "zh";
        }
    }

    /**
     * Only HANDWRITING and SCENETEXT have their own names; every other value maps to print.
     */
    public static String textTypeName(TextType textType) {
        switch (textType) {
            case HANDWRITING:
                return "handwriting";
            case SCENETEXT:
                return "scene";
            default:
                return "print";
        }
    }

    /**
     * Values other than COLOR and GREY map to enhance_no.
     */
    public static String enhanceTypeName(EnhanceType enhanceType) {
        switch (enhanceType) {
            case COLOR:
                return "enhance_color";
            case GREY:
                return "enhance_grey";
            default:
                return "enhance_no";
        }
    }

}
