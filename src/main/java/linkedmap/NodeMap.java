package linkedmap;

/**
 * A map kept as a doubly linked list of MapNode entries in insertion order. Callers append at
 * end and keep start, end and size together.
 */
public final class NodeMap {
    public MapNode start;
    public MapNode end;
    public int size;

    /**
     * Walks from start along next and returns the entry whose key equals key, or null.
     */
    public MapNode findEntry(Object key) {
        MapNode node = this.start;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }
}
