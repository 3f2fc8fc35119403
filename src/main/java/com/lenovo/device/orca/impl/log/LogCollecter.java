package com.lenovo.device.orca.impl.log;

import com.lenovo.device.orca.sdk.model.OCRParams;

import json.e_2;
import json.n_2;

/**
 * Function-call logging is off by default. Every method returns without writing until
 * setIsEnabled(true) is called.
 */
public class LogCollecter {
	private static boolean isEnabled;
	
	public static void borderDetectEntry(boolean isOnline) {
        if (!isEnabled)
            return;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "borderDetect");
        jsonObject.k("time", System.currentTimeMillis());
        // Entry and exit records share the "function" name and are told apart only by isEntry.
        jsonObject.j("isEntry", true);
        n_2 param = new n_2();
        param.j("isOnline", isOnline);
        jsonObject.i("param", param);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    public static void ocrEntry(boolean isOnline, OCRParams ocrParams) {
        if (!isEnabled)
            return;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "ocr");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", true);
        n_2 param = new n_2();
        // The OCR parameters are stored as a single string field inside param.
        param.l("ocrParam", new e_2().s(ocrParams));
        param.j("isOnline", isOnline);
        jsonObject.i("param", param);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }
    
    /**
     * Unlike the entry records, the exit record carries only the line count and no online flag.
     */
    public static void ocrExit(boolean isOnline,int lineNum) {
        if (!isEnabled)
            return;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "ocr");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", false);
        n_2 param = new n_2();
        param.k("lineNums", lineNum);
        jsonObject.i("param", param);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * This record has no param object.
     */
    public static void dolphinInitEntry() {
        if (!isEnabled)
            return;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "dolphinInit");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", true);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }
    
    public static boolean isIsEnabled() {
		return isEnabled;
	}

	public static void setIsEnabled(boolean isEnabled) {
		LogCollecter.isEnabled = isEnabled;
	}
}
