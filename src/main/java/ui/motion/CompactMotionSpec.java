/*
 * Adds compact-view start and end translation distances, read in pixels from theme dimension
 * resources, to the durations and interpolator the base spec resolves.
 */
package ui.motion;

import android.content.res.Resources;
import android.view.View;

import theme.ThemeDimens;

public class CompactMotionSpec extends ViewMotionSpec<View> {
    public final float translationEnd;
    public final float translationStart;

    public CompactMotionSpec(View view) {
        super(view);
        Resources res = view.getResources();
        this.translationStart = res.getDimension(ThemeDimens.compactTranslationStart);
        this.translationEnd = res.getDimension(ThemeDimens.compactTranslationEnd);
    }
}
