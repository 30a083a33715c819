/*
 * Converts an Android bitmap into one luminance byte per pixel, row by row, for ZXing to decode.
 * The constructor computes the whole buffer once, and getMatrix and getRow only read that shared
 * array.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {

    public final byte[] pixels;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        this.pixels = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;
                if (red == green && green == blue) {

                    this.pixels[offset + x] = (byte) red;
                } else {

                    // Colored pixels use (R + 2G + B) / 4 and alpha is ignored. For example,
                    // R=100, G=200, B=40 gives 540 >> 2 = 135, and gray pixels keep their value
                    // exactly.
                    this.pixels[offset + x] = (byte) ((red + green + green + blue) >> 2);
                }
            }
        }
    }


    @Override
    public byte[] getMatrix() {

        // Returns the field itself, so a caller that writes into the array changes this source.
        return pixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's row buffer is reused only when it can hold a full width; otherwise a new one
        // is allocated and returned.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(pixels, y * width, row, 0, width);
        return row;
    }

}
