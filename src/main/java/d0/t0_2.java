package d0;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view helper class. Reading a initializes it.
 */
public final class t0_2 {
    public static final AtomicInteger a = new AtomicInteger(1);

    private t0_2() {
    }
}
