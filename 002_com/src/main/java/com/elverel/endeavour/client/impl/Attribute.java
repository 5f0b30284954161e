package com.elverel.endeavour.client.impl;

import com.elverel.io.opentelemetry.common.AttributeValue;

/** An attribute name with its value, as read from the pipeline configuration. */
public final class Attribute {
  private final AttributeName name;
  private final AttributeValue value;

  public Attribute(AttributeName name, AttributeValue value) {
    this.name = name;
    this.value = value;
  }

  public AttributeName getName() {
    return name;
  }

  public AttributeValue getValue() {
    return value;
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
