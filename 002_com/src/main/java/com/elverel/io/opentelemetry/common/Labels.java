package com.elverel.io.opentelemetry.common;

import com.google.auto.value.AutoValue;
import com.elverel.endeavour.client.impl.AttributeName;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/** Convenience class for creating label collections with string values. */
@Immutable
public abstract class Labels extends ImmutableKeyValuePairs<String> {

  /**
   * Built once at class load. empty() returns this shared instance every time.
   */
  private static final Labels EMPTY = Labels.newBuilder().build();

  @AutoValue
  @Immutable
  abstract static class ArrayBackedLabels extends Labels {
    /**
     * Holds keys and values alternately, e.g. [k1, "v1", k2, "v2"].
     */
    @Override
    abstract List<Object> data();
  }

  /** Returns a <code>Labels</code> instance with no labels. */
  public static Labels empty() {
    return EMPTY;
  }

  /**
   * Returns a new <code>Labels</code> with the specified labels.
   *
   * @param key1 the key of the single pair element.
   * @param value1 the given value for the given key.
   */
  public static Labels of(AttributeName key1, String value1) {
    return sortAndFilterToLabels(key1, value1);
  }

  /**
   * Returns a new <code>Labels</code> with the specified labels.
   *
   * <p>If there are duplicate keys present, only one value will be set.
   *
   * @param key1 the key of the first pair.
   * @param value1 the given value for the given key.
   * @param key2 the key of the second pair.
   * @param value2 the given value for the given key.
   */
  public static Labels of(
      AttributeName key1, String value1, AttributeName key2, String value2) {
    return sortAndFilterToLabels(key1, value1, key2, value2);
  }

  /**
   * Returns a new <code>Labels</code> with the specified labels.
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
  public static Labels of(
      String key1, String value1, String key2, String value2, String key3, String value3) {
    // This overload takes String keys while the others take AttributeName. Both kinds go into the
    // same flat list.
    return sortAndFilterToLabels(key1, value1, key2, value2, key3, value3);
  }

  /**
   * Returns a new <code>Labels</code> with the specified labels.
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
  public static Labels of(
      AttributeName key1,
      String value1,
      AttributeName key2,
      String value2,
      AttributeName key3,
      String value3,
      AttributeName key4,
      String value4) {
    return sortAndFilterToLabels(key1, value1, key2, value2, key3, value3, key4, value4);
  }

  /**
   * Returns a new <code>Labels</code> with the specified labels.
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
  public static Labels of(
      AttributeName key1,
      String value1,
      AttributeName key2,
      String value2,
      AttributeName key3,
      String value3,
      AttributeName key4,
      String value4,
      AttributeName key5,
      String value5) {
    return sortAndFilterToLabels(key1, value1, key2, value2, key3, value3, key4, value4, key5, value5);
  }

  /**
   * The array must alternate key and value. For example, {"a", "1", "b", "2"} gives two labels.
   * The cast makes the array serve as the varargs array itself, one entry per string.
   */
  public static Labels of(String[] keyValueLabelPairs) {
    return sortAndFilterToLabels((Object[]) keyValueLabelPairs);
  }

  private static Labels sortAndFilterToLabels(Object... data) {
    return new AutoValue_Labels_ArrayBackedLabels(sortAndFilter(data));
  }

  /**
   * The new builder starts with this instance's pairs. Later setLabel calls append after them.
   */
  public Builder toBuilder() {
    Builder builder = new Builder();
    builder.data.addAll(this.data());
    return builder;
  }

  /** Returns a new {@link Builder} for {@link Labels}. */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * A fluent builder for constructing immutable {@code Labels} instances.
   */
  public static class Builder {

    /**
     * Alternating key/value list. setLabel always appends two entries.
     */
    private final List<Object> data = new ArrayList<>();

    /**
     * Returns a new {@link Labels} instance with the labels specified.
     *
     * <p>This builder instance should be discarded after calling this method.
     *
     * @return a new {@link Labels} with the labels of this {@link Builder}.
     */
    public Labels build() {
      return sortAndFilterToLabels(data.toArray());
    }

    /**
     * Set an label for the given {@code key}.
     *
     * @param key the string label key
     * @param value the string label value
     * @return this
     */
    public Builder setLabel(String key, String value) {
      // Keys here are Strings, unlike the AttributeName keys of most of() overloads.
      data.add(key);
      data.add(value);
      return this;
    }
  }
}
