package com.elverel.io.opentelemetry.trace;

/** Hands out the tracer of an instrumentation library. */
public interface TracerProvider {
  Tracer get(String instrumentationName);

  Tracer get(String instrumentationName, String instrumentationVersion);
}
