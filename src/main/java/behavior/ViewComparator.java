/*
 * Orders items in one of two ways, chosen by comparisonMode. Mode 0 orders Views by Z, highest
 * first. Mode 1 orders ChildSortKey entries by four tests in turn: non-null recyclerView first,
 * immediate first, larger distance first, then smaller position first. In any other mode, compare
 * sorts Views by top edge in ascending order.
 */
package behavior;

import android.os.Build;
import android.view.View;

import java.util.Comparator;

import prefetch.ChildSortKey;
import viewsupport.ViewElevationCompat;

public final class ViewComparator implements Comparator {
    public final int comparisonMode;

    public ViewComparator(int mode) {
        this.comparisonMode = mode;
    }

    /**
     * In mode 1 this method takes the top-edge branch, but compare never calls it in that mode.
     */
    public final int compareViews(View first, View second) {
        switch (this.comparisonMode) {
            case 0: {
                float firstZ;
                float secondZ = 0.0F;
                int result;
                // Below API 21 Z counts as 0 and every pair compares equal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    firstZ = ViewElevationCompat.getZ(first);
                } else {
                    firstZ = 0.0F;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    secondZ = ViewElevationCompat.getZ(second);
                }

                // The higher Z sorts first: Z values 4 and 2 return -1.
                if (firstZ > secondZ) {
                    result = -1;
                } else if (firstZ < secondZ) {
                    result = 1;
                } else {
                    result = 0;
                }

                return result;
            }
            default: {
                // Ascending by top: tops 100 and 40 return 60, so the second view sorts first.
                return first.getTop() - second.getTop();
            }
        }
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        switch (this.comparisonMode) {
            case 0:
                return this.compareViews((View) lhs, (View) rhs);
            case 1:
                ChildSortKey lhsKey = (ChildSortKey) lhs;
                ChildSortKey rhsKey = (ChildSortKey) rhs;
                boolean first = false;
                boolean second = false;
                if( lhsKey.recyclerView == null){
                    first = true;
                }
                if( rhsKey.recyclerView == null){
                    second = true;
                }
                // If exactly one key has a null recyclerView, that key sorts after the other.
                if (first ^ second) {
                    return (lhsKey.recyclerView == null) ? 1 : -1;
                }
                if (lhsKey.immediate != rhsKey.immediate) {
                    return (lhsKey.immediate) ? -1 : 1;
                }
                // The right side minus the left puts the larger distance first: lhs 10 and rhs 4
                // give -6.
                int distanceDiff = rhsKey.distance - lhsKey.distance;
                if (distanceDiff != 0) {
                    return distanceDiff;
                }

                // Ascending by position: lhs 3 and rhs 7 give -4. Equal keys return 0.
                int positionDiff = lhsKey.position - rhsKey.position;
                if (positionDiff != 0) {
                    return positionDiff;
                }

                return 0;
            default:
                return this.compareViews((View) lhs,(View) rhs);
        }
    }
}
