/*
 * Three enhancement modes: none, greyscale or colour.
 */
package com.lenovo.device.orca.sdk.model;

public enum EnhanceType {
    NONE,
    GREY,
    COLOR
}
