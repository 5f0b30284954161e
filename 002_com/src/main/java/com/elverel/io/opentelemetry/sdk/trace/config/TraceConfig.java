/*
 * Holds the sampler and the limits on attributes and events that the provider's tracers read when
 * a span starts. Instances are immutable. To change one, call toBuilder, which copies every field
 * of an existing configuration, then the setters, then build. The result is installed with
 * TracerSdkProvider.updateActiveTraceConfig.
 */
package com.elverel.io.opentelemetry.sdk.trace.config;

import com.elverel.io.opentelemetry.sdk.trace.Sampler;
import com.elverel.io.opentelemetry.sdk.trace.Samplers;
import java.util.Objects;
import javax.annotation.concurrent.Immutable;

/** The active configuration of the tracers of a provider: the sampler and the span limits. */
@Immutable
public final class TraceConfig {
  /**
   * By default a child follows its parent's sampled flag and a root span is always sampled, with
   * at most 32 attributes and 128 events.
   */
  private static final TraceConfig DEFAULT =
      new TraceConfig(Samplers.parentOrElse(Samplers.alwaysOn()), 32, 128);

  private final Sampler sampler;
  private final int maxNumberOfAttributes;
  private final int maxNumberOfEvents;

  private TraceConfig(Sampler sampler, int maxNumberOfAttributes, int maxNumberOfEvents) {
    this.sampler = sampler;
    this.maxNumberOfAttributes = maxNumberOfAttributes;
    this.maxNumberOfEvents = maxNumberOfEvents;
  }

  public static TraceConfig getDefault() {
    return DEFAULT;
  }

  public Sampler getSampler() {
    return sampler;
  }

  public int getMaxNumberOfAttributes() {
    return maxNumberOfAttributes;
  }

  public int getMaxNumberOfEvents() {
    return maxNumberOfEvents;
  }

  public Builder toBuilder() {
    return new Builder(this);
  }

  /** Builds a configuration from another one; each setter returns this builder. */
  public static final class Builder {
    private Sampler sampler;
    private int maxNumberOfAttributes;
    private int maxNumberOfEvents;

    /**
     * Every field starts from an existing configuration, so any value not set keeps the old one.
     */
    private Builder(TraceConfig from) {
      this.sampler = from.sampler;
      this.maxNumberOfAttributes = from.maxNumberOfAttributes;
      this.maxNumberOfEvents = from.maxNumberOfEvents;
    }

    public Builder setSampler(Sampler sampler) {
      this.sampler = Objects.requireNonNull(sampler, "sampler");
      return this;
    }

    public Builder setMaxNumberOfAttributes(int maxNumberOfAttributes) {
      // Zero and negative limits are rejected; one is the smallest accepted value.
      if (maxNumberOfAttributes <= 0) {
        throw new IllegalArgumentException("maxNumberOfAttributes must be greater than 0");
      }
      this.maxNumberOfAttributes = maxNumberOfAttributes;
      return this;
    }

    public Builder setMaxNumberOfEvents(int maxNumberOfEvents) {
      if (maxNumberOfEvents <= 0) {
        throw new IllegalArgumentException("maxNumberOfEvents must be greater than 0");
      }
      this.maxNumberOfEvents = maxNumberOfEvents;
      return this;
    }

    public TraceConfig build() {
      return new TraceConfig(sampler, maxNumberOfAttributes, maxNumberOfEvents);
    }
  }
}
