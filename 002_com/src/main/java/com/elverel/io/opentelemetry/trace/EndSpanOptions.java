package com.elverel.io.opentelemetry.trace;

import javax.annotation.concurrent.Immutable;

/** Options for ending a span: an explicit end time in epoch nanoseconds (0: now). */
@Immutable
public final class EndSpanOptions {
  private static final EndSpanOptions DEFAULT = builder().build();

  private final long endTimestamp;

  private EndSpanOptions(long endTimestamp) {
    this.endTimestamp = endTimestamp;
  }

  public static EndSpanOptions getDefault() {
    return DEFAULT;
  }

  public long getEndTimestamp() {
    return endTimestamp;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builds end options; each setter returns this builder. */
  public static final class Builder {
    private long endTimestamp;

    private Builder() {}

    public Builder setEndTimestamp(long endTimestamp) {
      if (endTimestamp < 0) {
        throw new IllegalArgumentException("endTimestamp must be non-negative");
      }
      this.endTimestamp = endTimestamp;
      return this;
    }

    public EndSpanOptions build() {
      return new EndSpanOptions(endTimestamp);
    }
  }
}
