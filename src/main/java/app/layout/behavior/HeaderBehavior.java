/*
 * Lets a header view be dragged vertically by touch and flung with an OverScroller.
 * onInterceptTouchEvent decides on ACTION_DOWN whether a drag starts, using canDragView and a hit
 * test, and takes the gesture once movement passes the touch slop. onTouchEvent then turns MOVE
 * deltas into scrollBy calls and UP into a fling, which FlingRunnable steps frame by frame through
 * scrollTo until onFlingFinished. Both touch methods share the drag flag, pointer id, last Y,
 * velocity tracker, scroller and pending fling. Subclasses tune the behavior through canDragView,
 * the drag offset bounds and getTopOffset.
 */
package app.layout.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import androidx.core.math.MathUtils;

public abstract class HeaderBehavior<V extends View> extends ViewBehavior<V> {
    public boolean isBeingDragged;
    /**
     * Holds INVALID_POINTER_ID while no pointer is tracked; MOVE handling in both touch methods
     * returns false in that case.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public int lastMotionY;
    public OverScroller scroller;
    /**
     * Frame callback posted on the child for the running fling; it is removed before a new one is
     * posted, so only one runs.
     */
    public Runnable pendingFling;
    public VelocityTracker velocityTracker;
    /**
     * Stays -1 until the first intercepted event loads the scaled slop from ViewConfiguration.
     */
    public int touchSlop = -1;

    @Override
    public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final V child, MotionEvent event) {
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        // Once a drag is underway, movement beyond the slop makes the parent take over the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && this.isBeingDragged) {
            final int pointerId = this.activePointerId;
            if (pointerId == MotionEvent.INVALID_POINTER_ID) {
                return false;
            }
            final int pointerIndex = event.findPointerIndex(pointerId);
            if (pointerIndex == -1) {
                return false;
            }
            final int y = (int) event.getY(pointerIndex);
            if (Math.abs(y - this.lastMotionY) > this.touchSlop) {
                this.lastMotionY = y;
                return true;
            }
        }
        // A new gesture drops the old pointer and starts a drag only if the subclass allows it and
        // the touch lands on the child.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            this.isBeingDragged = (this.canDragView(child) && parent.isPointInChildBounds(child, x, y));
            if (this.isBeingDragged) {
                this.lastMotionY = y;
                this.activePointerId = event.getPointerId(0);
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }
                // A touch that lands while a fling is still running stops the fling and intercepts
                // at once, so the header is caught mid-fling.
                if (this.scroller != null && !this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                    return true;
                }
            }
        }
        // Once a drag has obtained the tracker, every intercepted event feeds it, so the fling
        // velocity includes events seen before the gesture was taken.
        final VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final CoordinatorLayout parent, final V child, final MotionEvent event) {
        final int actionMasked = event.getActionMasked();
        boolean flung = false;
        touchHandled:
        {
            // UP and CANCEL fall through to the reset below, while MOVE and POINTER_UP skip it.
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    final int pointerIndex = event.findPointerIndex(this.activePointerId);
                    if (pointerIndex == -1) {
                        return false;
                    }
                    final int y = (int) event.getY(pointerIndex);
                    // dy is positive when the finger moves up; scrollBy subtracts it from the
                    // current offset, within getMinDragOffset..0.
                    final int dy = this.lastMotionY - y;
                    this.lastMotionY = y;
                    this.scrollBy(parent, child, dy, this.getMinDragOffset(child), 0);
                    break touchHandled;
                }
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                        final int newPointerIndex;
                        // The active pointer passes to the other of the first two pointers: if
                        // index 0 lifts, index 1 takes over, otherwise index 0 does; the new Y is
                        // rounded by adding 0.5.
                        if (event.getActionIndex() == 0) {
                            newPointerIndex = 1;
                        } else {
                            newPointerIndex = 0;
                        }
                        this.activePointerId = event.getPointerId(newPointerIndex);
                        this.lastMotionY = (int) (event.getY(newPointerIndex) + 0.5f);
                    }
                    break touchHandled;
                }
            } else {
                final VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    this.velocityTracker.computeCurrentVelocity(1000);
                    final float yVelocity = this.velocityTracker.getYVelocity(this.activePointerId);
                    final int maxDragOffset = this.getMaxDragOffset(child);
                    if (this.pendingFling != null) {
                        child.removeCallbacks(this.pendingFling);
                        this.pendingFling = null;
                    }
                    if (this.scroller == null) {
                        this.scroller = new OverScroller(child.getContext());
                    }
                    // The fling starts at the current offset with the rounded Y velocity in pixels
                    // per second, bounded to -getMaxDragOffset..0 vertically and fixed at 0
                    // horizontally.
                    this.scroller.fling(0, this.getTopAndBottomOffset(), 0, Math.round(yVelocity), 0, 0, -maxDragOffset, 0);
                    // If the scroller has a step left, a FlingRunnable is posted for the next
                    // frame; otherwise the fling ends at once.
                    if (this.scroller.computeScrollOffset()) {
                        this.pendingFling = new FlingRunnable(parent, child);
                        ViewCompat.postOnAnimation(child, this.pendingFling);
                    } else {
                        this.onFlingFinished(parent, child);
                    }
                    flung = true;
                }
            }
            // the gesture ended or was cancelled: reset the drag state
            this.isBeingDragged = false;
            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
            final VelocityTracker velocityTracker2 = this.velocityTracker;
            if (velocityTracker2 != null) {
                velocityTracker2.recycle();
                this.velocityTracker = null;
            }
        }
        // MOVE and POINTER_UP reach here with the tracker still alive and feed it; after UP or
        // CANCEL it has been recycled and is null.
        final VelocityTracker velocityTracker3 = this.velocityTracker;
        if (velocityTracker3 != null) {
            velocityTracker3.addMovement(event);
        }
        // The event counts as handled while a drag goes on or when a fling was started.
        return this.isBeingDragged || flung;
    }

    public HeaderBehavior() {}

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns how far the offset actually moved: offset -30, dy 20, min -100, max 0 gives target
     * -50 and returns 20.
     */
    public final int scrollBy(final CoordinatorLayout coordinatorLayout, final V child, final int dy, final int minOffset, final int maxOffset) {
        return this.clampedScrollTo(coordinatorLayout, child, this.getTopOffset() - dy, minOffset, maxOffset);
    }

    public int scrollTo(final CoordinatorLayout coordinatorLayout, final V child, final int newOffset) {
        return this.clampedScrollTo(coordinatorLayout, child, newOffset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Moves only when minOffset is non-zero and the current offset already lies within min..max;
     * returns the current minus the clamped offset, or 0 if nothing changed.
     */
    public int clampedScrollTo(final CoordinatorLayout coordinatorLayout, final V child, final int newOffset, final int minOffset, final int maxOffset) {
        final int topOffset = this.getTopAndBottomOffset();
        if (minOffset != 0 && topOffset >= minOffset && topOffset <= maxOffset) {
            final int clamped = MathUtils.clamp(newOffset, minOffset, maxOffset);
            if (topOffset != clamped) {
                this.setTopAndBottomOffset(clamped);
                return topOffset - clamped;
            }
        }
        return 0;
    }

    public boolean canDragView(final V child) {
        return false;
    }

    /**
     * By default a drag can move the header up by its full height.
     */
    public int getMinDragOffset(final V child) {
        return -child.getHeight();
    }

    public int getMaxDragOffset(final V child) {
        return child.getHeight();
    }

    public void onFlingFinished(final CoordinatorLayout coordinatorLayout, final V child) {
    }

    /**
     * scrollBy starts from this value while clampedScrollTo checks the stored offset, so
     * overriding it changes only the drag target.
     */
    public int getTopOffset() {
        return this.getTopAndBottomOffset();
    }

    public class FlingRunnable implements Runnable {
        public final V child;
        public final CoordinatorLayout parent;

        public FlingRunnable(final CoordinatorLayout parent, final V child) {
            this.parent = parent;
            this.child = child;
        }

        @Override
        public void run() {
            // Each frame applies the scroller's current Y through the unbounded scrollTo and
            // reposts itself; once the scroller finishes, onFlingFinished runs and nothing is
            // reposted.
            if (this.child != null) {
                final OverScroller scroller = HeaderBehavior.this.scroller;
                if (scroller != null) {
                    if (scroller.computeScrollOffset()) {
                        HeaderBehavior.this.scrollTo(this.parent, this.child, HeaderBehavior.this.scroller.getCurrY());
                        ViewCompat.postOnAnimation(this.child, this);
                    } else {
                        HeaderBehavior.this.onFlingFinished(this.parent, this.child);
                    }
                }
            }
        }
    }
}
