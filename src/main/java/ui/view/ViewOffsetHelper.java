/*
 * Keeps a view shifted by chosen offsets from the position it had at layout. captureOffsets
 * records that position and must run after each layout, before offsets are applied. The setters
 * store a new offset and call applyOffsets, which moves the view by the gap between the wanted
 * offset and its present shift. Each axis can be switched off, in which case its setter leaves
 * both the offset and the view untouched.
 */
package ui.view;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewOffsetHelper {

    public final View view;

    /**
     * Top recorded by captureOffsets; every vertical offset is measured from it.
     */
    public int layoutTop;

    public int layoutLeft;

    public int leftAndRightOffset;

    public int topAndBottomOffset;

    /**
     * When false, setTopAndBottomOffset ignores new values, but applyOffsets still applies an
     * offset that is already stored.
     */
    public boolean verticalOffsetEnabled = true;

    public boolean horizontalOffsetEnabled = true;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public void applyOffsets() {
        // 计算目标和实际距顶端的偏移量
        final int targetTopOffset =  topAndBottomOffset - (view.getTop() - layoutTop);
        // 将偏移量应用于视图。
        ViewCompat.offsetTopAndBottom(view, targetTopOffset);

        // 计算目标和实际距左侧的偏移量
        final int targetLeftOffset = leftAndRightOffset - (view.getLeft() - layoutLeft);
        // 将偏移量应用于视图
        ViewCompat.offsetLeftAndRight(view, targetLeftOffset);
    }

    /**
     * Returns the stored offset, not one measured from the view.
     */
    public int getTopAndBottomOffset() {
        return this.topAndBottomOffset;
    }

    /**
     * 记录当前顶部和左侧位置以获得当前TopOffset和BottomOffset和LeftOffset和RightOffset
     */
    public void captureOffsets() {
        this.layoutTop = this.view.getTop();
        this.layoutLeft = this.view.getLeft();
    }

    /**
     * 设置一个新的左右偏移量，尊重{@code horizontalOffsetEnabled}和当前偏移量
     *
     * @return 如果偏移量由于禁用或未发生更改，则为false，否则为true。
     */
    public boolean setLeftAndRightOffset(int offset) {
        // An unchanged value returns false without calling applyOffsets, so a view that layout has
        // moved since is not re-shifted here.
        if (this.horizontalOffsetEnabled && this.leftAndRightOffset != offset) {
            this.leftAndRightOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    /**
     * 设置新的顶部和底部偏移量，尊重{@code verticalOffsetEnabled}和当前偏移量
     *
     * @return 如果偏移量由于禁用或未发生更改，则为false，否则为true。
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (this.verticalOffsetEnabled && this.topAndBottomOffset != offset) {
            this.topAndBottomOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }
}
