// Stand-in for the document SDK's init result (see Dolphin); the refusing init never makes one.
package com.lenovo.device.dolphin.sdk.model;

public class InitResult {
}
