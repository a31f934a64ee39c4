package prefetch;

import android.view.View;

/**
 * A sort key for ViewComparator's mode 1.
 */
public final class ChildSortKey {
    public View recyclerView;
    public boolean immediate;
    public int distance;
    public int position;
}
