/*
 * An API Tracer backed by an implementation tracer; setUp builds a new SDK provider whose spans
 * are exported through the given pipeline. With opt-in, that provider gets a parent-or-else
 * sampler, is installed globally and becomes this tracer's impl. Without opt-in, its tracer goes
 * only into a separate unrestricted tracer, reached through toUnrestrictedTracer, and this tracer
 * keeps its earlier impl. Spans, scopes and builders are handed out wrapped in ESpan, EScope and
 * EndeavourSpanBuilder.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.Pipeline;
import com.elverel.endeavour.client.impl.PipelineStartupInfo;
import com.elverel.io.opentelemetry.OpenTelemetry;
import com.elverel.io.opentelemetry.exporters.service.EndeavourServiceSpanExporter;
import com.elverel.io.opentelemetry.sdk.trace.Sampler;
import com.elverel.io.opentelemetry.sdk.trace.Samplers;
import com.elverel.io.opentelemetry.sdk.trace.TracerSdkProvider;
import com.elverel.io.opentelemetry.sdk.trace.config.TraceConfig;
import com.elverel.io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;
import com.elverel.io.opentelemetry.trace.DefaultTracer;

import io.opentelemetry.context.Scope;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.Tracer;

class ETracer implements Tracer {
  private static final String INSTRUMENTATION_NAME = "endeavour-java";
  /**
   * A shared instance over the implementation's default tracer; each setUp call overwrites its
   * startup info.
   */
  static volatile ETracer NOOP_TRACER = new ETracer(DefaultTracer.getInstance(), null);

  private volatile com.elverel.io.opentelemetry.trace.Tracer impl;
  private ETracer unrestrictedTracer;
  private volatile PipelineStartupInfo startupInfo;
  private volatile boolean invalidContextLogged = false;

  /**
   * Takes the tracer from whatever provider is global at construction time; an opt-in setUp later
   * replaces it.
   */
  ETracer() {
    impl = getOpentelemetryTracer();
  }

  /**
   * Only used by NOOP_TRACER and unrestrictedTracer.
   */
  private ETracer(com.elverel.io.opentelemetry.trace.Tracer impl,
                  PipelineStartupInfo startupInfo) {
    this.startupInfo = startupInfo;
    this.impl = impl;
  }

  PipelineStartupInfo getStartupInfo() { return startupInfo; }

  void setUp(final Pipeline pipeline,
             final PipelineStartupInfo startupInfo,
             boolean invalidContextLogged) {
    this.startupInfo = startupInfo;
    this.invalidContextLogged = invalidContextLogged;

    TracerSdkProvider tracerProvider = TracerSdkProvider.builder().build();

    if (startupInfo.getOptIn()) {
      // Apply our custom sampler to opentelemetry
      Sampler sampler = Samplers.parentOrElse(new EndeavourPipelineConfigurationSampler());
      TraceConfig newConf = tracerProvider.getActiveTraceConfig().toBuilder().setSampler(sampler).build();
      tracerProvider.updateActiveTraceConfig(newConf);
    }

    // Added on both paths, so each span ended on this provider goes to the exporter built over the
    // pipeline.
    tracerProvider.addSpanProcessor(SimpleSpanProcessor.newBuilder(
            new EndeavourServiceSpanExporter(pipeline))
            .build());

    com.elverel.io.opentelemetry.trace.Tracer tracerImpl = tracerProvider.get(INSTRUMENTATION_NAME);

    if (startupInfo.getOptIn()) {
      OpenTelemetry.setTracerProvider(tracerProvider);
      impl = tracerImpl;
    } else {
      // Without opt-in, the global provider and this tracer's impl are left as they were.
      unrestrictedTracer = new ETracer(tracerImpl, startupInfo);
    }

    // Set NOOP tracer startup info
    NOOP_TRACER.startupInfo = startupInfo;

  }

  /**
   * Returns this when setUp has not created an unrestricted tracer, which is the case before setUp
   * or after an opt-in setUp.
   */
  ETracer toUnrestrictedTracer() {
    if (unrestrictedTracer != null) { return unrestrictedTracer; }
    return this;
  }

  void tearDown() {

  }

  private static com.elverel.io.opentelemetry.trace.Tracer getOpentelemetryTracer() {
    return OpenTelemetry.getTracerProvider().get(INSTRUMENTATION_NAME);
  }

  @Override
  public Span getCurrentSpan() {
    // Always wraps the current span, even an invalid one; the span is passed to
    // TracerUtils.logInvalidContext only when invalidContextLogged is set.
    Span span = new ESpan(impl.getCurrentSpan());
    if (invalidContextLogged) {
      TracerUtils.logInvalidContext(span);
    }
    return span;
  }

  @Override
  public Scope withSpan(Span span) {
    // Only an ESpan can be made current; any other Span yields null instead of a scope, and
    // try-with-resources skips closing a null resource.
    if (span instanceof ESpan) {
      return new EScope(impl.withSpan(((ESpan) span).getImpl()));
    } else {
      return null;
    }
  }

  @Override
  public Span.Builder spanBuilder(String spanName) {
    return new ESpan.EndeavourSpanBuilder(impl.spanBuilder(spanName));
  }
}
