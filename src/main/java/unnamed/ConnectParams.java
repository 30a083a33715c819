package unnamed;

/**
 * What the light service logs in to: mesh name and password, connect type, reconnect on loss.
 */
public class ConnectParams {
    /**
     * Until a setter runs, the strings are null, connectType is 0 and autoConnect is false; no
     * setter checks its value.
     */
    private String meshName;
    private String password;
    private int connectType;
    private boolean autoConnect;

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }
}
