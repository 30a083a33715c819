package unnamed;

/**
 * Hands out random indexes in [0, size) without repeats until all are used. It also never returns
 * the same index twice in a row, even right after a reset.
 */
public class RandomSlots {

    public final int size;
    public boolean[] slots;
    public int usedCount;
    public int lastIndex;

    public RandomSlots(int size) {
        // Size 1 would loop forever, because the only index would always equal lastIndex.
        if (size < 2) {
            throw new IllegalArgumentException("RandSlots must init with a size >= 2!");
        }
        this.size = size;
        this.slots = new boolean[size];
    }

    public int nextRandomSlot() {

        // Once all indexes have been used, the set clears and a new round begins.
        if (usedCount == size) {
            usedCount = 0;
            this.slots = new boolean[size];
        }
        // Random value from 0 to 65534 taken modulo size; this is slightly uneven when size does
        // not divide 65535.
        int index = ((int) (Math.random() * 65535D)) % size;

        while (slots[index] || index == lastIndex) {
            index = ((int) (Math.random() * 65535D)) % size;
        }

        slots[index] = true;

        lastIndex = index;

        usedCount++;
        return index;
    }
}
