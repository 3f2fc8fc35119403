/*
 * Three possible outcomes handed to InitCallback.onSuccess.
 */
package com.lenovo.device.orca.sdk.model;

public enum InitResult {
    Completed,
    LocalOnly,
    None
}
