package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Stand-in for androidx's CoordinatorLayout: only the three statics that package behavior reads.
 * The served library keeps them package-private, out of behavior's reach.
 */
public class CoordinatorLayout {
    public static final String WIDGET_PACKAGE_NAME = CoordinatorLayout.class.getPackage().getName();
    public static final Class<?>[] CONSTRUCTOR_PARAMS = {Context.class, AttributeSet.class};
    public static final ThreadLocal<Map<String, Constructor<?>>> sConstructors = new ThreadLocal<>();
}
