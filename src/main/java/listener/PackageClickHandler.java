package listener;

/**
 * Told which row of a package's meditation list was tapped.
 */
public interface PackageClickHandler {
    void onItemClick(int position);
}
