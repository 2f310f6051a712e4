package v4;

/**
 * The screen that the player service reports to.
 */
public interface ActivityHolder {
}
