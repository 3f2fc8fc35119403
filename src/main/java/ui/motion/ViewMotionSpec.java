/*
 * Resolves a view's motion values from its theme once, at construction, into final fields: one
 * interpolator and three durations, each looked up through ThemeMotionResolver with a default
 * passed for the case where the theme gives none.
 */
package ui.motion;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;
import theme.ThemeAttrs;

public abstract class ViewMotionSpec<V extends View> {
    public final TimeInterpolator interpolator;
    public final int longDuration;
    public final int mediumDuration;
    public final int shortDuration;
    public final V view;

    public ViewMotionSpec(V view) {
        this.view = view;
        Context context = view.getContext();
        // The default is a cubic Bézier easing from (0,0) to (1,1) with control points (0,0) and
        // (0,1), which starts quickly and decelerates towards the end.
        this.interpolator = ThemeMotionResolver.resolveInterpolator(context, ThemeAttrs.motionInterpolator, PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f));
        this.longDuration = ThemeMotionResolver.resolveDuration(context, ThemeAttrs.motionDurationLong, 300);
        this.mediumDuration = ThemeMotionResolver.resolveDuration(context, ThemeAttrs.motionDurationMedium, 150);
        this.shortDuration = ThemeMotionResolver.resolveDuration(context, ThemeAttrs.motionDurationShort, 100);
    }
}
