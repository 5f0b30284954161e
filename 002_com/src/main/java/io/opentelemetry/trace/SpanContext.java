package io.opentelemetry.trace;

import javax.annotation.concurrent.Immutable;

/**
 * Trace context.
 */
@Immutable
public class SpanContext {


    /**
     * Every accessor reads from this delegate. The wrapper keeps no other state.
     */
    private com.elverel.io.opentelemetry.trace.SpanContext impl;

    /**
     * Protected so subclasses can wrap an existing delegate. Outside callers use the static
     * factories.
     */
    protected SpanContext(com.elverel.io.opentelemetry.trace.SpanContext impl) {
        this.impl = impl;
    }

    public Object getImpl() {
        return impl;
    }

    /**
     * Wraps the delegate's own invalid constant once, so getInvalid() always returns this same
     * instance.
     */
    private static final SpanContext INVALID = new SpanContext(com.elverel.io.opentelemetry.trace.SpanContext.INVALID);

    /**
     * Returns an invalid {@code SpanContext}.
     *
     * @return an invalid {@code SpanContext}.
     */
    public static SpanContext getInvalid() {
        return INVALID;
    }

    /**
     * Creates a new {@code SpanContext} with the given identifiers and options.
     *
     * <p>IMPORTANT: This construction does <b>not</b> populate the {@link #isRemote()} field. If
     * you need to populate {@link #isRemote()} please use {@link
     * #createFromRemoteParent(TraceId, SpanId, TraceFlags, TraceState)}
     *
     * @param traceId the trace identifier of the span context.
     * @param spanId the span identifier of the span context.
     * @param traceFlags the trace options for the span context.
     * @param traceState the trace state for the span context.
     * @return a new {@code SpanContext} with the given identifiers and options.
     */
    public static SpanContext create(TraceId traceId, SpanId spanId, TraceFlags traceFlags, TraceState traceState) {
        // Each argument is unwrapped here. A null argument throws NullPointerException before the
        // delegate is called.
        return new SpanContext(com.elverel.io.opentelemetry.trace.SpanContext.create(traceId.getImpl(), spanId.getImpl(), traceFlags.getImpl(), traceState.getImpl()));
    }

    /**
     * Creates a new {@code SpanContext} with the given identifiers and options that was propagated
     * from a remote parent.
     *
     * @param traceId the trace identifier of the span context.
     * @param spanId the span identifier of the span context.
     * @param traceFlags the trace options for the span context.
     * @param traceState the trace state for the span context.
     * @return a new {@code SpanContext} with the given identifiers and options that was propagated
     *     from a remote parent.
     */
    public static SpanContext createFromRemoteParent(
            TraceId traceId,
            SpanId spanId,
            TraceFlags traceFlags,
            TraceState traceState) {
        // Unwraps the arguments the same way as create(). Only the delegate factory differs, and
        // it decides the remote flag.
        return new SpanContext(com.elverel.io.opentelemetry.trace.SpanContext.createFromRemoteParent(traceId.getImpl(), spanId.getImpl(), traceFlags.getImpl(), traceState.getImpl()));
    }
    /**
     * Returns the trace identifier associated with this {@code SpanContext}.
     *
     * @return the trace identifier associated with this {@code SpanContext}.
     */
    public TraceId getTraceId() {
        // Builds a new wrapper on every call, so compare results with equals(), not ==.
        return new TraceId(impl.getTraceId());
    }

    /**
     * Returns the span identifier associated with this {@code SpanContext}.
     *
     * @return the span identifier associated with this {@code SpanContext}.
     */
    public SpanId getSpanId() {
        // A new wrapper on every call, so compare with equals(), not ==.
        return  new SpanId(impl.getSpanId());
    }

    /**
     * Returns the trace options associated with this {@code SpanContext}.
     *
     * @return the trace options associated with this {@code SpanContext}.
     */
    public TraceFlags getTraceFlags() {
        // A new wrapper on every call, so compare with equals(), not ==.
        return new TraceFlags(impl.getTraceFlags());
    }

    /**
     * Returns the trace state associated with this {@code SpanContext}.
     *
     * @return the trace state associated with this {@code SpanContext}.
     */
    public TraceState getTraceState() {
        // A new wrapper on every call, so two calls never return the same object.
        return new TraceState(impl.getTraceState());
    }

    /**
     * Returns {@code true} if this {@code SpanContext} is valid.
     *
     * @return {@code true} if this {@code SpanContext} is valid.
     */
    public boolean isValid() {
        return impl.isValid();
    }

    /**
     * Returns {@code true} if this {@code SpanContext} was propagated from a remote parent.
     *
     * @return {@code true} if this {@code SpanContext} was propagated from a remote parent.
     */
    public boolean isRemote() {
        return impl.isRemote();
    }

}
