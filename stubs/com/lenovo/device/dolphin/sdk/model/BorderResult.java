// Stand-in for the document SDK's border result (see Dolphin).
package com.lenovo.device.dolphin.sdk.model;

public class BorderResult {
    public Border border;
}
