/*
 * Picks a packet from a fixed table of thirteen nine-byte packets, keeping the same one while
 * successive input values stay close and choosing a random one when they jump. It also maps a raw
 * reading onto a level scale. selectPacket keeps lastValue and currentIndex as static state shared
 * by all callers, so its results depend on the order of calls. packetLevel sums a packet's bytes
 * and feeds the offset sum through toLevel's piecewise-linear ranges.
 */
package unnamed;

import java.util.Random;

public class BreathPacketUtil {

    public static int lastValue;//上一次的值
    public static int currentIndex;//当前的索引
    public static byte[] breathPacket0 = {0x09, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket1 = {0x09, (byte) 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket2 = {0x09, 0x00, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket3 = {0x09, (byte) 0xFF, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket4 = {0x09, (byte) 0xFF, (byte) 0x80, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket5 = {0x09, 0x00, (byte) 0x80, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket6 = {0x09, (byte) 0xFF, 0x00, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket7 = {0x09, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket8 = {0x09, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket9 = {0x09, 0x00, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket10 = {0x09, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket11 = {0x09, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x07};
    public static byte[] breathPacket12 = {0x09, (byte) 0x80, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x07};

    /**
     * Has thirteen entries, matching the bound passed to nextInt in selectPacket.
     */
    public static byte[][] packetTable = {
            breathPacket0, breathPacket1, breathPacket2,
            breathPacket3, breathPacket4, breathPacket5,
            breathPacket6, breathPacket7, breathPacket8,
            breathPacket9, breathPacket10, breathPacket11,
            breathPacket12
    };

    /**
     * 与上次的值相差小于 50 时沿用当前数据包，否则随机选取一个新的数据包
     */
    public static byte[] selectPacket(int value) {
        // The gap test is strict: with lastValue 100, a value of 149 keeps the current packet
        // while 150 picks a new one. Before any call, lastValue and currentIndex are both 0.
        if (Math.abs(value - lastValue) < 50) {
            lastValue = value;
            return packetTable[currentIndex];
        } else {
            lastValue = value;
            // The new index may equal the old one, so a jump does not guarantee a different
            // packet.
            currentIndex = new Random().nextInt(13);
            return packetTable[currentIndex];
        }
    }

    /**
     * Splits the input into ranges, each mapped linearly with integer division that truncates
     * toward zero. For example, 8400 gives 3 + 1400 / 700 = 5, and 25000 gives 40 + 5000 / 400 =
     * 52; negative input gives 0.
     */
    public static int toLevel(int brightness) {
        if (brightness < 0) {
            return 0;
        } else if (brightness <= 7000) {
            return 1 + (brightness - 5000) / 1000;
        } else if (brightness <= 10000) {
            return 3 + (brightness - 7000) / 700;
        } else if (brightness <= 20000) {
            return 7 + (brightness - 10000) / 1000;
        } else if (brightness <= 30000) {
            return 40 + (brightness - 20000) / 400;
        } else if (brightness <= 40000) {
            return 70 + (brightness - 30000) / 1100;
        } else if (brightness <= 48000) {
            return 79 + (brightness - 40000) / 800;
        } else {
            return 90 + (brightness - 48000) / 1000;
        }
    }

    public static int packetLevel(byte[] paData) {
        int data = 0;
        // Bytes are added as unsigned values from 0 to 255, so (byte) 0xFF counts as 255 rather
        // than -1.
        for (byte packetItem : paData) {
            data += (packetItem & 0xFF);
        }
        // A zero sum, from an empty or all-zero array, returns -1 instead of a level.
        if (data == 0) {
            return -1;
        }
        // The sum is shifted down by 100000 before mapping, so any sum below that lands in
        // toLevel's negative branch and yields 0.
        return toLevel(data - 100000);
    }
}
