/*
 * Converts an (x, y) point to its angle from the positive x axis, in radians within (-π, π] or in
 * degrees. The quadrant is chosen from the signs of x and y, and the origin gives 0.
 */
package unnamed;

public final class AngleUtil {
    public static double atan2Degrees(double x, double y) {
        return atan2Radians(x, y) * 180 / Math.PI;
    }

    public static double atan2Radians(double x, double y) {
        if(x == 0) {
            if(y == 0) {
                return 0;
            } else if(y > 0) {
                return Math.PI/2;
            } else {
                return -Math.PI/2;
            }
        } else if(x > 0) {
            return Math.atan(y/x);
        } else if(x < 0) {
            // Example: x = -1, y = 1 gives atan(-1) = -π/4, plus π, which is 3π/4, or 135 degrees.
            if(y >= 0) {
                return Math.atan(y/x) + Math.PI;
            } else {
                return Math.atan(y/x) - Math.PI;
            }
        }
        // reached only when x is NaN
        return 0;
    }
}
