// Stand-in for outside code that can't be had: the support library's font loading (ResourcesCompat internals), as app/text/TextAppearance uses it.
package resources;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

public final class FontResources {
    public static Typeface loadFont(Context context, int id, TypedValue value, int style, ResourcesCompat.FontCallback callback,
            Handler handler, boolean isRequestFromLayoutInflator, boolean isCachedOnly) {
        // Handler ignored here; ResourcesCompat's own loader reports the callback through it.
        if (isCachedOnly) return ResourcesCompat.getCachedFont(context, id);
        return ResourcesCompat.getFont(context, id, value, style, callback);
    }
}
