// Stand-in for outside code that can't be had: the material library's ViewOffsetBehavior (not public), with the members app/layout/behavior uses.
package app.layout.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewBehavior<V extends View> {
    private int topAndBottomOffset;

    public ViewBehavior() {}

    public ViewBehavior(Context context, AttributeSet attrs) {}

    public boolean onMeasureChild(CoordinatorLayout parent, V child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return false;
    }

    public void onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }

    /**
     * Only stores the offset and returns nothing, unlike material's ViewOffsetBehavior, which
     * moves the laid-out child by it and returns whether it changed.
     */
    public void setTopAndBottomOffset(int offset) {
        topAndBottomOffset = offset;
    }
}
