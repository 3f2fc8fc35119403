// Stand-in for the document SDK's init callback (see Dolphin).
package com.lenovo.device.dolphin.sdk.callback;

import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.model.InitResult;

public interface InitCallback {
    void onError(DolphinException e);

    void onSuccess(InitResult result);
}
