/*
 * Supplies the built-in samplers, plus one shared result per decision that carries no attributes.
 * A static EnumMap holds one such result for every Decision, built once when the class loads. The
 * fixed samplers and ParentOrElse answer through emptySamplingResult, so they allocate nothing per
 * call. ParentOrElse follows the parent's sampled flag when the parent context is valid; otherwise
 * it passes the same arguments on to the root sampler it wraps.
 */
package com.elverel.io.opentelemetry.sdk.trace;

import com.elverel.io.opentelemetry.common.Attributes;
import com.elverel.io.opentelemetry.common.ReadableAttributes;
import com.elverel.io.opentelemetry.trace.Link;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.SpanContext;
import com.elverel.io.opentelemetry.trace.TraceId;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** The standard samplers and sampling results. */
public final class Samplers {
  /**
   * Filled by the static block below for every Decision value, so a lookup with a non-null
   * decision never misses.
   */
  private static final Map<Sampler.Decision, Sampler.SamplingResult> EMPTY_RESULTS =
      new EnumMap<>(Sampler.Decision.class);

  static {
    for (Sampler.Decision decision : Sampler.Decision.values()) {
      EMPTY_RESULTS.put(decision, new Result(decision, Attributes.empty()));
    }
  }

  /**
   * Shared instances: alwaysOn and alwaysOff return these same objects on every call.
   */
  private static final Sampler ALWAYS_ON = new Fixed(Sampler.Decision.RECORD_AND_SAMPLED, "AlwaysOnSampler");
  private static final Sampler ALWAYS_OFF = new Fixed(Sampler.Decision.NOT_RECORD, "AlwaysOffSampler");

  /** The result of a decision that adds no attributes. */
  public static Sampler.SamplingResult emptySamplingResult(Sampler.Decision decision) {
    // Null is rejected here because EnumMap.get would return null for a null key instead of
    // failing.
    return EMPTY_RESULTS.get(Objects.requireNonNull(decision, "decision"));
  }

  public static Sampler alwaysOn() {
    return ALWAYS_ON;
  }

  public static Sampler alwaysOff() {
    return ALWAYS_OFF;
  }

  /**
   * Follows the parent's sampled flag when there is a valid parent; a root span is decided by
   * the given sampler.
   */
  public static Sampler parentOrElse(Sampler root) {
    return new ParentOrElse(Objects.requireNonNull(root, "root"));
  }

  private Samplers() {}

  private static final class Result implements Sampler.SamplingResult {
    private final Sampler.Decision decision;
    private final Attributes attributes;

    Result(Sampler.Decision decision, Attributes attributes) {
      this.decision = decision;
      this.attributes = attributes;
    }

    @Override
    public Sampler.Decision getDecision() {
      return decision;
    }

    @Override
    public Attributes getAttributes() {
      return attributes;
    }
  }

  private static final class Fixed implements Sampler {
    private final Decision decision;
    private final String description;

    Fixed(Decision decision, String description) {
      this.decision = decision;
      this.description = description;
    }

    @Override
    public SamplingResult shouldSample(SpanContext parentContext, TraceId traceId, String name,
        Span.Kind spanKind, ReadableAttributes attributes, List<Link> parentLinks) {
      // Ignores every argument; the answer depends only on the decision fixed at construction.
      return emptySamplingResult(decision);
    }

    @Override
    public String getDescription() {
      return description;
    }
  }

  private static final class ParentOrElse implements Sampler {
    private final Sampler root;

    ParentOrElse(Sampler root) {
      this.root = root;
    }

    @Override
    public SamplingResult shouldSample(SpanContext parentContext, TraceId traceId, String name,
        Span.Kind spanKind, ReadableAttributes attributes, List<Link> parentLinks) {
      // A null or invalid parent means a root span, which the wrapped sampler decides; for the
      // default configuration that is AlwaysOn.
      if (parentContext == null || !parentContext.isValid()) {
        return root.shouldSample(parentContext, traceId, name, spanKind, attributes, parentLinks);
      }
      // With a valid parent the child follows its sampled flag, whatever the root sampler would
      // say: sampled gives RECORD_AND_SAMPLED, unsampled gives NOT_RECORD.
      return emptySamplingResult(parentContext.getTraceFlags().isSampled()
          ? Decision.RECORD_AND_SAMPLED : Decision.NOT_RECORD);
    }

    @Override
    public String getDescription() {
      // Nests the root's description, e.g. parentOrElse(alwaysOn()) reports
      // ParentOrElse{AlwaysOnSampler}.
      return "ParentOrElse{" + root.getDescription() + "}";
    }
  }
}
