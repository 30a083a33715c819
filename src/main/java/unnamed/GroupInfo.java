package unnamed;

import android.util.SparseArray;

import java.util.List;

/**
 * One group of the current network: its address, name, icon, member lamps and bound keys.
 */
public class GroupInfo {

    public String name;
    /** Group address, 0x8011..0x80D8. */
    public int meshAddress;
    /** The member lamps' addresses. */
    public SparseArray<Integer> members;
    /** The key groups (0x8001..0x8004) bound to this group. */
    public List<Integer> keyGroups;
    /** Icon index; the asset is icon + ".png". */
    public int icon;
    /**
     * addGroup sets this to 0 for a new group.
     */
    public int status;
}
