package com.elverel.endeavour.client.impl;

import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.ReadableAttributes;
import com.elverel.io.opentelemetry.common.ReadableKeyValuePairs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** This class represents a check that will be made against a span and its attributes */
class SpanCondition {
  private final String spanName;
  /**
   * Each attribute name maps to the values that satisfy it. A span matches if any one name/value
   * pair is present, so checks are ORed across names and values.
   */
  private final Map<AttributeName, Set<AttributeValue>> checks = new HashMap<>();

  /** Determine whether any of the pairs in this condition exist in the supplied keyvalue pairs */
  private class AttributeConsumer implements ReadableKeyValuePairs.KeyValueConsumer<AttributeValue> {
    /**
     * Starts false and can only be set to true. Later pairs never clear it, so the result means
     * "some pair matched".
     */
    private boolean match = false;

    @Override
    public void consume(AttributeName key, AttributeValue value) {
      Set<AttributeValue> values = checks.get(key);
      if (values != null && values.contains(value)) {
        match = true;
      }
    }

    public boolean getResult() {
      return match;
    }
  }

  public SpanCondition(final String spanName) {
    // create a condition against the supplied span name.
    this.spanName = spanName;
  }

  public String getSpanName() {
    return spanName;
  }

  /**
   * Evaluate this set of conditions against the supplied keyvalue pairs. If any of the defined
   * checks match, return true.
   *
   * @param attributes the attributes to check, may be null
   * @return true if any of the defined conditions match; false for null attributes or no match
   */
  public boolean eval(final ReadableAttributes attributes) {
    if (attributes == null) {
      return false;
    }

    AttributeConsumer consumer = new AttributeConsumer();
    // forEach has no way to stop early, so every pair is visited even after a match.
    attributes.forEach(consumer);
    return consumer.getResult();
  }

  public void addCheck(final Attribute attribute) {
    // An attribute with a null name or value is dropped without notice. A condition may then hold
    // no checks and never match.
    if (attribute != null && attribute.getName() != null && attribute.getValue() != null) {
      // The set is created on first use of a name. Repeated values for that name collapse in the
      // HashSet.
      if (checks.get(attribute.getName()) == null) {
        checks.put(attribute.getName(), new HashSet<AttributeValue>());
      }

      checks.get(attribute.getName()).add(attribute.getValue());
    }
  }
}
