/*
 * Robolectric tests of CoordinatorLayoutParams, CoordinatorBehavior and ViewComparator. Params are
 * built from attribute sets made by sized() and params(), and the class named in layout_behavior
 * is constructed by reflection, with its constructor cached per name in
 * CoordinatorLayout.sConstructors, which holds one map per thread. Recording keeps the params
 * handed to onAttachedToView, so a test can check that the attach callback got the same params
 * object that built it.
 */
package behavior;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralvalor.musicpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import prefetch.ChildSortKey;

@RunWith(RobolectricTestRunner.class)
public class BehaviorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Its (Context, AttributeSet) constructor has the signature that the reflective lookup and the
     * cache use.
     */
    public static class Recording extends CoordinatorBehavior {
        public CoordinatorLayoutParams attachedTo;

        public Recording(Context context, AttributeSet attrs) {
        }

        @Override
        public void onAttachedToView(CoordinatorLayoutParams params) {
            attachedTo = params;
        }
    }

    /**
     * Stands in the constructor cache under Recording's name, so a resulting Other shows that the
     * cache was consulted before the name was resolved.
     */
    public static class Other extends Recording {
        public Other(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * ViewGroup.LayoutParams reads layout_width and layout_height from the attributes and throws
     * when either is absent, so every attribute set starts from these two.
     */
    private static AttributeSetBuilder sized() {
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "10px")
                .addAttribute(android.R.attr.layout_height, "20px");
    }

    /**
     * Params carrying only a behavior name, for tests that need a behavior but no other layout
     * attributes.
     */
    private CoordinatorLayoutParams params(String behavior) {
        return new CoordinatorLayoutParams(context, sized().addAttribute(R.attr.layout_behavior, behavior).build());
    }

    @Test
    public void paramsReadTheirAttributesAndBuildTheBehavior() {
        String name = Recording.class.getName();
        CoordinatorLayoutParams params = new CoordinatorLayoutParams(context, sized()
                .addAttribute(android.R.attr.layout_gravity, "bottom")
                .addAttribute(R.attr.layout_anchor, "@android:id/content")
                .addAttribute(R.attr.layout_anchorGravity, "5")
                .addAttribute(R.attr.layout_keyline, "2")
                .addAttribute(R.attr.layout_insetEdge, "1")
                .addAttribute(R.attr.layout_dodgeInsetEdges, "3")
                .addAttribute(R.attr.layout_behavior, name)
                .build());
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(android.R.id.content, params.anchorId);
        // The array order is anchorGravity, keyline, insetEdge, dodgeInsetEdges, matching the 5,
        // 2, 1, 3 set above.
        assertArrayEquals(new int[] {5, 2, 1, 3}, new int[] {params.anchorGravity, params.keyline, params.insetEdge, params.dodgeInsetEdges});
        assertTrue(params.hasBehavior);
        // Building the params both made the behavior and attached it to these same params.
        assertSame(params, ((Recording) params.behavior).attachedTo);
        // The constructor is cached under the name exactly as written in the attribute.
        assertTrue(CoordinatorLayout.sConstructors.get().containsKey(name));

        CoordinatorLayoutParams unset = new CoordinatorLayoutParams(context, sized().build());
        // Unset values: gravity 0, anchorId -1, anchorGravity 0, keyline -1, insetEdge 0,
        // dodgeInsetEdges 0.
        assertArrayEquals(new int[] {0, -1, 0, -1, 0, 0}, new int[] {unset.gravity, unset.anchorId, unset.anchorGravity,
                unset.keyline, unset.insetEdge, unset.dodgeInsetEdges});
        assertFalse(unset.hasBehavior);
        assertNull(unset.behavior);
    }

    @Test
    public void behaviorNamesResolveAndTheirConstructorsAreCachedPerThread() throws Exception {
        String name = Recording.class.getName();
        // A fresh map for this thread makes the planted constructor the only cached entry, so the
        // name maps to Other's constructor without any class lookup.
        CoordinatorLayout.sConstructors.set(new HashMap<>());
        CoordinatorLayout.sConstructors.get().put(name, Other.class.getConstructor(Context.class, AttributeSet.class));
        assertEquals(Other.class, params(name).behavior.getClass());

        // A leading dot is resolved against the app's package and a bare name against
        // CoordinatorLayout's package; a missing class fails with the full name it tried.
        RuntimeException dotted = assertThrows(RuntimeException.class, () -> params(".Missing"));
        assertEquals("Could not inflate Behavior subclass com.ralvalor.musicpad.Missing", dotted.getMessage());
        RuntimeException bare = assertThrows(RuntimeException.class, () -> params("Missing"));
        assertEquals("Could not inflate Behavior subclass androidx.coordinatorlayout.widget.Missing", bare.getMessage());
        // A class that exists but is not a behavior also fails, and the message ends with its
        // name.
        RuntimeException wrongType = assertThrows(RuntimeException.class, () -> params(String.class.getName()));
        assertTrue(wrongType.getMessage().endsWith("java.lang.String"));
    }

    @Test
    public void dodgedEdgesAndCopies() {
        CoordinatorLayoutParams params = params(Recording.class.getName());
        // isDodged(0) follows dodgedTop and isDodged(1) follows dodgedBottom; index 2 reads a flag
        // that is never set here, so it stays false.
        params.dodgedTop = true;
        assertTrue(params.isDodged(0));
        assertFalse(params.isDodged(1));
        params.dodgedBottom = true;
        assertTrue(params.isDodged(1));
        assertFalse(params.isDodged(2));

        // Both copy constructors keep size and margins, 10, 20 and 1, 2, 3, 4, but reset keyline
        // to -1 and drop the behavior.
        params.setMargins(1, 2, 3, 4);
        params.keyline = 7;
        for (CoordinatorLayoutParams copy : Arrays.asList(new CoordinatorLayoutParams(params),
                new CoordinatorLayoutParams((ViewGroup.MarginLayoutParams) params))) {
            assertArrayEquals(new int[] {10, 20, 1, 2, 3, 4}, new int[] {copy.width, copy.height, copy.leftMargin,
                    copy.topMargin, copy.rightMargin, copy.bottomMargin});
            assertEquals(-1, copy.keyline);
            assertNull(copy.behavior);
        }
    }

    @Test
    public void theDefaultBehaviorConsumesTheUnconsumedScroll() {
        // Null attributes are acceptable because Recording's constructor ignores both arguments.
        CoordinatorBehavior behavior = new Recording(context, null);
        View view = new View(context);
        assertFalse(behavior.layoutDependsOn(null, view, view) || behavior.blocksInteraction(view)
                || behavior.onStartNestedScroll(view, 0, 0) || behavior.onInterceptTouchEvent(null, view, null));
        int[] consumed = {1, 2};
        // The last two ints are added into consumed: {1, 2} plus 3 and 4 gives {4, 6}; the 5 has
        // no effect.
        behavior.onNestedScroll(null, view, 5, 3, 4, consumed);
        assertArrayEquals(new int[] {4, 6}, consumed);
        assertSame(View.BaseSavedState.EMPTY_STATE, behavior.onSaveInstanceState(view));
    }

    @Test
    public void viewComparatorOrdersByZByKeyOrByTop() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View view = new View(context);
            view.setZ(new float[] {1, 3, 2}[i]);
            view.layout(0, new int[] {5, 9, 1}[i], 10, 20);
            views.add(view);
        }
        List<View> byZ = new ArrayList<>(views);
        byZ.sort(new ViewComparator(0));
        assertEquals(Arrays.asList(views.get(1), views.get(2), views.get(0)), byZ);
        List<View> byTop = new ArrayList<>(views);
        byTop.sort(new ViewComparator(2));
        assertEquals(Arrays.asList(views.get(2), views.get(0), views.get(1)), byTop);

        // Mode 1 order: a key with no view goes last, an immediate key goes first despite its
        // distance of 0, then greater distance first (8 before 5), then lower position first (1
        // before 2).
        ChildSortKey none = key(null, true, 9, 0);
        ChildSortKey later = key(views.get(0), false, 5, 2);
        ChildSortKey earlier = key(views.get(0), false, 5, 1);
        ChildSortKey farther = key(views.get(0), false, 8, 3);
        ChildSortKey immediate = key(views.get(0), true, 0, 4);
        List<ChildSortKey> keys = new ArrayList<>(Arrays.asList(none, later, earlier, farther, immediate));
        keys.sort(new ViewComparator(1));
        assertEquals(Arrays.asList(immediate, farther, earlier, later, none), keys);
    }

    private static ChildSortKey key(View recyclerView, boolean immediate, int distance, int position) {
        ChildSortKey key = new ChildSortKey();
        key.recyclerView = recyclerView;
        key.immediate = immediate;
        key.distance = distance;
        key.position = position;
        return key;
    }
}
