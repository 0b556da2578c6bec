/*
 * Lays a child out directly below a dependency view that the subclass picks through
 * findDependency. onMeasureChild gives a MATCH_PARENT or WRAP_CONTENT child the parent's height,
 * adjusted by insets and by getMeasuredHeightOf. onLayoutChild then places it by gravity in an
 * area that starts at the dependency's bottom, and pulls it up by an overlap offset that
 * getOverlapRatio scales. Both passes call findDependency again, and with no dependency they fall
 * back to the parent's normal handling.
 */
package app.layout.behavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import androidx.core.math.MathUtils;

public abstract class DependentViewBehavior extends ViewBehavior<View> {
    /**
     * Both rects are fields so each layout pass reuses them: childBounds is the area below the
     * dependency, and placedBounds is where gravity puts the child in it.
     */
    public final Rect childBounds;
    public final Rect placedBounds = new Rect();
    /**
     * Distance from the dependency's bottom to the child's placed top, before the overlap shift;
     * set to 0 when no dependency is found.
     */
    public int verticalGap = 0;
    /**
     * Most pixels the child may be pulled up over the dependency; 0 turns the overlap off.
     */
    public int overlap;

    public DependentViewBehavior() {
        this.childBounds = new Rect();
    }

    public DependentViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.childBounds = new Rect();
    }

    public abstract View findDependency(List<View> views);

    /**
     * Scales overlap by getOverlapRatio and clamps it to 0..overlap: with overlap 40, ratio 0.5
     * gives 20, ratio 1.5 gives 40 and a negative ratio gives 0.
     */
    public final int getOverlapOffset(View dependency) {
        if (this.overlap != 0) {
            int offset = (int) (this.getOverlapRatio(dependency) * this.overlap);
            return MathUtils.clamp(offset, 0, this.overlap);
        } else {
            return 0;
        }
    }

    public float getOverlapRatio(View dependency) {
        return 1.0F;
    }

    public int getMeasuredHeightOf(View view) {
        return view.getMeasuredHeight();
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        int childHeight = child.getLayoutParams().height;
        // Only MATCH_PARENT and WRAP_CONTENT heights are handled here. A fixed height or
        // a missing dependency returns false, so the parent measures normally.
        if (childHeight == ViewGroup.LayoutParams.MATCH_PARENT || childHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View dependency = this.findDependency(parent.getDependencies(child));
            if (dependency != null) {
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                // A spec size of 0 falls back to the parent's current height; otherwise a
                // dependency that fits system windows gets the top and bottom insets added, e.g.
                // 1000 + 50 + 100 = 1150.
                if (availableHeight > 0) {
                    if (ViewCompat.getFitsSystemWindows(dependency)) {
                        WindowInsetsCompat insets = parent.getLastWindowInsets();
                        if (insets != null) {
                            availableHeight += insets.getSystemWindowInsetTop() + insets.getSystemWindowInsetBottom();
                        }
                    }
                } else {
                    availableHeight = parent.getHeight();
                }

                int heightMode;
                if (childHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    heightMode = View.MeasureSpec.EXACTLY;
                } else {
                    heightMode = View.MeasureSpec.AT_MOST;
                }

                // With the default getMeasuredHeightOf the two heights cancel; a subclass
                // returning 200 for a dependency measured at 300 shrinks 1150 to 1050, taken
                // exactly for MATCH_PARENT and as a ceiling for WRAP_CONTENT.
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight + this.getMeasuredHeightOf(dependency) - dependency.getMeasuredHeight(), heightMode);
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {

        View dependency = this.findDependency(parent.getDependencies(child));
        if (dependency != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            Rect bounds = this.childBounds;
            // The area starts at the dependency's bottom and stays one parent content height tall,
            // so it runs past the parent: a dependency bottom of 200 in a 1000-pixel parent with
            // no padding gives 200..1200.
            bounds.set(parent.getPaddingLeft() + layoutParams.leftMargin, dependency.getBottom() + layoutParams.topMargin, parent.getWidth() - parent.getPaddingRight() - layoutParams.rightMargin, parent.getHeight() + dependency.getBottom() - parent.getPaddingBottom() - layoutParams.bottomMargin);
            WindowInsetsCompat insets = parent.getLastWindowInsets();
            if (insets != null && ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
                // keep the child clear of the horizontal system window insets
                bounds.left += insets.getSystemWindowInsetLeft();
                bounds.right -= insets.getSystemWindowInsetRight();
            }
            Rect placed = this.placedBounds;
            int gravity = layoutParams.gravity;
            if (gravity == 0) {
                // No gravity set means top-start.
                gravity = Gravity.TOP | Gravity.START;
            }

            Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), bounds, placed, layoutDirection);
            int overlapOffset = this.getOverlapOffset(dependency);
            // The overlap shift comes after gravity placement, so verticalGap below measures the
            // unshifted top.
            child.layout(placed.left, placed.top - overlapOffset, placed.right, placed.bottom - overlapOffset);
            this.verticalGap = placed.top - dependency.getBottom();
        } else {
            parent.onLayoutChild(child, layoutDirection);
            this.verticalGap = 0;
        }
    }
}
