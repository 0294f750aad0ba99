/*
 * Holds a fixed-size block of slots chained through the Segment base class by id and previous
 * segment, with the block length taken from SemaphoreKt. Each slot accessor maps directly onto the
 * matching AtomicReferenceArray operation by index, and clearSlot writes a marker before calling
 * the inherited tryRemove.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

final 
class SemaphoreSegment extends Segment<SemaphoreSegment> {
    @NeverNull
    AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreKt.segmentSize());

    @Override
    public int getSize() {
        return SemaphoreKt.segmentSize();
    }

    @MayBeNull
    public final Object getSlot(int index) {
        return this.slots.get(index);
    }

    public final void setSlot(int index, @MayBeNull Object value) {
        this.slots.set(index, value);
    }

    @MayBeNull
    public final Object getAndSetSlot(int index, @MayBeNull Object value) {
        return this.slots.getAndSet(index, value);
    }

    /**
     * Comparison is by reference identity, not equals; it returns false and writes nothing when
     * the slot holds another object.
     */
    public final boolean compareAndSetSlot(int index, @MayBeNull Object expected, @MayBeNull Object value) {
        return this.slots.compareAndSet(index, expected, value);
    }

    public final void clearSlot(int index) {
        Object marker = SemaphoreKt.placeholder();
        this.slots.set(index, marker);
        this.tryRemove();
    }

    @Override
    @NeverNull
    public String toString() {
        return "SemaphoreSegment[id=" + this.getId() + ", hashCode=" + this.hashCode() + ']';
    }

    public SemaphoreSegment(long id, @MayBeNull SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }
}
