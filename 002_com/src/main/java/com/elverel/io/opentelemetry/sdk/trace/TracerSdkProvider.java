/*
 * Owns the state every tracer of this SDK shares: the active TraceConfig, the list of span
 * processors and the shutdown flag. Tracers are cached by instrumentation name and version. Span
 * builders read the active configuration when a span starts. onStart and onEnd pass each span to
 * every processor in the order they were added. After shutdown, tracers hand out no-op builders,
 * and each processor has been shut down once.
 */
package com.elverel.io.opentelemetry.sdk.trace;

import com.elverel.io.opentelemetry.sdk.trace.config.TraceConfig;
import com.elverel.io.opentelemetry.trace.Tracer;
import com.elverel.io.opentelemetry.trace.TracerProvider;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's tracer provider: its tracers record spans, sample them with the active configuration
 * and hand them to the span processors added here.
 */
public final class TracerSdkProvider implements TracerProvider {
  private final Map<String, TracerSdk> tracers = new ConcurrentHashMap<>();
  private final List<SpanProcessor> spanProcessors = new CopyOnWriteArrayList<>();
  private volatile TraceConfig activeTraceConfig = TraceConfig.getDefault();
  private volatile boolean shutdown;

  public static Builder builder() {
    return new Builder();
  }

  private TracerSdkProvider() {}

  @Override
  public Tracer get(String instrumentationName) {
    return get(instrumentationName, null);
  }

  @Override
  public Tracer get(String instrumentationName, String instrumentationVersion) {
    String key = (instrumentationName == null ? "" : instrumentationName)
        + (instrumentationVersion == null ? "" : "@" + instrumentationVersion);
    // computeIfAbsent makes concurrent calls with the same key return the same tracer.
    return tracers.computeIfAbsent(key, k -> new TracerSdk(this));
  }

  public TraceConfig getActiveTraceConfig() {
    return activeTraceConfig;
  }

  public void updateActiveTraceConfig(TraceConfig traceConfig) {
    // Replaces the whole configuration; spans started after this call read the new one.
    activeTraceConfig = Objects.requireNonNull(traceConfig, "traceConfig");
  }

  public void addSpanProcessor(SpanProcessor spanProcessor) {
    spanProcessors.add(Objects.requireNonNull(spanProcessor, "spanProcessor"));
  }

  /** Stops recording (new spans are no-op) and shuts the processors down. */
  public void shutdown() {
    // A second call returns without shutting the processors down again.
    if (shutdown) {
      return;
    }
    shutdown = true;
    spanProcessors.forEach(SpanProcessor::shutdown);
  }

  boolean isStopped() {
    return shutdown;
  }

  void onStart(ReadableSpan span) {
    // The copy-on-write list lets processors be added while spans start or end; each pass iterates
    // over a snapshot.
    spanProcessors.forEach(p -> p.onStart(span));
  }

  void onEnd(ReadableSpan span) {
    spanProcessors.forEach(p -> p.onEnd(span));
  }

  /** Builds a provider. */
  public static final class Builder {
    private Builder() {}

    public TracerSdkProvider build() {
      return new TracerSdkProvider();
    }
  }
}
