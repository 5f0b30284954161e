package com.elverel.endeavour.client.impl;

import com.elverel.io.opentelemetry.common.ReadableAttributes;

import java.util.HashMap;
import java.util.Map;

/** Class to represent a collection of span conditions that can be evaluated */
class SpanFilter {
  /**
   * Create a collection of span conditions, add checks to them, and then evaluate against a span
   */
  private final Map<String, SpanCondition> conditions = new HashMap<>();

  /**
   * True makes this a blocklist and false makes it a passlist. The same flag is also the result
   * for spans with no condition.
   */
  private final boolean isBlocking;

  SpanFilter(boolean isBlocking) {
    this.isBlocking = isBlocking;
  }

  /**
   * Repeated calls for one span name add checks to the same condition rather than replacing it.
   */
  void addSpanCondition(String span, Attribute eval) {
    if (conditions.containsKey(span)) {
      conditions.get(span).addCheck(eval);
    } else {
      SpanCondition condition = new SpanCondition(span);
      condition.addCheck(eval);
      conditions.put(span, condition);
    }
  }

  /**
   * Evaluate the collection of filters against a span
   *
   * @param span the name of the span
   * @param readableAttributes the attributes of the span, may be null
   * @return true if the span passes this filter
   */
  public boolean eval(String span, ReadableAttributes readableAttributes) {
    // A span without a condition passes a blocklist and fails a passlist.
    // Otherwise a matching condition blocks the span under a blocklist and
    // admits it under a passlist. Null attributes never match a condition.
    SpanCondition condition = conditions.get(span);
    if (condition == null) {
      return isBlocking;
    }

    // Inequality works as XOR. Blocking with a match gives false. Passlist with a match gives
    // true. Passlist with no match gives false.
    return (isBlocking != condition.eval(readableAttributes));
  }
}
