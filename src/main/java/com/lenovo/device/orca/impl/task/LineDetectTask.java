/*
 * Line task that always fails: computeRemote throws METHOD_UNSUPPORTED. compute goes through
 * computeWithRetry, which re-logs in only for TOKEN_EXPIRED or IO_EXCEPTION, so that error is
 * rethrown unchanged. Unlike the Handler-based tasks, it is scheduled on an ExecutorService.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;

import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.Line;
import com.lenovo.device.orca.sdk.model.OCRParams;

import java.io.File;
import java.util.concurrent.ExecutorService;

// Line任务执行类，当前不支持，始终抛出 METHOD_UNSUPPORTED
public class LineDetectTask extends AbstractOrcaTask<Line> {
    private File file;
    private Bitmap bitmap;
    private ExecutorService executor;
    private OCRParams params;
    private Border border;

    public LineDetectTask(File file, Bitmap bitmap, Border border, OCRParams params, ExecutorService executorService) {
        this.file = file;
        this.bitmap = bitmap;
        this.executor = executorService;
        this.params = params;
        this.border = border;
    }

    private Line computeLine() throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (this) {

        }
    }

    @Override
    public Line compute() throws OrcaException {
        // On the enqueue path the failure reaches run's catch and is sent to onError; through
        // execute it propagates to the caller, and the state stays at 2.
        return super.computeWithRetry();
    }

    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        super.enqueue(orcaCallback, o);
        // Submitted after the base enqueue so the callback is set before run starts; cancel does
        // not remove it from the executor, but its run fails at changeState(3) and delivers
        // nothing.
        executor.submit(this);
    }

    @Override
    public Line execute() throws OrcaException {
        return super.execute();
    }

    @Override
    public Line computeRemote() throws OrcaException {
        return computeLine();
    }
}
