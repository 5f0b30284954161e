/*
 * Holds the identifiers a span passes on: trace id, span id, flags and trace state. A further flag
 * records whether the context was built from a remote parent through createFromRemoteParent.
 * Instances are immutable, and create marks them local. The shared INVALID context uses the
 * invalid ids, default flags and default state. isValid is what SpanBuilderSdk and ParentOrElse
 * check to tell a real parent from none, and equality and hashing cover all five fields.
 */
package com.elverel.io.opentelemetry.trace;

import javax.annotation.concurrent.Immutable;

/**
 * The part of a span that travels to its children and across processes: trace id, span id,
 * trace flags and trace state, and whether it came from a remote parent.
 */
@Immutable
public final class SpanContext {
  /**
   * Its ids are invalid, so isValid is false.
   */
  public static final SpanContext INVALID =
      new SpanContext(TraceId.INVALID, SpanId.INVALID, TraceFlags.DEFAULT, TraceState.getDefault(), false);

  private final TraceId traceId;
  private final SpanId spanId;
  private final TraceFlags traceFlags;
  private final TraceState traceState;
  private final boolean remote;

  private SpanContext(TraceId traceId, SpanId spanId, TraceFlags traceFlags, TraceState traceState, boolean remote) {
    this.traceId = traceId;
    this.spanId = spanId;
    this.traceFlags = traceFlags;
    this.traceState = traceState;
    this.remote = remote;
  }

  public static SpanContext getInvalid() {
    return INVALID;
  }

  public static SpanContext create(TraceId traceId, SpanId spanId, TraceFlags traceFlags, TraceState traceState) {
    return new SpanContext(traceId, spanId, traceFlags, traceState, false);
  }

  public static SpanContext createFromRemoteParent(
      TraceId traceId, SpanId spanId, TraceFlags traceFlags, TraceState traceState) {
    return new SpanContext(traceId, spanId, traceFlags, traceState, true);
  }

  public TraceId getTraceId() {
    return traceId;
  }

  public SpanId getSpanId() {
    return spanId;
  }

  public TraceFlags getTraceFlags() {
    return traceFlags;
  }

  public TraceState getTraceState() {
    return traceState;
  }

  /** Valid when both the trace id and the span id are. */
  public boolean isValid() {
    // A context with a valid trace id but an invalid span id still counts as invalid, and
    // SpanBuilderSdk then starts a root span.
    return traceId.isValid() && spanId.isValid();
  }

  public boolean isRemote() {
    return remote;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SpanContext)) {
      return false;
    }
    SpanContext that = (SpanContext) o;
    // The remote flag is part of equality, so a local and a remote context with the same ids and
    // flags are not equal.
    return traceId.equals(that.traceId) && spanId.equals(that.spanId)
        && traceFlags.equals(that.traceFlags) && traceState.equals(that.traceState)
        && remote == that.remote;
  }

  @Override
  public int hashCode() {
    // Combines the same five fields as equals with the multiply-by-31 scheme, so equal contexts
    // hash alike.
    int h = traceId.hashCode();
    h = h * 31 + spanId.hashCode();
    h = h * 31 + traceFlags.hashCode();
    h = h * 31 + traceState.hashCode();
    return h * 31 + (remote ? 1 : 0);
  }

  @Override
  public String toString() {
    return "SpanContext{traceId=" + traceId + ", spanId=" + spanId + ", traceFlags=" + traceFlags
        + ", traceState=" + traceState + ", remote=" + remote + "}";
  }
}
