/*
 * Holds an 8-byte span id in one long and converts it through BigendianEncoding to and from
 * big-endian bytes or 16 lowercase hex chars. Zero marks the invalid id, which generateRandomId
 * never returns.
 */
package com.elverel.io.opentelemetry.trace;

import java.util.Random;
import javax.annotation.concurrent.Immutable;

/** A span identifier: 8 bytes, held as a long. Zero is the invalid id. */
@Immutable
public final class SpanId implements Comparable<SpanId> {
  private static final int SIZE = 8;
  private static final long INVALID_ID = 0;
  public static final SpanId INVALID = new SpanId(INVALID_ID);

  private final long id;

  public SpanId(long id) {
    this.id = id;
  }

  public static int getSize() {
    return SIZE;
  }

  public static SpanId getInvalid() {
    return INVALID;
  }

  public static SpanId generateRandomId(Random random) {
    long id;
    // Redraws while the value is zero, so the result always passes isValid.
    do {
      id = random.nextLong();
    } while (id == INVALID_ID);
    return new SpanId(id);
  }

  public static SpanId fromBytes(byte[] src, int srcOffset) {
    return new SpanId(BigendianEncoding.longFromByteArray(src, srcOffset));
  }

  public void copyBytesTo(byte[] dest, int destOffset) {
    BigendianEncoding.longToByteArray(id, dest, destOffset);
  }

  public static SpanId fromLowerBase16(CharSequence src, int srcOffset) {
    return new SpanId(BigendianEncoding.longFromBase16String(src, srcOffset));
  }

  public void copyLowerBase16To(char[] dest, int destOffset) {
    BigendianEncoding.longToBase16String(id, dest, destOffset);
  }

  public boolean isValid() {
    return id != INVALID_ID;
  }

  public String toLowerBase16() {
    // Each byte takes two hex chars, so 2 * SIZE gives the 16 chars that longToBase16String fills
    // from offset 0.
    char[] chars = new char[2 * SIZE];
    copyLowerBase16To(chars, 0);
    return new String(chars);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    return obj instanceof SpanId && id == ((SpanId) obj).id;
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits onto the low ones with XOR, the same folding that Long.hashCode uses.
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return "SpanId{spanId=" + toLowerBase16() + "}";
  }

  @Override
  public int compareTo(SpanId that) {
    // The comparison is signed, so an id with the top bit set, such as 0x8000000000000000, sorts
    // before 1.
    return Long.compare(id, that.id);
  }
}
