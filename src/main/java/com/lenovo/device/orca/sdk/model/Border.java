/*
 * Models a document or text outline as an array of android Points plus a significance value, which
 * Gson serialises under the names points and significant. Constructors copy points from another
 * border or an array, or build four corners from a Rect. circumRect reduces any outline to its
 * axis-aligned bounding Rect. isValid gates circumRect, so an absent outline, or one whose points
 * all sit at the origin, yields an empty Rect.
 */
package com.lenovo.device.orca.sdk.model;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class Border {
    @SerializedName(value = "points")
    protected Point[] points;

    /**
     * Defaults to 1; no constructor here changes it.
     */
    @SerializedName(value = "significant")
    public int significant = 1;

    /**
     * Deep-copies the other border's points, so other and its points array must be non-null.
     */
    public Border(Border other) {
        this.points = null;
        setPoints(other.getPoints());
    }

    public Border(Point[] points2) {
        this.points = null;
        setPoints(points2);
    }

    public Border(Rect rect) {
        this.points = null;
        // A null or empty rect becomes an all-zero Rect, giving four origin points that isValid
        // reports as invalid.
        if (rect == null || rect.isEmpty()) {
            rect = new Rect();
        }
        // Corners are stored in the order top-left, top-right, bottom-right, bottom-left.
        this.points = new Point[4];
        this.points[0] = new Point(rect.left, rect.top);
        this.points[1] = new Point(rect.right, rect.top);
        this.points[2] = new Point(rect.right, rect.bottom);
        this.points[3] = new Point(rect.left, rect.bottom);
    }

    public Border() {
        this.points = null;
    }

    public Rect circumRect() {
        if (!isValid()) {
            return new Rect();
        }
        int minX = this.points[0].x;
        int maxX = minX;
        int minY = this.points[0].y;
        int maxY = minY;
        // Example: points (10,5), (30,5), (30,20) and (10,20) leave minX 10, minY 5, maxX 30 and
        // maxY 20, which gives Rect(10,5,30,20).
        for (int i = 0; i < this.points.length; i++) {
            if (this.points[i].x > maxX) {
                maxX = this.points[i].x;
            }
            if (this.points[i].x < minX) {
                minX = this.points[i].x;
            }
            if (this.points[i].y > maxY) {
                maxY = this.points[i].y;
            }
            if (this.points[i].y < minY) {
                minY = this.points[i].y;
            }
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    public Point[] getPoints() {
        return this.points;
    }

    // A border is valid when at least one of its points is not at the origin.
    public boolean isValid() {
        if (this.points == null) {
            return false;
        }
        for (int i = 0; i < this.points.length; i++) {
            if (this.points[i].x != 0 || this.points[i].y != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each Point is copied into a new instance, so later edits to the caller's array or points do
     * not reach this border; a null array throws NullPointerException.
     */
    public void setPoints(Point[] allPoint) {
        if (allPoint.length >= 0) {
            this.points = new Point[allPoint.length];
            for (int i = 0; i < allPoint.length; i++) {
                this.points[i] = new Point(allPoint[i].x, allPoint[i].y);
            }
        }
    }

    @Override
    public String toString() {
        return "Border{points=" + Arrays.toString(this.points) + "}, significant=" + this.significant;
    }
}
