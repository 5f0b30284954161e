/*
 * Wraps the one-byte trace options of a span context, of which only bit 0 (sampled) is read. The
 * byte is kept whole and converted to two lowercase hex chars through BigendianEncoding. It is
 * edited through a Builder that starts from the default byte 0 or from existing flags.
 */
package com.elverel.io.opentelemetry.trace;

import javax.annotation.concurrent.Immutable;

/** The trace options byte of a span context; bit 0 is the <i>sampled</i> flag. */
@Immutable
public final class TraceFlags {
  private static final byte IS_SAMPLED = 0x1;
  private static final byte DEFAULT_OPTIONS = 0;
  public static final TraceFlags DEFAULT = new TraceFlags(DEFAULT_OPTIONS);
  private static final TraceFlags SAMPLED = new TraceFlags(IS_SAMPLED);

  private final byte options;

  private TraceFlags(byte options) {
    this.options = options;
  }

  public static int getSize() {
    return 1;
  }

  public static TraceFlags getDefault() {
    return DEFAULT;
  }

  public static TraceFlags getSampled() {
    return SAMPLED;
  }

  /**
   * Keeps every bit of src, so 0x03 counts as sampled yet is not equal to getSampled(), whose byte
   * is 0x01.
   */
  public static TraceFlags fromByte(byte src) {
    return new TraceFlags(src);
  }

  public static TraceFlags fromLowerBase16(CharSequence src, int srcOffset) {
    return new TraceFlags(BigendianEncoding.byteFromBase16String(src, srcOffset));
  }

  public byte getByte() {
    return options;
  }

  public void copyBytesTo(byte[] dest, int destOffset) {
    dest[destOffset] = options;
  }

  public void copyLowerBase16To(char[] dest, int destOffset) {
    BigendianEncoding.byteToBase16String(options, dest, destOffset);
  }

  public String toLowerBase16() {
    char[] chars = new char[2];
    copyLowerBase16To(chars, 0);
    return new String(chars);
  }

  public boolean isSampled() {
    // Tests bit 0 only; the other bits of the byte are ignored here.
    return (options & IS_SAMPLED) != 0;
  }

  public static Builder builder() {
    return new Builder(DEFAULT_OPTIONS);
  }

  public static Builder builder(TraceFlags traceFlags) {
    return new Builder(traceFlags.options);
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (obj instanceof TraceFlags && options == ((TraceFlags) obj).options);
  }

  @Override
  public int hashCode() {
    // The byte is sign-extended, so 0xFF hashes to 1 + (-1) = 0.
    return 1 + options;
  }

  @Override
  public String toString() {
    return "TraceFlags{sampled=" + isSampled() + "}";
  }

  /** Builds trace flags; each setter returns this builder. */
  public static final class Builder {
    private byte options;

    private Builder(byte options) {
      this.options = options;
    }

    public Builder setIsSampled(boolean isSampled) {
      // Sets or clears bit 0 and keeps the other bits. For example, starting from 0x03, passing
      // false gives 0x03 & ~0x01 = 0x02.
      options = (byte) (isSampled ? (options | IS_SAMPLED) : (options & ~IS_SAMPLED));
      return this;
    }

    public TraceFlags build() {
      // Returns a new instance each time, not the shared DEFAULT or SAMPLED, though it equals them
      // when the byte matches.
      return fromByte(options);
    }
  }
}
