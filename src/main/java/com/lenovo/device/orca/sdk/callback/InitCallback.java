/*
 * Callback pair for an initialisation outcome: an OrcaException on failure or an InitResult on
 * success.
 */
package com.lenovo.device.orca.sdk.callback;

import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.model.InitResult;

public interface InitCallback {

    void onError(OrcaException orcaException);

    void onSuccess(InitResult initResult);

}
