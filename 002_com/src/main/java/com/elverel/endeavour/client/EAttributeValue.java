/*
 * Wraps an implementation attribute value so it can be passed to API methods that take
 * AttributeValue.
 */
package com.elverel.endeavour.client;

import io.opentelemetry.common.AttributeValue;

/**
 * Values for Attributes.
 */
class EAttributeValue extends AttributeValue {
  EAttributeValue(com.elverel.io.opentelemetry.common.AttributeValue impl) {
    super(impl);
  }
}
