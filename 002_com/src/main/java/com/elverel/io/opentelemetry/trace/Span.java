package com.elverel.io.opentelemetry.trace;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.Attributes;
import io.grpc.Context;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/** One operation of a trace, to which attributes and events are added until it ends. */
@ThreadSafe
public interface Span {

  /** How a span relates to its parent and children. */
  enum Kind {
    INTERNAL,
    SERVER,
    CLIENT,
    PRODUCER,
    CONSUMER
  }

  void setAttribute(AttributeName key, @Nullable String value);

  void setAttribute(AttributeName key, long value);

  void setAttribute(AttributeName key, double value);

  void setAttribute(AttributeName key, boolean value);

  void setAttribute(AttributeName key, AttributeValue value);

  void addEvent(String name);

  void addEvent(String name, long timestamp);

  void addEvent(String name, Attributes attributes);

  void addEvent(String name, Attributes attributes, long timestamp);

  void setStatus(Status status);

  void recordException(Throwable exception);

  void updateName(String name);

  void end();

  void end(EndSpanOptions endOptions);

  SpanContext getContext();

  boolean isRecording();

  /**
   * Builds and starts a span. Without a parent (explicit, or the current span of the context) a
   * span only starts a trace of its own when {@link #allowToStartTrace()} was called, or when the
   * sampler lets its kind start one.
   */
  interface Builder {
    Builder setParent(Span parent);

    Builder setParent(SpanContext remoteParent);

    Builder setParent(Context context);

    Builder setNoParent();

    Builder setAttribute(AttributeName key, @Nullable String value);

    Builder setAttribute(AttributeName key, long value);

    Builder setAttribute(AttributeName key, double value);

    Builder setAttribute(AttributeName key, boolean value);

    Builder setAttribute(AttributeName key, AttributeValue value);

    Builder setSpanKind(Kind spanKind);

    Builder setStartTimestamp(long startTimestamp);

    Builder allowToStartTrace();

    Span startSpan();
  }
}
