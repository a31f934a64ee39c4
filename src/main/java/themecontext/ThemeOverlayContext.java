package themecontext;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context wrapped with a theme overlay. themeResId tells which overlay it carries, so a context
 * is not wrapped twice with the same one.
 */
public final class ThemeOverlayContext extends ContextThemeWrapper {
    public final int themeResId;

    public ThemeOverlayContext(Context context, int themeResId) {
        super(context, themeResId);
        this.themeResId = themeResId;
    }
}
