package io.opentelemetry.trace;

import io.grpc.Context;
import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link Span} represents a single operation within a trace. It allows attributes and events to be
 * added.
 */
@ThreadSafe
public interface Span {

  /**
   * The kind of a {@link io.opentelemetry.trace.Span}.
   *
   * <p>Determines the relationship between Spans, and the rules that are applied when Spans are
   * received by the collector. Spans are always created with A SpanKind.
   */
  enum Kind {
    /**
     * The default value.
     *
     * <p>Indicates that the Span represents an internal operation within an application, as
     * opposed to an operations with remote parents or children.
     */
    INTERNAL,
    /**
     * Indicates that the Span covers server-side handling of an synchronous RPC or other remote
     * request. This span is often the child of a remote CLIENT span that was expected to wait for a
     * response.
     */
    SERVER,
    /**
     * Indicates that the Span describes the client-side of an synchronous RPC or other remote
     * request. Span children are likely to be {@code SERVER} spans, but this is not required if,
     * for example, the server's response is delayed beyond the end of the parent span.
     */
    CLIENT,
    /**
     * Indicates that the Span describes producer sending a message to a broker. Unlike {@code
     * CLIENT} and {@code SERVER}, there is usually no direct critical path latency relationship
     * between producer and consumer spans (e.g. the operation to send a message is different and
     * unrelated to the operation to process a message).
     */
    PRODUCER,
    /**
     * Indicates that the Span describes a consumer receiving a message from a broker. Unlike {@code
     * CLIENT} and {@code SERVER}, there is usually no direct critical path latency relationship
     * between producer and consumer spans (e.g. the operation to send a message is different and
     * unrelated to the operation to process a message).
     */
    CONSUMER
  }

  /**
   * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
   * the name, the old value is replaced by the specified value.
   *
   * @param key the attribute name. key MUST be not null or empty.
   * @param value the attribute value. If null then the key removed from the attributes.
   */
  void setAttribute(AttributeName key, @Nullable String value);

  /**
   * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
   * the name, the old value is replaced by the specified value.
   *
   * @param key the attribute name. key MUST be not null or empty.
   * @param value the attribute value.
   */
  void setAttribute(AttributeName key, long value);

  /**
   * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
   * the name, the old value is replaced by the specified value.
   *
   * @param key the attribute name. key MUST be not null or empty.
   * @param value the attribute value.
   */
  void setAttribute(AttributeName key, double value);

  /**
   * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
   * the name, the old value is replaced by the specified value.
   *
   * @param key the attribute name. key MUST be not null or empty.
   * @param value the attribute value.
   */
  void setAttribute(AttributeName key, boolean value);

  /**
   * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
   * the name, the old value is replaced by the specified value.
   *
   * <p>If source attribute value is not valid then {@link IllegalArgumentException} thrown.
   * Non-null {@code key} is expected. If a {@code Span} has a null value for a key, the key should
   * be treated as not existed and should be ignored by the code that persists and/or utilize a
   * {@code Span}.
   *
   * @param key the attribute name. key MUST be not null or empty.
   * @param value the attribute value. If null then the key removed from the attributes.
   * @throws IllegalArgumentException thrown if key is null or empty.
   */
  void setAttribute(AttributeName key, AttributeValue value);

  /**
   * Adds an event to the {@code Span}.
   *
   * @param name the event name. It MUST be not null or empty.
   */
  void addEvent(String name);

  /**
   * Adds an event to the {@code Span}.
   *
   * @param name the event name. It MUST be not null or empty.
   * @param timestamp the explicit event timestamp from epoch time in nanoseconds.
   */
  void addEvent(String name, long timestamp);

  /**
   * Adds an event to the {@code Span}.
   *
   * @param name the event name. It MUST be not null or empty.
   * @param attributes the attributes that will be added; these are associated with this event. Null
   *     or empty {@link Attributes} will result in a default {@link Attributes} created.
   */
  void addEvent(String name, Attributes attributes);

  /**
   * Adds an event to the {@code Span}.
   *
   * @param name the event name. It MUST be not null or empty.
   * @param attributes the attributes that will be added; these are associated with this event.
   *     Null or empty {@link Attributes} will result in a default {@link Attributes} created.
   * @param timestamp the explicit event timestamp from epoch time in nanoseconds.
   */
  void addEvent(String name, Attributes attributes, long timestamp);

  /**
   * Adds a {@link Event} to the {@link Span}.
   *
   * @param event the {@code Event} to add to the {@code Span}.
   */
  void addEvent(Event event);

  /** Adds a {@link Event} to the {@link Span} with a timestamp. */
  void addEvent(Event event, long timestamp);

  /**
   * Sets the Status to the Span. If used, this will override the default Span status.
   *
   * <p>Only the value of the last call will be recorded, and implementations are free to ignore
   * previous calls.
   *
   * @param status the new status.
   */
  void setStatus(Status status);

  /**
   * Records the throwable information for this span.
   *
   * @param throwable throwable to be captured.
   */
  void recordException(Throwable throwable);

  /**
   * Update the name of the {@link Span}.
   *
   * <p>Override previously set {@code Span} name.
   *
   * @param name the {@code Span} name.
   */
  void updateName(String name);

  /** Marks the end of {@link Span} execution. */
  void end();

  /**
   * Marks the end of {@link Span} execution.
   *
   * @param options the end of {@link Span} execution options.
   */
  void end(EndSpanOptions options);

  /**
   * Returns the {@link SpanContext} associated with this {@code Span}.
   *
   * @return the {@link SpanContext} associated with this {@code Span}.
   */
  SpanContext getContext();

  /**
   * Return true if this {@link Span} records tracing events.
   *
   * @return true if this Span records tracing events.
   */
  boolean isRecording();

  /** Builder for {@link Span} objects when used internally by implementations. */
  interface Builder {

    /**
     * Set parent using a parent {@link Span} object.
     *
     * @param parent the parent.
     */
    Builder setParent(Span parent);

    /**
     * Set parent using a parent {@link SpanContext} object.
     *
     * @param parent the parent.
     */
    Builder setParent(SpanContext parent);

    /**
     * Set parent using current {@link io.grpc.Context}.
     *
     * @param context the current context.
     */
    Builder setParent(Context context);

    /**
     * Set a flag to indicate explicitly that no parent should exist.
     *
     * <p>Cannot be called in conjunction with {@link #setParent(Span)} or {@link #setParent(SpanContext)}.
     */
    Builder setNoParent();

    /**
     * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
     * the key, the old value is replaced by the specified value.
     *
     * @param key the attribute name. key MUST be not null or empty.
     * @param value the attribute value. If null then the key removed from the attributes.
     * @return this.
     */
    Builder setAttribute(AttributeName key, @Nullable String value);

    /**
     * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
     * the key, the old value is replaced by the specified value.
     *
     * @param key the attribute name. key MUST be not null or empty.
     * @param value the attribute value.
     * @return this.
     */
    Builder setAttribute(AttributeName key, long value);

    /**
     * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
     * the key, the old value is replaced by the specified value.
     *
     * @param key the attribute name. key MUST be not null or empty.
     * @param value the attribute value.
     * @return this.
     */
    Builder setAttribute(AttributeName key, double value);

    /**
     * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
     * the key, the old value is replaced by the specified value.
     *
     * @param key the attribute name. key MUST be not null or empty.
     * @param value the attribute value.
     * @return this.
     */
    Builder setAttribute(AttributeName key, boolean value);

    /**
     * Adds an attribute to the {@link Span}. If the {@link Span} previously contained a mapping for
     * the key, the old value is replaced by the specified value.
     *
     * <p>If source attribute value is not valid then {@link IllegalArgumentException} thrown.
     * Non-null {@code key} is expected. If a {@code Span} has a null value for a key, the key
     * should be treated as not existed and should be ignored by the code that persists and/or
     * utilize a {@code Span}.
     *
     * @param key the attribute name. key MUST be not null or empty.
     * @param value the attribute value. If null then the key removed from the attributes.
     * @return this.
     * @throws IllegalArgumentException thrown if key is null or empty.
     */
    Builder setAttribute(AttributeName key, AttributeValue value);

    /**
     * Sets the {@link Kind} for this {@code Span}.
     */
    Builder setSpanKind(Kind kind);

    /**
     * Sets an explicit start timestamp for the {@code Span}.
     *
     * @param startTimestamp the explicit start timestamp from epoch time in nanoseconds.
     */
    Builder setStartTimestamp(long startTimestamp);

    /**
     * Starts a {@link Span}.
     *
     * @return the newly created and started {@code Span}.
     */
    Span startSpan();

    /**
     * @return this
     */
    Builder allowToStartTrace();

  }
}
