/*
 * Wraps a Callable so that it runs inside a captured gRPC Context and under a new span named
 * spanName. The span is ended whether the callable returns or throws. It may start a new trace
 * only when that is allowed and the restored context has no valid current span.
 */
package com.elverel.endeavour.client;

import io.grpc.Context;
import io.opentelemetry.context.ContextUtils;
import io.opentelemetry.context.Scope;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.Tracer;

import java.util.concurrent.Callable;

final class CallableWithContext<T> implements Callable<T> {
  private final Callable<T> callable;
  private final Context context;
  private final String spanName;
    private final boolean allowSpanToStartTrace;

    CallableWithContext(Callable<T> callable, Context context, String spanName, boolean allowSpanToStartTrace) {
    this.callable = callable;
    this.context = context;
    this.spanName = spanName;
      this.allowSpanToStartTrace = allowSpanToStartTrace;
  }

  @Override
  public T call() throws Exception {
    // The captured context is restored first, so the current-span check below and the new span's
    // parent come from that context rather than from the calling thread.
    try (Scope contextScope = ContextUtils.withScopedContext(context)) {
        Tracer tracer = Endeavour.getTracer();
        Span.Builder builder = tracer.spanBuilder(spanName);
        if (!tracer.getCurrentSpan().getContext().isValid() && allowSpanToStartTrace) {
            builder.allowToStartTrace();
        }

        Span span = builder.startSpan();
        // The span is current only while the callable runs: its scope closes before span.end()
        // runs in finally, and the context scope closes after that.
        try (Scope spanScope = tracer.withSpan(span)) {
            return callable.call();
        } finally {
            span.end();
        }
    }
  }
}
