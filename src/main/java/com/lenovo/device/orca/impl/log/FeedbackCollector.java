package com.lenovo.device.orca.impl.log;

import json.n_2;

public class FeedbackCollector {

    /**
     * Queues one feedback record, stamped with the wall-clock time in milliseconds, for the log
     * thread.
     */
    public static void collect(String contact, String content) {
        n_2 jsonObject = new n_2();
        jsonObject.l("contact", contact);
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.l("content", content);
        LogController.getInstance().writeFeedback(jsonObject.toString());
    }
}
