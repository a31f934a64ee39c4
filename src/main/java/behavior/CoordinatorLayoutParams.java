/*
 * Holds per-child layout settings: gravity, anchor, keyline, inset edges, dodge flags and an
 * optional behavior. The attribute constructor reads these from styled attributes, builds the
 * behavior by class name through parseBehavior, and then calls onAttachedToView on it. The copy
 * constructors pass their argument to the superclass and create a new empty childRect. All other
 * fields keep their declared defaults, and these constructors set no behavior.
 */
package behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import styleable.CoordinatorAttrs;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public View anchorView;
    public View dependencyView;
    public final Rect childRect;
    public boolean insetsChanged;
    public int insetOffsetX;
    public int insetOffsetY;
    public boolean dodgedBottom;
    public boolean dodgedTop;
    public boolean hasBehavior = false;
    public CoordinatorBehavior behavior;
    public int gravity = 0;
    public int anchorGravity = 0;
    public int keyline = -1;
    public int anchorId = -1;
    public int insetEdge = 0;
    public int dodgeInsetEdges = 0;

    public CoordinatorLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);

        this.childRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams lp) {
        super(lp);

        this.childRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams source) {
        super(source);

        this.childRect = new Rect();
    }

    /**
     * Edge 0 answers dodgedTop and edge 1 answers dodgedBottom; any other edge gives false.
     */
    public final boolean isDodged(int edge) {
        if (edge != 0) {
            return edge != 1 ? false : this.dodgedBottom;
        } else {
            return this.dodgedTop;
        }
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.childRect = new Rect();
        // Attribute indices: 0 gravity, 1 anchor id, 2 anchor gravity, 3 behavior name, 4 dodge
        // edges, 5 inset edge, 6 keyline. The second argument of each getter is the value used
        // when the attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, CoordinatorAttrs.layout);
        this.gravity = array.getInteger(0, 0);
        this.anchorId = array.getResourceId(1, -1);
        this.anchorGravity = array.getInteger(2, 0);
        this.keyline = array.getInteger(6, -1);
        this.insetEdge = array.getInt(5, 0);
        this.dodgeInsetEdges = array.getInt(4, 0);
        this.hasBehavior = array.hasValue(3);
        if (this.hasBehavior) {
            this.behavior = parseBehavior(context, attrs, array.getString(3));
        }

        // The array is recycled before the behavior callback runs; nothing reads it after this
        // point.
        array.recycle();
        if (this.behavior != null) {
            this.behavior.onAttachedToView(this);
        }

    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams p) {
        super(p);

        this.childRect = new Rect();
    }


    /**
     * Returns null for a null or empty name. Otherwise it resolves the name, then creates the
     * behavior through a constructor taking the context and attributes.
     */
    private static CoordinatorBehavior parseBehavior(Context context, AttributeSet attrs, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            // A leading dot is relative to the app package, so ".MyBehavior" in package app
            // becomes "app.MyBehavior". A name with no dot gets the widget package prefix, unless
            // that prefix is empty. Any other name is used as written.
            if (name.startsWith(".")) {
                name = context.getPackageName() + name;
            } else if (name.indexOf('.') < 0) {
                String wp = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                if (!TextUtils.isEmpty(wp)) {
                    name = wp + '.' + name;
                }
            }

            try {
                // Constructors are cached in a per-thread map keyed by the resolved name, so each
                // class is looked up only once on each thread.
                ThreadLocal constructorCache = CoordinatorLayout.sConstructors;
                Map constructors = (Map)constructorCache.get();
                if (constructors == null) {
                    constructors = new HashMap();
                    constructorCache.set(constructors);
                }

                Constructor c = (Constructor)constructors.get(name);
                if (c == null) {
                    Class clazz = Class.forName(name, false, context.getClassLoader());
                    c = clazz.getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                    c.setAccessible(true);
                    constructors.put(name, c);
                }

                return (CoordinatorBehavior)c.newInstance(context, attrs);
            } catch (Exception e) {
                throw new RuntimeException("Could not inflate Behavior subclass " + name, e);
            }
        }
    }
}
