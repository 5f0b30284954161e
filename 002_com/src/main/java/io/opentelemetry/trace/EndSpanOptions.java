package io.opentelemetry.trace;

import javax.annotation.concurrent.Immutable;

/** Options used when ending a {@link io.opentelemetry.trace.Span}. */
@Immutable
public class EndSpanOptions {
  /**
   * Shared instance built with no end timestamp set. getDefault() always returns this same object.
   */
  private static final EndSpanOptions DEFAULT = builder().build();

  private EndSpanOptions(com.elverel.io.opentelemetry.trace.EndSpanOptions impl) {
    this.impl = impl;
  }

  private com.elverel.io.opentelemetry.trace.EndSpanOptions impl;

  /**
   * Returned as Object so the delegate's type stays out of this class's public signature. Callers
   * must cast.
   */
  public Object getImpl() {
    return impl;
  }

  /**
   * Returns the end timestamp in nanos since epoch.
   *
   * @return the end timestamp in nanos since epoch.
   */
  public long getEndTimestamp() {
    return impl.getEndTimestamp();
  }

  /** Builder for {@link EndSpanOptions}. */
  public static class Builder {

    private com.elverel.io.opentelemetry.trace.EndSpanOptions.Builder impl;

    private Builder(com.elverel.io.opentelemetry.trace.EndSpanOptions.Builder impl) {
      this.impl = impl;
    }

    /**
     * Sets the end timestamp given in nanos since epoch.
     *
     * @param endTimestamp the end timestamp given in nanos since epoch.
     * @return this.
     */
    public Builder setEndTimestamp(long endTimestamp) {
      // Keep the builder the delegate returns rather than assuming the delegate changes itself in
      // place.
      this.impl = impl.setEndTimestamp(endTimestamp);
      return this;
    }

    /**
     * Returns the resulting {@link EndSpanOptions}.
     *
     * @return the resulting {@code EndSpanOptions}.
     */
    public EndSpanOptions build() {
      // Each call wraps a new delegate result, so repeated build() calls give distinct wrappers.
      return new EndSpanOptions(impl.build());
    }

    /** Creates a builder backed by a fresh underlying builder. */
    Builder() {
      this.impl = com.elverel.io.opentelemetry.trace.EndSpanOptions.builder();
    }
  }

  /** Returns the default options. */
  static EndSpanOptions getDefault() {
    return DEFAULT;
  }

  /**
   * Returns a new builder for {@link EndSpanOptions}.
   *
   * @return a new builder for {@code EndSpanOptions}.
   */
  public static Builder builder() {
    return new Builder(com.elverel.io.opentelemetry.trace.EndSpanOptions.builder());
  }

  EndSpanOptions() {
    this.impl = com.elverel.io.opentelemetry.trace.EndSpanOptions.builder().build();
  }
}
