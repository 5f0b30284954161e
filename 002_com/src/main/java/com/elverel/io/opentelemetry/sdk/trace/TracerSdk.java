/*
 * Hands out span builders that record through the provider this tracer was made for, and reads and
 * sets the current span through TracingContextUtils. Once the provider is shut down, new builders
 * come from DefaultTracer. Later spans then record nothing but still pass on their parent's
 * context.
 */
package com.elverel.io.opentelemetry.sdk.trace;

import com.elverel.io.opentelemetry.context.Scope;
import com.elverel.io.opentelemetry.trace.DefaultTracer;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.Tracer;
import com.elverel.io.opentelemetry.trace.TracingContextUtils;

/** A tracer of the SDK; the current span lives in the gRPC context. */
final class TracerSdk implements Tracer {
  private final TracerSdkProvider provider;

  TracerSdk(TracerSdkProvider provider) {
    this.provider = provider;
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
    // Checked on every call, so a tracer obtained before shutdown also stops recording after it.
    if (provider.isStopped()) {
      return DefaultTracer.getInstance().spanBuilder(spanName);
    }
    return new SpanBuilderSdk(spanName, provider);
  }
}
