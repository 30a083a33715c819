package unnamed;

/**
 * What the light service scans for: the lamps of a mesh, for some seconds.
 */
public class ScanParams {
    private String meshName;
    /**
     * In seconds, unlike the millisecond refresh interval. It is 0 until set, and meshName is null
     * until set.
     */
    private int timeoutSeconds;

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
