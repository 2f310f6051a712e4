/*
 * The constructor takes an int mode, but nothing is stored.
 */
package shared;

public final class ModeHandler {

    public ModeHandler(int mode) {
    }
}
