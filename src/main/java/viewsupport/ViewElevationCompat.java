/*
 * Returns a view's Z, the sum of its elevation and translationZ.
 */
package viewsupport;

import android.view.View;

public final class ViewElevationCompat {
    private ViewElevationCompat() {
    }

    public static float getZ(View view) {
        return view.getZ();
    }
}
