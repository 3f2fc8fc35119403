// Stand-in for the document SDK's file tasks (see Dolphin): enqueue runs the work on the SDK's
// task thread and reports to the callback there.
package com.lenovo.device.dolphin.sdk;

import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DolphinTask<T> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "dolphin-task");
        thread.setDaemon(true);
        return thread;
    });

    interface Work<T> {
        T run() throws DolphinException;
    }

    private final Work<T> work;

    DolphinTask(Work<T> work) {
        this.work = work;
    }

    public void enqueue(DolphinCallback<T> callback, Object tag) {
        EXECUTOR.execute(() -> {
            T result;
            try {
                result = work.run();
            } catch (DolphinException e) {
                callback.onError(e, tag);
                return;
            }
            callback.onSuccess(result, tag);
        });
    }
}
