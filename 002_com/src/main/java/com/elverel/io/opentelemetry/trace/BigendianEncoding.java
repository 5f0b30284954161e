/*
 * Converts between a long and either its eight bytes, most significant first, or its sixteen
 * lowercase hex characters, at a given offset in a larger array or string. Decoding accepts only
 * the characters of ALPHABET, so uppercase hex is rejected with IllegalArgumentException.
 */
package com.elverel.io.opentelemetry.trace;

/** Big-endian byte and lowercase base16 forms of the longs that trace and span ids are made of. */
final class BigendianEncoding {
  static final int LONG_BYTES = Long.SIZE / Byte.SIZE;
  static final int LONG_BASE16 = 2 * LONG_BYTES;
  private static final String ALPHABET = "0123456789abcdef";

  static long longFromByteArray(byte[] bytes, int offset) {
    if (bytes.length - offset < LONG_BYTES) {
      throw new IllegalArgumentException("array too small");
    }
    long value = 0;
    for (int i = 0; i < LONG_BYTES; i++) {
      // Shifts in one byte per step; masking with 0xFF stops a negative byte from filling the high
      // bits with ones. Example: bytes 00 00 00 00 00 00 12 34 give 0x1234.
      value = (value << 8) | (bytes[offset + i] & 0xFF);
    }
    return value;
  }

  static void longToByteArray(long value, byte[] dest, int destOffset) {
    if (dest.length - destOffset < LONG_BYTES) {
      throw new IllegalArgumentException("array too small");
    }
    // Writes from the last byte back, the unsigned shift moving the next higher byte down each
    // step.
    for (int i = LONG_BYTES - 1; i >= 0; i--) {
      dest[destOffset + i] = (byte) (value & 0xFF);
      value >>>= 8;
    }
  }

  static long longFromBase16String(CharSequence chars, int offset) {
    if (chars.length() - offset < LONG_BASE16) {
      throw new IllegalArgumentException("chars too small");
    }
    long value = 0;
    for (int i = 0; i < LONG_BASE16; i++) {
      // Each character adds four bits, so sixteen characters fill all 64.
      value = (value << 4) | decode(chars.charAt(offset + i));
    }
    return value;
  }

  static void longToBase16String(long value, char[] dest, int destOffset) {
    for (int i = LONG_BASE16 - 1; i >= 0; i--) {
      // Fills from the right so the most significant nibble comes first; e.g. 255 becomes fourteen
      // zeros followed by ff.
      dest[destOffset + i] = ALPHABET.charAt((int) (value & 0xF));
      value >>>= 4;
    }
  }

  static byte byteFromBase16String(CharSequence chars, int offset) {
    if (chars.length() - offset < 2) {
      throw new IllegalArgumentException("chars too small");
    }
    return (byte) ((decode(chars.charAt(offset)) << 4) | decode(chars.charAt(offset + 1)));
  }

  static void byteToBase16String(byte value, char[] dest, int destOffset) {
    // Masking after the shift drops the sign extension of a negative byte, e.g. (byte) 0xAB gives
    // a then b.
    dest[destOffset] = ALPHABET.charAt((value >> 4) & 0xF);
    dest[destOffset + 1] = ALPHABET.charAt(value & 0xF);
  }

  private static int decode(char c) {
    int v = ALPHABET.indexOf(c);
    if (v < 0) {
      throw new IllegalArgumentException("invalid character " + c);
    }
    return v;
  }

  private BigendianEncoding() {}
}
