/*
 * Adapts an implementation span to the API Span interface by casting each API-typed argument back
 * to the implementation object it wraps through getImpl. Results such as the span context are
 * wrapped back in API types. A sealed span ignores attribute, event, exception and rename calls,
 * while setStatus, end and the read methods still reach the implementation. EndeavourSpanBuilder
 * adapts span builders the same way and produces ESpan instances, which ETracer and
 * CallableWithContext use.
 */
package com.elverel.endeavour.client;

import io.grpc.Context;
import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.EndSpanOptions;
import io.opentelemetry.trace.Event;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.SpanContext;
import io.opentelemetry.trace.Status;

class ESpan implements Span {
  /**
   * The implementation span; getImpl is how ApiEndeavourToOpenTelemetry and the builder's
   * setParent unwrap it.
   */
  private com.elverel.io.opentelemetry.trace.Span impl;
  com.elverel.io.opentelemetry.trace.Span getImpl() { return impl; }
  /**
   * Only seal sets this, and nothing in this class clears it.
   */
  private boolean isSealed = false;

  ESpan(com.elverel.io.opentelemetry.trace.Span impl) {
    this.impl = impl;
  }

  /**
   * Returns this so the call can be chained onto creation; a sealed span cannot be unsealed.
   */
  ESpan seal() {
    isSealed = true;
    return this;
  }

  @Override
  public void setAttribute(io.opentelemetry.common.AttributeName key,
                           String value) {
    if (isSealed) return;
    // The cast requires key to wrap an implementation AttributeName, as EAttributeName does; any
    // other wrapper throws ClassCastException.
    impl.setAttribute((com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
  }

  @Override
  public void setAttribute(io.opentelemetry.common.AttributeName key,
                           long value) {
    if (isSealed) return;
    impl.setAttribute((com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
  }

  @Override
  public void setAttribute(io.opentelemetry.common.AttributeName key,
                           double value) {
    if (isSealed) return;
    impl.setAttribute((com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
  }

  @Override
  public void setAttribute(io.opentelemetry.common.AttributeName key,
                           boolean value) {
    if (isSealed) return;
    impl.setAttribute((com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
  }

  @Override
  public void setAttribute(
          io.opentelemetry.common.AttributeName key,
          AttributeValue value) {
    if (isSealed) return;
    // Both key and value must wrap implementation objects, for example an EAttributeName and an
    // EAttributeValue.
    impl.setAttribute(
            (com.elverel.endeavour.client.impl.AttributeName) key.getImpl(),
            (com.elverel.io.opentelemetry.common.AttributeValue) value.getImpl());
  }

  @Override
  public void addEvent(String name) {
    if (isSealed) return;
    impl.addEvent(name);
  }

  @Override
  public void addEvent(String name, long timestamp) {
    if (isSealed) return;
    impl.addEvent(name, timestamp);
  }

  @Override
  public void addEvent(String name, Attributes attributes) {
    if (isSealed) return;
    // attributes must be non-null and wrap implementation Attributes, as EAttributes does.
    impl.addEvent(name, (com.elverel.io.opentelemetry.common.Attributes) attributes.getImpl());
  }

  @Override
  public void addEvent(
          String name,
          Attributes attributes,
          long timestamp) {
    if (isSealed) return;
    impl.addEvent(name, (com.elverel.io.opentelemetry.common.Attributes) attributes.getImpl(), timestamp);
  }

  @Override
  public void addEvent(Event event) {
    // The Event overloads delegate to the name-and-attributes overloads, so the seal check is
    // applied there.
    addEvent(event.getName(), event.getAttributes());
  }

  @Override
  public void addEvent(Event event, long timestamp) {
    addEvent(event.getName(), event.getAttributes(), timestamp);
  }

  @Override
  public void setStatus(Status status) {
    // Not gated by the seal; the code is mapped through ApiEndeavourToOpenTelemetry, where unknown
    // codes become UNAVAILABLE.
    impl.setStatus(ApiEndeavourToOpenTelemetry.from(status));
  }

  @Override
  public void recordException(Throwable exception) {
    if (isSealed) return;
    impl.recordException(exception);
  }

  @Override
  public void updateName(String name) {
    if (isSealed) return;
    impl.updateName(name);
  }

  @Override
  public void end() {
    // Ending is not gated by the seal, so a sealed span can still be ended.
    impl.end();
  }

  @Override
  public void end(EndSpanOptions endOptions) {
    // endOptions must wrap implementation EndSpanOptions.
    impl.end((com.elverel.io.opentelemetry.trace.EndSpanOptions) endOptions.getImpl());
  }

  @Override
  public SpanContext getContext() {
    // Builds a new wrapper on each call over whatever context the implementation returns.
    return new ESpanContext(impl.getContext());
  }

  @Override
  public boolean isRecording() {
    return impl.isRecording();
  }

  /**
   * Each setter replaces impl with the builder returned by the implementation and returns this, so
   * chaining works whether or not the implementation returns the same instance.
   */
  static class EndeavourSpanBuilder implements Span.Builder {
    private com.elverel.io.opentelemetry.trace.Span.Builder impl;

    EndeavourSpanBuilder(com.elverel.io.opentelemetry.trace.Span.Builder impl) {
      this.impl = impl;
    }

    @Override
    public Span.Builder setParent(Span parent) {
      // parent must be an ESpan; any other Span type fails the cast.
      this.impl = impl.setParent(((ESpan) parent).getImpl());
      return this;
    }

    @Override
    public Span.Builder setParent(SpanContext remoteParent) {
      // remoteParent must be an ESpanContext whose wrapped value is an implementation SpanContext.
      this.impl = impl.setParent(
              (com.elverel.io.opentelemetry.trace.SpanContext)
                      ((ESpanContext)remoteParent).getImpl());
      return this;
    }

    @Override
    public Span.Builder setParent(Context context) {
      this.impl = impl.setParent(context);
      return this;
    }

    @Override
    public Span.Builder setNoParent() {
      this.impl = impl.setNoParent();
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key,
                                String value) {
      this.impl = impl.setAttribute(
              (com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key,
                                long value) {
      this.impl = impl.setAttribute(
              (com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key,
                                double value) {
      this.impl = impl.setAttribute(
              (com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
      return this;
    }

    @Override
    public Span.Builder setAttribute(AttributeName key,
                                boolean value) {
      this.impl = impl.setAttribute(
              (com.elverel.endeavour.client.impl.AttributeName) key.getImpl(), value);
      return this;
    }

    @Override
    public Span.Builder setAttribute(
            io.opentelemetry.common
                    .AttributeName key,
            AttributeValue value) {
      this.impl = impl.setAttribute(
              (com.elverel.endeavour.client.impl.AttributeName) key.getImpl(),
              (com.elverel.io.opentelemetry.common.AttributeValue) value.getImpl());
      return this;
    }

    @Override
    public Span.Builder setSpanKind(Span.Kind spanKind) {
      // Kinds map one to one, with INTERNAL as the fallback for anything else.
      this.impl = impl.setSpanKind(ApiEndeavourToOpenTelemetry.from(spanKind));
      return this;
    }

    @Override
    public Span.Builder setStartTimestamp(long startTimestamp) {
      this.impl = impl.setStartTimestamp(startTimestamp);
      return this;
    }

    @Override
    public Span startSpan() {
      // Each call yields a new, unsealed ESpan.
      return new ESpan(impl.startSpan());
    }

    @Override
    public Span.Builder allowToStartTrace() {
      // CallableWithContext calls this only when the restored context has no valid current span.
      this.impl = impl.allowToStartTrace();
      return this;
    }
  }
}
