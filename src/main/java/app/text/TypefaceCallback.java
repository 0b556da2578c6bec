/*
 * Delivers a font result to the TextHelper behind its holder: a retrieved typeface is used as is,
 * a failure substitutes the fallback, and the helper recalculates only when its typeface actually
 * changes.
 */
package app.text;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

import widget.HelperTypefaceHolder;
import widget.TextHelper;

public final class TypefaceCallback extends TextAppearanceFontCallback {

    public final Typeface fallbackTypeface;
    public final TypefaceHolder holder;
    public boolean cancelled;

    public TypefaceCallback(TypefaceHolder holder, Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
        this.holder = holder;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        applyTypeface(typeface);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        applyTypeface(fallbackTypeface);
    }

    public final void applyTypeface(Typeface typeface) {
        // Once cancelled, results are dropped. The helper's current callback is cancelled before
        // applying; when that is this callback, any later result it gets is ignored.
        if (cancelled) return;

        // holder must be a HelperTypefaceHolder, or this cast throws.
        TextHelper helper = ((HelperTypefaceHolder) holder).helper;

        if (helper.typefaceCallback != null) helper.typefaceCallback.cancelled = true;
        boolean changed = false;

        if (helper.typeface != typeface) {
            helper.typeface = typeface;
            changed = true;
        }
        if (changed) helper.recalculate();
    }

    public interface TypefaceHolder {

    }

}
