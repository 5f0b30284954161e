package com.elverel.io.opentelemetry.common;

/**
 * Attributes represents an immutable set of attributes (map of attribute names to attribute
 * values).
 */
public interface ReadableAttributes extends ReadableKeyValuePairs<AttributeValue> {}
