/*
 * Converts between flat int arrays of alternating x,y values and Android Point arrays, and wraps
 * each row of native layout output in a Border. toBorders calls toPoints on each row, and
 * toIntArray does the reverse so a Border's corners can be passed back to native calls.
 */
package com.lenovo.device.orca.border;

import android.graphics.Point;

import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.sdk.model.Border;

import java.util.ArrayList;
import java.util.List;

public class BorderConverter {

    /**
     * For a row such as {10,20,30,40,0}, toPoints gives (10,20) and (30,40) and ignores the odd
     * trailing 0, and that 0 then sets significant to 0. A null input gives null rather than an
     * empty list.
     */
    public static List<Border> toBorders(int[][] topicBorder) {
        List<Border> borderList = null;
        if (topicBorder != null) {
            borderList = new ArrayList<Border>();
            for (int i = 0; i < topicBorder.length; i++) {
                LoggerEngineImpl.getInstance().debug("GenericOCRProcessor", "value size=" + topicBorder[i].length);
                Point[] ps = toPoints(topicBorder[i]);
                if (ps != null) {
                    Border tmpBorder = new Border(ps);
                    if (topicBorder[i].length % 2 != 0 && topicBorder[i][topicBorder[i].length - 1] == 0)
                        tmpBorder.significant = 0;
                    borderList.add(tmpBorder);
                }
            }
        }
        return borderList;
    }

    public static Point[] toPoints(int[] b) {
        Point[] result = null;
        if (b != null) {
            // Integer division drops a trailing odd element, so five values give two points.
            result = new Point[b.length / 2];
            for (int i = 0; i < b.length / 2; i++) {
                result[i] = new Point(b[i * 2 + 0], b[i * 2 + 1]);
            }
        }
        return result;
    }

    /**
     * Inverse of toPoints: {(1,2),(3,4)} becomes {1,2,3,4}. A null array gives null.
     */
    public static int[] toIntArray(Point[] points) {
        int[] result = null;
        if (points != null) {
            result = new int[2 * points.length];
            for (int i = 0; i < points.length; i++) {
                result[2 * i] = points[i].x;
                result[2 * i + 1] = points[i].y;
            }
        }
        return result;
    }

}
