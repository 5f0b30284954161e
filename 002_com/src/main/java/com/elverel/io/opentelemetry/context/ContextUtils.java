package com.elverel.io.opentelemetry.context;

import io.grpc.Context;

/** Attaches a gRPC {@link Context} to the current thread for the life of a scope. */
public final class ContextUtils {

  /** Makes the context current; closing the scope makes the previous one current again. */
  public static Scope withScopedContext(Context context) {
    if (context == null) {
      throw new NullPointerException("context");
    }
    final Context previous = context.attach();
    return () -> context.detach(previous);
  }

  private ContextUtils() {}
}
