/*
 * Builds JSON records for function calls, each with a function name, a millisecond timestamp, an
 * entry or exit flag and usually a param object, and queues them on LogController as function
 * logs, type 0. Every record method returns at once unless setIsEnabled(true) has been called.
 */
package com.lenovo.device.orca.impl.log;

import com.lenovo.device.orca.sdk.model.OCRParams;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class LogCollecter {
	/**
	 * Defaults to false, so nothing is recorded until it is enabled.
	 */
	private static boolean isEnabled;
	
	public static void borderDetectEntry(boolean isOnline) {
        if (!isEnabled)
            return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "borderDetect");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        JsonObject param = new JsonObject();
        param.addProperty("isOnline", isOnline);
        jsonObject.add("param", param);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * ocrParams is turned into a JSON string by Gson and stored as a string property, so it
     * appears escaped inside param rather than as a nested object.
     */
    public static void ocrEntry(boolean isOnline, OCRParams ocrParams) {
        if (!isEnabled)
            return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "ocr");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        JsonObject param = new JsonObject();
        param.addProperty("ocrParam", new Gson().toJson(ocrParams));
        param.addProperty("isOnline", isOnline);
        jsonObject.add("param", param);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }
    
    /**
     * Exit records carry the line count under "lineNums" and, unlike the entry records, omit
     * isOnline.
     */
    public static void ocrExit(boolean isOnline,int lineNum) {
        if (!isEnabled)
            return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "ocr");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", false);
        JsonObject param = new JsonObject();
        param.addProperty("lineNums", lineNum);
        jsonObject.add("param", param);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * Records only the entry; it has no param object.
     */
    public static void dolphinInitEntry() {
        if (!isEnabled)
            return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "dolphinInit");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }
    
    public static boolean isIsEnabled() {
		return isEnabled;
	}

	public static void setIsEnabled(boolean isEnabled) {
		LogCollecter.isEnabled = isEnabled;
	}
}
