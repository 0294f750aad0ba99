/*
 * Presents a short array as a read-only Collection of UShortValue elements. Each operation exists
 * as a static helper taking the raw array, and the instance methods delegate to those helpers with
 * the wrapped storage. Elements are boxed as UShortValue only when iterated. Each overridden
 * mutator, and the iterator's remove, throws UnsupportedOperationException. The wrapper holds the
 * array reference it was given, so writes through setElement are visible to every view over that
 * array.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

@InlineValueClass
@SinceVersion(version = "1.3")
@UnsignedTypesApi
@DebugSourceMap("SMAP\nUShortArray.kt\nKotlin\n*S Kotlin\n*F\n+ 1 UShortArray.kt\nkotlin/UShortArray\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,86:1\n1726#2,3:87\n*S KotlinDebug\n*F\n+ 1 UShortArray.kt\nkotlin/UShortArray\n*L\n62#1:87,3\n*E\n")
public final class UShortArrayView extends Object implements Collection, MappedTypeMarker {
    /**
     * Returns the array element at the given [index].
     */
    public static final short getElement(final short[] ushortArray, final int index) {
        // An index outside 0 to length minus one throws ArrayIndexOutOfBoundsException from the
        // array access.
        return UShortValue.of(ushortArray[index]);
    }

    /**
     * Sets the element at the given [index] to the given [element].
     */
    public static final void setElement(final short[] ushortArray, final int index, final short element) {
        ushortArray[index] = element;
    }

    /**
     * Wraps the given array directly; no copy is made.
     */
    public static final UShortArrayView of(final short[] storage) {
        return new UShortArrayView(storage);
    }

    /**
     * Creates storage of the given [size], with all elements initialized to zero.
     */
    @NeverNull
    public static short[] create(int size) {
        // The new array starts with every element zero; for example, size 3 gives {0, 0, 0}.
        return checkStorage(new short[size]);
    }

    @PublishedInternal
    @NeverNull
    public static short[] checkStorage(@NeverNull short[] storage) {
        Preconditions.checkNotNullParameter(storage, "storage");
        return storage;
    }

    public static boolean arrayContains(short[] ushortArray, short element) {
        return ArraySearch.contains(ushortArray, element);
    }

    /**
     * An empty collection yields true. Otherwise each element must be a UShortValue found in the
     * array, and the first non-UShortValue or missing value returns false. So for storage {1, 2},
     * the elements [1, 3] fail at 3.
     */
    public static boolean arrayContainsAll(short[] ushortArray, @NeverNull Collection<UShortValue> elements) {
        Preconditions.checkNotNullParameter(elements, "elements");
        Iterable iterable = elements;
        if (!((Collection) iterable).isEmpty()) {
            for (Object element : iterable) {
                UShortValue it = element instanceof UShortValue ? (UShortValue) element : null;
                if (!(it != null)
                        || !ArraySearch.contains(ushortArray, it.unbox())) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Only another UShortArrayView can be equal; a bare short[] with the same contents returns
     * false.
     */
    public static boolean arrayEquals(short[] ushortArray, Object other) {
        if (!(other instanceof UShortArrayView)) {
            return false;
        }
        return Preconditions.areEqual(ushortArray, ((UShortArrayView) other).getStorage());
    }

    /**
     * Compares two raw arrays directly, without the type check that arrayEquals applies to its
     * second argument.
     */
    public static final boolean storageEquals(short[] ushortArray, short[] other) {
        return Preconditions.areEqual(ushortArray, other);
    }

    public static int arraySize(short[] ushortArray) {
        return ushortArray.length;
    }

    @PublishedInternal
    public static void defaultConstructor() {
    }

    /**
     * The hash is computed from the array contents, not its identity.
     */
    public static int arrayHashCode(short[] ushortArray) {
        return Arrays.hashCode(ushortArray);
    }

    public static boolean arrayIsEmpty(short[] ushortArray) {
        return ushortArray.length == 0;
    }

    @NeverNull
    public static Iterator<UShortValue> arrayIterator(short[] ushortArray) {
        return new ShortArrayIterator(ushortArray);
    }

    /**
     * Arrays.toString prints signed shorts, so storage {1, -1} renders as UShortArray(storage=[1,
     * -1]).
     */
    public static String arrayToString(short[] ushortArray) {
        return "UShortArray(storage=" + Arrays.toString(ushortArray) + ")";
    }

    @NeverNull
    private final short[] storage;

    @PublishedInternal
    private UShortArrayView(short[] storage) {
        this.storage = storage;
    }

    /**
     * Size is always the array length, because no method adds or removes elements.
     */
    public int getSize() {
        return arraySize(this.storage);
    }

    @Override
    public final boolean contains(Object o) {
        // Null, or any object other than a UShortValue, is reported as absent without searching.
        if (!(o instanceof UShortValue)) {
            return false;
        }
        return containsShort(((UShortValue) o).unbox());
    }

    @Override
    public boolean isEmpty() {
        return arrayIsEmpty(this.storage);
    }

    @Override
    @NeverNull
    public Iterator<UShortValue> iterator() {
        return arrayIterator(this.storage);
    }

    @Override
    public boolean add(Object o) {
        // This and every other mutator below throws, so the view keeps exactly the array's
        // elements for its whole lifetime.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean addAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public boolean addUnsigned(short element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public int size() {
        return getSize();
    }

    public boolean containsShort(short element) {
        return arrayContains(this.storage, element);
    }

    @Override
    public boolean containsAll(@NeverNull Collection elements) {
        Preconditions.checkNotNullParameter(elements, "elements");
        return arrayContainsAll(this.storage, elements);
    }

    @Override
    public boolean equals(Object other) {
        return arrayEquals(this.storage, other);
    }

    @Override
    public int hashCode() {
        return arrayHashCode(this.storage);
    }

    @Override
    public String toString() {
        return arrayToString(this.storage);
    }

    /**
     * Returns the wrapped array itself, so callers that modify it change this view.
     */
    public final short[] getStorage() {
        return this.storage;
    }

    /**
     * Walks the array once from index 0 and keeps no copy, so writes to the array during iteration
     * show up in later elements.
     */
    private static final class ShortArrayIterator implements Iterator, MappedTypeMarker {
        private int index;
        @NeverNull
        private final short[] array;

        public ShortArrayIterator(@NeverNull short[] array) {
            Preconditions.checkNotNullParameter(array, "array");
            this.array = array;
        }

        @Override
        public boolean hasNext() {
            return this.index < this.array.length;
        }

        public short nextShort() {
            // With a two-element array, the third call finds index 2 and throws
            // NoSuchElementException with message 2.
            if (index >= array.length) {
                throw new NoSuchElementException(String.valueOf(index));
            }
            int i = index;
            index = i + 1;
            return UShortValue.of(array[i]);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        @Override
        public Object next() {
            // Boxing happens here, so next returns a UShortValue object while nextShort returns
            // the raw value.
            return UShortValue.box(nextShort());
        }
    }

    @Override
    public Object[] toArray() {
        return CollectionArrays.toArray(this);
    }

    @Override
    public Object[] toArray(Object[] array) {
        // A null target is rejected before anything is copied into it.
        Preconditions.checkNotNullParameter(array, "array");
        return CollectionArrays.toArrayInto(this, array);
    }
}
