/*
 * Packs a contact, the content and the current time in milliseconds into one JSON object and
 * queues it on LogController as a feedback record, type 1.
 */
package com.lenovo.device.orca.impl.log;

import com.google.gson.JsonObject;

public class FeedbackCollector {

    public static void collect(String contact, String content) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("contact", contact);
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("content", content);
        LogController.getInstance().writeFeedback(jsonObject.toString());
    }
}
