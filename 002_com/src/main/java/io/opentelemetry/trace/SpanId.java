package io.opentelemetry.trace;

import java.util.Random;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A {@link SpanId} is the identifier of a {@code Span} within a {@link
 * SpanContext}. Used with a {@link io.opentelemetry.trace.TraceId TraceId} and {@link
 * io.opentelemetry.trace.TraceFlags TraceFlags} to globally identify a {@code Span}.
 */
@Immutable
public final class SpanId implements Comparable<SpanId> {
    /**
     * Final delegate. Equality, ordering, hashing and both encodings all come from it.
     */
    private final com.elverel.io.opentelemetry.trace.SpanId impl;

    /**
     * Package-private so SpanContext can unwrap identifiers without exposing the delegate type.
     */
    com.elverel.io.opentelemetry.trace.SpanId getImpl() {
        return impl;
    }

    /**
     * Shared instance built once. getInvalid() always returns it rather than a new object.
     */
    private static final SpanId INVALID = new SpanId(0L);

    public SpanId(long id) {
        this.impl = new com.elverel.io.opentelemetry.trace.SpanId(id);
    }

    SpanId(com.elverel.io.opentelemetry.trace.SpanId spanIdImpl) {
        this.impl = spanIdImpl;
    }

    /**
     * Returns the size in bytes of the {@code SpanId}.
     *
     */
    public static int getSize() {
        // Fixed at 8 bytes. fromBytes and copyBytesTo need 8 bytes from the offset, and lowercase
        // base16 text takes twice that, 16 characters.
        return 8;
    }

    /**
     * Returns an invalid {@code SpanId}.
     */
    public static SpanId getInvalid() {
        return INVALID;
    }

    /**
     * Generates a new random {@code SpanId}.
     *
     * @param random the random generator used to generate the {@code SpanId}.
     * @return a new random {@code SpanId}.
     */
    static SpanId generateRandomId(Random random) {
        // Package-private. The caller supplies the Random, so which generator is used is the
        // caller's choice.
        return new SpanId(com.elverel.io.opentelemetry.trace.SpanId.generateRandomId(random));
    }

    /**
     * Returns a {@code SpanId} built from a byte representation.
     *
     * @param src the byte representation of the {@code SpanId}.
     * @param srcOffset the offset in the buffer where the representation of the {@code SpanId}
     *     begins.
     * @return a {@code SpanId} built from a byte representation.
     */
    public static SpanId fromBytes(byte[] src, int srcOffset) {
        return new SpanId(com.elverel.io.opentelemetry.trace.SpanId.fromBytes(src, srcOffset));
    }

    /**
     * Copies the byte array representation of this {@code SpanId} into the {@code dest} beginning
     * at the {@code destOffset} offset.
     *
     * @param dest the destination of the {@code SpanId}.
     * @param destOffset the starting offset in the {@code dest}.
     */
    public void copyBytesTo(byte[] dest, int destOffset) {
        impl.copyBytesTo(dest, destOffset);
    }

    /**
     * Returns a {@code SpanId} built from a lowercase base16 representation.
     *
     * @param src the lowercase base16 representation.
     * @param srcOffset the offset in the buffer where the representation of the {@code SpanId}
     *     begins.
     * @return a {@code SpanId} built from a lowercase base16 representation.
     */
    public static SpanId fromLowerBase16(CharSequence src, int srcOffset) {
        return new SpanId(com.elverel.io.opentelemetry.trace.SpanId.fromLowerBase16(src, srcOffset));
    }

    /**
     * Copies the lowercase base16 representation of this {@code SpanId} into the {@code dest}
     * beginning at the {@code destOffset} offset.
     *
     * @param dest the destination of the {@code SpanId}.
     * @param destOffset the starting offset in the {@code dest}.
     */
    public void copyLowerBase16To(char[] dest, int destOffset) {
        impl.copyLowerBase16To(dest, destOffset);
    }

    /**
     * Returns {@code true} if this {@code SpanId} is valid.
     *
     * @return {@code true} if this {@code SpanId} is valid.
     */
    public boolean isValid() {
        return impl.isValid();
    }

    /**
     * Returns the lowercase base16 encoding of this {@code SpanId}.
     *
     * @return the lowercase base16 encoding of this {@code SpanId}.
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
        if (!(obj instanceof SpanId)) {
            return false;
        }
        SpanId that = (SpanId) obj;
        return impl.equals(that.impl);
    }

    @Override
    public int hashCode() {
        // Hashes the delegate, which keeps this consistent with equals, since equals also compares
        // delegates.
        return impl.hashCode();
    }

    @Override
    public String toString() {
       return impl.toString();
    }

    @Override
    public int compareTo(SpanId that) {
        // A null argument throws NullPointerException when that.impl is read.
        return impl.compareTo(that.impl);
    }
}
