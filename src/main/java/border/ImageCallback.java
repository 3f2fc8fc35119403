/*
 * Receives encoded image bytes, or an error message with a numeric code.
 */
package border;

public interface ImageCallback {
    public void onError(String message, int errorCode);

    public void onImage(byte[] image);
}
