/*
 * Forwards every shim call to the OpenTelemetry span of the current context, looked up afresh
 * through Span.current() on each call, so it holds no state of its own and calls must run inside
 * the context of the span they are meant to change. Map arguments are turned into Attributes by
 * mapToAttributes before they reach the span.
 */
package com.elverel.frameworks.monitoringshim;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.trace.Span;

import java.util.Map;

public class OpenTelemetryShim implements IMonitoringShim {
  @Override
  public void updateName(String name) {
    Span.current().updateName(name);
  }

  @Override
  public void setAttribute(String key, String value) {
    Span.current().setAttribute(key, value);
  }

  @Override
  public void setAttribute(String key, long value) {
    Span.current().setAttribute(key, value);
  }

  @Override
  public void setAttribute(String key, double value) {
    Span.current().setAttribute(key, value);
  }

  @Override
  public void setAttribute(String key, boolean value) {
    Span.current().setAttribute(key, value);
  }

  @Override
  public void setAttributes(Map<String, Object> map) {
    Span.current().setAllAttributes(mapToAttributes(map));
  }

  @Override
  public void recordException(Throwable throwable) {
    Span.current().recordException(throwable);
  }

  @Override
  public void recordException(Throwable throwable, Map<String, Object> map) {
    Span.current().recordException(throwable, mapToAttributes(map));
  }

  @Override
  public void addEvent(String name, Map<String, Object> map) {
    Span.current().addEvent(name, mapToAttributes(map));
  }

  private Attributes mapToAttributes(Map<String, Object> map) {
    AttributesBuilder builder = Attributes.builder();
    // If the map does not exist, return empty attributes
    if (map == null) {
      return builder.build();
    }
    // Null values are dropped. Integer and Float are widened to long and double attributes, so an
    // Integer 5 is stored as the long 5; any other type, such as a Short 3, falls to the last
    // branch and is stored as the string "3".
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
