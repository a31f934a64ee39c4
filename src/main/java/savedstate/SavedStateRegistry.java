/*
 * Keeps a linked map of saved-state providers and an optional restarter. registerRestarter creates
 * the restarter, which adds itself to providers. It then checks that h_2 has a no-argument
 * constructor and records h_2's class name.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.h_2;

import linkedmap.NodeMap;

public final class SavedStateRegistry {

    public final NodeMap providers = new NodeMap();
    public Bundle restoredState;
    public final boolean canPerformActions;
    public SavedStateRestarter restarter;

    public SavedStateRegistry() {
        this.canPerformActions = true;
    }

    public final void registerRestarter() {
        if (!this.canPerformActions) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }

        // The existing restarter is reused, so a second call does not register the key again,
        // which would throw.
        SavedStateRestarter restarter = this.restarter;
        if (restarter == null) {
            restarter = new SavedStateRestarter(this);
        }
        this.restarter = restarter;

        // Throws IllegalArgumentException if h_2 has no no-argument constructor.
        try {
            h_2.class.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + h_2.class.getSimpleName() + " must have default constructor in order to be automatically recreated", e);
        }

        SavedStateRestarter savedStateRestarter = this.restarter;
        if (savedStateRestarter != null) {
            String id = h_2.class.getName();
            // The set ignores duplicates, so repeated calls record the name once.
            savedStateRestarter.restorableClasses.add(id);
        }
    }
}
