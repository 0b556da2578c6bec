package app.layout.behavior;

import android.animation.ValueAnimator;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Objects;

import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * Pushes each animation frame's value into the drawable's elevation and, when it is a
 * MaterialShapeDrawable too, into the app bar's status bar foreground.
 */
public class AppBarAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final AppBarLayout appBarLayout;
    public final MaterialShapeDrawable drawable;

    public AppBarAnimatorListener(final AppBarLayout appBarLayout, final MaterialShapeDrawable drawable) {
        this.appBarLayout = appBarLayout;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animator must yield Float values; this cast unboxes and fails on any other type.
        final float elevation = (float) valueAnimator.getAnimatedValue();
        this.drawable.setElevation(elevation);
        if (this.appBarLayout.getStatusBarForeground() instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) this.appBarLayout.getStatusBarForeground()).setElevation(elevation);
        }
        Objects.requireNonNull(this.appBarLayout);
    }

}
