/*
 * Detects text lines inside a given Border of a bitmap, passing OCRParams to
 * TextOcrProcessor.detectTextLineInRegion. Like its sibling tasks it keeps all inputs from the
 * constructor. After enqueue, compute runs on the Handler's thread; through execute, it runs on
 * the caller's thread. The BorderResult is delivered through the base class.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.orca.border.TextOcrProcessor;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.OCRParams;

// 指定边框内的检测任务执行类
public class BorderDetectWithParamsTask extends AbstractOrcaTask<BorderResult> {
    private final static String TAG = BorderDetectWithParamsTask.class.getSimpleName();
    private String imagePath;
    private Bitmap bitmap;
    private Handler handler;
    TextOcrProcessor engine;
    private OCRParams params;
    private Border border;

    public BorderDetectWithParamsTask(String imagePath, Bitmap bitmap, Border border, OCRParams params, Handler handler, TextOcrProcessor engine){
        this.imagePath=imagePath;
        this.bitmap=bitmap;
        this.handler=handler;
        this.engine=engine;
        this.params=params;
        this.border = border;
    }

    private BorderResult computeBorderWithParams(){
        // Logged before the engine call on both paths, since execute and run both reach compute.
        LogCollecter.borderDetectEntry(false);
        return engine.detectTextLineInRegion(bitmap, imagePath, border, params);
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(this);
        super.cancel();
    }

    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        super.enqueue(orcaCallback, o);
        handler.post(this);
    }

    @Override
    public BorderResult compute(){
        return computeBorderWithParams();
    }

    @Override
    public BorderResult execute() throws OrcaException {
        return super.execute();
    }
}
