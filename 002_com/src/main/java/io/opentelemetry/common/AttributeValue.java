package io.opentelemetry.common;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * The value of an attribute of a span or event, as the tracing API takes it. It wraps the value of
 * the tracing implementation ({@code com.elverel.io.opentelemetry.common.AttributeValue}), which
 * {@link #getImpl()} hands back to the implementation.
 */
@Immutable
public class AttributeValue {

  private final com.elverel.io.opentelemetry.common.AttributeValue impl;

  protected AttributeValue(com.elverel.io.opentelemetry.common.AttributeValue impl) {
    this.impl = Objects.requireNonNull(impl);
  }

  public static AttributeValue stringAttributeValue(String stringValue) {
    return new AttributeValue(com.elverel.io.opentelemetry.common.AttributeValue.stringAttributeValue(stringValue));
  }

  public static AttributeValue booleanAttributeValue(boolean booleanValue) {
    return new AttributeValue(com.elverel.io.opentelemetry.common.AttributeValue.booleanAttributeValue(booleanValue));
  }

  public static AttributeValue longAttributeValue(long longValue) {
    return new AttributeValue(com.elverel.io.opentelemetry.common.AttributeValue.longAttributeValue(longValue));
  }

  public static AttributeValue doubleAttributeValue(double doubleValue) {
    return new AttributeValue(com.elverel.io.opentelemetry.common.AttributeValue.doubleAttributeValue(doubleValue));
  }

  /** The implementation's value that this one wraps. */
  public Object getImpl() {
    return impl;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof AttributeValue && impl.equals(((AttributeValue) other).impl);
  }

  @Override
  public int hashCode() {
    return impl.hashCode();
  }

  @Override
  public String toString() {
    return impl.toString();
  }
}
