/*
 * Checks ThemeOverlayHelper.wrapWithOverlay against attribute sets built with Robolectric. A
 * materialThemeOverlay attribute should give a ThemeOverlayContext over the dark overlay, and a
 * context already so wrapped should come back as it is. Without that attribute the same context
 * should come back. An android:theme attribute, or else the app's theme attribute, should be laid
 * over the overlay.
 */
package themeoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ralvalor.musicpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import themecontext.ThemeOverlayContext;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {
    private static final String DARK = "@android:style/ThemeOverlay.Material.Dark";
    private static final String LIGHT = "@android:style/Theme.Material.Light";
    private final Context context = RuntimeEnvironment.getApplication();

    /** Whether the context's background is the light theme's rather than the dark overlay's. */
    private static boolean isLight(Context context) {
        // The background color is read from the context's theme, so it shows which theme won after
        // wrapping.
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        int background = array.getColor(0, 0);
        array.recycle();
        // Accepts only the two backgrounds this test expects, so an unexpected theme fails here
        // instead of reading as dark.
        assertTrue(background == 0xfffafafa || background == 0xff303030);
        return background == 0xfffafafa;
    }

    /**
     * For each theme argument, 0 leaves the attribute out, 1 sets the light theme and any other
     * value sets the dark overlay. The overlay attribute is always the dark one.
     */
    private static AttributeSet attrs(int androidTheme, int appTheme) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, DARK);
        if (androidTheme != 0) {
            builder.addAttribute(android.R.attr.theme, androidTheme == 1 ? LIGHT : DARK);
        }
        if (appTheme != 0) {
            builder.addAttribute(R.attr.theme, appTheme == 1 ? LIGHT : DARK);
        }
        return builder.build();
    }

    @Test
    public void anOverlayWrapsTheContextOnce() {
        Context wrapped = ThemeOverlayHelper.wrapWithOverlay(context, attrs(0, 0), 0, 0);
        assertEquals(ThemeOverlayContext.class, wrapped.getClass());
        // The wrapper's themeResId must be the dark overlay style's resource id.
        assertEquals(android.R.style.ThemeOverlay_Material_Dark, ((ThemeOverlayContext) wrapped).themeResId);
        assertFalse(isLight(wrapped));
        // Wrapping the wrapped context again with the same overlay must return the same object,
        // not a second layer.
        assertSame(wrapped, ThemeOverlayHelper.wrapWithOverlay(wrapped, attrs(0, 0), 0, 0));
    }

    @Test
    public void withoutAnOverlayTheContextComesBack() {
        assertSame(context, ThemeOverlayHelper.wrapWithOverlay(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }

    @Test
    public void androidThemeElseTheAppThemeGoesOverTheOverlay() {
        assertTrue(isLight(ThemeOverlayHelper.wrapWithOverlay(context, attrs(1, 0), 0, 0)));
        assertTrue(isLight(ThemeOverlayHelper.wrapWithOverlay(context, attrs(0, 1), 0, 0)));
        // With both attributes set, android:theme is dark and the app theme is light; the result
        // is dark, so android:theme wins.
        assertFalse(isLight(ThemeOverlayHelper.wrapWithOverlay(context, attrs(2, 1), 0, 0)));
    }
}
