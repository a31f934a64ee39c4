package savedstate;

/**
 * A component that contributes saved state to a SavedStateRegistry, entered in its providers.
 */
public interface SavedStateProvider {
}
