/*
 * Random source backed by the calling thread's ThreadLocalRandom, fetched anew in each method.
 * Lower bounds are inclusive and upper bounds exclusive. A range whose until is not above from, or
 * a single bound that is not positive, throws IllegalArgumentException.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends PlatformRandomBase {
    @Override
    public double nextDoubleBelow(double until) {
        return ThreadLocalRandom.current().nextDouble(until);
    }

    @Override
    public int nextIntBetween(int from, int until) {
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public long nextLongBelow(long until) {
        return ThreadLocalRandom.current().nextLong(until);
    }

    @Override
    public long nextLongBetween(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }

    @Override
    @NonNullable
    public Random getRandom() {
        // The returned instance belongs to the calling thread and should not be handed to other
        // threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        NullChecks.checkExpressionNotNull(current, "current()");
        return current;
    }
}
