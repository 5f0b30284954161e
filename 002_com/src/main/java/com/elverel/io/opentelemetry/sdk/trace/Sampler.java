package com.elverel.io.opentelemetry.sdk.trace;

import com.elverel.io.opentelemetry.common.Attributes;
import com.elverel.io.opentelemetry.common.ReadableAttributes;
import com.elverel.io.opentelemetry.trace.Link;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.SpanContext;
import com.elverel.io.opentelemetry.trace.TraceId;
import java.util.List;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/** Decides, when a span starts, whether it is recorded and sampled (exported). */
@ThreadSafe
public interface Sampler {

  /**
   * @param parentContext the parent's context; null or invalid for a root span
   * @param traceId the trace id of the new span; invalid for a root span that was not allowed to
   *     start a trace
   */
  SamplingResult shouldSample(
      @Nullable SpanContext parentContext,
      TraceId traceId,
      String name,
      Span.Kind spanKind,
      ReadableAttributes attributes,
      List<Link> parentLinks);

  String getDescription();

  /** What becomes of a span. */
  enum Decision {
    /** Neither recorded nor sampled. */
    NOT_RECORD,
    /** Recorded but not sampled (not exported). */
    RECORD,
    /** Recorded and sampled. */
    RECORD_AND_SAMPLED
  }

  /** A sampler's decision, with attributes to add to the span. */
  interface SamplingResult {
    Decision getDecision();

    Attributes getAttributes();
  }
}
