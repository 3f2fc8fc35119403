package com.lenovo.device.dolphin.impl.log;

import json.n_2;

//用于将用户反馈信息写入到本地文件。
public class FeedbackCollector {
    /**
     * Not gated by LogCollecter's enabled flag. The record is only queued here; the file write
     * runs later on the logger thread.
     */
    public static void collect (String contract, String content) {
        n_2 jsonObject = new n_2();
        jsonObject.l("contact", contract);
        jsonObject.k("time", System.currentTimeMillis());
        jsonObject.l("content", content);
        LogController.getInstance().writeFeedback(jsonObject.toString());
    }
}
