/*
 * Collects the settings of one span and, in startSpan, turns them into a span. It resolves the
 * parent, picks trace and span ids, and consults the sampler of the provider's active
 * configuration. The result is either a recording span or a non-recording DefaultSpan. The
 * setParent overloads all end in the SpanContext one and setNoParent undoes them, so whichever was
 * called last decides the parent. Attributes set here are built once in startSpan and shown to the
 * sampler. They are then merged with the sampler's own attributes and passed, with the provider
 * and configuration, to RecordEventsReadableSpan.startSpan.
 */
package com.elverel.io.opentelemetry.sdk.trace;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.Attributes;
import com.elverel.io.opentelemetry.sdk.trace.config.TraceConfig;
import com.elverel.io.opentelemetry.trace.DefaultSpan;
import com.elverel.io.opentelemetry.trace.Link;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.SpanContext;
import com.elverel.io.opentelemetry.trace.SpanId;
import com.elverel.io.opentelemetry.trace.TraceFlags;
import com.elverel.io.opentelemetry.trace.TraceId;
import com.elverel.io.opentelemetry.trace.TraceState;
import com.elverel.io.opentelemetry.trace.TracingContextUtils;
import io.grpc.Context;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import javax.annotation.Nullable;

/**
 * Builds a span of the SDK. The parent is the one set here, else the current span of the context
 * (unless setNoParent was called). A root span asks the sampler with an invalid trace id unless
 * {@link #allowToStartTrace()} was called; a span the sampler records gets a new trace id when it
 * has none.
 */
final class SpanBuilderSdk implements Span.Builder {
  private final String spanName;
  private final TracerSdkProvider provider;
  private final Attributes.Builder attributes = Attributes.newBuilder();
  /**
   * Only meaningful while parentSet is true; the setters keep parentSet and noParent from both
   * being true.
   */
  @Nullable private SpanContext parent;
  private boolean parentSet;
  private boolean noParent;
  private Span.Kind spanKind = Span.Kind.INTERNAL;
  /**
   * Stays 0 unless setStartTimestamp is called; the value is passed on unchanged to the recording
   * span.
   */
  private long startEpochNanos;
  private boolean allowToStartTrace;

  SpanBuilderSdk(String spanName, TracerSdkProvider provider) {
    this.spanName = Objects.requireNonNull(spanName, "spanName");
    this.provider = provider;
  }

  @Override
  public Span.Builder setParent(Span parent) {
    return setParent(Objects.requireNonNull(parent, "parent").getContext());
  }

  @Override
  public Span.Builder setParent(SpanContext remoteParent) {
    // Setting a parent cancels an earlier setNoParent.
    this.parent = Objects.requireNonNull(remoteParent, "remoteParent");
    this.parentSet = true;
    this.noParent = false;
    return this;
  }

  @Override
  public Span.Builder setParent(Context context) {
    // Uses the span stored in the given context; if that span's context is invalid, startSpan
    // treats the new span as a root.
    return setParent(TracingContextUtils.getSpan(Objects.requireNonNull(context, "context")).getContext());
  }

  @Override
  public Span.Builder setNoParent() {
    this.parent = null;
    this.parentSet = false;
    this.noParent = true;
    return this;
  }

  @Override
  public Span.Builder setAttribute(AttributeName key, String value) {
    // A null string is skipped rather than stored.
    if (value != null) {
      attributes.setAttribute(key, value);
    }
    return this;
  }

  @Override
  public Span.Builder setAttribute(AttributeName key, long value) {
    attributes.setAttribute(key, value);
    return this;
  }

  @Override
  public Span.Builder setAttribute(AttributeName key, double value) {
    attributes.setAttribute(key, value);
    return this;
  }

  @Override
  public Span.Builder setAttribute(AttributeName key, boolean value) {
    attributes.setAttribute(key, value);
    return this;
  }

  @Override
  public Span.Builder setAttribute(AttributeName key, AttributeValue value) {
    if (value != null) {
      attributes.setAttribute(key, value);
    }
    return this;
  }

  @Override
  public Span.Builder setSpanKind(Span.Kind spanKind) {
    this.spanKind = Objects.requireNonNull(spanKind, "spanKind");
    return this;
  }

  @Override
  public Span.Builder setStartTimestamp(long startTimestamp) {
    // Zero is accepted; only negative values are rejected.
    if (startTimestamp < 0) {
      throw new IllegalArgumentException("Negative startTimestamp");
    }
    this.startEpochNanos = startTimestamp;
    return this;
  }

  @Override
  public Span.Builder allowToStartTrace() {
    this.allowToStartTrace = true;
    return this;
  }

  @Override
  public Span startSpan() {
    // An explicit parent wins, setNoParent forces no parent, and otherwise the current span of the
    // context is used.
    SpanContext parentContext = parentSet ? parent
        : noParent ? null : TracingContextUtils.getCurrentSpan().getContext();
    // An invalid context, such as that of DefaultSpan.getInvalid(), counts the same as no parent.
    boolean root = parentContext == null || !parentContext.isValid();
    ThreadLocalRandom random = ThreadLocalRandom.current();
    // A child keeps its parent's trace id. A root gets a random one only after allowToStartTrace,
    // else the invalid id, which is replaced below if the sampler decides to record.
    TraceId traceId = !root ? parentContext.getTraceId()
        : allowToStartTrace ? TraceId.generateRandomId(random) : TraceId.getInvalid();
    SpanId spanId = SpanId.generateRandomId(random);
    TraceState traceState = root ? TraceState.getDefault() : parentContext.getTraceState();

    Attributes builtAttributes = attributes.build();
    TraceConfig config = provider.getActiveTraceConfig();
    // The sampler sees null instead of an invalid parent, and an empty list of links.
    Sampler.SamplingResult result = config.getSampler().shouldSample(
        root ? null : parentContext, traceId, spanName, spanKind, builtAttributes,
        Collections.<Link>emptyList());
    Sampler.Decision decision = result.getDecision();
    // NOT_RECORD without a trace id returns the shared invalid span. With a trace id, a
    // non-recording span keeps the trace going with a fresh span id and unsampled flags.
    if (decision == Sampler.Decision.NOT_RECORD) {
      if (!traceId.isValid()) {
        return DefaultSpan.getInvalid();
      }
      return DefaultSpan.create(SpanContext.create(traceId, spanId, TraceFlags.getDefault(), traceState));
    }
    // Example: a root span without allowToStartTrace, under the default ParentOrElse(AlwaysOn)
    // sampler, is recorded, so it gets a new random trace id here.
    if (!traceId.isValid()) {
      traceId = TraceId.generateRandomId(random);
    }
    // Only RECORD_AND_SAMPLED sets the sampled flag; any other recording decision leaves it unset.
    TraceFlags flags = TraceFlags.builder()
        .setIsSampled(decision == Sampler.Decision.RECORD_AND_SAMPLED).build();
    SpanContext spanContext = SpanContext.create(traceId, spanId, flags, traceState);

    // The sampler's attributes are applied after the builder's, on a fresh builder, so the
    // attributes collected here are left as they were.
    Attributes.Builder all = builtAttributes.toBuilder();
    result.getAttributes().forEach((name, value) -> all.setAttribute(name, value));
    // A root span gets the invalid span id as its parent id.
    return RecordEventsReadableSpan.startSpan(
        spanContext, spanName, spanKind, root ? SpanId.getInvalid() : parentContext.getSpanId(),
        config, provider, all.build(), startEpochNanos);
  }
}
