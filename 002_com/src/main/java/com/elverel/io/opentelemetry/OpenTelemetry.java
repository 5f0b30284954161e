/*
 * Holds the single process-wide tracer provider that every getTracer call reads. It starts as the
 * default provider's shared instance and changes only through setTracerProvider.
 */
package com.elverel.io.opentelemetry;

import com.elverel.io.opentelemetry.trace.DefaultTracerProvider;
import com.elverel.io.opentelemetry.trace.Tracer;
import com.elverel.io.opentelemetry.trace.TracerProvider;
import java.util.Objects;

/** The process-wide tracer provider: the no-op one until an SDK provider is set. */
public final class OpenTelemetry {
  /**
   * Volatile, so a provider set on one thread is seen by later reads on other threads; the setter
   * rejects null, so this is never null.
   */
  private static volatile TracerProvider tracerProvider = DefaultTracerProvider.getInstance();

  public static TracerProvider getTracerProvider() {
    return tracerProvider;
  }

  public static void setTracerProvider(TracerProvider provider) {
    tracerProvider = Objects.requireNonNull(provider, "provider");
  }

  public static Tracer getTracer(String instrumentationName) {
    return tracerProvider.get(instrumentationName);
  }

  private OpenTelemetry() {}
}
