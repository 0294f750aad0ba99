/*
 * Collects up to a fixed number of continuation and value pairs, then restores each one with a
 * given context, newest first.
 */
package unnamed;

final class PendingResumeList {
    public final @NeverNull @ExposedField ExecutionContext context;
    private final @NeverNull Object[] values;
    private final @NeverNull ContextRestorer<Object>[] continuations;
    private int count;

    public PendingResumeList(@NeverNull ExecutionContext context, int size) {
        this.context = context;
        this.values = new Object[size];
        this.continuations = new ContextRestorer[size];
    }

    /**
     * Appends at the next free slot; adding more pairs than the capacity given to the constructor
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void add(@NeverNull ContextRestorer<?> continuation, @MaybeNull Object value) {
        values[count] = value;
        ContextRestorer<Object>[] array = this.continuations;
        int i = count;
        count = i + 1;
        array[i] = (ContextRestorer) continuation;
    }

    // Restores in reverse order of addition
    public final void resumeAll(@NeverNull ExecutionContext context) {
        // Walks the full capacity, not count, so every slot must have been filled by add before
        // this runs.
        int size = continuations.length;
        for (int i = size - 1; i >= 0; i--) {
            ContextRestorer<Object> continuation = continuations[i];
            Preconditions.checkNotNull(continuation);
            continuation.restore(context, values[i]);
        }
    }
}
