// Stand-in for outside code that can't be had: the material library's drawable that follows the app bar's lift progress, as app/layout/behavior/AppBarAnimatorListener uses it.
package drawable;

public interface CollapsingDrawable {
    void setProgress(float progress);
}
