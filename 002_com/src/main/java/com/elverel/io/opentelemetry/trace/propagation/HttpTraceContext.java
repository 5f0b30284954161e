/*
 * Writes and reads a span context in the W3C headers. inject takes the span stored in the given
 * Context and writes traceparent at fixed offsets, plus tracestate when entries exist. extract
 * parses those headers from a carrier and, on success, returns the context with a DefaultSpan for
 * the remote parent. A bad traceparent leaves the context unchanged, while a bad tracestate only
 * drops the state.
 */
package com.elverel.io.opentelemetry.trace.propagation;

import com.elverel.io.opentelemetry.context.propagation.HttpTextFormat;
import com.elverel.io.opentelemetry.trace.DefaultSpan;
import com.elverel.io.opentelemetry.trace.Span;
import com.elverel.io.opentelemetry.trace.SpanContext;
import com.elverel.io.opentelemetry.trace.SpanId;
import com.elverel.io.opentelemetry.trace.TraceFlags;
import com.elverel.io.opentelemetry.trace.TraceId;
import com.elverel.io.opentelemetry.trace.TraceState;
import com.elverel.io.opentelemetry.trace.TracingContextUtils;
import io.grpc.Context;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The W3C Trace Context format: the {@code traceparent} header
 * ({@code 00-<trace id>-<span id>-<flags>}) and the {@code tracestate} header.
 */
public final class HttpTraceContext implements HttpTextFormat {
  private static final Logger logger = Logger.getLogger(HttpTraceContext.class.getName());

  static final String TRACE_PARENT = "traceparent";
  static final String TRACE_STATE = "tracestate";
  private static final List<String> FIELDS = Collections.unmodifiableList(Arrays.asList(TRACE_PARENT, TRACE_STATE));

  private static final String VERSION = "00";
  private static final int TRACE_ID_HEX_SIZE = 2 * TraceId.getSize();
  private static final int SPAN_ID_HEX_SIZE = 2 * SpanId.getSize();
  private static final int TRACE_OPTION_HEX_SIZE = 2 * TraceFlags.getSize();
  /**
   * The traceparent layout: version "00" at 0, trace id at 3, span id at 36, flags at 53, for 55
   * chars in total, with a '-' before each field after the version.
   */
  private static final int TRACE_ID_OFFSET = VERSION.length() + 1;
  private static final int SPAN_ID_OFFSET = TRACE_ID_OFFSET + TRACE_ID_HEX_SIZE + 1;
  private static final int TRACE_OPTION_OFFSET = SPAN_ID_OFFSET + SPAN_ID_HEX_SIZE + 1;
  private static final int TRACEPARENT_HEADER_SIZE = TRACE_OPTION_OFFSET + TRACE_OPTION_HEX_SIZE;
  private static final int TRACESTATE_MAX_MEMBERS = 32;

  @Override
  public List<String> fields() {
    return FIELDS;
  }

  @Override
  public <C> void inject(Context context, C carrier, Setter<C> setter) {
    Objects.requireNonNull(context, "context");
    Objects.requireNonNull(setter, "setter");
    // Uses the lookup without a default, so a context with no span writes nothing; a span with an
    // invalid context is skipped too.
    Span span = TracingContextUtils.getSpanWithoutDefault(context);
    if (span == null || !span.getContext().isValid()) {
      return;
    }
    SpanContext spanContext = span.getContext();
    char[] chars = new char[TRACEPARENT_HEADER_SIZE];
    chars[0] = VERSION.charAt(0);
    chars[1] = VERSION.charAt(1);
    chars[TRACE_ID_OFFSET - 1] = '-';
    spanContext.getTraceId().copyLowerBase16To(chars, TRACE_ID_OFFSET);
    chars[SPAN_ID_OFFSET - 1] = '-';
    spanContext.getSpanId().copyLowerBase16To(chars, SPAN_ID_OFFSET);
    chars[TRACE_OPTION_OFFSET - 1] = '-';
    spanContext.getTraceFlags().copyLowerBase16To(chars, TRACE_OPTION_OFFSET);
    // For example, "00-" + 32 hex chars of trace id + "-" + 16 hex chars of span id + "-01" for a
    // sampled span.
    setter.set(carrier, TRACE_PARENT, new String(chars));

    List<TraceState.Entry> entries = spanContext.getTraceState().getEntries();
    if (!entries.isEmpty()) {
      // Entries are joined in list order as key=value pairs separated by commas, so the newest
      // entry leads the header.
      StringBuilder state = new StringBuilder();
      for (TraceState.Entry entry : entries) {
        if (state.length() > 0) {
          state.append(',');
        }
        state.append(entry.getKey()).append('=').append(entry.getValue());
      }
      setter.set(carrier, TRACE_STATE, state.toString());
    }
  }

  @Override
  public <C> Context extract(Context context, C carrier, Getter<C> getter) {
    Objects.requireNonNull(carrier, "carrier");
    Objects.requireNonNull(getter, "getter");
    SpanContext spanContext = extractImpl(carrier, getter);
    if (!spanContext.isValid()) {
      return context;
    }
    // Wraps the parsed context in a DefaultSpan and stores it under the span key of a child of the
    // given context.
    return TracingContextUtils.withSpan(DefaultSpan.create(spanContext), context);
  }

  private static <C> SpanContext extractImpl(C carrier, Getter<C> getter) {
    String traceparent = getter.get(carrier, TRACE_PARENT);
    if (traceparent == null) {
      return SpanContext.getInvalid();
    }
    SpanContext fromParent;
    try {
      // Accepts exactly 55 chars, or more if char 55 is '-', so any fields after the flags are
      // tolerated and ignored.
      boolean sizeOk = traceparent.length() == TRACEPARENT_HEADER_SIZE
          || (traceparent.length() > TRACEPARENT_HEADER_SIZE && traceparent.charAt(TRACEPARENT_HEADER_SIZE) == '-');
      // Rejects the version "ff"; any other version is parsed with this same layout.
      if (!sizeOk || traceparent.charAt(TRACE_ID_OFFSET - 1) != '-'
          || traceparent.charAt(SPAN_ID_OFFSET - 1) != '-'
          || traceparent.charAt(TRACE_OPTION_OFFSET - 1) != '-'
          || "ff".equals(traceparent.substring(0, 2))) {
        logger.fine("Unparseable traceparent header. Returning INVALID span context.");
        return SpanContext.getInvalid();
      }
      fromParent = SpanContext.createFromRemoteParent(
          TraceId.fromLowerBase16(traceparent, TRACE_ID_OFFSET),
          SpanId.fromLowerBase16(traceparent, SPAN_ID_OFFSET),
          TraceFlags.fromLowerBase16(traceparent, TRACE_OPTION_OFFSET),
          TraceState.getDefault());
    } catch (IllegalArgumentException e) {
      // Any IllegalArgumentException raised while parsing the three fields gives the invalid
      // context instead of propagating.
      logger.log(Level.FINE, "Unparseable traceparent header. Returning INVALID span context.", e);
      return SpanContext.getInvalid();
    }

    String tracestate = getter.get(carrier, TRACE_STATE);
    if (tracestate == null || tracestate.isEmpty()) {
      return fromParent;
    }
    try {
      String[] members = tracestate.split(",");
      // The limit counts the raw split pieces, empty ones included. split drops only trailing
      // empty pieces, so "a=1,,b=2" counts as 3.
      if (members.length > TRACESTATE_MAX_MEMBERS) {
        throw new IllegalArgumentException("too many tracestate members");
      }
      TraceState.Builder state = TraceState.builder();
      // set() puts each entry first, so going from the last member keeps the header's order.
      for (int i = members.length - 1; i >= 0; i--) {
        String member = members[i].trim();
        if (member.isEmpty()) {
          continue;
        }
        int eq = member.indexOf('=');
        // An index of -1 means there is no '=', and 0 means an empty key; both drop the whole
        // tracestate.
        if (eq <= 0) {
          throw new IllegalArgumentException("invalid tracestate member " + member);
        }
        // Because of the reverse order, the first occurrence of a duplicate key wins. For
        // "a=1,b=2,a=3" the loop sets a=3, then b=2, then a=1, which removes a=3 and gives [a=1,
        // b=2].
        state.set(member.substring(0, eq), member.substring(eq + 1));
      }
      return SpanContext.createFromRemoteParent(
          fromParent.getTraceId(), fromParent.getSpanId(), fromParent.getTraceFlags(), state.build());
    } catch (IllegalArgumentException e) {
      // The IllegalArgumentException that Entry.create throws for an invalid key or value also
      // lands here, so the traceparent data is kept.
      logger.log(Level.FINE, "Unparseable tracestate header. Returning span context without state.", e);
      return fromParent;
    }
  }
}
