/*
 * A task yielding a T. It is either run directly by execute or handed a callback and user data
 * through enqueue, and it can be cancelled.
 */
package com.lenovo.device.orca.sdk;

import com.lenovo.device.orca.sdk.callback.OrcaCallback;

public interface OrcaTask<T> {

    T execute() throws OrcaException;

    void enqueue(OrcaCallback<T> callback, Object userData) throws OrcaException;

    void cancel();

    boolean isCanceled();

}
