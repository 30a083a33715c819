package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * <p>This class attempts to figure out which bits are data modules in a matrix
 *  of QR code modules. It does the job given an immutable matrix and returns an array of those
 *  data bytes in the proper order ready for block deinterleaving and error-correction code processing.</p>
 *
 */
 public final class BitMatrixParser {

  public final BitMatrix bitMatrix;
  public Version version;
  public FormatInformation formatInformation;
  public boolean mirror;

  /**
   * @param bitMatrix {@link BitMatrix} to parse
   */
  public BitMatrixParser(BitMatrix bitMatrix) throws FormatException {
    int dimension = bitMatrix.getHeight();
    // QR sizes are 17 + 4 * version, so a valid height is at least 21 and leaves remainder 1 mod
    // 4; e.g. 25 passes, 24 and 23 fail.
    if (dimension < 21 || (dimension & 0x03) != 1) {
      throw FormatException.getFormatInstance();
    }
    this.bitMatrix = bitMatrix;
  }

  /**
   * @return v shifted left by one, with the module at (x, y) (transposed when mirrored) as the low bit
   */
  public final int appendModuleBit(int x, int y,int v) {
    // When mirrored, rows and columns swap, so the same reader code walks the transposed symbol
    // without copying the matrix.
    boolean bit = mirror ? bitMatrix.get(y, x) : bitMatrix.get(x, y);
    if (bit) {
      return (v<<1) | 0x1;
    } else {
      return (v<<1);
    }
  }

  /**
   * <p>Read format information from one of its two locations within the QR Code.</p>
   *
   * @return {@link FormatInformation} encapsulating the QR Code's format info
   * @throws FormatException if both format information locations cannot be parsed as
   * the valid encoding of format information
   */
  public FormatInformation readFormatInformation() throws FormatException {

    // Cached result; reset clears it so a mirrored retry reads the bits again.
    if (formatInformation != null) {
      return formatInformation;
    }

    // Read top-left format info bits
    int formatInfoInt1 = 0;
    // Bits are appended most significant first, so the read order here fixes the bit order of the
    // 15-bit word.
    for (int i = 0; i < 6; i++) {
      formatInfoInt1 =  appendModuleBit(i, 8,formatInfoInt1);
    }
    // .. and skip a bit in the timing pattern ...
    formatInfoInt1 =  appendModuleBit(7, 8,formatInfoInt1);
    // Column 6 and row 6 hold timing modules, which is why 6 is skipped on both legs of this path.
    formatInfoInt1 =  appendModuleBit(8, 8,formatInfoInt1);
    formatInfoInt1 =  appendModuleBit(8, 7,formatInfoInt1);
    // ... and skip a bit in the timing pattern ...
    for (int j = 5; j >= 0; j--) {
      formatInfoInt1 =  appendModuleBit(8, j,formatInfoInt1);
    }

    // Read the top-right/bottom-left pattern
    int dimension = bitMatrix.getHeight();
    int formatInfoInt2 = 0;
    // Seven modules along column 8 from the bottom edge, then eight along row 8 at the right edge,
    // give the second 15-bit copy.
    int jMin = dimension - 7;
    for (int j = dimension - 1; j >= jMin; j--) {
      formatInfoInt2 =  appendModuleBit(8, j,formatInfoInt2);
    }
    for (int i = dimension - 8; i < dimension; i++) {
      formatInfoInt2 =  appendModuleBit(i, 8,formatInfoInt2);
    }

    // Both copies go to the decoder so either one can recover the format when the other is
    // damaged.
    formatInformation = FormatInformation.decodeFormatInformation(formatInfoInt1, formatInfoInt2);
    if (formatInformation == null) {
      throw FormatException.getFormatInstance();
    }
    return formatInformation;
  }

  /**
   * <p>Reads version information from one of its two locations within the QR Code.</p>
   *
   * @return {@link Version} encapsulating the QR Code's version
   * @throws FormatException if both version information locations cannot be parsed as
   * the valid encoding of version information
   */
  public Version readVersion() throws FormatException {

    if (version != null) {
      return version;
    }

    int dimension = bitMatrix.getHeight();

    // Inverse of dimension = 17 + 4 * version; e.g. 45 gives (45 - 17) / 4 = 7.
    int provisionalVersion = (dimension - 17) / 4;
    // Versions 1 to 6 carry no version block, so the size alone decides them and the result is not
    // cached.
    if (provisionalVersion <= 6) {
      return Version.getVersionForNumber(provisionalVersion);
    }

      // Read top-right version info: 3 wide by 6 tall
      int versionBits = 0;
      // The version block spans the three columns dimension-11 to dimension-9, 18 bits in all.
      int ijMin = dimension - 11;
      for (int j = 5; j >= 0; j--) {
        for (int i = dimension - 9; i >= ijMin; i--) {
          versionBits =  appendModuleBit(i, j,versionBits);
        }
      }

      Version theParsedVersion = Version.decodeVersionInformation(versionBits);
      // A decoded version is accepted only if its size matches the matrix, so a misread that
      // decodes to another version is rejected.
      if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
        version = theParsedVersion;
        return version;
      }

      // Hmm, failed. Try bottom left: 6 wide by 3 tall
      versionBits = 0;
      // Second copy is the same 18 bits with rows and columns swapped, read in the matching order.
      for (int i = 5; i >= 0; i--) {
        for (int j = dimension - 9; j >= ijMin; j--) {
          versionBits =  appendModuleBit(i, j,versionBits);
        }
      }

      theParsedVersion = Version.decodeVersionInformation(versionBits);
      if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
        version = theParsedVersion;
        return version;
      }
      throw FormatException.getFormatInstance();
  }

  /**
   * <p>Reads the bits in the {@link BitMatrix} representing the finder pattern in the
   * correct order in order to reconstruct the codewords bytes contained within the
   * QR Code.</p>
   *
   * @return bytes encoded within the QR Code
   * @throws FormatException if the exact number of bytes expected is not read
   */
  public byte[] readCodewords() throws FormatException {

    FormatInformation formatInfo = readFormatInformation();
    Version version = readVersion();

    // Get the data mask for the format used in this QR Code. This will exclude
    // some bits from reading as we wind through the bit matrix.
    DataMask dataMask = DataMask.values()[formatInfo.getDataMask()];
    int dimension = bitMatrix.getHeight();
    // This changes the matrix in place; remaskBitMatrix applies the same mask again to undo it,
    // since masking by XOR is its own inverse.
    dataMask.unmaskBitMatrix(bitMatrix, dimension);

    BitMatrix functionPattern = version.buildFunctionPattern();

    boolean readingUp = true;
    byte[] result = new byte[version.getTotalCodewords()];
    int currentByte = 0;
    int bitsRead = 0;
    int resultOffset = 0;


    // Columns are read in pairs from the right edge, right column first, with the direction
    // alternating on each pair.
    for (int j = dimension - 1; j > 0; j -= 2) {
      // Column 6 is the vertical timing pattern; stepping to 5 keeps later pairs aligned as (5,4),
      // (3,2), (1,0).
      if (j == 6) {
        // Skip whole column with vertical alignment pattern;
        // saves time and makes the other code proceed more cleanly
        j--;
      }
      for (int count = 0; count < dimension; count++) {
        int i = readingUp ? dimension - 1 - count : count;
        for (int j2 = 0; j2 < 2; j2++) {
          // Ignore bits covered by the function pattern
          if (!functionPattern.get(j - j2, i)) {
            // Read a bit
            bitsRead++;
            currentByte = currentByte << 1;
            if ( bitMatrix.get(j - j2, i)) {
              currentByte |= 0x1;
            }
            // If we've made a whole byte, save it off
            if (bitsRead == 8) {
              // Any leftover bits short of a full byte are dropped; only whole codewords count
              // toward the length check.
              result[resultOffset++] = (byte) currentByte;
              bitsRead = 0;
              currentByte = 0;
            }
          }
        }
      }
      readingUp = !readingUp; // switch directions
    }
    // A count other than the version's total codewords means the wrong version or a damaged
    // layout.
    if (resultOffset != version.getTotalCodewords()) {
      throw FormatException.getFormatInstance();
    }
    return result;
  }

  /**
   * Revert the mask removal done while reading the code words. The bit matrix should revert to its original state.
   */
  public void remaskBitMatrix() {
    // Without format information no mask was removed, so there is nothing to undo.
    if (formatInformation == null) {
      return; // We have no format information, and have no data mask
    }
    DataMask dataMask = DataMask.values()[formatInformation.getDataMask()];
    int dimension = bitMatrix.getHeight();
    dataMask.unmaskBitMatrix(bitMatrix, dimension);
  }

  /**
   * Mirrors the bit matrix across its main diagonal.
   */
  public void mirrorBitMatrix() {
      for (int x = 0; x < bitMatrix.getWidth(); x++) {
          // Starting at x+1 visits each off-diagonal pair once; flipping both cells only when they
          // differ swaps them.
          for (int y = x+1; y < bitMatrix.getHeight(); y++) {
              if (bitMatrix.get(x, y) !=  bitMatrix.get(y,x)) {
                  bitMatrix.flip(y, x);
                  bitMatrix.flip(x, y);
              }
          }
      }
  }

  /**
   * Clears the cached version and format information and sets whether modules are read mirrored.
   */
  public void reset(boolean mirror) {
    this.version = null;
    this.formatInformation = null;
    this.mirror = mirror;
  }

}
