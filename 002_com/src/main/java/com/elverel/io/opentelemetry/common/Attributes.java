package com.elverel.io.opentelemetry.common;

import com.google.auto.value.AutoValue;
import com.elverel.endeavour.client.impl.AttributeName;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/** Convenience class for creating attribute maps. */
@Immutable
public abstract class Attributes extends ImmutableKeyValuePairs<AttributeValue>
    implements ReadableAttributes {

  /**
   * Built once at class load. empty() returns this shared instance every time.
   */
  private static final Attributes EMPTY = Attributes.newBuilder().build();

  @AutoValue
  @Immutable
  abstract static class ArrayBackedAttributes extends Attributes {
    @Override
    abstract List<Object> data();

    @Override
    public Attributes.Builder toBuilder() {
      // Copies the list so builder edits cannot reach this instance.
      return new Attributes.Builder(new ArrayList<>(data()));
    }
  }

  /** Returns a <code>Attributes</code> instance with no entries. */
  public static Attributes empty() {
    return EMPTY;
  }

  /**
   * Returns a new read-only <code>Attributes</code> with the specified attribute.
   *
   * @param key1 the key of the single pair element.
   * @param value1 the given value for the given key.
   */
  public static Attributes of(AttributeName key1, AttributeValue value1) {
    // Each of() overload flattens its arguments into key, value order and passes them to
    // sortAndFilter.
    return sortAndFilterToAttributes(key1, value1);
  }

  /**
   * Returns a new read-only <code>Attributes</code> with the two specified attribute.
   *
   * <p>If there are duplicate keys present, only one value will be set.
   *
   * @param key1 the key of the first pair.
   * @param value1 the given value for the given key.
   * @param key2 the key of the second pair.
   * @param value2 the given value for the given key.
   */
  public static Attributes of(
      AttributeName key1, AttributeValue value1, AttributeName key2, AttributeValue value2) {
    return sortAndFilterToAttributes(key1, value1, key2, value2);
  }

  /**
   * Returns a new read-only <code>Attributes</code> with the three specified attributes.
   *
   * <p>If there are duplicate keys present, only one value will be set.
   *
   * @param key1 the key of the first pair.
   * @param value1 the given value for the given key.
   * @param key2 the key of the second pair.
   * @param value2 the given value for the given key.
   * @param key3 the key of the third pair.
   * @param value3 the given value for the given key.
   */
  public static Attributes of(
      AttributeName key1,
      AttributeValue value1,
      AttributeName key2,
      AttributeValue value2,
      AttributeName key3,
      AttributeValue value3) {
    return sortAndFilterToAttributes(key1, value1, key2, value2, key3, value3);
  }

  /**
   * Returns a new read-only <code>Attributes</code> with the four specified attributes.
   *
   * <p>If there are duplicate keys present, only one value will be set.
   *
   * @param key1 the key of the first pair.
   * @param value1 the given value for the given key.
   * @param key2 the key of the second pair.
   * @param value2 the given value for the given key.
   * @param key3 the key of the third pair.
   * @param value3 the given value for the given key.
   * @param key4 the key of the fourth pair.
   * @param value4 the given value for the given key.
   */
  public static Attributes of(
      AttributeName key1,
      AttributeValue value1,
      AttributeName key2,
      AttributeValue value2,
      AttributeName key3,
      AttributeValue value3,
      AttributeName key4,
      AttributeValue value4) {
    return sortAndFilterToAttributes(key1, value1, key2, value2, key3, value3, key4, value4);
  }

  /**
   * Returns a new read-only <code>Attributes</code> with the five specified attributes.
   *
   * <p>If there are duplicate keys present, only one value will be set.
   *
   * @param key1 the key of the first pair.
   * @param value1 the given value for the given key.
   * @param key2 the key of the second pair.
   * @param value2 the given value for the given key.
   * @param key3 the key of the third pair.
   * @param value3 the given value for the given key.
   * @param key4 the key of the fourth pair.
   * @param value4 the given value for the given key.
   * @param key5 the key of the fifth pair.
   * @param value5 the given value for the given key.
   */
  public static Attributes of(
      AttributeName key1,
      AttributeValue value1,
      AttributeName key2,
      AttributeValue value2,
      AttributeName key3,
      AttributeValue value3,
      AttributeName key4,
      AttributeValue value4,
      AttributeName key5,
      AttributeValue value5) {
    return sortAndFilterToAttributes(
        key1, value1, key2, value2, key3, value3, key4, value4, key5, value5);
  }

  /**
   * The argument list must alternate key and value. Passing an odd element would misalign every
   * later pair.
   */
  private static Attributes sortAndFilterToAttributes(Object... data) {
    return new AutoValue_Attributes_ArrayBackedAttributes(sortAndFilter(data));
  }

  /** Returns a new {@link Builder} for {@link Attributes}. */
  public static Builder newBuilder() {
    return new Builder();
  }

  public abstract Builder toBuilder();

  /**
   * A fluent builder for constructing immutable {@code Attributes} instances.
   */
  public static class Builder {

    /**
     * Alternating key/value list. Each setAttribute appends exactly two entries, which keeps the
     * pairing aligned.
     */
    private final List<Object> data;

    public Builder() {
      this.data = new ArrayList<>();
    }

    /**
     * Only toBuilder uses this, passing its own copy, so the builder owns the list it changes.
     */
    private Builder(List<Object> data) {
      this.data = data;
    }

    /**
     * Returns a new {@link Attributes} instance with the attributes specified.
     *
     * <p>This builder instance should be discarded after calling this method.
     *
     * <p>If multiple values for the same key are <code>put</code> into this <code>Attributes</code>,
     * only the last value will appear in the built <code>Attributes</code>.
     *
     * @return a new {@link Attributes} with the attributes of this {@link Builder}.
     */
    public Attributes build() {
      // The list is copied to an array first, so sorting and filtering never reorder the builder's
      // own list.
      return sortAndFilterToAttributes(data.toArray());
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the attribute key
     * @param value the attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, AttributeValue value) {
      // Key and value are appended without any null checks.
      data.add(key);
      data.add(value);
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the text attribute key
     * @param value the text attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, String value) {
      data.add(key);
      // Primitive and String overloads wrap the value before storing it, so data always holds
      // AttributeValue values.
      data.add(AttributeValue.stringAttributeValue(value));
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the long attribute key
     * @param value the long attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, long value) {
      data.add(key);
      data.add(AttributeValue.longAttributeValue(value));
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the double attribute key
     * @param value the double attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, double value) {
      data.add(key);
      data.add(AttributeValue.doubleAttributeValue(value));
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the boolean attribute key
     * @param value the boolean attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, boolean value) {
      data.add(key);
      data.add(AttributeValue.booleanAttributeValue(value));
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the string array attribute key
     * @param value the string array attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, String... value) {
      // The varargs array itself is passed on. Calling with no values gives an empty array, not
      // null.
      data.add(key);
      data.add(AttributeValue.arrayAttributeValue(value));
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the long array attribute key
     * @param value the long array attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, Long... value) {
      data.add(key);
      data.add(AttributeValue.arrayAttributeValue(value));
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the double array attribute key
     * @param value the double array attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, Double... value) {
      data.add(key);
      data.add(AttributeValue.arrayAttributeValue(value));
      return this;
    }

    /**
     * Set a attribute for the given {@code key}.
     *
     * @param key the boolean array attribute key
     * @param value the boolean array attribute value
     * @return this
     */
    public Attributes.Builder setAttribute(AttributeName key, Boolean... value) {
      data.add(key);
      data.add(AttributeValue.arrayAttributeValue(value));
      return this;
    }
  }
}
