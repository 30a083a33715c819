/*
 * Hands out indices 0 to size-1 in random order, with no repeats within a round; once all are
 * used, a new round starts. The same index never comes twice in a row, even across rounds, because
 * lastIndex survives the reset.
 */
package unnamed;

public class RandomSlots {

    public final int size;
    public boolean[] slots;
    public int usedCount;
    public int lastIndex;

    public RandomSlots(int size) {
        // With size 1, the only index would always equal lastIndex, so the retry loop below would
        // never end.
        if (size < 2) {
            throw new IllegalArgumentException("RandSlots must init with a size >= 2!");
        }
        this.size = size;
        this.slots = new boolean[size];
    }

    public int nextRandomSlot() {

        if (usedCount == size) {
            usedCount = 0;
            this.slots = new boolean[size];
        }
        // Random value from 0 to size - 1, so every index can come up.
        int index = (int) (Math.random() * size);

        // Draws again until it gets an index that is unused in this round and differs from the
        // previous result.
        while (slots[index] || index == lastIndex) {
            index = (int) (Math.random() * size);
        }

        slots[index] = true;

        lastIndex = index;

        usedCount++;
        return index;
    }
}
