/*
 * Wraps an implementation span context in the API SpanContext type; the ESpan builder unwraps it
 * again through getImpl.
 */
package com.elverel.endeavour.client;

import io.opentelemetry.trace.SpanContext;

class ESpanContext extends SpanContext {

  ESpanContext(com.elverel.io.opentelemetry.trace.SpanContext impl) {
    super(impl);
  }
}
