package unnamed;

import java.io.Serializable;

/**
 * A gateway entry of a network, kept in Mesh.gatewayData.
 */
public class GatewayInfo implements Serializable {
    /**
     * A fixed id keeps serialized entries readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
}
