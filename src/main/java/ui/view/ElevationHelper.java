/*
 * Gives a view a state list animator for elevation: the given value when enabled, and zero both in
 * the enabled state with the two b_2 attributes and in all other states.
 */
package ui.view;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.view.View;

import k8.b_2;
import k8.g_2;

public class ElevationHelper {
    public static final int[] STATE_LIST_ANIMATOR_ATTRS = new int[]{android.R.attr.stateListAnimator};

    public static void setStateListElevation(View view, float elevation) {
        // Duration of both animated transitions, read from an integer resource.
        int duration = view.getResources().getInteger(g_2.a);
        StateListAnimator stateListAnimator = new StateListAnimator();
        // States are matched in the order they are added, so this narrower enabled case must come
        // before the plain enabled one; the negated b_2.W requires that attribute to be absent.
        stateListAnimator.addState(
                new int[]{android.R.attr.state_enabled, b_2.V, -b_2.W},
                ObjectAnimator.ofFloat(view, "elevation", 0f)
                        .setDuration(duration));
        // 休息状态下的高程。
        stateListAnimator.addState(
                new int[]{android.R.attr.state_enabled},
                ObjectAnimator.ofFloat(view, "elevation", elevation)
                        .setDuration(duration));
        // 其余状态下无高程
        stateListAnimator.addState(
                new int[]{},
                ObjectAnimator.ofFloat(view, "elevation", 0f)
                        .setDuration(0));
        // Replaces any state list animator the view already had.
        view.setStateListAnimator(stateListAnimator);
    }
}
