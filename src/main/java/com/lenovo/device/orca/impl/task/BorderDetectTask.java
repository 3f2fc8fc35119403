/*
 * Wraps one QuestionBorderDetector call on a stored bitmap and image path in the base task
 * lifecycle. enqueue posts the task to the given Handler, so compute runs on that Handler's thread
 * and the callback is invoked there, while execute runs it on the caller's thread.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.orca.border.QuestionBorderDetector;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.BorderResult;

// 题干识别任务执行类
public class BorderDetectTask extends AbstractOrcaTask<BorderResult> {
    private final static String TAG = BorderDetectTask.class.getSimpleName();
    private String imagePath;
    private Bitmap bitmap;
    private Handler handler;
    QuestionBorderDetector engine;

    public BorderDetectTask(String imagePath, Bitmap bitmap, Handler handler, QuestionBorderDetector engine){
        this.imagePath=imagePath;
        this.bitmap=bitmap;
        this.handler=handler;
        this.engine=engine;
    }
    private BorderResult computeBorder(){
        LogCollecter.borderDetectEntry(false);
        return engine.detectQuestionBorder(bitmap, imagePath);
    }

    @Override
    public void cancel() {
        // Drops a post that is still pending; if run has already started, the base cancel still
        // suppresses delivery.
        handler.removeCallbacks(this);
        super.cancel();
    }

    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        // The post comes after super.enqueue, so the callback is stored before run can start on
        // the handler thread.
        super.enqueue(orcaCallback, o);
        handler.post(this);
    }

    @Override
    public BorderResult compute(){
        return computeBorder();
    }

    @Override
    public BorderResult execute() throws OrcaException {
        return super.execute();
    }
}
