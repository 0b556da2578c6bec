/*
 * Reads a text style resource once into fields and applies them to a TextPaint: typeface, fake
 * bold and skew, size, letter spacing, colors and shadow. The typeface comes from the style's font
 * resource when it loads, else from the family name, else from a generic family picked by
 * fontFamilyKind. loadTypeface resolves it at once, fetchFont may finish later through a callback,
 * and both share the typeface and fontResolved fields: once fontResolved is true the cached
 * typeface is reused without loading again. updateDrawState runs updateMeasureState first, then
 * sets color and shadow from the paint's drawable state.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import com.google.android.material.R;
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
        TypedArray a = context.obtainStyledAttributes(styleResId, Styleables.TEXT_APPEARANCE);

        textSize = a.getDimension(0, 0F);

        textColor = TextAppearanceUtils.getColorStateList(context, a, 3);
        TextAppearanceUtils.getColorStateList(context, a, 4);
        TextAppearanceUtils.getColorStateList(context, a, 5);

        textStyle = a.getInt(2, 0);
        // fontFamilyKind defaults to 1, which applyFallbackTypeface maps to sans serif.
        fontFamilyKind = a.getInt(1, 1);

        // The attribute at index 12 wins over index 10 when both are set. fontId and fontFamily
        // come from the same chosen index, so one may be 0 or null while the other is set.
        int fontFamilyIndex = a.hasValue(12) ? 12 : 10;

        fontId = a.getResourceId(fontFamilyIndex, 0);
        fontFamily = a.getString(fontFamilyIndex);

        a.getBoolean(14, false);

        shadowColor = TextAppearanceUtils.getColorStateList(context, a, 6);
        shadowDx = a.getFloat(7, 0F);
        shadowDy = a.getFloat(8, 0F);
        shadowRadius = a.getFloat(9, 0F);

        // The first array is recycled before the second is obtained, since a TypedArray must not
        // be used after recycle.
        a.recycle();

        a = context.obtainStyledAttributes(styleResId, R.styleable.MaterialTextAppearance);
        // hasLetterSpacing keeps an unset spacing apart from an explicit 0, so applyFontToPaint
        // leaves the paint's spacing alone when the style sets none.
        hasLetterSpacing = a.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);

        letterSpacing = a.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0F);

        a.recycle();
    }

    public void fetchFont(Context context, final TextAppearanceFontCallback callback) {
        // A usable typeface is set first. A font that loads now goes through loadTypeface, which
        // marks it resolved so the callback below fires at once; otherwise the fallback is put in
        // place for the wait.
        if (isFontAvailable(context)) {
            loadTypeface(context);
        } else {
            applyFallbackTypeface();
        }

        int fontId = this.fontId;
        // A fontId of 0 means there is no font resource to fetch, so the fallback is final and the
        // callback is told it resolved synchronously.
        if (fontId == 0) fontResolved = true;

        if (fontResolved) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        try {
            ResourcesCompat.FontCallback resultCallback = new ResourcesCompat.FontCallback() {
                @Override
                public final void onFontRetrievalFailed(int reason) {
                    fontResolved = true;
                    callback.onFontRetrievalFailed(reason);
                }

                @Override
                public final void onFontRetrieved(Typeface typeface) {
                    TextAppearance appearance = TextAppearance.this;
                    // The loaded font is restyled with textStyle, and false tells the callback the
                    // result arrived asynchronously.
                    appearance.typeface = Typeface.create(typeface, appearance.textStyle);

                    appearance.fontResolved = true;
                    callback.onFontRetrieved(appearance.typeface, false);
                }
            };

            // A restricted context cannot load resources, so it reports a security violation through the
            // callback instead.
            if (context.isRestricted()) {
                resultCallback.callbackFailAsync(FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
                return;
            }
            FontResources.loadFont(context, fontId, new TypedValue(), 0, resultCallback, null, false, false);
        } catch (Resources.NotFoundException e) {
            fontResolved = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", strings.StringBuilders.newBuilder("Error loading font ").append(fontFamily).toString(), e);
            fontResolved = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Returns false at once for fontId 0 or a restricted context; otherwise true only when
     * FontResources.loadFont returns a typeface, which is then discarded.
     */
    public final boolean isFontAvailable(Context context) {

        int fontId = this.fontId;
        Typeface typeface = null;
        if (fontId != 0) {

            if (!context.isRestricted())
                typeface = FontResources.loadFont(context, fontId, new TypedValue(), 0, null, null, false, true);
        }

        return typeface != null;
    }

    /**
     * When the font is not available yet, the paint gets the fallback now and a PaintFontCallback
     * reapplies the real font to the same paint once fetchFont delivers it.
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


    public final void applyFallbackTypeface() {

        // Fills typeface only while it is null, so a loaded font is never replaced; the family
        // name is tried before the generic family.
        if (typeface == null) {

            String fontFamily = this.fontFamily;
            if (fontFamily != null)
                typeface = Typeface.create(fontFamily, textStyle);

        }

        if (typeface == null) {
            Typeface family;

            // Example: fontFamilyKind 3 with no family name and textStyle BOLD gives
            // Typeface.create(MONOSPACE, BOLD); kinds other than 1 to 3 use DEFAULT.
            switch (fontFamilyKind) {
                case 1:
                    family = Typeface.SANS_SERIF;
                    break;
                case 2:
                    family = Typeface.SERIF;
                    break;
                case 3:
                    family = Typeface.MONOSPACE;
                    break;

                default:
                    family = Typeface.DEFAULT;
                    break;
            }

            family = Typeface.create(family, textStyle);

            typeface = family;
        }

    }

    public Typeface loadTypeface(Context context) {
        // After the first call this returns the cached typeface, even a fallback one, because
        // fontResolved is set at the end whether or not loading worked.
        if (fontResolved) return typeface;

        if (!context.isRestricted()) {
            try {
                Typeface typeface = ResourcesCompat.getFont(context, fontId);
                this.typeface = typeface;

                if (typeface != null)
                    this.typeface =
                            Typeface.create(typeface, textStyle);

            } catch (UnsupportedOperationException e) {
            } catch (Resources.NotFoundException e) {
            } catch (Exception e) {
                // Missing and unsupported fonts are skipped without logging; any other error is
                // logged here, and all three cases fall through to the fallback below.
                Log.d("TextAppearance", strings.StringBuilders.newBuilder("Error loading font ").append(fontFamily).toString(), e);
            }
        }

        applyFallbackTypeface();

        fontResolved = true;
        return typeface;
    }

    public void updateDrawState(Context context, TextPaint tp, TextAppearanceFontCallback callback) {
        updateMeasureState(context, tp, callback);

        ColorStateList textColor = this.textColor;

        // Opaque black is used when no text color is set.
        tp.setColor(textColor != null ? textColor.getColorForState(tp.drawableState, textColor.getDefaultColor()) : Color.BLACK);

        ColorStateList shadowColor = this.shadowColor;

        // With no shadow color the shadow is fully transparent.
        tp.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor != null ? shadowColor.getColorForState(tp.drawableState, shadowColor.getDefaultColor()) : Color.TRANSPARENT);
    }

    public void applyFontToPaint(TextPaint tp, Typeface typeface) {

        // typeface must be non-null, since its style is read next.
        tp.setTypeface(typeface);

        // Fake the requested styles that the typeface itself does not provide.
        int style = textStyle & ~typeface.getStyle();
        // Example: bold italic on a bold-only typeface leaves italic, so only italic is faked, by skew.
        tp.setFakeBoldText((style & Typeface.BOLD) != 0);

        tp.setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0);
        // Text size is always written, while letter spacing is written only when the style defines
        // it.
        tp.setTextSize(textSize);

        if (hasLetterSpacing) {

            tp.setLetterSpacing(letterSpacing);
        }
    }
}
