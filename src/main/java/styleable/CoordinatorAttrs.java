package styleable;

import com.ralvalor.musicpad.R;

public final class CoordinatorAttrs {
    private CoordinatorAttrs() {
    }

    /**
     * In the index order that CoordinatorLayoutParams reads, which is also ascending id order, as
     * obtainStyledAttributes needs.
     */
    public static final int[] layout = {
            android.R.attr.layout_gravity,
            R.attr.layout_anchor,
            R.attr.layout_anchorGravity,
            R.attr.layout_behavior,
            R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge,
            R.attr.layout_keyline,
    };
}
