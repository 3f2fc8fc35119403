/*
 * Records SDK calls as JSON log lines, one on entry and one on exit, each with a function name, a
 * millisecond timestamp, an isEntry flag and call-specific values. Every method returns at once
 * unless the shared static flag has been switched on through setIsEnabled. Records pass as strings
 * to LogController.writeFunctionLog, which writes them to function log files on a background
 * thread. Object arguments are turned into JSON strings with a new Gson instance and stored as
 * string-valued properties, not as nested objects.
 */
package com.lenovo.device.dolphin.impl.log;

import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;
import com.lenovo.device.dolphin.sdk.model.OCRParams;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

//将 SDK 接口的调用分为入口记录与出口记录。
public class LogCollecter {
    /**
     * Shared by all the static methods and false by default, so no function log is written until
     * setIsEnabled(true) is called.
     */
    private static boolean isEnabled = false;

    public LogCollecter () {
    }

    public static boolean isIsEnabled() {
        return isEnabled;
    }

    public static void setIsEnabled(boolean isEnabled) {
        LogCollecter.isEnabled = isEnabled;
    }

    /**
     * The init entry record has no param object, only the function name, time and isEntry flag.
     */
    public static void dolphinInitEntry () {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "dolphinInit");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * docType must be non-null, because its name() is read without a check. suggestBorder goes
     * through Gson, so it is stored as a quoted JSON string inside param.
     */
    public static void borderDetectEntry (boolean isOnline, Border suggestBorder, DocType docType) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "borderDetect");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.addProperty("suggestBorder", new Gson().toJson(suggestBorder));
        paramJsonObject.addProperty("docType", docType.name());
        paramJsonObject.addProperty("isOnline", isOnline);
        jsonObject.add("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The border result is serialized by Gson into a string under returnValue. The param object
     * holds only the isOnline flag.
     */
    public static void borderDetectExit (boolean isOnline, BorderResult borderResult) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "borderDetect");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", false);
        jsonObject.addProperty("returnValue", new Gson().toJson(borderResult));
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.addProperty("isOnline", isOnline);
        jsonObject.add("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * Same record shape as borderDetectEntry, with the border under the key "border". docType must
     * also be non-null here.
     */
    public static void enhanceEntry (boolean isOnline, Border border, DocType docType) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "enhance");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.addProperty("border", new Gson().toJson(border));
        paramJsonObject.addProperty("docType", docType.name());
        jsonObject.add("param", paramJsonObject);
        // This still reaches the written record after param has been attached, because add keeps a
        // reference to the same JsonObject and the string is built only at the next line.
        paramJsonObject.addProperty("isOnline", isOnline);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The exit record holds only the output image width and height plus isOnline. It has no
     * returnValue.
     */
    public static void enhanceExit (boolean isOnline, int imageW, int imageH) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "enhance");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", false);
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.addProperty("imageW", imageW);
        paramJsonObject.addProperty("imageH", imageH);
        paramJsonObject.addProperty("isOnline", isOnline);
        jsonObject.add("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The OCR parameters are stored as one Gson-produced JSON string under "ocrParam".
     */
    public static void ocrEntry (boolean isOnline, OCRParams ocrParams) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "ocr");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.addProperty("ocrParam", new Gson().toJson(ocrParams));
        paramJsonObject.addProperty("isOnline", isOnline);
        jsonObject.add("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The param object here holds only the number of recognized lines; unlike the other records it
     * has no isOnline key.
     */
    public static void ocrExit (boolean isOnline, int lineNums) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "ocr");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", false);
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.addProperty("lineNums", lineNums);
        jsonObject.add("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The entry record holds the file size under the key "fileLength".
     */
    public static void imageUploadEntry (long fileSize) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "imageUpload");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", true);
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.addProperty("fileLength", fileSize);
        jsonObject.add("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The identifier passed in is stored directly as a plain string under returnValue.
     */
    public static void imageUploadExit (String uuid) {
        if (!isIsEnabled()) return ;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("function", "imageUpload");
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("isEntry", false);
        jsonObject.addProperty("returnValue", uuid);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }
}
