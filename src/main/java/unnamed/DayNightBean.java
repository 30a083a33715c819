package unnamed;

/**
 * A lamp's day/night rhythm: the sunset ("day", slot 0x0F) and sunrise ("night", slot 0x10) start
 * times and durations in minutes. -1 means not set.
 */
public class DayNightBean {
    public int dayStartHour = -1;
    public int dayStartMinute = -1;
    public int dayDuration = -1;
    /**
     * Both switches start false, so a new bean is unset and off for both slots.
     */
    public boolean daySwitchOn;
    public int nightStartHour = -1;
    public int nightStartMinute = -1;
    public int nightDuration = -1;
    public boolean nightSwitchOn;

    public DayNightBean() {
    }
}
