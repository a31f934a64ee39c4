/*
 * Tests, under Robolectric, how registering the restarter fills the registry's provider list,
 * which is a linked list of nodes carrying key, value, next and previous, with start, end and size
 * fields on the list.
 */
package savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import linkedmap.MapNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SavedStateRegistryTest {

    @Test
    public void registerRestarterEntersOneRestarterAndRecordsTheClassOnce() {
        SavedStateRegistry registry = new SavedStateRegistry();
        // Registering twice checks that the second call adds neither a second node nor a second
        // restorable class.
        registry.registerRestarter();
        registry.registerRestarter();
        assertEquals(1, registry.providers.size);
        assertSame(registry.providers.start, registry.providers.end);
        assertEquals("androidx.savedstate.Restarter", registry.providers.start.key);
        assertSame(registry.restarter, registry.providers.findEntry("androidx.savedstate.Restarter").value);
        assertEquals(Collections.singleton("androidx.lifecycle.h_2"), registry.restarter.restorableClasses);
        assertNull(registry.providers.findEntry("other"));
    }

    @Test
    public void aRestarterIsAppendedAfterTheProvidersThere() {
        SavedStateRegistry registry = new SavedStateRegistry();
        MapNode first = new MapNode("first", new SavedStateProvider() { });
        // Seeds the list by hand with one node as both start and end, so the constructor below
        // must append after it rather than replace it.
        registry.providers.start = registry.providers.end = first;
        registry.providers.size = 1;
        SavedStateRestarter restarter = new SavedStateRestarter(registry);
        assertEquals(2, registry.providers.size);
        assertSame(first, registry.providers.start);
        // The restarter's node becomes the end and links back to the seeded node.
        assertSame(first, registry.providers.end.previous);
        assertSame(restarter, first.next.value);
    }

    @Test
    public void aSecondRestarterOrANullRegistryIsRefused() {
        SavedStateRegistry registry = new SavedStateRegistry();
        new SavedStateRestarter(registry);
        // A second restarter on the same registry throws, and the next assertion checks that the
        // list still holds only the first.
        assertThrows(IllegalArgumentException.class, () -> new SavedStateRestarter(registry));
        assertEquals(1, registry.providers.size);
        // The message is checked to name the null argument.
        NullPointerException e = assertThrows(NullPointerException.class, () -> new SavedStateRestarter(null));
        assertTrue(e.getMessage().contains("registry"));
    }
}
