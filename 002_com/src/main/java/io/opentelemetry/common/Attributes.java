package io.opentelemetry.common;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * The attributes of a span, event or resource, as the tracing API takes them: keyed by
 * {@link AttributeName}. It wraps the attributes of the tracing implementation
 * ({@code com.elverel.io.opentelemetry.common.Attributes}), which {@link #getImpl()} hands back to
 * the implementation.
 */
@Immutable
public class Attributes {

  private static final Attributes EMPTY = new Attributes(com.elverel.io.opentelemetry.common.Attributes.empty());

  private final com.elverel.io.opentelemetry.common.Attributes impl;

  protected Attributes(com.elverel.io.opentelemetry.common.Attributes impl) {
    this.impl = Objects.requireNonNull(impl);
  }

  /** Attributes with no entries. */
  public static Attributes empty() {
    return EMPTY;
  }

  /** Attributes with the one given entry. */
  public static Attributes of(AttributeName key, AttributeValue value) {
    return newBuilder().setAttribute(key, value).build();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /** The implementation's attributes that these wrap. */
  public Object getImpl() {
    return impl;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Attributes && impl.equals(((Attributes) other).impl);
  }

  @Override
  public int hashCode() {
    return impl.hashCode();
  }

  @Override
  public String toString() {
    return impl.toString();
  }

  /** Builds {@link Attributes}; of two values set for one name, the last one is kept. */
  public static class Builder {

    private final com.elverel.io.opentelemetry.common.Attributes.Builder impl =
        com.elverel.io.opentelemetry.common.Attributes.newBuilder();

    public Attributes build() {
      return new Attributes(impl.build());
    }

    public Builder setAttribute(AttributeName key, AttributeValue value) {
      impl.setAttribute(name(key), (com.elverel.io.opentelemetry.common.AttributeValue) value.getImpl());
      return this;
    }

    public Builder setAttribute(AttributeName key, String value) {
      impl.setAttribute(name(key), value);
      return this;
    }

    public Builder setAttribute(AttributeName key, long value) {
      impl.setAttribute(name(key), value);
      return this;
    }

    public Builder setAttribute(AttributeName key, double value) {
      impl.setAttribute(name(key), value);
      return this;
    }

    public Builder setAttribute(AttributeName key, boolean value) {
      impl.setAttribute(name(key), value);
      return this;
    }

    private static com.elverel.endeavour.client.impl.AttributeName name(AttributeName key) {
      return (com.elverel.endeavour.client.impl.AttributeName) key.getImpl();
    }
  }
}
