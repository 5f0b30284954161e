/*
 * Converts values from the io.opentelemetry API types into the matching
 * com.elverel.io.opentelemetry implementation types for the wrapper classes such as ESpan and its
 * builder. Span kinds map case by case. Status codes map through a table that is built once at
 * class load by matching numeric code values. Attributes and spans are unwrapped to the
 * implementation object they hold.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.EndeavourLoggerFactory;
import com.elverel.io.opentelemetry.common.Attributes;
import com.elverel.io.opentelemetry.trace.Span;

import io.opentelemetry.trace.Status;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

final class ApiEndeavourToOpenTelemetry {
  private static final Logger logger = EndeavourLoggerFactory.getLogger(ApiEndeavourToOpenTelemetry.class);

  /**
   * Any kind not listed, including INTERNAL, becomes INTERNAL; a null spanKind makes the switch
   * throw NullPointerException.
   */
  static Span.Kind from(io.opentelemetry.trace.Span.Kind spanKind) {
    switch (spanKind) {
      case CLIENT:
        return Span.Kind.CLIENT;
      case SERVER:
        return Span.Kind.SERVER;
      case CONSUMER:
        return Span.Kind.CONSUMER;
      case PRODUCER:
        return Span.Kind.PRODUCER;
      case INTERNAL:
        // fallthrough
      default:
        return Span.Kind.INTERNAL;
    }
  }

  /**
   * Keyed by the API code and filled only by the static block below; the shown code only reads it
   * afterwards.
   */
  private static Map<Status.CanonicalCode, com.elverel.io.opentelemetry.trace.Status.CanonicalCode> codeMapping = new HashMap<>();

  static {
    // The two enums are paired by numeric value rather than by name, so an API code whose value()
    // is 5 maps to the implementation code whose value() is also 5.
    Map<Integer, Status.CanonicalCode> apiCodesByValue = new HashMap<>();
    Arrays.asList(Status.CanonicalCode.values()).forEach(v -> {
      apiCodesByValue.put(v.value(), v);
    });

    Arrays.asList(com.elverel.io.opentelemetry.trace.Status.CanonicalCode.values()).forEach(v -> {
      final Status.CanonicalCode apiCode = apiCodesByValue.get(v.value());
      if (apiCode != null) {
        codeMapping.put(apiCode, v);
      } else {
        // An implementation code with no API counterpart is logged and left out of the table, so
        // nothing maps to it.
        logger.error("cannot find mapping for canonical code {}", v.toString());
      }
    });
  }

  /**
   * An API code missing from the table falls back to UNAVAILABLE; the description is carried over
   * unchanged.
   */
  static com.elverel.io.opentelemetry.trace.Status from(Status status) {
    com.elverel.io.opentelemetry.trace.Status.CanonicalCode cc = codeMapping.get(status.getCanonicalCode());
    if (cc == null) {
      cc = com.elverel.io.opentelemetry.trace.Status.CanonicalCode.UNAVAILABLE;
    }
    return cc.toStatus().withDescription(status.getDescription());
  }

  /**
   * Returns the wrapped implementation attributes, or null when attributes is null, since
   * instanceof is false for null.
   */
  static Attributes from(io.opentelemetry.common.Attributes attributes) {
    if (attributes instanceof io.opentelemetry.common.Attributes) {
      return (Attributes) attributes.getImpl();
    }
    return null;
  }

  /**
   * Only ESpan wrappers can be unwrapped; any other Span, or null, yields null.
   */
  static Span from(io.opentelemetry.trace.Span span) {
    if (span instanceof ESpan) {
      return ((ESpan) span).getImpl();
    }
    return null;
  }
}
