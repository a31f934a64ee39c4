/*
 * Keeps an ordered set of class names. On construction it adds itself to the registry's provider
 * map under the restarter key.
 */
package savedstate;

import checks.NullChecks;
import linkedmap.MapNode;
import linkedmap.NodeMap;

import java.util.LinkedHashSet;

public final class SavedStateRestarter implements SavedStateProvider {
    public final LinkedHashSet<String> restorableClasses;

    public SavedStateRestarter(SavedStateRegistry registry) {
        NullChecks.checkNotNullParameter(registry, "registry");
        this.restorableClasses = new LinkedHashSet<>();
        // Register this provider under the restarter key unless one is already there
        NodeMap providers = registry.providers;
        // Looks up the key first. If an entry already exists, nothing is added and the constructor
        // throws below.
        MapNode existingEntry = providers.findEntry("androidx.savedstate.Restarter");
        Object existing;
        if (existingEntry != null) {
            existing = existingEntry.value;
        } else {
            MapNode newEntry = new MapNode("androidx.savedstate.Restarter", this);
            // Appends a node to the doubly linked provider list and raises size. When end is null
            // the list is empty, so the new node becomes both start and end.
            providers.size++;
            MapNode last = providers.end;
            if (last == null) {
                providers.start = newEntry;
                providers.end = newEntry;
            } else {
                last.next = newEntry;
                newEntry.previous = last;
                providers.end = newEntry;
            }
            existing = null;
        }
        if (existing != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }
}
