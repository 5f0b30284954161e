package io.opentelemetry.trace;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A {@link TraceFlags} represents the options for a {@link SpanContext}.
 *
 * <p>The currently implemented version corresponds to the <i>sampled</i> flag. When this options is
 * set, it means that this {@code Span} will be potentially propagated to child {@code Span}s.
 *
 * <p>On the wire trace options are represented packed into a single byte (for more details see
 * https://www.w3.org/TR/trace-context/#trace-flags field represented by '{@code trace-flags}').
 *
 */
@Immutable
public final class TraceFlags {
    /**
     * Wraps the delegate's default flags once. getDefault() always returns this same instance.
     */
    private static final TraceFlags DEFAULT = new TraceFlags(com.elverel.io.opentelemetry.trace.TraceFlags.DEFAULT);
    private final com.elverel.io.opentelemetry.trace.TraceFlags flagsImpl;

    /**
     * Package-private so SpanContext can unwrap flags without exposing the delegate type.
     */
    com.elverel.io.opentelemetry.trace.TraceFlags getImpl() {
        return flagsImpl;
    }

    TraceFlags(com.elverel.io.opentelemetry.trace.TraceFlags flags) {
        this.flagsImpl = flags;
    }

    /**
     * Returns the size in bytes of the {@code TraceFlags}.
     *
     */
    public static int getSize() {
        // One byte, because the trace-flags field is a single byte. Its lowercase base16 text is
        // therefore 2 characters.
        return 1;
    }

    /**
     * Returns the default {@code TraceFlags}.
     *
     */
    public static TraceFlags getDefault() {
        return DEFAULT;
    }

    /**
     * Returns a {@code TraceFlags} built from a {@code byte} representation.
     *
     * @param src the byte representation of the {@code TraceFlags}.
     */
    public static TraceFlags fromByte(byte src) {
        // No range or bit check here. Any byte value is passed to the delegate as is.
        return new TraceFlags(com.elverel.io.opentelemetry.trace.TraceFlags.fromByte(src));
    }

    /**
     * Returns a {@code TraceFlags} built from a lowercase base16 representation.
     *
     * @param src the lowercase base16 representation of the {@code TraceFlags}.
     * @param srcOffset the offset in the buffer where the representation of the {@code TraceFlags}
     *     begins.
     */
    public static TraceFlags fromLowerBase16(CharSequence src, int srcOffset) {
        return new TraceFlags(com.elverel.io.opentelemetry.trace.TraceFlags.fromLowerBase16(src, srcOffset));
    }

    /**
     * Returns the byte representation of these {@code TraceFlags}.
     *
     * @return the byte representation of these {@code TraceFlags}.
     */
    public byte getByte() {
        return flagsImpl.getByte();
    }

    /**
     * Copies the byte array representation of this {@code TraceFlags} into the {@code dest}
     * beginning at the {@code destOffset} offset.
     *
     * @param dest the destination of the {@code TraceFlags}.
     * @param destOffset the starting offset in the {@code dest}.
     */
    public void copyBytesTo(byte[] dest, int destOffset) {
        flagsImpl.copyBytesTo(dest, destOffset);
    }

    /**
     * Copies the lowercase base16 representation of this {@code TraceFlags} into the {@code dest}
     * beginning at the {@code destOffset} offset.
     *
     * @param dest the destination of the {@code TraceFlags}.
     * @param destOffset the starting offset in the {@code dest}.
     */
    public void copyLowerBase16To(char[] dest, int destOffset){
        flagsImpl.copyLowerBase16To(dest, destOffset);
    }

    /**
     * Returns the lowercase base16 encoding of this {@code TraceFlags}.
     *
     * @return the lowercase base16 encoding of this {@code TraceFlags}.
     */
    public String toLowerBase16() {
        return flagsImpl.toLowerBase16();
    }

    /**
     * Returns a new builder for {@code TraceFlags}.
     *
     */
    public static Builder builder() {
        return new Builder(com.elverel.io.opentelemetry.trace.TraceFlags.builder());
    }

    /**
     * Returns a builder based on the provided {@code TraceFlags}.
     *
     */
    public static Builder builder(TraceFlags traceFlags) {
        // A null traceFlags throws NullPointerException when its delegate is read.
        return new  Builder(com.elverel.io.opentelemetry.trace.TraceFlags.builder(traceFlags.flagsImpl));
    }

    /**
     * Returns true if the {@link TraceFlags} contains the <i>sampled</i> options.
     *
     * <p>When a {@code Span} is sampled it means data for this {@code Span} will be potentially
     * propagated to child {@code Span}s.
     *
     * @return true if the {@link TraceFlags} contains the <i>sampled</i> options.
     */
    public boolean isSampled() {
        return flagsImpl.isSampled();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Identity shortcut before the type check.
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof TraceFlags)) {
            return false;
        }
        TraceFlags that = (TraceFlags) obj;
        return flagsImpl.equals(that.flagsImpl);
    }

    @Override
    public int hashCode() {
        // Hashes the delegate so the result stays consistent with equals.
        return flagsImpl.hashCode();
    }

    @Override
    public String toString() {
        return flagsImpl.toString();
    }

    /**
     * Wraps a delegate builder. Every setter keeps whatever builder the delegate returns.
     */
    public static final class Builder {

        private com.elverel.io.opentelemetry.trace.TraceFlags.Builder impl;

        private Builder(com.elverel.io.opentelemetry.trace.TraceFlags.Builder impl) {
            this.impl = impl;
        }

        private Builder(byte options) {
            this.impl = com.elverel.io.opentelemetry.trace.TraceFlags.builder(com.elverel.io.opentelemetry.trace.TraceFlags.fromByte(options));
        }

        public Builder setIsSampled(boolean isSampled) {
            // Reassigned from the delegate's return value rather than assuming the delegate
            // changes itself in place.
            this.impl = this.impl.setIsSampled(isSampled);
            return this;
        }

        public TraceFlags build() {
            // Each call wraps a new delegate result, so later setter calls never alter flags
            // already built.
            return new TraceFlags(impl.build());
        }

    }

}
