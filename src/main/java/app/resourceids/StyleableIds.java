/*
 * Collects int constants and int arrays of attribute identifiers so that other code can look them
 * up by name.
 */
package app.resourceids;

public final class StyleableIds {
    public static final int modeNone = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int indexZero = 0;
    public static final int indexOne = 1;
    /**
     * final fixes only the array references; any caller can still overwrite elements, and every
     * reader sees the change.
     */
    public static final int[] attrsFirst = {16843173, 16843551, 16844359, 2130968621, 2130968839};
    public static final int[] attrsSecond = {2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811};
    public static final int[] emptyAttrs = {};
    public static final int[] attrsThird = {16842755, 16842960, 16842961};
    public static final int[] attrsFourth = {16842755, 16842961};
    public static final int[] emptyAttrsAlt = {};
    public static final int[] attrsFifth = {16843173, 16844052};
}
