/*
 * Adapts the implementation ContextPropagators to the API interface. Each getHttpTextFormat call
 * builds a fresh EHttpTextFormat around the implementation's format.
 */
package com.elverel.endeavour.client;

import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.context.propagation.HttpTextFormat;

public class EContextPropagators implements ContextPropagators {
  private com.elverel.io.opentelemetry.context.propagation.ContextPropagators impl;

  EContextPropagators(com.elverel.io.opentelemetry.context.propagation.ContextPropagators impl) {
    this.impl = impl;
  }

  @Override
  public HttpTextFormat getHttpTextFormat() {
    return new EHttpTextFormat(this.impl.getHttpTextFormat());
  }
}
