package unnamed;

/**
 * Releases what the app holds for the whole process when it is torn down.
 */
public final class ResourceReleaser {

    public static void release() {
        // Only shuts down when getInstance returns an instance.
        if (DatabaseManager.getInstance() != null) {
            DatabaseManager.getInstance().shutdown();
        }
    }
}
