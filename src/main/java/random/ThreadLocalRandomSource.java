/*
 * A random source backed by the calling thread's ThreadLocalRandom, so each thread draws from its
 * own generator without shared locking. nextInt returns a value from from inclusive up to until
 * exclusive, and throws IllegalArgumentException unless from is below until.
 */
package random;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import rng.AbstractRandom;

public final class ThreadLocalRandomSource extends AbstractRandom {

    @Override
    public int nextInt(int from, int until) {
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public Random asJavaRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "ThreadLocalRandom.current()");
        return current;
    }
}
