/*
 * Runs the library packages as a caller would and prints the results instead of asserting them. It
 * registers the saved-state restarter twice and prints the registry's provider list and recorded
 * classes. It then wraps a context with a theme overlay, builds CoordinatorLayoutParams that
 * construct LoggingBehavior by reflection, and calls the default nested-scroll handling. Finally
 * it sorts views by Z and sort keys by position with ViewComparator.
 */
package example;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import behavior.CoordinatorBehavior;
import behavior.CoordinatorLayoutParams;
import behavior.ViewComparator;

import com.ralvalor.musicpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import prefetch.ChildSortKey;
import savedstate.SavedStateRegistry;
import themecontext.ThemeOverlayContext;
import themeoverlay.ThemeOverlayHelper;

/**
 * Calls the library packages as a caller does and prints what comes back:
 * mvn -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /** The caller's own behavior. */
    public static class LoggingBehavior extends CoordinatorBehavior {
        /**
         * The (Context, AttributeSet) signature is the one the reflective behavior lookup needs;
         * the arguments are not used.
         */
        public LoggingBehavior(Context context, AttributeSet attrs) {
        }

        @Override
        public void onAttachedToView(CoordinatorLayoutParams params) {
            // Printed while the params are being built, so this line comes out before the params
            // line below.
            System.out.println("  behavior attached, keyline " + params.keyline);
        }
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        SavedStateRegistry registry = new SavedStateRegistry();
        // Registering twice shows, through the printed size, whether a repeat adds a second
        // provider entry.
        registry.registerRestarter();
        registry.registerRestarter();
        System.out.println("savedstate: providers " + registry.providers.size + ", key " + registry.providers.start.key
                + ", classes " + registry.restarter.restorableClasses);

        // The attribute names a platform overlay; the printed class and themeResId show whether
        // the context was wrapped and with which theme.
        Context themed = ThemeOverlayHelper.wrapWithOverlay(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@android:style/ThemeOverlay.Material.Dark").build(), 0, 0);
        System.out.println("themeoverlay: " + themed.getClass().getName() + ", theme 0x"
                + Integer.toHexString(((ThemeOverlayContext) themed).themeResId));

        System.out.println("behavior:");
        CoordinatorLayoutParams params = new CoordinatorLayoutParams(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "10px")
                .addAttribute(android.R.attr.layout_height, "20px")
                .addAttribute(android.R.attr.layout_gravity, "bottom")
                .addAttribute(R.attr.layout_keyline, "2")
                .addAttribute(R.attr.layout_behavior, LoggingBehavior.class.getName())
                .build());
        // Anchor and insetEdge are unset here, so they print their defaults, -1 and 0.
        System.out.println("  params: gravity " + params.gravity + ", anchor " + params.anchorId + ", keyline "
                + params.keyline + ", insetEdge " + params.insetEdge + ", behavior " + params.behavior.getClass().getName());
        int[] consumed = new int[2];
        // The default handling adds the last two ints into consumed, so this prints 3, 4.
        params.behavior.onNestedScroll(null, null, 0, 3, 4, consumed);
        System.out.println("  consumed " + consumed[0] + ", " + consumed[1]);

        List<View> views = new ArrayList<>();
        for (float z : new float[] {1, 3, 2}) {
            View view = new View(context);
            view.setZ(z);
            views.add(view);
        }
        // Mode 0 orders from highest Z, so this prints 3.0 2.0 1.0.
        views.sort(new ViewComparator(0));
        StringBuilder order = new StringBuilder("  views by Z:");
        for (View view : views) {
            order.append(' ').append(view.getZ());
        }
        System.out.println(order);
        List<ChildSortKey> keys = new ArrayList<>();
        // The keys share one view, are not immediate and all have distance 0, so mode 1 falls back
        // to position and prints 0 1 2.
        for (int position : new int[] {2, 0, 1}) {
            ChildSortKey key = new ChildSortKey();
            key.recyclerView = views.get(0);
            key.position = position;
            keys.add(key);
        }
        keys.sort(new ViewComparator(1));
        order = new StringBuilder("  keys by position:");
        for (ChildSortKey key : keys) {
            order.append(' ').append(key.position);
        }
        System.out.println(order);
    }
}
