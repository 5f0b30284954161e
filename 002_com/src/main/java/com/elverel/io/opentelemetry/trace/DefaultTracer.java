/*
 * Serves as a tracer that never records: spanBuilder returns a NoopSpanBuilder, and current-span
 * handling goes through TracingContextUtils just as in the SDK tracer. The builder ignores every
 * setting except the parent. Its startSpan returns a DefaultSpan carrying the parent's own
 * context. A trace that arrived in the context, or was set explicitly, therefore reaches the calls
 * made while that span is current. TracerSdk also falls back to this tracer after its provider
 * shuts down.
 */
package com.elverel.io.opentelemetry.trace;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.context.Scope;
import io.grpc.Context;
import java.util.Objects;

/**
 * The tracer used while no SDK is installed: it records nothing, and its spans carry the context
 * of their parent so that a trace that came in goes on to the calls made from here.
 */
public final class DefaultTracer implements Tracer {
  private static final DefaultTracer INSTANCE = new DefaultTracer();

  public static Tracer getInstance() {
    return INSTANCE;
  }

  @Override
  public Span getCurrentSpan() {
    return TracingContextUtils.getCurrentSpan();
  }

  @Override
  public Scope withSpan(Span span) {
    return TracingContextUtils.currentContextWith(span);
  }

  @Override
  public Span.Builder spanBuilder(String spanName) {
    return new NoopSpanBuilder(spanName);
  }

  private DefaultTracer() {}

  /** Builds spans that only carry their parent's context. */
  static final class NoopSpanBuilder implements Span.Builder {
    /**
     * The chosen parent context; null until a parent is set or startSpan reads the current span.
     */
    private SpanContext spanContext;
    private boolean noParent;

    /**
     * The name is only checked for null, never kept.
     */
    NoopSpanBuilder(String spanName) {
      Objects.requireNonNull(spanName, "spanName");
    }

    @Override
    public Span startSpan() {
      // Reads the current span only when no parent was set and setNoParent was not called.
      if (spanContext == null && !noParent) {
        spanContext = TracingContextUtils.getCurrentSpan().getContext();
      }
      // The span reuses the parent's context rather than taking a new span id, so its children see
      // the same trace and span ids. A missing or invalid context gives the shared invalid span.
      return spanContext != null && !SpanContext.getInvalid().equals(spanContext)
          ? new DefaultSpan(spanContext)
          : DefaultSpan.getInvalid();
    }

    @Override
    public Span.Builder setParent(Span parent) {
      spanContext = Objects.requireNonNull(parent, "parent").getContext();
      noParent = false;
      return this;
    }

    @Override
    public Span.Builder setParent(SpanContext remoteParent) {
      spanContext = Objects.requireNonNull(remoteParent, "remoteParent");
      noParent = false;
      return this;
    }

    @Override
    public Span.Builder setParent(Context context) {
      spanContext = TracingContextUtils.getSpan(Objects.requireNonNull(context, "context")).getContext();
      noParent = false;
      return this;
    }

    @Override
    public Span.Builder setNoParent() {
      // Clears an earlier parent, so startSpan returns the invalid span.
      spanContext = null;
      noParent = true;
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key, String value) {
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key, long value) {
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key, double value) {
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key, boolean value) {
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key, AttributeValue value) {
      return this;
    }

    @Override
    public Span.Builder setSpanKind(Span.Kind spanKind) {
      return this;
    }

    @Override
    public Span.Builder setStartTimestamp(long startTimestamp) {
      return this;
    }

    @Override
    public Span.Builder allowToStartTrace() {
      return this;
    }
  }
}
