package unnamed;

import com.braralor.meshlamp.utils.UIConfig;

/**
 * Maps a sound level (log10 of the mean spectrum magnitude) to a colour: at the threshold
 * UIConfig.T the hue is 0 (red), and it climbs to 1 at UIConfig.TS. Saturation and value are
 * UIConfig.S and UIConfig.B. NaN and -Infinity (silent frames) give hue 0.
 */
public class DecibelColorConverter {

    public ColorConversion.HsvColorBuilder convert(double db) {
        double hue = (db - UIConfig.T) / (UIConfig.TS - UIConfig.T);
        // Written as !(hue > 0) rather than hue < 0 because every comparison with NaN is false, so
        // NaN also ends at 0. A level halfway between T and TS gives 0.5.
        if (!(hue > 0)) {
            hue = 0;
        } else if (hue > 1) {
            hue = 1;
        }
        return new ColorConversion.HsvColorBuilder(hue, UIConfig.S, UIConfig.B);
    }
}
