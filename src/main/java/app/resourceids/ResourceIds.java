/*
 * Holds three resource identifier constants; being compile-time constants, they are inlined into
 * the code that uses them.
 */
package app.resourceids;

public final class ResourceIds {
    public static final int firstResId = 2131296500;
    public static final int secondResId = 2131296740;
    public static final int thirdResId = 2131296905;
}
