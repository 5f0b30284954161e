/*
 * Wraps an implementation attribute name in the API AttributeName type and exposes API-typed
 * constants for the product name, product version and machine id.
 */
package com.elverel.endeavour.client;

import io.opentelemetry.common.AttributeName;

import javax.annotation.concurrent.Immutable;

/**
 * Name of an Attribute.
 */
@Immutable
final class EAttributeName extends AttributeName {
  /**
   * Each constant wraps the implementation name of the same name, so ESpan setters can unwrap it
   * again through getImpl.
   */
  static class Standard {
    final static AttributeName PRODUCT_NAME =
            new EAttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.PRODUCT_NAME);

    final static AttributeName PRODUCT_VERSION =
            new EAttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.PRODUCT_VERSION);

    final static AttributeName MACHINE_ID =
            new EAttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.MACHINE_ID);
  }

  public EAttributeName(com.elverel.endeavour.client.impl.AttributeName impl) {
    super(impl);
  }
}
