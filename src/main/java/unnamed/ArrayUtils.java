package unnamed;

public class ArrayUtils {
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final int[] EMPTY_INTS = new int[0];
    public static final long[] EMPTY_LONGS = new long[0];

    /**
     * Rounds up to the smallest 2^k - 12 with k from 4 upward that fits. For example, 20 stays 20,
     * 21 becomes 52, and 3 becomes 4.
     */
    public static int idealByteArraySize(int size) {
        for (int exponent = 4; exponent < 32; ++exponent) {
            if (size <= (1 << exponent) - 12) {
                return (1 << exponent) - 12;
            }
        }
        return size;
    }

    public static int idealIntArraySize(int size) {
        // For example, 5 ints is 20 bytes and returns 5, while 6 ints is 24 bytes, becomes 52, and
        // returns 13.
        return idealByteArraySize(size * 4) / 4;
    }

    public static int idealLongArraySize(int size) {
        return idealByteArraySize(size * 8) / 8;
    }

    /**
     * Returns the index of <code>value</code>, or the bitwise complement of
     * its insertion point if it is not present.
     * <code>array</code> must be sorted ascending.
     *
     */
    public static int binarySearchInt(int[] array, int size, int value) {
        int lo = 0;
        // Only the first size elements are searched, and anything after them is ignored.
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid; // value found
            }
        }
        // The result is always negative, and ~result is the insertion point. An empty range gives
        // -1.
        return ~lo; // value not present
    }

    /**
     * Returns the index of <code>value</code>, or the bitwise complement of
     * its insertion point if it is not present.
     * <code>array</code> must be sorted ascending.
     *
     */
    public static int binarySearchLong(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final long midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid; // value found
            }
        }
        return ~lo; // value not present
    }

    public static boolean objectEquals(Object obj1, Object obj2) {
        // Two nulls are equal, and a null never equals a non-null.
        return (obj1 == obj2 || (obj1 != null && obj1.equals(obj2)));
    }
}
