/*
 * Centers its children and turns each of them by this layout's angle, which is kept in angle
 * instead of the View's own rotation. setRotation copies the angle to every child and requests a
 * new layout, and addView copies it to each new child. onMeasure swaps the width and height specs
 * at a quarter turn, so a child is sized for the space it fills once turned. onLayout then centers
 * each child by its unturned measured size.
 */
package com.renvivik.screachtv.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import kotlin.math.max

class RotateFrameLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    /**
     * Degrees. setRotation does not call super, so this layout is not drawn turned itself;
     * getRotation reads this value back.
     */
    private var angle = 0f

    /**
     * Used when a child is added without params, and sizes it MATCH_PARENT both ways.
     */
    override fun generateDefaultLayoutParams(): LayoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val parentLeft: Int = l
        val parentTop: Int = t
        val parentRight: Int = r
        val parentBottom: Int = b
        val parentWidth = parentRight - parentLeft
        val parentHeight = parentBottom - parentTop
        layoutChildren(
                parentWidth,
                parentHeight
        )
    }

    override fun addView(child: View?) {
        super.addView(child)
        // rotation resolves to getRotation, which is angle, so a child added after setRotation
        // still matches the others.
        child?.rotation = rotation
    }

    override fun addView(child: View?, index: Int, params: LayoutParams?) {
        super.addView(child, index, params)
        child?.rotation = rotation
    }

    override fun getRotation(): Float {
        return angle
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = 0
        var maxHeight = 0
        var childState = 0

        for (child in this.children) {
            if (child.visibility != GONE) {
                // Children turned by 90 degrees are measured with swapped specs
                if (Math.abs(angle.toInt() % 180) == 90) {
                    // For example, angle 270 gives 270 % 180 = 90, so in a 1920×1080 area the
                    // child is measured against 1080 wide and 1920 tall. Its measuredHeight then
                    // counts toward this layout's width. The angle is truncated first, so 89.5 is
                    // not swapped.
                    measureChild(child, heightMeasureSpec, widthMeasureSpec)
                    maxWidth = Math.max(maxWidth, child.measuredHeight)
                    maxHeight = Math.max(maxHeight, child.measuredWidth)
                } else {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec)
                    maxWidth = Math.max(maxWidth, child.measuredWidth)
                    maxHeight = Math.max(maxHeight, child.measuredHeight)
                }
                // This merged state lets resolveSizeAndState flag that a child wanted more space
                // than the spec allowed.
                childState = View.combineMeasuredStates(childState, child.measuredState)
            }
        }

        // Check against our minimum height and width
        maxHeight = max(maxHeight, suggestedMinimumHeight)
        maxWidth = max(maxWidth, suggestedMinimumWidth)

        // Each size is clamped by its spec: EXACTLY wins, and AT_MOST caps the largest child size.
        setMeasuredDimension(
                resolveSizeAndState(
                        maxWidth,
                        widthMeasureSpec,
                        childState
                ),
                resolveSizeAndState(
                        maxHeight,
                        heightMeasureSpec,
                        childState shl MEASURED_HEIGHT_STATE_SHIFT
                )
        )
        if (fillChildren.size > 1) {
            for (child in fillChildren) {
                val lp = child.layoutParams as MarginLayoutParams
                val childWidthMeasureSpec: Int = if (lp.width == LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                            max(0, measuredWidth - 0),
                            MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(
                            widthMeasureSpec,
                            0,
                            lp.width
                    )
                }
                val childHeightMeasureSpec: Int = if (lp.height == LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                            max(0, measuredHeight - 0),
                            MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(
                            heightMeasureSpec,
                            0,
                            lp.height
                    )
                }
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }
    }

    override fun setRotation(value: Float) {
        // An equal angle returns here and skips both the child updates and the relayout.
        if (angle == value) {
            return
        }

        angle = value
        for (child in this.children)
            child.rotation = value
        // The new measure pass lets the spec swap follow the new angle.
        requestLayout()
    }

    private val fillChildren = ArrayList<View>(1)

    // Centers every visible child inside the given area
    private fun layoutChildren(width: Int, height: Int) {
        for (child in this.children) {
            if (child.visibility != GONE) {
                val childWidth = child.measuredWidth
                val childHeight = child.measuredHeight
                // Offsets are relative to this layout's top-left corner. A child larger than the
                // area gets a negative offset: width 1080 and child 1920 give (1080 - 1920) / 2 =
                // -420.
                val childLeft: Int = (width - childWidth) / 2
                val childTop: Int = (height - childHeight) / 2
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
            }
        }
    }
}
