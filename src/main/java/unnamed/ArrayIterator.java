/*
 * Iterates over a caller-supplied array from first to last element, keeping the array itself and a
 * cursor that next advances and hasNext compares to the length; removal always throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ArrayIterator<T> implements Iterator<T> {
    private int index;
    private final T[] array;

    @Override
    public boolean hasNext() {
        return this.index < this.array.length;
    }

    @Override
    public T next() {
        try {
            // Post-increment returns the slot at the cursor and then moves it; past the end the
            // failed read becomes a NoSuchElementException.
            return this.array[this.index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Step back so a failed call leaves the position unchanged
            --this.index;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final T[] getArray() {
        return this.array;
    }

    public ArrayIterator(T[] array) {
        java.util.Objects.requireNonNull(array, "array");
        this.array = array;
    }

}
