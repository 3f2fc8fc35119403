package border;

import android.graphics.Point;

/**
 * Receives tracked border points; its errors carry a message but no code.
 */
public interface TrackingCallback {
    public void onBorders(Point[] points);

    public void onError(String message);
}
