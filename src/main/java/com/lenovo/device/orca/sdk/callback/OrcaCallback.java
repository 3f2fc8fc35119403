/*
 * Generic result callback delivering either an OrcaException or a typed value, each with an
 * untyped tag object.
 */
package com.lenovo.device.orca.sdk.callback;

import com.lenovo.device.orca.sdk.OrcaException;

public interface OrcaCallback<T> {

    void onError(OrcaException e, Object tag);

    void onSuccess(T t, Object tag);

}
