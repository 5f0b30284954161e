package com.elverel.endeavour.client;

import io.grpc.Context;
import io.opentelemetry.context.ContextUtils;
import io.opentelemetry.context.Scope;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.Tracer;

/**
 * Wraps a Runnable to run within a {@code io.grpc.Context}.
 */
final class RunnableWithContext implements Runnable {
    private final Runnable runnable;
    private final Context context;
    private final String spanName;
    private final boolean allowSpanToStartTrace;

    /**
     * @param runnable              the Runnable that this wrapper Runnable will execute.
     * @param context               the {@code io.grpc.Context} to be used to restore the {@code Span} state.
     * @param spanName              the span name of the child span to be created
     * @param allowSpanToStartTrace indicates whether this span can be a root span
     */
    RunnableWithContext(Runnable runnable, Context context, String spanName, boolean allowSpanToStartTrace) {
        this.runnable = runnable;
        this.context = context;
        this.spanName = spanName;
        this.allowSpanToStartTrace = allowSpanToStartTrace;
    }

    @Override
    public void run() {

        // Restores the captured context for the whole run, and the previous context returns when
        // the scope closes. The new span's parent is therefore the span current where the context
        // was captured.
        try (Scope scopedContext = ContextUtils.withScopedContext(context)) {
            Tracer tracer = Endeavour.getTracer();
            Span.Builder builder = tracer.spanBuilder(spanName);

            // A new trace may start only when the restored context has no valid span and the
            // caller allowed it. Otherwise the span follows the default builder behaviour.
            if (!tracer.getCurrentSpan().getContext().isValid() && allowSpanToStartTrace) {
                builder.allowToStartTrace();
            }

            Span span = builder.startSpan();
            try (Scope scope = tracer.withSpan(span)) {
                runnable.run();
            } finally {
                // Ended in finally, so the span closes even when the runnable throws. The
                // exception still propagates.
                span.end();
            }
        }
    }
}
