/*
 * Supplies a base behavior whose layout, touch, focus, nested-scroll and saved-state hooks do
 * nothing, and whose boolean hooks return false, so a subclass overrides only the hooks it needs.
 * CoordinatorLayoutParams creates subclasses by class name and calls onAttachedToView on the new
 * instance right away.
 */
package behavior;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorBehavior {
    public CoordinatorBehavior() {
    }

    /**
     * The mode argument is ignored, so this constructor leaves the object in the same state as the
     * no-argument one.
     */
    public CoordinatorBehavior(int mode) {
    }

    public void onAttachedToView(CoordinatorLayoutParams params) {
    }

    public boolean blocksInteraction(View child) {
        return false;
    }

    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    public void onDetachedFromView(View child) {
    }

    public void onReset() {
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return false;
    }

    public boolean onMeasureChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return false;
    }

    public boolean onMeasureChildSpec(CoordinatorLayout parent, View child, int widthSpec, int widthUsed, int heightSpec) {
        return false;
    }

    public boolean onRequestFocus(View child) {
        return false;
    }

    public void onNestedPreScroll(View child, View target, int dy, int[] consumed, int type) {
    }

    /**
     * Adds the unconsumed distances to consumed, so the whole scroll counts as used; consumed
     * needs at least two slots. With consumed {0, 0}, dxUnconsumed 5 and dyUnconsumed 12, it ends
     * as {5, 12}.
     */
    public void onNestedScroll(CoordinatorLayout parent, View child, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] consumed) {
        consumed[0] += dxUnconsumed;
        consumed[1] += dyUnconsumed;
    }

    public void onStopNestedScroll(CoordinatorLayout parent, View child) {
    }

    public void onRestoreInstanceState(View child, Parcelable state) {
    }

    /**
     * Returns the shared empty state, never null; onRestoreInstanceState does nothing with what it
     * gets back.
     */
    public Parcelable onSaveInstanceState(View child) {
        return View.BaseSavedState.EMPTY_STATE;
    }

    public boolean onStartNestedScroll(View child, int axes, int type) {
        return false;
    }

    public void onNestedScrollAccepted(View child, View target, int type) {
    }

    public boolean onTouchEventHandled(View child, MotionEvent event) {
        return false;
    }
}
