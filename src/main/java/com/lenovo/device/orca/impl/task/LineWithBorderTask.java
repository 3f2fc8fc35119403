/*
 * Recognizes one line of text inside a Border by calling TextOcrProcessor.ocrLine with the bitmap,
 * image path and OCRParams, returning a Line. It follows the same Handler lifecycle as the other
 * tasks: enqueue posts it, run computes and delivers, execute computes inline, and cancel unposts
 * it and silences delivery.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.orca.border.TextOcrProcessor;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.Line;
import com.lenovo.device.orca.sdk.model.OCRParams;

// 切图识别任务执行类
public class LineWithBorderTask extends AbstractOrcaTask<Line> {

    private String imagePath;
    private Bitmap bitmap;
    private Handler handler;
    TextOcrProcessor engine;
    private OCRParams params;
    private Border border;

    public LineWithBorderTask(String imagePath, Bitmap bitmap, Border border, OCRParams params, Handler handler, TextOcrProcessor engine){
        this.imagePath=imagePath;
        this.bitmap=bitmap;
        this.handler=handler;
        this.engine=engine;
        this.params=params;
        this.border=border;
    }

    private Line computeLineWithBorder(){
        LogCollecter.borderDetectEntry(false);
        // When this returns null, run's deliverResult routes it to onError and not to onSuccess.
        return engine.ocrLine(bitmap, imagePath, border, params);
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(this);
        super.cancel();
    }

    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        super.enqueue(orcaCallback, o);
        // The Handler decides the thread for both compute and the callback, because run calls
        // both.
        handler.post(this);
    }

    @Override
    public Line compute(){
        return computeLineWithBorder();
    }

    @Override
    public Line execute() throws OrcaException {
        return super.execute();
    }
}
