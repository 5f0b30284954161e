package com.elverel.io.opentelemetry.trace;

import com.elverel.io.opentelemetry.context.ContextUtils;
import com.elverel.io.opentelemetry.context.Scope;
import io.grpc.Context;
import javax.annotation.Nullable;

/** Keeps the current span in the gRPC {@link Context}. */
public final class TracingContextUtils {
  private static final Context.Key<Span> CONTEXT_SPAN_KEY = Context.key("opentelemetry-trace-span-key");

  public static Context withSpan(Span span, Context context) {
    return context.withValue(CONTEXT_SPAN_KEY, span);
  }

  /** The span of the current context, or the invalid span. */
  public static Span getCurrentSpan() {
    return getSpan(Context.current());
  }

  public static Span getSpan(Context context) {
    Span span = CONTEXT_SPAN_KEY.get(context);
    return span == null ? DefaultSpan.getInvalid() : span;
  }

  @Nullable
  public static Span getSpanWithoutDefault(Context context) {
    return CONTEXT_SPAN_KEY.get(context);
  }

  /** Makes the span current until the returned scope is closed. */
  public static Scope currentContextWith(Span span) {
    return ContextUtils.withScopedContext(withSpan(span, Context.current()));
  }

  private TracingContextUtils() {}
}
