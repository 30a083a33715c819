/*
 * Three fixed lists: eleven one-dimensional formats, QR Code alone and Data Matrix alone.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The barcode families the scanner tries when it is given no formats.
 */
public final class DecodeFormats {

    /**
     * Arrays.asList is fixed-size: add or remove throws UnsupportedOperationException, but set
     * still replaces entries.
     */
    public static final Collection<BarcodeFormat> oneDFormats = Arrays.asList(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
    /**
     * singletonList rejects every change.
     */
    public static final Collection<BarcodeFormat> qrCodeFormats = Collections.singletonList(BarcodeFormat.QR_CODE);
    public static final Collection<BarcodeFormat> dataMatrixFormats = Collections.singletonList(BarcodeFormat.DATA_MATRIX);
}
