/*
 * Wraps a context with the theme overlay named by materialThemeOverlay, found through the
 * attributes or the default style. If the view also declares a theme attribute, that theme is
 * applied on top of the overlay. The context is returned unchanged when the overlay id is 0 or the
 * context already wraps that same overlay.
 */
package themeoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ralvalor.musicpad.R;

import themecontext.ThemeOverlayContext;

public abstract class ThemeOverlayHelper {

    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithOverlay(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        int overlayResourceId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        boolean isContextWrapperWithSameOverlay =
                context instanceof ThemeOverlayContext && ((ThemeOverlayContext) context).themeResId == overlayResourceId;
        if (overlayResourceId == 0 || isContextWrapperWithSameOverlay) {
            return context;
        }
        ThemeOverlayContext themedContext = new ThemeOverlayContext(context, overlayResourceId);
        // The theme attributes are read from the original context
        TypedArray themeArray = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = themeArray.getResourceId(0, 0);
        int fallbackThemeId = themeArray.getResourceId(1, 0);
        themeArray.recycle();
        // The android:theme value wins, and the app theme is used only when it is 0. For example,
        // values 0 and T give T.
        themeId = themeId != 0 ? themeId : fallbackThemeId;
        if (themeId != 0) {
            // Force true lets the view's theme values replace those the overlay set.
            themedContext.getTheme().applyStyle(themeId, true);
        }
        return themedContext;
    }

    private static int obtainMaterialThemeOverlayId(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        // Passing defStyleAttr and defStyleRes lets the overlay come from a default style when the
        // attribute set lacks it. A missing value reads as 0.
        TypedArray overlayArray = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayId = overlayArray.getResourceId(0, 0);
        overlayArray.recycle();
        return themeOverlayId;
    }
}
