package unnamed;

/**
 * The 15-bit format information of a QR Code: 5 data bits (error correction level, data mask) protected by a
 * BCH(15,5) code and XOR-ed with 0x5412. Decoding picks the valid word nearest to either copy read (3 bits at most).
 */
public final class FormatInformation {

    private static final int FORMAT_INFO_MASK_QR = 0x5412;

    private final int dataMask;

    private FormatInformation(int formatInfo) {
        // Only the low 3 bits, the data mask, are kept. The two error correction level bits are
        // dropped.
        dataMask = formatInfo & 0x07;
    }

    public int getDataMask() {
        return dataMask;
    }

    /**
     * Appends to data the remainder of data·x^degree divided by generator. With data 1, generator
     * 0x537 and degree 10, the remainder is 0x137 and the result is 0x537.
     */
    static int bchCode(int data, int generator, int degree) {
        int value = data << degree;
        for (int bit = 31 - Integer.numberOfLeadingZeros(value); bit >= degree; bit--) {
            if ((value & (1 << bit)) != 0) {
                value ^= generator << (bit - degree);
            }
        }
        return (data << degree) | value;
    }

    public static FormatInformation decodeFormatInformation(int maskedFormatInfo1, int maskedFormatInfo2) {
        int bestDifference = Integer.MAX_VALUE;
        int bestFormatInfo = 0;
        // All 32 data values are tried against both reads. On a tie the first candidate found is
        // kept.
        for (int data = 0; data < 32; data++) {
            int target = bchCode(data, 0x537, 10) ^ FORMAT_INFO_MASK_QR;
            for (int read : new int[] {maskedFormatInfo1, maskedFormatInfo2}) {
                int difference = Integer.bitCount(read ^ target);
                if (difference < bestDifference) {
                    bestDifference = difference;
                    bestFormatInfo = data;
                }
            }
        }
        // More than 3 differing bits from every valid word gives null.
        return bestDifference <= 3 ? new FormatInformation(bestFormatInfo) : null;
    }
}
