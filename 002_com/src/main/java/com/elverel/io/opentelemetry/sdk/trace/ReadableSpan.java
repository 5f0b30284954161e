package com.elverel.io.opentelemetry.sdk.trace;

import com.elverel.io.opentelemetry.sdk.trace.data.SpanData;
import com.elverel.io.opentelemetry.trace.SpanContext;

/** A recorded span as span processors see it. */
public interface ReadableSpan {
  SpanContext getSpanContext();

  String getName();

  /** A snapshot of what the span recorded so far. */
  SpanData toSpanData();

  boolean hasEnded();
}
