package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.material.resources.TextAppearanceFontCallback;

import resources.FontResources;

import styles.Styleables;

public class TextAppearance {

    public final int fontFamilyKind;
    public final int textStyle;
    public final int fontId;
    public final String fontFamily;
    public float textSize;
    public ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public Typeface typeface;
    public boolean fontResolved = false;

    public TextAppearance(Context context, int styleResId) {
        // Every obtained TypedArray must be recycled. This one is recycled before the second array
        // is obtained.
        TypedArray a = context.obtainStyledAttributes(styleResId, Styleables.TEXT_APPEARANCE);

        textSize = a.getDimension(0, 0F);

        textColor = TextAppearanceUtils.getColorStateList(context, a, 3);
        TextAppearanceUtils.getColorStateList(context, a, 4);
        TextAppearanceUtils.getColorStateList(context, a, 5);

        textStyle = a.getInt(2, 0);
        fontFamilyKind = a.getInt(1, 1);

        // Attribute 12 takes precedence over 10 when it is present. The font id and family name
        // are both read from the chosen index.
        int styleIndex = a.hasValue(12) ? 12 : 10;

        fontId = a.getResourceId(styleIndex, 0);
        fontFamily = a.getString(styleIndex);

        a.getBoolean(14, false);

        shadowColor = TextAppearanceUtils.getColorStateList(context, a, 6);
        shadowDx = a.getFloat(7, 0F);
        shadowDy = a.getFloat(8, 0F);
        shadowRadius = a.getFloat(9, 0F);

        a.recycle();

        a = context.obtainStyledAttributes(styleResId, Styleables.MATERIAL_TEXT_APPEARANCE);
        // Records whether letter spacing was set at all, so an explicit 0 differs from unset.
        hasLetterSpacing = a.hasValue(0);

        letterSpacing = a.getFloat(0, 0F);

        a.recycle();
    }

    /**
     * Calls the callback once with the final typeface, or with a failure reason. This happens
     * synchronously when the font is already available or fontId is 0, and through FontResources
     * otherwise.
     */
    public void fetchFont(Context context, final TextAppearanceFontCallback callback) {
        if (isFontAvailable(context)) {
            loadTypeface(context);
        } else {
            applyFallbackTypeface();
        }

        int fontId = this.fontId;
        // With no font resource, the fallback chosen above is final.
        if (fontId == 0) fontResolved = true;

        // Reached when loadTypeface ran, since it always marks the appearance resolved, or when
        // fontId is 0. The result is reported at once with the flag true.
        if (fontResolved) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        try {
            FontResources.FontCallback resultCallback = new FontResources.FontCallback() {
                @Override
                public final void onFontRetrievalFailed(int reason) {
                    fontResolved = true;
                    callback.onFontRetrievalFailed(reason);
                }

                @Override
                public final void onFontRetrieved(Typeface typeface) {
                    TextAppearance appearance = TextAppearance.this;
                    // Applies the requested textStyle on top of the retrieved font.
                    appearance.typeface = Typeface.create(typeface, appearance.textStyle);

                    TextAppearance appearance1 = TextAppearance.this;

                    appearance1.fontResolved = true;
                    callback.onFontRetrieved(appearance1.typeface, false);
                }
            };

            ThreadLocal<TypedValue> cache = FontResources.tempValue;

            // A restricted context cannot load resources, so it reports failure -4 through the
            // callback instead.
            if (context.isRestricted()) {
                resultCallback.callbackFailAsync(-4, null);
                return;
            }
            FontResources.loadFont(context, fontId, new TypedValue(), 0, resultCallback, null, false, false);
        } catch (Resources.NotFoundException e) {
            fontResolved = true;
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", android.support.v4.media.a_2.b("Error loading font ").append(fontFamily).toString(), e);
            fontResolved = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * Probes with no callback. A fontId of 0 or a restricted context always yields false.
     */
    public final boolean isFontAvailable(Context context) {

        int fontId = this.fontId;
        Typeface typeface = null;
        if (fontId != 0) {

            ThreadLocal<TypedValue> cache = FontResources.tempValue;

            if (!context.isRestricted())
                typeface = FontResources.loadFont(context, fontId, new TypedValue(), 0, null, null, false, true);
        }

        return typeface != null;
    }

    /**
     * The paint gets a usable typeface right away. If the font is not ready, the fallback is
     * applied now and the paint is updated again when the fetch completes, possibly before this
     * method returns.
     */
    public void updateMeasureState(Context context, TextPaint tp, TextAppearanceFontCallback callback) {
        if (isFontAvailable(context)) {
            applyFontToPaint(tp, loadTypeface(context));
        } else {
            applyFallbackTypeface();
            applyFontToPaint(tp, typeface);

            fetchFont(context, new PaintFontCallback(this, tp, callback));
        }
    }


    /**
     * Fills typeface only when it is null. The family name is tried first. Then fontFamilyKind
     * picks a generic family: 1 sans-serif, 2 serif, 3 monospace, anything else the default. The
     * textStyle is always applied.
     */
    public final void applyFallbackTypeface() {

        if (typeface == null) {

            String fontFamily = this.fontFamily;
            if (fontFamily != null)
                typeface = Typeface.create(fontFamily, textStyle);

        }

        if (typeface == null) {
            Typeface sans;

            switch (fontFamilyKind) {
                case 1:
                    sans = Typeface.SANS_SERIF;
                    break;
                case 2:
                    sans = Typeface.SERIF;
                    break;
                case 3:
                    sans = Typeface.MONOSPACE;
                    break;

                default:
                    sans = Typeface.DEFAULT;
                    break;
            }

            sans = Typeface.create(sans, textStyle);

            typeface = sans;
        }

    }

    public Typeface loadTypeface(Context context) {
        // Once resolved, the cached typeface is returned without reloading.
        if (fontResolved) return typeface;

        if (!context.isRestricted()) {
            try {
                Typeface typeface = FontResources.getFont(context, fontId);
                this.typeface = typeface;

                // getFont may return null, and the style is applied only to a real font.
                if (typeface != null)
                    this.typeface =
                            Typeface.create(typeface, textStyle);

            } catch (UnsupportedOperationException e) {
            } catch (Resources.NotFoundException e) {
            } catch (Exception e) {
                Log.d("TextAppearance", android.support.v4.media.a_2.b("Error loading font ").append(fontFamily).toString(), e);
            }
        }

        // Guarantees a typeface even when loading failed or was skipped.
        applyFallbackTypeface();

        // Marked resolved even after a failure, so later calls do not retry.
        fontResolved = true;
        return typeface;
    }

    public void updateDrawState(Context context, TextPaint tp, TextAppearanceFontCallback callback) {
        updateMeasureState(context, tp, callback);

        ColorStateList textColor = this.textColor;

        // -16777216 is 0xFF000000, opaque black, used when no text color is set.
        tp.setColor(textColor != null ? textColor.getColorForState(tp.drawableState, textColor.getDefaultColor()) : -16777216);

        float shadowRadius = this.shadowRadius;
        float shadowDx = this.shadowDx;
        float shadowDy = this.shadowDy;

        ColorStateList shadowColor = this.shadowColor;

        // With no shadow color the shadow color is 0, which is fully transparent.
        tp.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor != null ? shadowColor.getColorForState(tp.drawableState, shadowColor.getDefaultColor()) : 0);
    }

    public void applyFontToPaint(TextPaint tp, Typeface typeface) {

        tp.setTypeface(typeface);

        // Fake the requested styles that the typeface itself does not provide.
        int style = textStyle & ~typeface.getStyle();
        // Bit 1 is bold and bit 2 is italic. Example: textStyle 3 on a bold-only typeface leaves
        // 2, so only italic is faked, by skew.
        tp.setFakeBoldText((style & 1) != 0);

        tp.setTextSkewX((style & 2) != 0 ? -0.25f : 0);
        tp.setTextSize(textSize);

        // The paint's existing letter spacing is left alone unless the style set one.
        if (hasLetterSpacing) {

            tp.setLetterSpacing(letterSpacing);
        }
    }
}
