/*
 * Exports each ended span on its own, synchronously, as a one-element list of its SpanData, on the
 * thread that ends the span. Start events are ignored. With the builder's default, only spans
 * whose trace flags are sampled are exported. A recorded but unsampled span is dropped unless
 * setExportOnlySampled(false) was called. Shutting this processor down shuts the exporter down.
 */
package com.elverel.io.opentelemetry.sdk.trace.export;

import com.elverel.io.opentelemetry.sdk.trace.ReadableSpan;
import com.elverel.io.opentelemetry.sdk.trace.SpanProcessor;
import java.util.Collections;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands each sampled span to the exporter as soon as it ends, on the thread that ends it. */
public final class SimpleSpanProcessor implements SpanProcessor {
  private static final Logger logger = Logger.getLogger(SimpleSpanProcessor.class.getName());

  private final SpanExporter spanExporter;
  private final boolean sampledOnly;

  private SimpleSpanProcessor(SpanExporter spanExporter, boolean sampledOnly) {
    this.spanExporter = Objects.requireNonNull(spanExporter, "spanExporter");
    this.sampledOnly = sampledOnly;
  }

  @Override
  public void onStart(ReadableSpan span) {}

  @Override
  public void onEnd(ReadableSpan span) {
    // Spans recorded without the sampled flag stop here when sampledOnly is true.
    if (sampledOnly && !span.getSpanContext().getTraceFlags().isSampled()) {
      return;
    }
    // A runtime exception from the exporter is logged instead of reaching the code that ended the
    // span.
    try {
      spanExporter.export(Collections.singletonList(span.toSpanData()));
    } catch (RuntimeException e) {
      logger.log(Level.WARNING, "Exception thrown by the export.", e);
    }
  }

  @Override
  public void shutdown() {
    spanExporter.shutdown();
  }

  public static Builder newBuilder(SpanExporter spanExporter) {
    return new Builder(spanExporter);
  }

  /** Builds the processor; by default only sampled spans are exported. */
  public static final class Builder {
    private final SpanExporter spanExporter;
    /**
     * True unless setExportOnlySampled(false) is called.
     */
    private boolean sampledOnly = true;

    private Builder(SpanExporter spanExporter) {
      this.spanExporter = Objects.requireNonNull(spanExporter, "spanExporter");
    }

    public Builder setExportOnlySampled(boolean sampledOnly) {
      this.sampledOnly = sampledOnly;
      return this;
    }

    public SimpleSpanProcessor build() {
      return new SimpleSpanProcessor(spanExporter, sampledOnly);
    }
  }
}
