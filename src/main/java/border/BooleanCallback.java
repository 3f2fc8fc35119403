/*
 * Receives either a boolean outcome or an error message with a numeric code.
 */
package border;

public interface BooleanCallback {
    public void onError(String message, int errorCode);

    public void onResult(boolean result);
}
