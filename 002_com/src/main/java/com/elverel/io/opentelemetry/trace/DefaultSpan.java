/*
 * A Span that records nothing: every attribute, event, status, name and end call is ignored, and
 * isRecording returns false. It holds only a SpanContext, so it can stand as the parent of later
 * spans or be stored as the current span. DefaultTracer's builder and SpanBuilderSdk's unrecorded
 * spans both return it. getInvalid shares a single instance over the invalid context.
 */
package com.elverel.io.opentelemetry.trace;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.Attributes;
import java.util.Objects;
import javax.annotation.concurrent.Immutable;

/** A span that records nothing and only carries its context (to children and across processes). */
@Immutable
public final class DefaultSpan implements Span {
  private static final DefaultSpan INVALID = new DefaultSpan(SpanContext.getInvalid());

  private final SpanContext spanContext;

  public static DefaultSpan getInvalid() {
    return INVALID;
  }

  public static DefaultSpan create(SpanContext spanContext) {
    return new DefaultSpan(spanContext);
  }

  DefaultSpan(SpanContext spanContext) {
    // Null is rejected, so getContext never returns null.
    this.spanContext = Objects.requireNonNull(spanContext, "spanContext");
  }

  @Override
  public void setAttribute(AttributeName key, String value) {}

  @Override
  public void setAttribute(AttributeName key, long value) {}

  @Override
  public void setAttribute(AttributeName key, double value) {}

  @Override
  public void setAttribute(AttributeName key, boolean value) {}

  @Override
  public void setAttribute(AttributeName key, AttributeValue value) {}

  @Override
  public void addEvent(String name) {}

  @Override
  public void addEvent(String name, long timestamp) {}

  @Override
  public void addEvent(String name, Attributes attributes) {}

  @Override
  public void addEvent(String name, Attributes attributes, long timestamp) {}

  @Override
  public void setStatus(Status status) {}

  @Override
  public void recordException(Throwable exception) {}

  @Override
  public void updateName(String name) {}

  @Override
  public void end() {}

  @Override
  public void end(EndSpanOptions endOptions) {}

  @Override
  public SpanContext getContext() {
    return spanContext;
  }

  @Override
  public boolean isRecording() {
    // Always false, so callers can test it before building attributes or events that would be
    // dropped.
    return false;
  }

  @Override
  public String toString() {
    return "DefaultSpan";
  }
}
