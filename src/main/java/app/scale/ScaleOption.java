/*
 * Immutable value object carrying a target width and height plus two boolean scaling flags.
 * Equality, hashing and the string form are all derived from those same four fields.
 */
package app.scale;

public final class ScaleOption implements ScaleSpec {

    private final int width;
    private final int height;
    private final boolean keepRatio;
    private final boolean keepWidthFirst;

    public ScaleOption(int width, int height, boolean keepRatio, boolean keepWidthFirst) {
        this.width = width;
        this.height = height;
        this.keepRatio = keepRatio;
        this.keepWidthFirst = keepWidthFirst;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isKeepRatio() {
        return keepRatio;
    }

    public final boolean isKeepWidthFirst() {
        return keepWidthFirst;
    }

    /**
     * Compares field by field. Null and any other type fail the instanceof test, and because the
     * class is final the check stays symmetric.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScaleOption)) {
            return false;
        }
        ScaleOption o = (ScaleOption) other;
        if (width != o.width) {
            return false;
        }
        if (height != o.height) {
            return false;
        }
        if (keepRatio != o.keepRatio) {
            return false;
        }
        return keepWidthFirst == o.keepWidthFirst;
    }

    /**
     * Folds the fields with multiplier 31, counting booleans as 1 or 0. For example, width 100,
     * height 50, keepRatio false and keepWidthFirst true give 100, then 3150, then 97650, and
     * finally 3027151, so objects that are equal always hash alike.
     */
    @Override
    public int hashCode() {
        int result = Integer.hashCode(width);
        result = result * 31 + Integer.hashCode(height);
        result = result * 31 + (keepRatio ? 1 : 0);
        result = result * 31 + (keepWidthFirst ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ScaleOption(width=" + width + ", height=" + height + ", keepRatio=" + keepRatio + ", keepWidthFirst=" + keepWidthFirst + ")";
    }
}
