package com.elverel.io.opentelemetry.trace;

import com.elverel.io.opentelemetry.context.Scope;

/** Creates spans and makes a span the current one. */
public interface Tracer {
  Span getCurrentSpan();

  Scope withSpan(Span span);

  Span.Builder spanBuilder(String spanName);
}
