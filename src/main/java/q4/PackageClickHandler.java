package q4;

/**
 * Told which cell of the package grid was tapped.
 */
public interface PackageClickHandler {
    void onPackageClick(int position);
}
