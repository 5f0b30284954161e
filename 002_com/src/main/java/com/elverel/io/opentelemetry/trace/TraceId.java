/*
 * Holds a 16-byte trace id as a high and a low long. It converts the id through BigendianEncoding
 * to and from 32 lowercase hex chars or 16 big-endian bytes, the high half first. All zeros is
 * invalid, and generateRandomId never returns it. The low half also supplies the non-negative
 * random part.
 */
package com.elverel.io.opentelemetry.trace;

import java.util.Random;
import javax.annotation.concurrent.Immutable;

/** A trace identifier: 16 bytes, held as two longs. All zeros is the invalid id. */
@Immutable
public final class TraceId implements Comparable<TraceId> {
  private static final int SIZE = 16;
  private static final long INVALID_ID = 0;
  public static final TraceId INVALID = new TraceId(INVALID_ID, INVALID_ID);

  private final long idHi;
  private final long idLo;

  public TraceId(long idHi, long idLo) {
    this.idHi = idHi;
    this.idLo = idLo;
  }

  public static int getSize() {
    return SIZE;
  }

  public static TraceId getInvalid() {
    return INVALID;
  }

  public static TraceId generateRandomId(Random random) {
    long idHi;
    long idLo;
    do {
      idHi = random.nextLong();
      idLo = random.nextLong();
    } while (idHi == INVALID_ID && idLo == INVALID_ID);
    return new TraceId(idHi, idLo);
  }

  public static TraceId fromBytes(byte[] src, int srcOffset) {
    // The low half follows the high one, LONG_BYTES further into src.
    return new TraceId(
        BigendianEncoding.longFromByteArray(src, srcOffset),
        BigendianEncoding.longFromByteArray(src, srcOffset + BigendianEncoding.LONG_BYTES));
  }

  public void copyBytesTo(byte[] dest, int destOffset) {
    BigendianEncoding.longToByteArray(idHi, dest, destOffset);
    BigendianEncoding.longToByteArray(idLo, dest, destOffset + BigendianEncoding.LONG_BYTES);
  }

  public static TraceId fromLowerBase16(CharSequence src, int srcOffset) {
    return new TraceId(
        BigendianEncoding.longFromBase16String(src, srcOffset),
        BigendianEncoding.longFromBase16String(src, srcOffset + BigendianEncoding.LONG_BASE16));
  }

  public void copyLowerBase16To(char[] dest, int destOffset) {
    BigendianEncoding.longToBase16String(idHi, dest, destOffset);
    BigendianEncoding.longToBase16String(idLo, dest, destOffset + BigendianEncoding.LONG_BASE16);
  }

  public boolean isValid() {
    return idHi != INVALID_ID || idLo != INVALID_ID;
  }

  public String toLowerBase16() {
    char[] chars = new char[2 * SIZE];
    copyLowerBase16To(chars, 0);
    return new String(chars);
  }

  /** The lower 8 bytes of the id, as a non-negative long (what samplers use as randomness). */
  public long getTraceRandomPart() {
    // Masking with Long.MAX_VALUE clears the sign bit: a low half of -1 gives 9223372036854775807,
    // and 5 stays 5.
    return idLo & Long.MAX_VALUE;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TraceId)) {
      return false;
    }
    TraceId that = (TraceId) obj;
    return idHi == that.idHi && idLo == that.idLo;
  }

  @Override
  public int hashCode() {
    // Combines the halves with 1000003 multiply-and-XOR steps, after folding each half to 32 bits
    // by XOR with its upper word.
    long result = 1;
    result *= 1000003;
    result ^= (idHi >>> 32) ^ idHi;
    result *= 1000003;
    result ^= (idLo >>> 32) ^ idLo;
    return (int) result;
  }

  @Override
  public String toString() {
    return "TraceId{traceId=" + toLowerBase16() + "}";
  }

  @Override
  public int compareTo(TraceId that) {
    // Compares the high halves first and the low ones only on a tie. Both are compared as signed
    // longs, so a half with the top bit set sorts lowest.
    if (idHi != that.idHi) {
      return idHi < that.idHi ? -1 : 1;
    }
    if (idLo != that.idLo) {
      return idLo < that.idLo ? -1 : 1;
    }
    return 0;
  }
}
