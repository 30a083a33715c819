package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * A QR Code version (1 to 40) as BitMatrixParser reads it: zxing's public version table, plus the 18-bit version
 * information (BCH(18,6)) and the map of function-pattern modules that hold no data.
 */
public final class Version {

    private final com.google.zxing.qrcode.decoder.Version version;

    private Version(com.google.zxing.qrcode.decoder.Version version) {
        this.version = version;
    }

    public static Version getVersionForNumber(int versionNumber) throws FormatException {
        try {
            return new Version(com.google.zxing.qrcode.decoder.Version.getVersionForNumber(versionNumber));
        } catch (IllegalArgumentException e) {
            // zxing rejects numbers outside 1 to 40 with IllegalArgumentException; callers here
            // get FormatException instead.
            throw FormatException.getFormatInstance();
        }
    }

    public static Version decodeVersionInformation(int versionBits) throws FormatException {
        int bestDifference = Integer.MAX_VALUE;
        int bestVersion = 0;
        // Only versions 7 to 40 carry version information, so smaller numbers are never
        // candidates.
        for (int number = 7; number <= 40; number++) {
            int difference = Integer.bitCount(versionBits ^ FormatInformation.bchCode(number, 0x1F25, 12));
            if (difference < bestDifference) {
                bestDifference = difference;
                bestVersion = number;
            }
        }
        // Up to 3 differing bits are accepted, and a tie keeps the lower version. With no match
        // the result is null, not an exception.
        return bestDifference <= 3 ? getVersionForNumber(bestVersion) : null;
    }

    public int getDimensionForVersion() {
        return version.getDimensionForVersion();
    }

    public int getTotalCodewords() {
        return version.getTotalCodewords();
    }

    public BitMatrix buildFunctionPattern() {
        int dimension = getDimensionForVersion();
        BitMatrix bitMatrix = new BitMatrix(dimension);
        // finder patterns with their separators and format information
        bitMatrix.setRegion(0, 0, 9, 9);
        bitMatrix.setRegion(dimension - 8, 0, 8, 9);
        bitMatrix.setRegion(0, dimension - 8, 9, 8);
        // alignment patterns, except where they would overlap a finder pattern
        int[] centers = version.getAlignmentPatternCenters();
        int max = centers.length;
        for (int x = 0; x < max; x++) {
            for (int y = 0; y < max; y++) {
                if ((x != 0 || (y != 0 && y != max - 1)) && (x != max - 1 || y != 0)) {
                    bitMatrix.setRegion(centers[y] - 2, centers[x] - 2, 5, 5);
                }
            }
        }
        // timing patterns
        bitMatrix.setRegion(6, 9, 1, dimension - 17);
        bitMatrix.setRegion(9, 6, dimension - 17, 1);
        if (version.getVersionNumber() > 6) {
            // version information blocks
            bitMatrix.setRegion(dimension - 11, 0, 3, 6);
            bitMatrix.setRegion(0, dimension - 11, 6, 3);
        }
        return bitMatrix;
    }
}
