// Stand-in for the document SDK's exception (see Dolphin): an error code, whose ordinal the app
// hands to Dart, and a message.
package com.lenovo.device.dolphin.sdk;

public class DolphinException extends Exception {
    public enum ErrorCode {
        NOT_INITED,
        LICENSE_REFUSED,
        INVALID_PARAMETER,
        IMAGE_NOT_EXIST,
        IMAGE_DECODE_FAILED,
        BORDER_INVALID,
    }

    private final ErrorCode errorCode;

    public DolphinException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
