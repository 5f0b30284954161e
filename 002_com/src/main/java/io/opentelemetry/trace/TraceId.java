package io.opentelemetry.trace;

import java.util.Random;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A {@link TraceId} is a globally unique identifier of a trace, shared by all {@code Span}s
 * belonging to it.
 */
@Immutable
public final class TraceId implements Comparable<TraceId> {

    /**
     * Package-private so SpanContext can unwrap identifiers without exposing the delegate type.
     */
    com.elverel.io.opentelemetry.trace.TraceId getImpl() {
        return impl;
    }

    /**
     * Shared instance wrapping the delegate's invalid constant. getInvalid() always returns it.
     */
    private static final TraceId INVALID = new TraceId(com.elverel.io.opentelemetry.trace.TraceId.INVALID);

    private final com.elverel.io.opentelemetry.trace.TraceId impl;

    /**
     * Two 64-bit halves, 8 + 8 bytes, which matches the 16 returned by getSize().
     */
    public TraceId(long idHi, long idLo) {
        impl = new com.elverel.io.opentelemetry.trace.TraceId(idHi, idLo);
    }

    TraceId(com.elverel.io.opentelemetry.trace.TraceId id) {
        this.impl = id;
    }

    /**
     * Returns the size in bytes of the {@code TraceId}.
     *
     */
    public static int getSize() {
        // 16 bytes. Byte copies need 16 bytes from the offset, and lowercase base16 text is 32
        // characters.
        return 16;
    }

    /**
     * Returns an invalid {@code TraceId}.
     *
     */
    public static TraceId getInvalid() {
        return INVALID;
    }

    /**
     * Generates a new random {@code TraceId}.
     *
     * @param random the random generator used to generate the {@code TraceId}.
     * @return a new random {@code TraceId}.
     */
    static TraceId generateRandomId(Random random) {
        // Package-private. The caller supplies the Random that drives generation.
        return new TraceId(com.elverel.io.opentelemetry.trace.TraceId.generateRandomId(random));
    }

    /**
     * Returns a {@code TraceId} built from a byte representation.
     *
     * @param src the bytes representation of the {@code TraceId}.
     * @param srcOffset the offset in the buffer where the representation of the {@code TraceId}
     *     begins.
     * @return a {@code TraceId} built from a byte representation.
     */
    public static TraceId fromBytes(byte[] src, int srcOffset) {
        return new TraceId(com.elverel.io.opentelemetry.trace.TraceId.fromBytes(src, srcOffset));
    }

    /**
     * Copies the byte array representation of this {@code TraceId} into the {@code dest} beginning
     * at the {@code destOffset} offset.
     *
     * @param dest the destination of the {@code TraceId}.
     * @param destOffset the starting offset in the {@code dest}.
     */
    public void copyBytesTo(byte[] dest, int destOffset) {
        impl.copyBytesTo(dest, destOffset);
    }

    /**
     * Returns a {@code TraceId} built from a lowercase base16 representation.
     *
     * @param src the lowercase base16 representation.
     * @param srcOffset the offset in the buffer where the representation of the {@code TraceId}
     *     begins.
     * @return a {@code TraceId} built from a lowercase base16 representation.
     */
    public static TraceId fromLowerBase16(CharSequence src, int srcOffset) {
        return new TraceId(com.elverel.io.opentelemetry.trace.TraceId.fromLowerBase16(src, srcOffset));
    }

    /**
     * Copies the lowercase base16 representation of this {@code TraceId} into the {@code dest}
     * beginning at the {@code destOffset} offset.
     *
     * @param dest the destination of the {@code TraceId}.
     * @param destOffset the starting offset in the {@code dest}.
     */
    public void copyLowerBase16To(char[] dest, int destOffset) {
        impl.copyLowerBase16To(dest, destOffset);
    }

    /**
     * Returns {@code true} if this {@code TraceId} is valid.
     *
     * @return {@code true} if this {@code TraceId} is valid.
     */
    public boolean isValid() {
        return impl.isValid();
    }

    /**
     * Returns the lowercase base16 encoding of this {@code TraceId}.
     *
     * @return the lowercase base16 encoding of this {@code TraceId}.
     */
    public String toLowerBase16() {
        return impl.toLowerBase16();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Identity shortcut before the type check.
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(obj instanceof TraceId)) {
            return false;
        }
        TraceId that = (TraceId) obj;
        return impl.equals(that.impl);
    }

    public long getTraceRandomPart() {
        return impl.getTraceRandomPart();
    }


    @Override
    public int hashCode() {
        // Hashes the delegate, which keeps this consistent with equals.
        return impl.hashCode();
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    @Override
    public int compareTo(TraceId that) {
        // A null argument throws NullPointerException when that.impl is read.
        return impl.compareTo(that.impl);
    }
}
