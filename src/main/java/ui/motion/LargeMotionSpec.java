package ui.motion;

import android.content.res.Resources;
import android.view.View;

import theme.ThemeDimens;

/**
 * Large-view counterpart of the compact spec: reads start, end and maximum translation distances
 * in pixels from dimension resources when it is constructed.
 */
public class LargeMotionSpec extends ViewMotionSpec<View> {
    public final float translationEnd;
    public final float translationMax;
    public final float translationStart;

    public LargeMotionSpec(View view) {
        super(view);
        Resources res = view.getResources();
        this.translationStart = res.getDimension(ThemeDimens.largeTranslationStart);
        this.translationEnd = res.getDimension(ThemeDimens.largeTranslationEnd);
        this.translationMax = res.getDimension(ThemeDimens.largeTranslationMax);
    }
}
