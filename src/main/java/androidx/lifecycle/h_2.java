package androidx.lifecycle;

/**
 * The class that SavedStateRegistry records for recreation; recreation needs its no-argument
 * constructor.
 */
public class h_2 {
    public h_2() {
    }
}
