package unnamed;

/**
 * Makes the parameters of the light service's connect, refresh and scan.
 */
public class ParamsFactory {

    /**
     * Each factory call returns a new object, so callers can change it freely.
     */
    public static ConnectParams createConnectParams() {
        return new ConnectParams();
    }

    public static RefreshParams createRefreshParams() {
        return new RefreshParams();
    }

    public static ScanParams createScanParams() {
        return new ScanParams();
    }
}
