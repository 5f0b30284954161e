/*
 * Wraps implementation attributes as API Attributes and substitutes the empty set for null, so the
 * wrapped value is never null.
 */
package com.elverel.endeavour.client;

import io.opentelemetry.common.Attributes;

class EAttributes extends Attributes {
  final static EAttributes EMPTY = new EAttributes(com.elverel.io.opentelemetry.common.Attributes.empty());

  EAttributes(com.elverel.io.opentelemetry.common.Attributes impl) {
    super(impl == null ? com.elverel.io.opentelemetry.common.Attributes.empty() : impl);
  }
}
