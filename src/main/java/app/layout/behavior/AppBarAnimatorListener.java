package app.layout.behavior;

import android.animation.ValueAnimator;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Objects;

import drawable.CollapsingDrawable;

/**
 * Pushes each animation frame's value into the drawable and, when it is a CollapsingDrawable too,
 * into the app bar's status bar foreground.
 */
public class AppBarAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final AppBarLayout appBarLayout;
    public final CollapsingDrawable drawable;

    public AppBarAnimatorListener(final AppBarLayout appBarLayout, final CollapsingDrawable drawable) {
        this.appBarLayout = appBarLayout;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animator must yield Float values; this cast unboxes and fails on any other type.
        final float progress = (float) valueAnimator.getAnimatedValue();
        this.drawable.setProgress(progress);
        if (this.appBarLayout.getStatusBarForeground() instanceof CollapsingDrawable) {
            ((CollapsingDrawable) this.appBarLayout.getStatusBarForeground()).setProgress(progress);
        }
        Objects.requireNonNull(this.appBarLayout);
    }

}
