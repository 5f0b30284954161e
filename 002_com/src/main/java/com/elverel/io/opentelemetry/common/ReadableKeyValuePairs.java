package com.elverel.io.opentelemetry.common;

import com.elverel.endeavour.client.impl.AttributeName;

import javax.annotation.Nullable;

/** An interface to read a generic collection of key-value pairs. */
public interface ReadableKeyValuePairs<V> {
  /**
   * Returns the number of elements in this collection.
   *
   * @return the number of elements in this collection.
   */
  int size();

  /**
   * Returns whether this collection is empty.
   *
   * @return <code>true</code> if this collection is empty, <code>false</code>
   *     otherwise.
   */
  boolean isEmpty();

  /**
   * Applies the given {@code consumer} to each entry in this collection.
   *
   * @param consumer the consumer called with every key/value pair.
   */
  void forEach(KeyValueConsumer<V> consumer);

  /**
   * Returns the value mapped by <code>key</code> or null if key not found.
   *
   * @param key the AttributeName with which the expected value is associated.
   * @return the value mapped by <code>key</code> or null if key not found.
   */
  @Nullable
  V get(AttributeName key);

  /**
   * An interface that is used to provide a callback to be used on all elements on unprocessed
   * labels/attributes.
   */
  interface KeyValueConsumer<V> {
    /**
     * Called once for each pair. There is no return value to stop iteration, so a consumer always
     * sees every pair and must keep its own state.
     */
    void consume(AttributeName key, V value);
  }
}
