package unnamed;

/**
 * How the light service refreshes the lamps' online status: mode and interval in ms.
 */
public class RefreshParams {
    private int refreshMode;
    /**
     * In milliseconds, and 0 until set.
     */
    private int refreshInterval;

    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
