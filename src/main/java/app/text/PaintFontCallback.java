/*
 * Wraps another font callback for one paint: a retrieved typeface is applied to the TextPaint
 * through the TextAppearance before the wrapped callback hears of it, while a failure is only
 * forwarded and leaves the paint unchanged. updateMeasureState passes one to fetchFont.
 */
package app.text;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public class PaintFontCallback extends TextAppearanceFontCallback {

    public final TextAppearance appearance;
    public final TextPaint paint;
    public final TextAppearanceFontCallback delegate;

    public PaintFontCallback(TextAppearance appearance, TextPaint paint, TextAppearanceFontCallback delegate) {
        this.appearance = appearance;
        this.paint = paint;
        this.delegate = delegate;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        appearance.applyFontToPaint(paint, typeface);
        delegate.onFontRetrieved(typeface, fontResolvedSynchronously);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        delegate.onFontRetrievalFailed(reason);
    }

}
