/*
 * Returns a new zero-length Object array, cast unchecked to the caller's element type.
 */
package unnamed;

public final class EmptyArray {

    @SuppressWarnings("unchecked")
    public static final <T> T[] emptyArray() {
        return (T[]) new Object[0];
    }
}
