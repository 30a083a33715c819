package unnamed;

/**
 * One user_info row as the launcher reads it: the account, its last opened network and the name
 * of its mesh table.
 */
public class MeshConfig {
    /**
     * One row per account; the fields stay null until filled.
     */
    public String account;
    public String meshName;
    /**
     * This is the name of the account's mesh table, not of a network.
     */
    public String storeName;
}
