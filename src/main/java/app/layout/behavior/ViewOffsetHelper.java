package app.layout.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewOffsetHelper {
    public final View view;
    public int layoutTop;
    public int layoutLeft;
    public int topAndBottomOffset;
    public int leftAndRightOffset;

    public ViewOffsetHelper(final View view){
        this.view = view;
    }
    /**
     * Moves the view so its top ends at layoutTop + topAndBottomOffset and its left at layoutLeft +
     * leftAndRightOffset, whatever its current position.
     */
    public void applyOffsets() {
        ViewCompat.offsetTopAndBottom(this.view, this.topAndBottomOffset - (this.view.getTop() - this.layoutTop));
        ViewCompat.offsetLeftAndRight(this.view, this.leftAndRightOffset - (this.view.getLeft() - this.layoutLeft));
    }
}
