package com.elverel.io.opentelemetry.sdk.trace.data;

import com.elverel.io.opentelemetry.common.Attributes;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.SpanId;
import com.elverel.io.opentelemetry.trace.Status;
import com.elverel.io.opentelemetry.trace.TraceFlags;
import com.elverel.io.opentelemetry.trace.TraceId;
import java.util.List;
import javax.annotation.concurrent.Immutable;

/** What a span recorded, as handed to exporters once it ended. */
@Immutable
public interface SpanData {
  TraceId getTraceId();

  SpanId getSpanId();

  TraceFlags getTraceFlags();

  /** The parent's span id; the invalid id for a root span. */
  SpanId getParentSpanId();

  String getName();

  Span.Kind getKind();

  long getStartEpochNanos();

  long getEndEpochNanos();

  Attributes getAttributes();

  List<Event> getEvents();

  Status getStatus();

  boolean getHasEnded();

  /** An event of a span: its name, time and attributes. */
  @Immutable
  interface Event {
    String getName();

    long getEpochNanos();

    Attributes getAttributes();

    static Event create(final long epochNanos, final String name, final Attributes attributes) {
      return new Event() {
        @Override
        public String getName() {
          return name;
        }

        @Override
        public long getEpochNanos() {
          return epochNanos;
        }

        @Override
        public Attributes getAttributes() {
          return attributes;
        }

        @Override
        public String toString() {
          return "Event{name=" + name + ", epochNanos=" + epochNanos + ", attributes=" + attributes + "}";
        }
      };
    }
  }
}
