/*
 * Recognizes a text region inside a Border through TextOcrProcessor.ocrTextRegion and returns a
 * Region. Inputs are fixed at construction. enqueue stores the callback in the base class and
 * posts this Runnable to the Handler, whose thread then runs compute and delivers the result;
 * execute computes on the caller's thread instead. cancel removes any pending post and marks the
 * task canceled, so a result finished afterwards is dropped.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.orca.border.TextOcrProcessor;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.Region;

// 切图识别任务执行类
public class RegionDetectTask extends AbstractOrcaTask<Region> {
    private final static String TAG = RegionDetectTask.class.getSimpleName();
    private String imagePath;
    private Bitmap bitmap;
    private Handler handler;
    TextOcrProcessor engine;
    private OCRParams params;
    private Border border;

    // 构造函数，初始化参数变量
    public RegionDetectTask(String imagePath, Bitmap bitmap, Border border, OCRParams params, Handler handler, TextOcrProcessor engine){
        this.imagePath=imagePath;
        this.bitmap=bitmap;
        this.handler=handler;
        this.engine=engine;
        this.params=params;
        this.border=border;
    }

    // 调用识别引擎接口，返回识别结果
    private Region computeRegion(){
        LogCollecter.borderDetectEntry(false);
        return engine.ocrTextRegion(bitmap, imagePath, border, params);
    }

    // 取消任务
    @Override
    public void cancel() {
        // Only a post that has not started is removed; a run already in compute continues, then
        // fails its changeState(4) and delivers nothing.
        handler.removeCallbacks(this);
        super.cancel();
    }

    // 加入队列，投递到 Handler 执行
    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        super.enqueue(orcaCallback, o);
        handler.post(this);
    }

    // 调用computeRegion()方法
    @Override
    public Region compute(){
        return computeRegion();
    }

    @Override
    public Region execute() throws OrcaException {
        return super.execute();
    }
}
