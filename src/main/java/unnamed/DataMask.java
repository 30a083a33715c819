package unnamed;

import com.google.zxing.common.BitMatrix;

/**
 * The eight QR Code data masks: a module at row i, column j is masked when the mask's condition holds.
 * Masking is an XOR, so unmasking a matrix twice restores it.
 */
public enum DataMask {
    DATA_MASK_000, DATA_MASK_001, DATA_MASK_010, DATA_MASK_011,
    DATA_MASK_100, DATA_MASK_101, DATA_MASK_110, DATA_MASK_111;

    boolean isMasked(int i, int j) {
        switch (this) {
            case DATA_MASK_000: return ((i + j) & 0x01) == 0;
            case DATA_MASK_001: return (i & 0x01) == 0;
            case DATA_MASK_010: return j % 3 == 0;
            case DATA_MASK_011: return (i + j) % 3 == 0;
            case DATA_MASK_100: return (((i / 2) + (j / 3)) & 0x01) == 0;
            case DATA_MASK_101: return (i * j) % 2 + (i * j) % 3 == 0;
            case DATA_MASK_110: return (((i * j) % 2 + (i * j) % 3) & 0x01) == 0;
            // Reached only by DATA_MASK_111.
            default: return (((i + j) % 2 + (i * j) % 3) & 0x01) == 0;
        }
    }

    /**
     * dimension is the symbol's side in modules, and only the top-left square of that size is
     * touched. Running this twice restores the matrix.
     */
    public void unmaskBitMatrix(BitMatrix bits, int dimension) {
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (isMasked(i, j)) {
                    // i is the row and j the column, but BitMatrix.flip takes x first, hence (j,
                    // i).
                    bits.flip(j, i);
                }
            }
        }
    }
}
