package app.layout.behavior;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewOffsetHelper {
    public final View view;
    public int offsetTop;
    public int offsetLeft;
    public int targetTop;
    public int targetLeft;

    public ViewOffsetHelper(final View view){
        this.view = view;
    }
    /**
     * Moves the view so its top ends at offsetTop + targetTop and its left at offsetLeft +
     * targetLeft, whatever its current position.
     */
    public void applyOffsets() {
        ViewCompat.offsetTopAndBottom(this.view, this.targetTop - (this.view.getTop() - this.offsetTop));
        ViewCompat.offsetLeftAndRight(this.view, this.targetLeft - (this.view.getLeft() - this.offsetLeft));
    }
}
