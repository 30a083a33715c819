/*
 * Helpers for rendering data as colors and for pacing actions: drawing a BitMatrix as a
 * black-and-white Bitmap, a time-based Throttle that admits one call per gap, and an
 * HsvColorBuilder that keeps a color both as HSV-plus-alpha fractions and as a packed ARGB value.
 * The three share no state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Locale;

import com.google.zxing.common.BitMatrix;

public class ColorConversion {
    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are row-major, so (x, y) lands at y * width + x; with width 3, (2, 1) is
            // index 5. Set bits become black and clear bits white.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static class Throttle {
        public long lastTime;
        public long gapMillis;

        public Throttle(long msGap) {
            lastTime = 0L;
            gapMillis = 0L;
            if (msGap < 0L) {
                throw new IllegalArgumentException(Throttle.class.getSimpleName() + " Must init with a msGap >= 0");
            } else {
                gapMillis = msGap;
                // Backdating lastTime by one gap lets the first tryAcquire succeed at once.
                lastTime = System.currentTimeMillis() - gapMillis;
                return;
            }
        }

        public synchronized boolean tryAcquire() {
            long time = System.currentTimeMillis();
            // Only a successful call moves lastTime, so rejected calls don't push the window back.
            // With a 500 ms gap, calls at 0, 300 and 500 ms return true, false, true. Synchronized
            // so two threads can't both pass within one gap.
            if (time - lastTime >= gapMillis) {
                lastTime = time;
                return true;
            } else {
                return false;
            }
        }
    }

    public static class HsvColorBuilder {
        /**
         * Hue, saturation, value and alpha, each kept in [0, 1]; hue is a fraction of a full turn
         * rather than degrees.
         */
        public double hsva[] = new double[4];
        public long argb = 0L;

        public int getArgb() {
            return (int) argb;
        }

        public double getAlpha() {
            return hsva[3];
        }

        public int getBlue() {
            return Color.blue((int) argb);
        }

        public int getGreen() {
            return Color.green((int) argb);
        }

        public int getRed() {
            return Color.red((int) argb);
        }

        public double getValue() {
            return hsva[2];
        }

        public void setHsva(double h, double s, double v, double a) {
            hsva[0] = h;
            hsva[1] = s;
            hsva[2] = v;
            hsva[3] = a;
            int index = 0;
            for (; index < hsva.length; index++) {
                // Clamps each component into [0, 1], e.g. 1.4 becomes 1 and -0.2 becomes 0.
                if (hsva[index] > 1.0) {
                    hsva[index] = 1;
                } else if (hsva[index] < 0) {
                    hsva[index] = 0d;
                }
            }

            // Alpha comes from the clamped hsva[3] scaled to 0..255 and truncated, e.g. 0.5 gives
            // 127. The hue argument is turned into degrees, so h = 0.5 becomes 180.
            argb = Color.HSVToColor((int) (hsva[3] * 255), new float[]{(float) (h * 360d), (float) s, (float) v});
        }

        public double getHue() {
            return hsva[0];
        }

        public double getSaturation() {
            return hsva[1];
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "A:%4f / R: %x G:%x B:%x / H:%4f S:%4f B:%4f", getAlpha(), getRed(), getGreen(), getBlue(), getHue(), getSaturation(), getValue());
        }

        public HsvColorBuilder(int R, int G, int B, int alpha) {
            argb = Color.argb(alpha, R, G, B);
            float hsv[] = new float[4];
            // RGBToHSV fills the first three slots with hue in degrees and saturation and value in
            // [0, 1]. Dividing by 360 matches the fractional hue, so pure green at 120 degrees
            // becomes about 0.333.
            Color.RGBToHSV(R, G, B, hsv);
            hsv[0] /= 360;
            int i = 0;
            while (i < 3) {
                hsva[i] = hsv[i];
                i++;
            }
            // Alpha 128 gives about 0.502; out-of-range ints are clamped below, e.g. 300 becomes
            // 1.
            hsva[3] = alpha / 255F;
            if (hsva[3] > 1) {
                hsva[3] = 1;
            } else if (hsva[3] < 0) {
                hsva[3] = 0;
            }
        }

        public HsvColorBuilder(int R, int G, int B) {
            this(R, G, B, 255);
        }

        public HsvColorBuilder(double h, double s, double v, double a) {
            setHsva(h, s, v, a);
        }

        public HsvColorBuilder(double h, double s, double v) {
            this(h, s, v, 1.0);
        }
    }
}
