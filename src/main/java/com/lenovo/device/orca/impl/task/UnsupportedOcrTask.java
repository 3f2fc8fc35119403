/*
 * A task whose remote step always throws OrcaException with METHOD_UNSUPPORTED. It keeps the
 * compute, execute and enqueue flow of the cloud tasks, so callers get the failure through the
 * usual task path. enqueue submits it to the executor without keeping the Future, so cancel only
 * performs the base class cancel.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;

import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.OCRParams;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class UnsupportedOcrTask extends AbstractOrcaTask<BorderResult> {
    private static final String TAG = UnsupportedOcrTask.class.getSimpleName();
    private File imageFile;
    private Bitmap bitmap;
    private ExecutorService executor;
    private OCRParams params;

    public UnsupportedOcrTask(File imageFile, Bitmap bitmap, OCRParams param, ExecutorService executor) {
        this.imageFile = imageFile;
        this.bitmap = bitmap;
        this.executor = executor;
        this.params = param;
    }

    private BorderResult throwUnsupported() throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (this) {
        }
    }

    @Override
    public void enqueue(OrcaCallback callback, Object append) throws OrcaException {
        super.enqueue(callback, append);
        executor.submit(this);
    }

    @Override
    public BorderResult compute() throws OrcaException {
        return super.computeWithRetry();
    }

    @Override
    public BorderResult execute() throws OrcaException {
        return super.execute();
    }

    @Override
    public BorderResult computeRemote() throws OrcaException {
        // Never returns normally; the exception is thrown inside throwUnsupported.
        return throwUnsupported();
    }
}
