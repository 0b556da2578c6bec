/*
 * Radio button that can take its tint from the theme. The constructor wraps the context in the
 * Material theme overlay, then reads an explicit buttonTint and the useMaterialThemeColors flag
 * from the styled attributes. When the view is attached, the theme tint is applied only if the
 * flag is set and no tint is present yet. That tint list is built on first use, cached and reused;
 * it gives each enabled and checked combination its own color layered over the surface color.
 */
package radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.text.TextAppearanceUtils;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.R;

import com.google.android.material.internal.ThemeEnforcement;

public class MaterialRadioButton extends AppCompatRadioButton {

  /**
   * ColorStateList checks these rows in order and uses the first that matches; a negated attribute
   * means that state must be absent. The row order must match the colors array built below.
   */
  public static final int[][] enabledStates =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  /**
   * Null until the first call to getMaterialThemeColorsTintList, then reused on every later call.
   */
  public ColorStateList materialThemeTintList;
  public boolean useMaterialThemeColors;

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    super(
        com.google.android.material.theme.overlay.MaterialThemeOverlay.wrap(
            context, attrs, R.attr.radioButtonStyle, com.renvivik.screachtv.R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
        attrs,
        R.attr.radioButtonStyle);
    // getContext returns the wrapped context, so the attribute reads below see the overlay's
    // values.
    android.content.Context ctx = getContext();
    TypedArray attributes =
          ThemeEnforcement.obtainStyledAttributes(
              ctx,
              attrs,
              R.styleable.MaterialRadioButton,
              R.attr.radioButtonStyle,
              com.renvivik.screachtv.R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
      // An explicit tint is applied only when the attribute is present.
      if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
        setButtonTintList(TextAppearanceUtils.getColorStateList(ctx, attributes, R.styleable.MaterialRadioButton_buttonTint));
      }
      // Defaults to false when the attribute is absent.
      useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
      attributes.recycle();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An explicit buttonTint set in the constructor makes getButtonTintList non-null, so it is
    // kept rather than replaced by theme colors.
    if (useMaterialThemeColors && getButtonTintList() == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false sets the tint to null; it does not restore a tint set earlier.
    ColorStateList tintList = useMaterialThemeColors ? getMaterialThemeColorsTintList() : null;
    setButtonTintList(tintList);
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialThemeTintList == null) {
      // Each color is resolved from this view's theme.
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, com.renvivik.screachtv.R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, com.renvivik.screachtv.R.attr.colorSurface);
      int[][] states = enabledStates;
      int[] colors = new int[states.length];
      // The third argument for each row is full for enabled checked, medium for enabled unchecked,
      // and disabled for both disabled rows.
      colors[0] =
          MaterialColors.layer(colorSurface, colorControlActivated, MaterialColors.ALPHA_FULL);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_MEDIUM);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
      // Both disabled rows get the same color, so a disabled button looks the same checked or
      // unchecked.
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
      materialThemeTintList = new ColorStateList(states, colors);
    }
    return materialThemeTintList;
  }
}
