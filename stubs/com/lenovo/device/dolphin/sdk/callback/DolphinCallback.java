// Stand-in for the document SDK's task callback (see Dolphin).
package com.lenovo.device.dolphin.sdk.callback;

import com.lenovo.device.dolphin.sdk.DolphinException;

public interface DolphinCallback<T> {
    void onSuccess(T result, Object tag);

    void onError(DolphinException e, Object tag);
}
