/*
 * Receives detected border corner points, or an error message with a numeric code.
 */
package border;

import android.graphics.Point;

public interface BorderCallback {
    public void onBorders(Point[] points);

    public void onError(String message, int errorCode);
}
