package unnamed;

/**
 * Each call allocates a new Object[0]; the cast is unchecked.
 */
public final class EmptyArray {

    @SuppressWarnings("unchecked")
    public static final <T> T[] emptyArray() {
        TypeMarkers.markType(0, "T?");
        return (T[]) new Object[0];
    }
}
