/*
 * Models attribute values with three subclasses: Single holds one string, boolean, long or double;
 * Array holds a boolean, long or double list; AttributeValueStringArray holds a string list. The
 * static factories pick the subclass and fix the Type. The base class's typed getters all throw
 * UnsupportedOperationException, and each subclass overrides only the getters that match what it
 * holds. equals, hashCode and toString all work from getType() and the package-private value().
 */
package com.elverel.io.opentelemetry.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import javax.annotation.concurrent.Immutable;

/**
 * The value of an attribute: a string, boolean, long or double, or an array of one of these.
 * Values are equal when their type and content are equal.
 */
@Immutable
public abstract class AttributeValue {

  /** The kinds of value an attribute can hold. */
  public enum Type {
    STRING,
    BOOLEAN,
    LONG,
    DOUBLE,
    STRING_ARRAY,
    BOOLEAN_ARRAY,
    LONG_ARRAY,
    DOUBLE_ARRAY
  }

  /**
   * A null string is stored as is; toString then gives "null" through String.valueOf.
   */
  public static AttributeValue stringAttributeValue(String stringValue) {
    return new Single(Type.STRING, stringValue);
  }

  public static AttributeValue booleanAttributeValue(boolean booleanValue) {
    // The primitive is boxed into Single's Object field; getBooleanValue unboxes it after checking
    // the type.
    return new Single(Type.BOOLEAN, booleanValue);
  }

  public static AttributeValue longAttributeValue(long longValue) {
    return new Single(Type.LONG, longValue);
  }

  public static AttributeValue doubleAttributeValue(double doubleValue) {
    return new Single(Type.DOUBLE, doubleValue);
  }

  /**
   * A null varargs array gives an empty list through listOf, not a null one.
   */
  public static AttributeValue arrayAttributeValue(String... stringValues) {
    return new AttributeValueStringArray(listOf(stringValues));
  }

  public static AttributeValue arrayAttributeValue(Boolean... booleanValues) {
    return new Array(Type.BOOLEAN_ARRAY, listOf(booleanValues));
  }

  public static AttributeValue arrayAttributeValue(Long... longValues) {
    return new Array(Type.LONG_ARRAY, listOf(longValues));
  }

  public static AttributeValue arrayAttributeValue(Double... doubleValues) {
    return new Array(Type.DOUBLE_ARRAY, listOf(doubleValues));
  }

  /**
   * The clone means later writes to the caller's array do not reach the stored list, and the
   * wrapper makes the list read-only.
   */
  private static <T> List<T> listOf(T[] values) {
    return values == null ? Collections.<T>emptyList() : Collections.unmodifiableList(Arrays.asList(values.clone()));
  }

  /**
   * Package-private, so only classes in this package can extend it.
   */
  AttributeValue() {}

  public abstract Type getType();

  /**
   * The single source of content for equals, hashCode and toString.
   */
  abstract Object value();

  /**
   * Each base getter throws; a subclass replaces only the getter for its own type.
   */
  public String getStringValue() {
    throw wrongType(Type.STRING);
  }

  public boolean getBooleanValue() {
    throw wrongType(Type.BOOLEAN);
  }

  public long getLongValue() {
    throw wrongType(Type.LONG);
  }

  public double getDoubleValue() {
    throw wrongType(Type.DOUBLE);
  }

  public List<String> getStringArrayValue() {
    throw wrongType(Type.STRING_ARRAY);
  }

  /**
   * Asking a LONG value for a string gives "This type can only return LONG data, not STRING".
   */
  private UnsupportedOperationException wrongType(Type asked) {
    return new UnsupportedOperationException(
        String.format("This type can only return %s data, not %s", getType().name(), asked.name()));
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AttributeValue)) {
      return false;
    }
    AttributeValue that = (AttributeValue) o;
    // The type is compared as well as the content, so an empty LONG_ARRAY and an empty
    // DOUBLE_ARRAY differ even though both hold an empty list.
    return getType() == that.getType() && Objects.equals(value(), that.value());
  }

  @Override
  public int hashCode() {
    // Hashes the same two parts that equals compares, so equal values hash alike.
    return Objects.hash(getType(), value());
  }

  @Override
  public String toString() {
    return String.valueOf(value());
  }

  /** A string, boolean, long or double value. */
  private static final class Single extends AttributeValue {
    private final Type type;
    private final Object value;

    Single(Type type, Object value) {
      this.type = type;
      this.value = value;
    }

    @Override
    public Type getType() {
      return type;
    }

    @Override
    Object value() {
      return value;
    }

    @Override
    public String getStringValue() {
      // One Single class covers four types, so each getter checks the type before casting and
      // otherwise falls back to the throwing base getter.
      return type == Type.STRING ? (String) value : super.getStringValue();
    }

    @Override
    public boolean getBooleanValue() {
      return type == Type.BOOLEAN ? (Boolean) value : super.getBooleanValue();
    }

    @Override
    public long getLongValue() {
      return type == Type.LONG ? (Long) value : super.getLongValue();
    }

    @Override
    public double getDoubleValue() {
      return type == Type.DOUBLE ? (Double) value : super.getDoubleValue();
    }
  }

  /** An array of booleans, longs or doubles. */
  private static final class Array extends AttributeValue {
    /**
     * Overrides no typed getter, so its list is reached only through value() inside this package.
     */
    private final Type type;
    private final List<?> values;

    Array(Type type, List<?> values) {
      this.type = type;
      this.values = values;
    }

    @Override
    public Type getType() {
      return type;
    }

    @Override
    Object value() {
      return values;
    }
  }

  /** An array of strings. */
  public static final class AttributeValueStringArray extends AttributeValue {
    private final List<String> values;

    AttributeValueStringArray(List<String> values) {
      this.values = values;
    }

    @Override
    public Type getType() {
      return Type.STRING_ARRAY;
    }

    @Override
    Object value() {
      return values;
    }

    @Override
    public List<String> getStringArrayValue() {
      // Returns the stored list, which listOf made read-only.
      return values;
    }
  }
}
