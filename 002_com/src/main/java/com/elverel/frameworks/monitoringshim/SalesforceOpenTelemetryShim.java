/*
 * Sends shim calls to two places: the transaction name, error type and plain attributes go to
 * SalesforceAgent as transaction-level custom parameters, while exceptions and events are recorded
 * on the current span of the OpenTelemetry API shaded inside the Java agent. Nothing is kept
 * between calls; each method acts on whatever transaction and span are current when it runs. The
 * shaded Span and Attributes types are different classes from the io.opentelemetry.api ones, so
 * this class builds its own attributes rather than reusing those of OpenTelemetryShim.
 */
package com.elverel.frameworks.monitoringshim;

import com.salesforce.monitoring.opentelemetry.agent.api.SalesforceAgent;

import io.opentelemetry.javaagent.shaded.io.opentelemetry.api.common.Attributes;
import io.opentelemetry.javaagent.shaded.io.opentelemetry.api.common.AttributesBuilder;

import java.util.Map;
import java.util.Objects;

/**
 * Salesforce specific Open Telemetry shim that reports through the Salesforce agent and the
 * OpenTelemetry API shaded into the opentelemetry-javaagent.
 */
public class SalesforceOpenTelemetryShim implements IMonitoringShim {
  @Override
  public void updateName(String name) {
    // Set the transaction name
    SalesforceAgent.setTransactionName(name);
  }

  @Override
  public void setAttribute(String key, String value) {
    // add custom params are ways of writing key values
    SalesforceAgent.addCustomParameter(key, value);
  }

  @Override
  public void setAttribute(String key, long value) {
    SalesforceAgent.addCustomParameter(key, value);
  }

  @Override
  public void setAttribute(String key, double value) {
    SalesforceAgent.addCustomParameter(key, value);
  }

  @Override
  public void setAttribute(String key, boolean value) {
    SalesforceAgent.addCustomParameter(key, value);
  }

  @Override
  public void setAttributes(Map<String, Object> map) {
    // Check if the map exists
    if (Objects.isNull(map)) {
      return;
    }

    map.forEach((key, value) -> {
      if (value == null) {
        return;
      }
      // Boolean is tested before Number so booleans keep their own overload; any Number, including
      // a Short or Byte, goes to the Number overload, whereas mapToAttributes turns those into
      // strings.
      if (value instanceof Boolean) {
        SalesforceAgent.addCustomParameter(key, (Boolean) value);
      } else if (value instanceof Number) {
        SalesforceAgent.addCustomParameter(key, (Number) value);
      } else if (value instanceof String) {
        SalesforceAgent.addCustomParameter(key, (String) value);
      } else {
        SalesforceAgent.addCustomParameter(key, value.toString());
      }
    });
  }

  @Override
  public void recordException(Throwable throwable) {
    // The throwable must not be null, since getClass() is called on it; for an anonymous or local
    // class getCanonicalName() returns null, and that null is what is passed as the error type.
    SalesforceAgent.setTransactionErrorType(throwable.getClass().getCanonicalName());
    // Attach to existing span
    io.opentelemetry.javaagent.shaded.io.opentelemetry.api.trace.Span.current()
                                                                     .recordException(throwable);
  }

  @Override
  public void recordException(Throwable throwable, Map<String, Object> map) {
    // Set the error type accordingly
    SalesforceAgent.setTransactionErrorType(throwable.getClass().getCanonicalName());
    // The map is written as transaction custom parameters, not as attributes of the exception
    // event, which the span records with no extra attributes.
    setAttributes(map);
    // Attach to existing span
    io.opentelemetry.javaagent.shaded.io.opentelemetry.api.trace.Span.current()
                                                                     .recordException(throwable);
  }

  @Override
  public void addEvent(String name, Map<String, Object> map) {
    // Add event to existing span
    io.opentelemetry.javaagent.shaded.io.opentelemetry.api.trace.Span span =
        io.opentelemetry.javaagent.shaded.io.opentelemetry.api.trace.Span.current();

    span.addEvent(name, mapToAttributes(map));
  }

  private Attributes mapToAttributes(Map<String, Object> map) {
    AttributesBuilder builder = Attributes.builder();
    // If the map does not exist, return empty attributes
    if (map == null) {
      return builder.build();
    }
    map.forEach((k, v) -> {
      if (v == null) {
        return;
      }
      if (v instanceof Long) {
        builder.put(k, (Long)v);
      } else if (v instanceof Integer) {
        builder.put(k, (Integer) v);
      } else if (v instanceof Double) {
        builder.put(k, (Double) v);
      } else if (v instanceof Float) {
        builder.put(k, (Float) v);
      } else if (v instanceof Boolean) {
        builder.put(k, (Boolean) v);
      } else if (v instanceof String) {
        builder.put(k, (String) v);
      } else {
        builder.put(k, v.toString());
      }
    });
    return builder.build();
  }
}
