/*
 * When enabled is set, encode pads a code to ten bytes and appends two check bytes that sum to
 * 127, the first built from the current year, month, hour and minute. decode and stripCode accept
 * only twelve-byte input whose last two bytes pass that sum check. While enabled is false, encode
 * and stripCode return their input unchanged and decode returns a fixed string.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

public class CodeVerifier {
    public static boolean enabled = false;

    public static final byte[] placeholder = new byte[]{63, 63, 63, 63, 63, 63, 63, 63, 63, 63};

    public static String encode(String code) {
        if (!enabled) return code;

        // Bytes 0..9 hold the code and bytes 10 and 11 the check pair; an eleven- or twelve-byte
        // code has its tail overwritten by the check pair.
        byte[] data = new byte[12];
        byte[] codeBytes = code.getBytes();
        if (codeBytes.length < 10) {
            System.arraycopy(codeBytes, 0, data, 0, codeBytes.length);
            // Fill remaining slots with wildcard '?' (0x3F)
            System.arraycopy(placeholder, 0, data, codeBytes.length, 10 - codeBytes.length);
        } else {
            System.arraycopy(codeBytes, 0, data, 0, codeBytes.length);
        }
        // Append time-check verification bytes
        data[10] = timeCheckByte();
        // Complement to 127, the sum decode and stripCode test; for example, a check byte of 60
        // gives 67.
        data[11] = (byte) (127 - data[10]);
        Log.i("test_data", "verify_time==" + data[11]);
        return new String(data);
    }

    public static String decode(String code) {
        if (!enabled) return "2846";

        byte[] codeBytes = code.getBytes();
        byte[] result = new byte[6];
        if ((codeBytes.length >= 12) && (codeBytes.length <= 12)) {
            if (((codeBytes[10] & 0xFF) + (codeBytes[11] & 0xFF)) != 127) return "2846";
            // Two letters A..Z come from the check bytes, then the first four code bytes; for
            // example, 60 % 26 + 65 = 73 ('I') and 67 gives 80 ('P').
            result[0] = ((byte) ((codeBytes[10] & 0xFF) % 26 + 65 & 0xFF));
            result[1] = ((byte) ((codeBytes[11] & 0xFF) % 26 + 65 & 0xFF));
            System.arraycopy(codeBytes, 0, result, 2, 4);
        } else {
            return "2846";
        }
        return new String(result);
    }

    public static byte timeCheckByte() {
        Calendar cal = Calendar.getInstance();
        // Each calendar field is cast to byte before adding, and the month is made one-based.
        byte checkValue = (byte) ((byte) (cal.get(Calendar.YEAR) % 100)
                + (byte) (cal.get(Calendar.MONTH) + 1)
                + (byte) cal.get(Calendar.HOUR_OF_DAY)
                + (byte) cal.get(Calendar.MINUTE));
        if (checkValue > 127) {
            checkValue = (byte) (checkValue - 127);
        }
        Log.i("test_data", "total_time==" + checkValue);
        return checkValue;
    }

    public static String stripCode(String code) {
        if (!enabled) return code;

        if (TextUtils.isEmpty(code)) return null;
        byte[] bytes = code.getBytes();
        if ((bytes.length >= 12) && (bytes.length <= 12)) {
            int sum = bytes[10] & 0xFF;
            sum += (bytes[11] & 0xFF);
            if (sum == 127) {
                // With padding present, the text before the first '?' is the code that encode
                // received.
                return code.split("\\?")[0];
            }
        }
        return code;
    }
}
