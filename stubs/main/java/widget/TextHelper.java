// Stand-in for outside code that can't be had: the material library's text helper that holds the typeface, as app/text/TypefaceCallback uses it.
package widget;

import android.graphics.Typeface;

import app.text.TypefaceCallback;

public abstract class TextHelper {
    public TypefaceCallback typefaceCallback;
    public Typeface typeface;

    public abstract void recalculate();
}
