package unnamed;

/**
 * One alarm (timer) of a lamp, a switch or the mesh, stored as JSON in a SparseArray keyed by id.
 */
public class AlarmInfo {
    /**
     * Key in the SparseArray, so a second alarm with the same id replaces the first.
     */
    public int id;
    public int hour;
    public int minute;
    public int second;
    /** Week mask, bit i = R.array.week_data[i]; 0 = one-time alarm. */
    public int weekDays;
    /** Event index into R.array.alarm_event_data: 0 off, 1 on, 2.. scene (index - 2). */
    public int mode;
    /** Month (1-12) and day of a one-time alarm. */
    public int month;
    public int day;
    public boolean enabled;
    public String name;
    public int order;
    /** Target of a mesh alarm: a group address, or 0xFFFF for all. */
    public int groupAddress;

    public AlarmInfo() {
    }
}
