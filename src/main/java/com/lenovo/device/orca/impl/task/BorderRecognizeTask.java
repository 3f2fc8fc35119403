/*
 * Runs detection plus recognition over a whole bitmap through TextOcrProcessor.detectTextRegion,
 * returning a BorderResult. The task is single-use: the base state machine allows either one
 * enqueue, which posts it to the Handler, or one execute on the calling thread. cancel both
 * unposts it and blocks delivery.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.orca.border.TextOcrProcessor;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.OCRParams;

// 检测+识别任务执行类
public class BorderRecognizeTask extends AbstractOrcaTask<BorderResult> {
    private final static String TAG = BorderRecognizeTask.class.getSimpleName();
    private String imagePath;
    private Bitmap bitmap;
    private Handler handler;
    TextOcrProcessor engine;
    private OCRParams params;

    public BorderRecognizeTask(String imagePath, Bitmap bitmap, OCRParams params, Handler handler, TextOcrProcessor engine){
        this.imagePath=imagePath;
        this.bitmap=bitmap;
        this.handler=handler;
        this.engine=engine;
        this.params=params;
    }

    private BorderResult computeBorderRecognize(){
        LogCollecter.borderDetectEntry(false);
        // 调用识别引擎接口，返回识别结果
        return engine.detectTextRegion(bitmap, imagePath, params);
    }

    @Override
    public void cancel() {
        // A run already executing on the handler thread is not stopped; its result is dropped
        // because the state is canceled.
        handler.removeCallbacks(this);
        super.cancel();
    }

    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        // Reusing a task fails here with TASK_IS_CONSUMED or TASK_IS_CANCELED, so nothing is
        // posted twice.
        super.enqueue(orcaCallback, o);
        handler.post(this);
    }

    @Override
    public BorderResult compute(){
        return computeBorderRecognize();
    }

    @Override
    public BorderResult execute() throws OrcaException {
        return super.execute();
    }
}
