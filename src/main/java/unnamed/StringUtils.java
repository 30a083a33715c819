package unnamed;

public final class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The string's bytes in a buffer of exactly len bytes: cut off when longer, zero-padded when
     * shorter.
     */
    public static byte[] getBytes(String str, int len) {
        byte[] result = new byte[len];
        // Uses the default charset. len counts bytes, so a multibyte character can be cut in half.
        byte[] src = str.getBytes();
        System.arraycopy(src, 0, result, 0, Math.min(src.length, len));
        return result;
    }
}
