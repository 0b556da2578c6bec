// Stand-in for outside code that can't be had: the material library's holder of a text helper, as app/text/TypefaceCallback uses it.
package widget;

import app.text.TypefaceCallback;

public class HelperTypefaceHolder implements TypefaceCallback.TypefaceHolder {
    public TextHelper helper;
}
