/*
 * A span that keeps its mutable state under one lock until it ends. startSpan builds the span,
 * applies the initial attributes through setAttribute and then calls provider.onStart. Each setter
 * takes the lock and does nothing once hasEnded is set. endInternal sets the end time and flag
 * under the lock, then calls provider.onEnd. toSpanData copies the current state into an
 * ImmutableSpanData, whether or not the span has ended.
 */
package com.elverel.io.opentelemetry.sdk.trace;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.Attributes;
import com.elverel.io.opentelemetry.sdk.trace.config.TraceConfig;
import com.elverel.io.opentelemetry.sdk.trace.data.SpanData;
import com.elverel.io.opentelemetry.trace.EndSpanOptions;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.SpanContext;
import com.elverel.io.opentelemetry.trace.SpanId;
import com.elverel.io.opentelemetry.trace.Status;
import com.elverel.io.opentelemetry.trace.TraceFlags;
import com.elverel.io.opentelemetry.trace.TraceId;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A span that records its attributes, events and status until it ends, then hands itself to the
 * span processors. Changes after the end are ignored. At most the configured number of attributes
 * and events are kept (later ones are dropped).
 */
@ThreadSafe
final class RecordEventsReadableSpan implements ReadableSpan, Span {
  /**
   * Calls made after the end are logged only at FINE level.
   */
  private static final Logger logger = Logger.getLogger(RecordEventsReadableSpan.class.getName());
  /**
   * Keys for the attributes of the event that recordException adds.
   */
  private static final AttributeName EXCEPTION_TYPE = AttributeName.create("exception.type");
  private static final AttributeName EXCEPTION_MESSAGE = AttributeName.create("exception.message");
  private static final AttributeName EXCEPTION_STACKTRACE = AttributeName.create("exception.stacktrace");

  private final SpanContext context;
  private final SpanId parentSpanId;
  private final Span.Kind kind;
  private final TraceConfig traceConfig;
  private final TracerSdkProvider provider;
  private final long startEpochNanos;
  /**
   * Guards name, status, endEpochNanos, hasEnded, attributes and events; the final fields are read
   * without it.
   */
  private final Object lock = new Object();
  private final Map<AttributeName, AttributeValue> attributes = new LinkedHashMap<>();
  private final List<SpanData.Event> events = new ArrayList<>();
  private String name;
  /**
   * Stays null until setStatus is called; toSpanData reports Status.OK in that case.
   */
  private Status status;
  /**
   * Set only when the span ends; before that, toSpanData uses the current time as the end.
   */
  private long endEpochNanos;
  private boolean hasEnded;

  static RecordEventsReadableSpan startSpan(SpanContext context, String name, Span.Kind kind,
      SpanId parentSpanId, TraceConfig traceConfig, TracerSdkProvider provider,
      Attributes attributes, long startEpochNanos) {
    RecordEventsReadableSpan span = new RecordEventsReadableSpan(context, name, kind, parentSpanId,
        traceConfig, provider, startEpochNanos == 0 ? now() : startEpochNanos);
    // Initial attributes go through setAttribute, so the same validity and count limit apply to
    // them.
    attributes.forEach(span::setAttribute);
    // Called after the initial attributes are set, so processors see them at start.
    provider.onStart(span);
    return span;
  }

  private RecordEventsReadableSpan(SpanContext context, String name, Span.Kind kind,
      SpanId parentSpanId, TraceConfig traceConfig, TracerSdkProvider provider, long startEpochNanos) {
    this.context = context;
    this.name = name;
    this.kind = kind;
    this.parentSpanId = parentSpanId;
    this.traceConfig = traceConfig;
    this.provider = provider;
    this.startEpochNanos = startEpochNanos;
  }

  static long now() {
    Instant now = Instant.now();
    // Nanoseconds since the epoch: 2 seconds plus 5 nanoseconds gives 2_000_000_005.
    return now.getEpochSecond() * 1_000_000_000L + now.getNano();
  }

  @Override
  public SpanContext getSpanContext() {
    return context;
  }

  @Override
  public SpanContext getContext() {
    return context;
  }

  @Override
  public String getName() {
    synchronized (lock) {
      return name;
    }
  }

  @Override
  public boolean hasEnded() {
    synchronized (lock) {
      return hasEnded;
    }
  }

  @Override
  public boolean isRecording() {
    // Every instance reports true, even after it has ended.
    return true;
  }

  @Override
  public void setAttribute(AttributeName key, String value) {
    // A null string removes any stored value for the key instead of storing one; after the end,
    // nothing changes.
    if (value == null) {
      synchronized (lock) {
        if (!hasEnded) {
          attributes.remove(key);
        }
      }
      return;
    }
    setAttribute(key, AttributeValue.stringAttributeValue(value));
  }

  @Override
  public void setAttribute(AttributeName key, long value) {
    setAttribute(key, AttributeValue.longAttributeValue(value));
  }

  @Override
  public void setAttribute(AttributeName key, double value) {
    setAttribute(key, AttributeValue.doubleAttributeValue(value));
  }

  @Override
  public void setAttribute(AttributeName key, boolean value) {
    setAttribute(key, AttributeValue.booleanAttributeValue(value));
  }

  @Override
  public void setAttribute(AttributeName key, AttributeValue value) {
    // A null or invalid key, or a null value, is ignored without logging.
    if (key == null || !key.isValid() || value == null) {
      return;
    }
    synchronized (lock) {
      if (hasEnded) {
        logger.fine("Calling setAttribute() on an ended Span.");
        return;
      }
      // An existing key can always be overwritten, even at the limit; a new key is added only
      // while below it. With a limit of 2 and keys a and b held, setting a replaces its value, but
      // a new key c is dropped.
      if (attributes.containsKey(key) || attributes.size() < traceConfig.getMaxNumberOfAttributes()) {
        attributes.put(key, value);
      }
    }
  }

  @Override
  public void addEvent(String name) {
    addEvent(name, Attributes.empty(), now());
  }

  @Override
  public void addEvent(String name, long timestamp) {
    addEvent(name, Attributes.empty(), timestamp);
  }

  @Override
  public void addEvent(String name, Attributes attributes) {
    addEvent(name, attributes, now());
  }

  @Override
  public void addEvent(String name, Attributes attributes, long timestamp) {
    // A null name drops the event; null attributes are stored as empty ones.
    if (name == null) {
      return;
    }
    synchronized (lock) {
      if (hasEnded) {
        logger.fine("Calling addEvent() on an ended Span.");
        return;
      }
      // Events past the limit are dropped without logging.
      if (events.size() < traceConfig.getMaxNumberOfEvents()) {
        events.add(SpanData.Event.create(timestamp, name,
            attributes == null ? Attributes.empty() : attributes));
      }
    }
  }

  @Override
  public void setStatus(Status status) {
    // A null status is ignored, and the status is fixed once the span ends.
    if (status == null) {
      return;
    }
    synchronized (lock) {
      if (!hasEnded) {
        this.status = status;
      }
    }
  }

  /** Adds an "exception" event with the type, message and stack trace of the exception. */
  @Override
  public void recordException(Throwable exception) {
    if (exception == null) {
      return;
    }
    Attributes.Builder builder = Attributes.newBuilder()
        .setAttribute(EXCEPTION_TYPE, exception.getClass().getCanonicalName());
    // The message attribute is added only when the exception has a message.
    if (exception.getMessage() != null) {
      builder.setAttribute(EXCEPTION_MESSAGE, exception.getMessage());
    }
    StringWriter writer = new StringWriter();
    // Captures the full printed trace, including any causes that printStackTrace writes.
    exception.printStackTrace(new PrintWriter(writer));
    builder.setAttribute(EXCEPTION_STACKTRACE, writer.toString());
    // Goes through addEvent, so the end check and the event limit apply to it too.
    addEvent("exception", builder.build());
  }

  @Override
  public void updateName(String name) {
    if (name == null) {
      return;
    }
    synchronized (lock) {
      if (!hasEnded) {
        this.name = name;
      }
    }
  }

  @Override
  public void end() {
    endInternal(now());
  }

  @Override
  public void end(EndSpanOptions endOptions) {
    if (endOptions == null) {
      end();
      return;
    }
    // An end timestamp of 0 in the options means "now".
    endInternal(endOptions.getEndTimestamp() == 0 ? now() : endOptions.getEndTimestamp());
  }

  private void endInternal(long endEpochNanos) {
    synchronized (lock) {
      // Only the first end call passes this check; later calls are logged and return before onEnd.
      if (hasEnded) {
        logger.fine("Calling end() on an ended Span.");
        return;
      }
      this.endEpochNanos = endEpochNanos;
      hasEnded = true;
    }
    // Called after the lock is released, so other threads' calls on this span are not blocked
    // while processors run.
    provider.onEnd(this);
  }

  @Override
  public SpanData toSpanData() {
    // Holding the lock makes the snapshot consistent, and copying the events keeps later additions
    // out of it.
    synchronized (lock) {
      Attributes.Builder builder = Attributes.newBuilder();
      attributes.forEach(builder::setAttribute);
      return new ImmutableSpanData(context, parentSpanId, name, kind, startEpochNanos,
          hasEnded ? endEpochNanos : now(), builder.build(),
          Collections.unmodifiableList(new ArrayList<>(events)),
          status == null ? Status.OK : status, hasEnded);
    }
  }

  @Override
  public String toString() {
    return "RecordEventsReadableSpan{name=" + getName() + ", context=" + context + ", kind=" + kind + "}";
  }

  /** A snapshot of a span. */
  private static final class ImmutableSpanData implements SpanData {
    private final SpanContext context;
    private final SpanId parentSpanId;
    private final String name;
    private final Span.Kind kind;
    private final long startEpochNanos;
    private final long endEpochNanos;
    private final Attributes attributes;
    private final List<Event> events;
    private final Status status;
    private final boolean hasEnded;

    ImmutableSpanData(SpanContext context, SpanId parentSpanId, String name, Span.Kind kind,
        long startEpochNanos, long endEpochNanos, Attributes attributes, List<Event> events,
        Status status, boolean hasEnded) {
      this.context = context;
      this.parentSpanId = parentSpanId;
      this.name = name;
      this.kind = kind;
      this.startEpochNanos = startEpochNanos;
      this.endEpochNanos = endEpochNanos;
      this.attributes = attributes;
      this.events = events;
      this.status = status;
      this.hasEnded = hasEnded;
    }

    @Override
    public TraceId getTraceId() {
      return context.getTraceId();
    }

    @Override
    public SpanId getSpanId() {
      return context.getSpanId();
    }

    @Override
    public TraceFlags getTraceFlags() {
      return context.getTraceFlags();
    }

    @Override
    public SpanId getParentSpanId() {
      return parentSpanId;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public Span.Kind getKind() {
      return kind;
    }

    @Override
    public long getStartEpochNanos() {
      return startEpochNanos;
    }

    @Override
    public long getEndEpochNanos() {
      return endEpochNanos;
    }

    @Override
    public Attributes getAttributes() {
      return attributes;
    }

    @Override
    public List<Event> getEvents() {
      return events;
    }

    @Override
    public Status getStatus() {
      return status;
    }

    @Override
    public boolean getHasEnded() {
      return hasEnded;
    }

    @Override
    public String toString() {
      // Prints the trace and span ids in lowercase base16.
      return "SpanData{name=" + name + ", traceId=" + getTraceId().toLowerBase16()
          + ", spanId=" + getSpanId().toLowerBase16() + ", kind=" + kind + ", status=" + status + "}";
    }
  }
}
