package com.lenovo.device.dolphin.impl.log;

import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;
import com.lenovo.device.dolphin.sdk.model.OCRParams;

import json.n_2;

//将 SDK 接口的调用分为入口记录与出口记录。
public class LogCollecter {
    /**
     * Off by default. While off, every Entry/Exit method returns before touching LogController, so
     * these methods never create the logger thread.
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
     * The entry and exit records of one call share a function name and differ only by isEntry.
     * time is taken when the record is built, not when it reaches the file.
     */
    public static void dolphinInitEntry () {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "dolphinInit");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", true);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * docType must not be null, since its name() is read.
     */
    public static void borderDetectEntry (boolean isOnline, Border suggestBorder, DocType docType) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "borderDetect");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", true);
        n_2 paramJsonObject = new n_2();
        paramJsonObject.l("suggestBorder", new r9.e_2().s(suggestBorder));
        paramJsonObject.l("docType", docType.name());
        paramJsonObject.j("isOnline", isOnline);
        jsonObject.i("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The exit record keeps only isOnline as a parameter. The result goes under returnValue
     * instead of param.
     */
    public static void borderDetectExit (boolean isOnline, BorderResult borderResult) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "borderDetect");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", false);
        jsonObject.l("returnValue", new r9.e_2().s(borderResult));
        n_2 paramJsonObject = new n_2();
        paramJsonObject.j("isOnline", isOnline);
        jsonObject.i("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * Same precondition as borderDetectEntry: docType must not be null.
     */
    public static void enhanceEntry (boolean isOnline, Border border, DocType docType) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "enhance");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", true);
        n_2 paramJsonObject = new n_2();
        paramJsonObject.l("border", new r9.e_2().s(border));
        paramJsonObject.l("docType", docType.name());
        jsonObject.i("param", paramJsonObject);
        paramJsonObject.j("isOnline", isOnline);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * Only the output image width and height are recorded, not the image.
     */
    public static void enhanceExit (boolean isOnline, int imageW, int imageH) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "enhance");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", false);
        n_2 paramJsonObject = new n_2();
        paramJsonObject.k("imageW", imageW);
        paramJsonObject.k("imageH", imageH);
        paramJsonObject.j("isOnline", isOnline);
        jsonObject.i("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    public static void ocrEntry (boolean isOnline, OCRParams ocrParams) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "ocr");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", true);
        n_2 paramJsonObject = new n_2();
        paramJsonObject.l("ocrParam", new r9.e_2().s(ocrParams));
        paramJsonObject.j("isOnline", isOnline);
        jsonObject.i("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * lineNums is the only parameter the exit record keeps.
     */
    public static void ocrExit (boolean isOnline, int lineNums) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "ocr");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", false);
        n_2 paramJsonObject = new n_2();
        paramJsonObject.k("lineNums", lineNums);
        jsonObject.i("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The size is stored under the key fileLength, not fileSize.
     */
    public static void imageUploadEntry (long fileSize) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "imageUpload");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", true);
        n_2 paramJsonObject = new n_2();
        paramJsonObject.k("fileLength", fileSize);
        jsonObject.i("param", paramJsonObject);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }

    /**
     * The uuid is the only value recorded. This record carries no param object.
     */
    public static void imageUploadExit (String uuid) {
        if (!isIsEnabled()) return ;
        n_2 jsonObject = new n_2();
        jsonObject.l("function", "imageUpload");
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.j("isEntry", false);
        jsonObject.l("returnValue", uuid);
        LogController.getInstance().writeFunctionLog(jsonObject.toString());
    }
}
