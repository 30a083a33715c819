/*
 * Decodes a PDF417 symbol from a binary image and its corner points. Row indicator columns are
 * scanned first to learn the row count, column count, error correction level and vertical extent.
 * The remaining columns are then read row by row, and each codeword is located from the edges of
 * codewords already found. The codewords are gathered into a row-by-column grid of candidate
 * values and flattened into one array, with empty cells marked as erasures. That array goes
 * through error correction and the bit stream parser, retrying over combinations of ambiguous
 * cells. All methods are static, and the only shared state is the error correction decoder held in
 * a static field.
 */
package com.google.zxing.pdf417.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.pdf417.PDF417Common;
import com.google.zxing.pdf417.decoder.ec.ErrorCorrection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Pdf417Detector {

    /**
     * Created once when the class loads and used by every call to correctErrors.
     */
    public static final ErrorCorrection decoder = new ErrorCorrection();

    /**
     * Extends a row indicator's box by the rows it seems to be missing at the top and bottom. The
     * top count adds, over the leading rows up to and including the first nonzero height, how far
     * each height falls short of the tallest. The bottom count does the same from the last row.
     * Each count then drops by one for every codeword slot at that end that is null, stopping at
     * the first detected codeword. Example: heights {0, 2, 4} give a maximum of 4 and a top sum of
     * 4 + 2 = 6; two leading null slots reduce it to 4. Returns null when the indicator or its
     * heights are null.
     */
    public static BoundingBox computeBoundingBox(DetectionResultRowIndicatorColumn rowIndicator) throws NotFoundException {
        if (rowIndicator == null) return null;
        int[] rowHeights = rowIndicator.getRowHeights();
        if (rowHeights == null) return null;
        int minOffset = maxValue(rowHeights);
        int currentSum = 0;
        for (int i = 0;i < rowHeights.length;++i) {
            currentSum += minOffset - rowHeights[i];
            if (rowHeights[i] > 0) break;
        }
        Codeword[] codewords = rowIndicator.getCodewords();
        int count = 0;
        while (currentSum > 0 && codewords[count] == null) {
            --currentSum;
            ++count;
        }
        int endSum = 0;
        for (int i = rowHeights.length - 1;i >= 0;i--) {
            endSum += minOffset - rowHeights[i];
            if (rowHeights[i] > 0) break;
        }
        int otherCount = codewords.length - 1;
        while (endSum > 0 && codewords[otherCount] == null) {
            --endSum;
            --otherCount;
        }
        return rowIndicator.getBoundingBox().addMissingRows(currentSum, endSum, rowIndicator.isLeft());
    }

    /**
     * Makes the first data cell of row 0 agree with the count the row indicators imply: columns
     * times rows minus the correction codewords. adjustRowCount later treats the first codeword as
     * this count. Example: 5 columns, 10 rows and level 2 give 50 − 8 = 42. When nothing was read
     * there, the computed count must lie in 1..928 or NotFoundException is thrown. When a
     * different value was read, the computed count is set without that range check.
     */
    public static void adjustCodewordCount(DetectionResult detection, BarcodeValue[][] codewordMatrix) throws NotFoundException {
        int[] numberOfCodewords = codewordMatrix[0][1].getValue();
        int count = detection.getBarcodeColumnCount() * detection.getBarcodeRowCount() - getErrorCorrectionCount(detection.getBarcodeECLevel());
        if (numberOfCodewords.length == 0) {
            if (count < 1 || count > 928) {
                throw NotFoundException.getNotFoundInstance();
            }
            codewordMatrix[0][1].setValue(count);
        }
        else if (numberOfCodewords[0] != count) {
            codewordMatrix[0][1].setValue(count);
        }
    }

    /**
     * Moves a codeword's start column onto the boundary between a space and a bar in this row.
     * Left-to-right, it first steps left over set pixels, then right over unset ones.
     * Right-to-left, it first steps right over unset pixels, then left over set ones. Between the
     * two passes both the direction and the pixel value being skipped flip, and each pass stops at
     * the column bounds.
     */
    public static int scanForEdge(BitMatrix image, int minColumn, int maxColumn, boolean leading, int startColumn, int imageRow) {
        int increment;
        if (leading) {
            increment = -1;
        }
        else {
            increment = 1;
        }
        int column = startColumn;
        for (int err = 0;err < 2;++err) {
            while ((leading ? column >= minColumn : column < maxColumn) && leading == image.get(column, imageRow)) {
                // Give up the correction when the edge drifts too far from the start
                if (Math.abs(startColumn - column) > 2) {
                    return startColumn;
                }
                column += increment;
            }
            increment = -increment;
            leading = !leading;
        }
        // The column where the second pass stopped: the first pixel not of the skipped value, or
        // the bound.
        return column;
    }

    /**
     * Rejects the word before decoding when there are more erasures than half the correction
     * codewords plus 3, or when the correction count is outside 0..512. Example: with 8 correction
     * codewords, at most 7 erasures are accepted. Returns what the shared decoder's decode
     * returns, which decodeCodewords records as the number of errors corrected.
     */
    public static int correctErrors(int[] word, int[] errorLocations, int numECCodewords) throws ChecksumException {
        if ((errorLocations != null && errorLocations.length > numECCodewords / 2 + 3) || numECCodewords < 0 || numECCodewords > 512) {
            throw ChecksumException.getChecksumInstance();
        }
        return decoder.decode(word, numECCodewords, errorLocations);
    }

    /**
     * Builds a grid with one row per symbol row and one column per data column plus the two row
     * indicator columns. Every cell starts as an empty BarcodeValue. Each detected codeword is
     * filed under its own row number, so several image rows of one symbol row all feed the same
     * cell. Codewords whose row number falls outside the grid are dropped.
     */
    public static BarcodeValue[][] buildCodewordGrid(DetectionResult detectionResult) {
        BarcodeValue[][] result = new BarcodeValue[detectionResult.getBarcodeRowCount()][detectionResult.getBarcodeColumnCount() + 2];
        for (int y = 0;y < result.length;y++) {
            for (int x = 0;x < result[y].length;x++) {
                result[y][x] = new BarcodeValue();
            }
        }
        int columnIndex = 0;
        for (DetectionResultColumn column : detectionResult.getDetectionResultColumns()) {
            if (column != null) {
                for (Codeword codeword : column.getCodewords()) {
                    if (codeword != null) {
                        int rowNumber = codeword.getRowNumber();
                        if (rowNumber >= 0 && rowNumber < result.length) {
                            result[rowNumber][columnIndex].setValue(codeword.getValue());
                        }
                    }
                }
            }
            // Advanced for null columns too, so grid column indexes stay equal to detection column
            // indexes.
            columnIndex++;
        }
        return result;
    }

    /**
     * Turns the grid into the flat array that error correction works on. Grid column 0 is the left
     * indicator, so data column c is read from grid column c + 1 and stored at row × columnCount +
     * c. A cell with no value becomes an erasure and leaves 0 in the array. A cell with one value
     * is stored directly. A cell with several values is recorded with all its candidates for
     * decodeWithErasures to try.
     */
    public static DecoderResult decodeMatrix(DetectionResult detection) throws FormatException, ChecksumException, NotFoundException {
        BarcodeValue[][] codewordMatrix = buildCodewordGrid(detection);
        // Runs before the loop so that the corrected count in cell [0][1] is what becomes
        // codewords[0].
        adjustCodewordCount(detection, codewordMatrix);
        Collection<Integer> erasures = new ArrayList<Integer>();
        int[] codewords = new int[detection.getBarcodeRowCount() * detection.getBarcodeColumnCount()];
        List<int[]> ambiguousIndexValues = new ArrayList<int[]>();
        List<Integer> ambiguousIndexes = new ArrayList<Integer>();
        for (int row = 0;row < detection.getBarcodeRowCount();row++) {
            for (int column = 0;column < detection.getBarcodeColumnCount();column++) {
                int[] values = codewordMatrix[row][column + 1].getValue();
                int codewordIndex = row * detection.getBarcodeColumnCount() + column;
                if (values.length == 0) {
                    erasures.add(codewordIndex);
                }
                else if (values.length == 1) {
                    codewords[codewordIndex] = values[0];
                }
                else {
                    ambiguousIndexes.add(codewordIndex);
                    ambiguousIndexValues.add(values);
                }
            }
        }
        int[][] ambiguousValues = new int[ambiguousIndexValues.size()][];
        for (int i = 0;i < ambiguousValues.length;i++) {
            ambiguousValues[i] = ambiguousIndexValues.get(i);
        }
        return decodeWithErasures(detection.getBarcodeECLevel(), codewords, PDF417Common.toIntArray(erasures), PDF417Common.toIntArray(ambiguousIndexes), ambiguousValues);
    }

    /**
     * Tries combinations of ambiguous candidates until decoding passes the checksum, counting like
     * an odometer with the first ambiguous position changing fastest. Example: two positions with
     * 2 and 3 candidates give (0,0), (1,0), (0,1), (1,1), (0,2), (1,2); then both roll over and a
     * ChecksumException is thrown. At most 100 combinations are tried. With no ambiguous
     * positions, the first checksum failure is final. A FormatException from decoding is not
     * caught and ends the search.
     */
    public static DecoderResult decodeWithErasures(int ecLevel, int[] codewords, int[] erasureArray, int[] ambiguousIndexes, int[][] ambiguousIndexValues) throws FormatException, ChecksumException {
        int[] ambiguousIndexCount = new int[ambiguousIndexes.length];
        int tries = 100;
        while (tries-- > 0) {
            for (int i = 0;i < ambiguousIndexCount.length;i++) {
                // Writes each ambiguous position's current candidate into the array before each
                // attempt.
                codewords[ambiguousIndexes[i]] = ambiguousIndexValues[i][ambiguousIndexCount[i]];
            }
            try {
                return decodeCodewords(codewords, ecLevel, erasureArray);
            }
            catch (ChecksumException e) {
                if (ambiguousIndexCount.length == 0) {
                    throw ChecksumException.getChecksumInstance();
                }
                for (int i = 0;i < ambiguousIndexCount.length;i++) {
                    if (ambiguousIndexCount[i] < ambiguousIndexValues[i].length - 1) {
                        ambiguousIndexCount[i]++;
                        break;
                    }
                    else {
                        ambiguousIndexCount[i] = 0;
                        if (i == ambiguousIndexCount.length - 1) {
                            throw ChecksumException.getChecksumInstance();
                        }
                    }
                }
            }
        }
        throw ChecksumException.getChecksumInstance();
    }

    /**
     * Takes the image, up to four corner points and the expected codeword width range, and returns
     * the decoded symbol. Row indicators are read at the left and right top corners when those
     * points are given. If no usable metadata comes from them, NotFoundException is thrown.
     */
    public static DecoderResult decode(BitMatrix image, ResultPoint topLeft, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint bottomRight, int minCodewordWidth, int maxCodewordWidth) throws NotFoundException, FormatException, ChecksumException {
        BoundingBox resultBox = new BoundingBox(image, topLeft, bottomLeft, topRight, bottomRight);
        DetectionResultRowIndicatorColumn leftRowIndicator = null;
        DetectionResultRowIndicatorColumn rightRowIndicator = null;
        DetectionResult detectionResult = null;
        // Runs at most two passes. If the box built from the row indicators reaches above or below
        // the corner-point box, the first pass adopts it and the indicators are read again inside
        // it. Otherwise, or on the second pass, the current box is stored and the loop ends.
        for (int i = 0;i < 2;i++) {
            if (topLeft != null) {
                leftRowIndicator = detectRowIndicator(image, resultBox, topLeft, true, minCodewordWidth, maxCodewordWidth);
            }
            if (topRight != null) {
                rightRowIndicator = detectRowIndicator(image, resultBox, topRight, false, minCodewordWidth, maxCodewordWidth);
            }
            detectionResult = createDetection(leftRowIndicator, rightRowIndicator);
            if (detectionResult == null) {
                throw NotFoundException.getNotFoundInstance();
            }
            BoundingBox box = detectionResult.getBoundingBox();
            if (i == 0 && box != null && (box.getMinY() < resultBox.getMinY() || box.getMaxY() > resultBox.getMaxY())) {
                resultBox = box;
            }
            else {
                detectionResult.setBoundingBox(resultBox);
                break;
            }
        }
        // Columns 0 and columnCount + 1 hold the row indicators, and either may be null here.
        int maxBarcodeColumn = detectionResult.getBarcodeColumnCount() + 1;
        detectionResult.setDetectionResultColumn(0, leftRowIndicator);
        detectionResult.setDetectionResultColumn(maxBarcodeColumn, rightRowIndicator);
        // Columns are filled moving away from the indicator that was found, so each new column can
        // start from codewords in the column beside it that was already read.
        boolean leftToRight = leftRowIndicator != null;
        for (int barcodeColumnCount = 1;barcodeColumnCount <= maxBarcodeColumn;barcodeColumnCount++) {
            // Example with 3 data columns (maximum 4): left-to-right visits 1, 2, 3, 4, and
            // right-to-left visits 3, 2, 1, 0, so a missing opposite indicator is filled in last.
            int barcodeColumn = leftToRight ? barcodeColumnCount : maxBarcodeColumn - barcodeColumnCount;
            if (detectionResult.getDetectionResultColumn(barcodeColumn) != null) {
                continue;
            }
            DetectionResultColumn detectionResultColumn;
            if (barcodeColumn == 0 || barcodeColumn == maxBarcodeColumn) {
                detectionResultColumn = new DetectionResultRowIndicatorColumn(resultBox, barcodeColumn == 0);
            }
            else {
                detectionResultColumn = new DetectionResultColumn(resultBox);
            }
            detectionResult.setDetectionResultColumn(barcodeColumn, detectionResultColumn);
            int startColumn = -1;
            int previousStartColumn = startColumn;
            for (int imageRow = resultBox.getMinY();imageRow <= resultBox.getMaxY();imageRow++) {
                startColumn = findStartColumn(detectionResult, barcodeColumn, imageRow, leftToRight);
                // An unusable start column falls back to the last one that gave a codeword in this
                // column; rows before the first success are skipped.
                if (startColumn < 0 || startColumn > resultBox.getMaxX()) {
                    if (previousStartColumn == -1) {
                        continue;
                    }
                    startColumn = previousStartColumn;
                }
                Codeword codeword = detectCodeword(image, resultBox.getMinX(), resultBox.getMaxX(), leftToRight, startColumn, imageRow, minCodewordWidth, maxCodewordWidth);
                if (codeword != null) {
                    detectionResultColumn.setCodeword(imageRow, codeword);
                    previousStartColumn = startColumn;
                    // Widths of accepted codewords widen the allowed range for later rows and
                    // columns.
                    minCodewordWidth = Math.min(minCodewordWidth, codeword.getWidth());
                    maxCodewordWidth = Math.max(maxCodewordWidth, codeword.getWidth());
                }
            }
        }
        return decodeMatrix(detectionResult);
    }

    /**
     * Runs error correction, fixes the length codeword, then parses the data, passing the level to
     * the parser as its decimal string. The number of correction codewords is 2^(level + 1),
     * because + binds tighter than <<; level 2 gives 8.
     */
    public static DecoderResult decodeCodewords(int[] codewords, int ecLevel, int[] erasures) throws FormatException, ChecksumException {
        if (codewords.length == 0) {
            throw FormatException.getFormatInstance();
        }
        int numECCodewords = 1 << ecLevel + 1;
        int errorsCorrected = correctErrors(codewords, erasures, numECCodewords);
        // Comes after correction, so the corrected first codeword is the one that gets checked.
        adjustRowCount(codewords, numECCodewords);
        DecoderResult decoderResult = DecodedBitStreamParser.decode(codewords, String.valueOf(ecLevel));
        decoderResult.setErrorsCorrected(errorsCorrected);
        // Requires a non-null erasure array.
        decoderResult.setErasures(erasures.length);
        return decoderResult;
    }

    /**
     * Reads one codeword from an image row, starting near startColumn. Returns null when eight
     * runs can't be read, when the total width is more than 2 outside the expected range, or when
     * the pattern is not a known codeword. When reading right-to-left, the runs arrive last run
     * first and are reversed. In that case startColumn is the right end, so the left end is found
     * by subtracting the width.
     */
    public static Codeword detectCodeword(BitMatrix image, int minColumn, int maxColumn, boolean leftToRight, int startColumn, int imageRow, int minCodewordWidth, int maxCodewordWidth) {
        startColumn = scanForEdge(image, minColumn, maxColumn, leftToRight, startColumn, imageRow);
        int[] runCounts = readRunCounts(image, minColumn, maxColumn, leftToRight, startColumn, imageRow);
        if (runCounts == null) {
            return null;
        }
        int codewordBitCount = MathUtils.sum(runCounts);
        int endColumn;
        if (leftToRight) {
            endColumn = startColumn + codewordBitCount;
        }
        else {
            for (int i = 0;i < runCounts.length / 2;++i) {
                int swap = runCounts[i];
                runCounts[i] = runCounts[runCounts.length - 1 - i];
                runCounts[runCounts.length - 1 - i] = swap;
            }
            endColumn = startColumn;
            startColumn -= codewordBitCount;
        }
        if (!isCodewordInRange(codewordBitCount, minCodewordWidth, maxCodewordWidth)) {
            return null;
        }
        int decodedValue = PDF417CodewordDecoder.getDecodedValue(runCounts);
        int codewordValue = PDF417Common.getCodeword(decodedValue);
        if (codewordValue == -1) {
            return null;
        }
        // Stores both ends in image columns, the cluster index derived from the pattern's bar
        // widths, and the codeword value.
        return new Codeword(startColumn, endColumn, getClusterIndex(decodedValue), codewordValue);
    }

    /**
     * Prefers the left indicator's metadata, and falls back to the right indicator's when the left
     * is absent or has none.
     */
    public static BarcodeMetadata getDetectionMetadata(DetectionResultRowIndicatorColumn leftRowIndicator, DetectionResultRowIndicatorColumn rightRowIndicator) {
        BarcodeMetadata barcodeMetadata = null;
        if (leftRowIndicator != null && (barcodeMetadata = leftRowIndicator.getBarcodeMetadata()) != null) {
            if (rightRowIndicator != null) {
                BarcodeMetadata rightBarcodeMetadata;
                if ((rightBarcodeMetadata = rightRowIndicator.getBarcodeMetadata()) != null && barcodeMetadata.getColumnCount() != rightBarcodeMetadata.getColumnCount() && barcodeMetadata.getErrorCorrectionLevel() != rightBarcodeMetadata.getErrorCorrectionLevel() && barcodeMetadata.getRowCount() != rightBarcodeMetadata.getRowCount()) {
                    return null;
                }
            }
            return barcodeMetadata;
        }
        return rightRowIndicator == null ? null : rightRowIndicator.getBarcodeMetadata();
    }

    /**
     * Splits a bit pattern into eight run lengths, reading from the least significant bit and
     * filling counts from the last entry backward, so counts[0] is the highest run. Reading starts
     * as if a 0 bit came before, so a pattern ending in 1 gives counts[7] = 0. It returns when a
     * ninth run would begin; for a positive pattern whose highest set bit closes the eighth run,
     * the zero bits above it supply that change.
     */
    public static int[] countBitRuns(int pattern) {
        int[] counts = new int[8];
        int previousBit = 0;
        int index = 7;
        while (true) {
            int bit = pattern & 1;
            if (bit != previousBit) {
                if (--index < 0) {
                    return counts;
                }
                previousBit = bit;
            }
            ++counts[index];
            pattern >>= 1;
        }
    }

    public static int getClusterIndex(int pattern) {
        int[] counts = countBitRuns(pattern);
        return computeClusterIndex(counts);
    }

    /**
     * Combines the widths at indexes 0, 2, 4 and 6 as first − second + third − fourth. Adding 9
     * before % keeps a difference down to −9 non-negative, since Java's % keeps the sign of the
     * left side. Example: widths 1, 4, 1, 1 give −3 + 9 = 6, so 6.
     */
    public static int computeClusterIndex(int[] counts) {
        return (counts[0] - counts[2] + counts[4] - counts[6] + 9) % 9;
    }

    /**
     * Returns -1 for an empty array, and also when every value is below -1.
     */
    public static int maxValue(int[] values) {
        int maxValue = -1;
        for (int value : values) {
            maxValue = Math.max(maxValue, value);
        }
        return maxValue;
    }

    /**
     * Counts the widths of eight alternating runs from startColumn in the reading direction. The
     * pixel value being matched starts as the direction flag, so left-to-right begins with set
     * pixels and right-to-left with unset ones. A mismatch moves to the next run without advancing
     * the column. The counts are returned when a ninth run starts, or when the eighth run is open
     * and the column equals the bound for the reading direction; otherwise the result is null.
     */
    public static int[] readRunCounts(BitMatrix image, int minColumn, int maxColumn, boolean leftToRight, int startColumn, int imageRow) {
        int[] counts = new int[8];
        int index = 0;
        int increment = leftToRight ? 1 : -1;
        boolean isWhite = leftToRight;
        int column = startColumn;
        while ((leftToRight ? column < maxColumn : column >= minColumn) && index < 8) {
            if (image.get(column, imageRow) == isWhite) {
                counts[index]++;
                column += increment;
            }
            else {
                index++;
                isWhite = !isWhite;
            }
        }
        int targetIndex = leftToRight ? maxColumn : minColumn;
        if (index == 8 || (column == targetIndex && index == 7)) {
            return counts;
        }
        else return null;
    }

    /**
     * Reads a row indicator by walking image rows from the start point toward larger y up to the
     * box's bottom, then again from the start point toward smaller y down to its top. Each walk
     * restarts at the start point's column. Each codeword found moves the start column to its
     * leading edge, so the scan follows a slanted column. Codewords are searched across the full
     * image width, not just the box. The start row is read on both walks, and a codeword found
     * there on the second walk replaces the first.
     */
    public static DetectionResultRowIndicatorColumn detectRowIndicator(BitMatrix image, BoundingBox boundingBox, ResultPoint startPoint, boolean leftToRight, int minCodewordWidth, int maxCodewordWidth) {
        DetectionResultRowIndicatorColumn rowIndicator = new DetectionResultRowIndicatorColumn(boundingBox, leftToRight);
        for (int attempt = 0;attempt < 2;attempt++) {
            int increment = attempt == 0 ? 1 : -1;
            int startColumn = (int)startPoint.getX();
            for (int rowIndicatorRow = (int)startPoint.getY();rowIndicatorRow <= boundingBox.getMaxY() && rowIndicatorRow >= boundingBox.getMinY();rowIndicatorRow += increment) {
                Codeword codeword = detectCodeword(image, 0, image.getWidth(), leftToRight, startColumn, rowIndicatorRow, minCodewordWidth, maxCodewordWidth);
                if (codeword != null) {
                    rowIndicator.setCodeword(rowIndicatorRow, codeword);
                    startColumn = leftToRight ? codeword.getStartX() : codeword.getEndX();
                }
            }
        }
        return rowIndicator;
    }

    /**
     * Guesses where a codeword begins in a given column and image row, trying these in order: the
     * same row in the neighbour read just before (its far edge); a nearby row in this column (its
     * near edge); a nearby row in that neighbour (its far edge); the first codeword of columns
     * further back; and finally the box edge.
     */
    public static int findStartColumn(DetectionResult detection, int barcodeColumn, int imageRow, boolean leftToRight) {
        int offset = 1;
        if (!leftToRight) {
            offset = -1;
        }
        Codeword adjacentRowCodeword = null;
        int previousColumn = barcodeColumn - offset;
        if (isValidBarcodeColumn(detection, previousColumn)) {
            adjacentRowCodeword = detection.getDetectionResultColumn(previousColumn).getCodeword(imageRow);
        }
        if (adjacentRowCodeword != null) {
            if (leftToRight) {
                return adjacentRowCodeword.getEndX();
            }
            return adjacentRowCodeword.getStartX();
        }
        adjacentRowCodeword = detection.getDetectionResultColumn(barcodeColumn).getCodewordNearby(imageRow);
        if (adjacentRowCodeword != null) {
            if (leftToRight) {
                return adjacentRowCodeword.getStartX();
            }
            return adjacentRowCodeword.getEndX();
        }
        if (isValidBarcodeColumn(detection, previousColumn)) {
            adjacentRowCodeword = detection.getDetectionResultColumn(previousColumn).getCodewordNearby(imageRow);
        }
        if (adjacentRowCodeword != null) {
            if (leftToRight) {
                return adjacentRowCodeword.getEndX();
            }
            return adjacentRowCodeword.getStartX();
        }
        // Columns further back are extrapolated by one codeword width for each empty column
        // skipped. Example, left-to-right at column 3: column 2 is empty and column 1's first
        // codeword spans 100..117, giving 117 + 1 × 1 × 17 = 134.
        int repetitionCount = 0;
        while (isValidBarcodeColumn(detection, barcodeColumn -= offset)) {
            DetectionResultColumn previousRow = detection.getDetectionResultColumn(barcodeColumn);
            for (Codeword previousRowCodeword : previousRow.getCodewords()) {
                if (previousRowCodeword != null) {
                    return (leftToRight ? previousRowCodeword.getEndX() : previousRowCodeword.getStartX()) + offset * repetitionCount * (previousRowCodeword.getEndX() - previousRowCodeword.getStartX());
                }
            }
            ++repetitionCount;
        }
        BoundingBox barcodeBoundingBox = detection.getBoundingBox();
        return leftToRight ? barcodeBoundingBox.getMinX() : barcodeBoundingBox.getMaxX();
    }

    /**
     * Valid indexes run from 0 to columnCount + 1, which covers both row indicator columns.
     */
    public static boolean isValidBarcodeColumn(DetectionResult detection, int column) {
        return column >= 0 && column <= detection.getBarcodeColumnCount() + 1;
    }

    /**
     * Returns null when neither indicator is present or no metadata can be taken from them.
     * Otherwise the result's box merges both indicators' boxes, each first extended by its missing
     * rows.
     */
    public static DetectionResult createDetection(DetectionResultRowIndicatorColumn leftRowIndicator, DetectionResultRowIndicatorColumn rightRowIndicator) throws NotFoundException {
        if (leftRowIndicator == null && rightRowIndicator == null) {
            return null;
        }
        BarcodeMetadata barcodeMetadata = getDetectionMetadata(leftRowIndicator, rightRowIndicator);
        if (barcodeMetadata == null) {
            return null;
        }
        BoundingBox leftBox = computeBoundingBox(leftRowIndicator);
        BoundingBox rightBox = computeBoundingBox(rightRowIndicator);
        BoundingBox boundingBox = BoundingBox.merge(leftBox, rightBox);
        return new DetectionResult(barcodeMetadata, boundingBox);
    }

    /**
     * Checks the first codeword: at least 4 codewords must be present, and the first may not
     * exceed the array length. A 0 there is replaced by the length minus the correction count.
     * Example: 20 codewords with 8 for correction set it to 12. With 8 correction codewords, a
     * length of 8 or less throws in that case.
     */
    public static void adjustRowCount(int[] codewords, int ecCount) throws FormatException {
        if (codewords.length < 4) {
            throw FormatException.getFormatInstance();
        }
        int initialRowCount = codewords[0];
        if (initialRowCount > codewords.length) {
            throw FormatException.getFormatInstance();
        }
        if (initialRowCount == 0) {
            if (ecCount < codewords.length) {
                codewords[0] = codewords.length - ecCount;
            }
            else {
                throw FormatException.getFormatInstance();
            }
        }
    }

    /**
     * Allows 2 pixels of slack each way; for example, the range 15..19 accepts widths 13 through
     * 21.
     */
    public static boolean isCodewordInRange(int width, int minCodewordWidth, int maxCodewordWidth) {
        return minCodewordWidth - 2 <= width && width <= maxCodewordWidth + 2;
    }

    /**
     * Gives the same count decodeCodewords computes, 2 shifted left by the level, so level 0 gives
     * 2 and level 8 gives 512.
     */
    public static int getErrorCorrectionCount(int errorCorrectionLevel) {
        return 2 << errorCorrectionLevel;
    }
}
