package com.elverel.io.opentelemetry.sdk.trace;

/** Told of each recorded span when it starts and when it ends. */
public interface SpanProcessor {
  void onStart(ReadableSpan span);

  void onEnd(ReadableSpan span);

  void shutdown();
}
