/*
 * Abstract base class whose subclasses provide a java.util.Random through getRandom.
 */
package randombase;

import java.util.Random;

public abstract class RandomSourceBase {
    public abstract Random getRandom();
}
