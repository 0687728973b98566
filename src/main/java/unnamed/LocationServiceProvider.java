package unnamed;

/**
 * Activity that keeps a connection to the location service for its fragments.
 */
public interface LocationServiceProvider {

    boolean isLocationServiceConnected();

    void startListenLocation();
}
