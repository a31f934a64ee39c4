package linkedmap;

/**
 * One entry of a NodeMap, linked to its neighbours in insertion order.
 */
public final class MapNode {
    public final Object key;
    public Object value;
    public MapNode next;
    public MapNode previous;

    public MapNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
