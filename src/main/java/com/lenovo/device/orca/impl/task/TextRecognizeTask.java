/*
 * Full-text OCR task: compute passes the stored bitmap, path and OCRParams to
 * TextOcrProcessor.ocrText and returns a TextOcrResult. It is driven by the base lifecycle, either
 * asynchronously through enqueue and the Handler or synchronously through execute, and can be used
 * once.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.orca.border.TextOcrProcessor;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.TextOcrResult;

// 文本识别任务执行类
public class TextRecognizeTask extends AbstractOrcaTask<TextOcrResult> {

    private String imagePath;
    private Bitmap bitmap;
    private Handler handler;
    TextOcrProcessor engine;
    private OCRParams params;

    public TextRecognizeTask(String imagePath, Bitmap bitmap, OCRParams params, Handler handler, TextOcrProcessor engine) {
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.handler = handler;
        this.engine = engine;
        this.params = params;
    }

    private TextOcrResult computeText() {
        LogCollecter.borderDetectEntry(false);
        return engine.ocrText(bitmap, imagePath, params);
    }

    @Override
    public void cancel() {
        // A cancel after the result was delivered still sets the state to canceled, since the base
        // cancel applies no transition check.
        handler.removeCallbacks(this);
        super.cancel();
    }

    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        super.enqueue(orcaCallback, o);
        // The post follows super.enqueue, so a rejected enqueue posts nothing.
        handler.post(this);
    }

    @Override
    public TextOcrResult compute() {
        return computeText();
    }

    @Override
    public TextOcrResult execute() throws OrcaException {
        return super.execute();
    }
}
