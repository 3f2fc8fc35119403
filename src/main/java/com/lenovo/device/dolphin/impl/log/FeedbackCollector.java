/*
 * Builds a JSON record of a user's feedback (the contact value, the current time in milliseconds
 * and the content) and queues it on the log controller's background thread so it is written to a
 * feedback log file.
 */
package com.lenovo.device.dolphin.impl.log;

import com.google.gson.JsonObject;

//用于将用户反馈信息写入到本地文件。
public class FeedbackCollector {
    public static void collect (String contract, String content) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("contact", contract);
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("content", content);
        // This only posts the record to the handler thread and returns at once, so the file write
        // happens later.
        LogController.getInstance().writeFeedback(jsonObject.toString());
    }
}
