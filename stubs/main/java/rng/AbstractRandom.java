// Stand-in for outside code that can't be had: the Kotlin runtime's platform Random base (internal), as random/ThreadLocalRandomSource extends it.
package rng;

import java.util.Random;

public abstract class AbstractRandom {
    public abstract int nextInt(int from, int until);

    public abstract Random asJavaRandom();
}
