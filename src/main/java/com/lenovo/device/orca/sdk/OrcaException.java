/*
 * Checked exception tied to an ErrorCode. The code-based constructors build the message as "[CODE]
 * ", so ORCA_NOT_INIT gives "[ORCA_NOT_INIT] ". getCause reports only mCause, which only the
 * two-argument constructor sets.
 */
package com.lenovo.device.orca.sdk;

public class OrcaException
        extends Exception {

    protected Throwable mCause;
    protected ErrorCode mErrorCode;

    public OrcaException(ErrorCode errorCode, Throwable cause) {
        super(genMessage(errorCode), cause);
        mCause = cause;
        mErrorCode = errorCode;
    }

    public OrcaException(ErrorCode errorCode) {
        super(genMessage(errorCode));
        mErrorCode = errorCode;
    }

    /**
     * Leaves mErrorCode null, so getErrorCode returns null for exceptions built this way.
     */
    public OrcaException(String message) {
        super(message);
    }

    private static String genMessage(ErrorCode errorCode) {
        // A null code yields "[null] " through string concatenation rather than an exception.
        return "[" + errorCode + "] ";
    }

    @Override
    public Throwable getCause() {
        return mCause;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public enum ErrorCode {
        UNKNOWN,
        ORCA_NOT_INIT,
        ORCA_ONLINE_NOT_INIT,                      //online ocr not initialized
        NO_READ_EXTERNAL_STORAGE_PERMISSION,
        NO_WRITE_EXTERNAL_STORAGE_PERMISSION,
        NO_READ_MEDIA_IMAGE_PERMISSION,
        NO_READ_PHONE_STATE_PERMISSION,
        LOAD_MODEL_FAILED,
        LOCAL_OCR_MODEL_INIT_FAILED,
        METHOD_UNSUPPORTED,
        TOKEN_INIT_FAILED,
        BORDER_IS_INVALID,
        LOCAL_NO_DETECT_BORDER,
        CLOUD_NO_DETECT_BORDER,
        PARAMETER_IS_NULL,
        IMAGE_IS_NOT_EXIST,
        BITMAP_IS_RECYCLED,
        BITMAP_DECODE_OOM,
        TASK_IS_CANCELED,
        TASK_IS_CONSUMED,
        IO_EXCEPTION,
        JSON_FORMAT_INVALID,
        TOKEN_EXPIRED,
        HTTP_ERROR,
        AK_SK_OR_NETWORK_INVALID,
        LOCAL_OCR_FAILED,
        OCR_XML_PARSER_FAILED,
        ILLEGAL_URL,
        TESSERACT_INIT_ERROR,
        OCR_PARAMETER_ERROR,
        CTPN_ERROR,
        UPLOAD_PARAMETER_ERROR,
        BASE64_ENCODE_ERROR,
        BASE64_DECODE_ERROR,
        REQUEST_ID_ERROR,
        EAIP_TOKEN_ERROR,
        BORDER_OUT_OF_BMP
    }
}
