/*
 * Adapts an implementation Scope to the API Scope; closing this wrapper closes the wrapped scope.
 */
package com.elverel.endeavour.client;

import io.opentelemetry.context.Scope;

public class EScope implements Scope {

  private com.elverel.io.opentelemetry.context.Scope impl;

  EScope(com.elverel.io.opentelemetry.context.Scope impl) {
    this.impl = impl;
  }

  @Override
  public void close() {
    this.impl.close();
  }
}
