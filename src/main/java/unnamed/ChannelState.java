package unnamed;

/**
 * One saved preset slot of a control screen, kept per screen type by AppState.getColorLumps /
 * saveColorLumps. ColorSetFragment writes the colour, ColorLumpSetFragment the white level
 * (0..255) and InfoOptionFragment the channel level (0..100).
 */
public class ChannelState {
    public int id;
    public String name;
    /** ARGB colour of an RGB preset. */
    public int color;
    /** White level 0..255 of a warm/white preset. */
    public int brightness;
    /** Channel level 0..100 of a single-channel preset. */
    public int level;
}
