package com.elverel.io.opentelemetry.common;

import com.elverel.endeavour.client.impl.AttributeName;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Key-value pairs kept in one list: key at even indexes, its value at the next odd one. The keys
 * are attribute names (labels may also use plain strings as keys).
 */
@Immutable
abstract class ImmutableKeyValuePairs<V> implements ReadableKeyValuePairs<V> {

  abstract List<Object> data();

  @Override
  public int size() {
    return data().size() / 2;
  }

  @Override
  public boolean isEmpty() {
    return data().isEmpty();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void forEach(KeyValueConsumer<V> consumer) {
    List<Object> data = data();
    for (int i = 0; i < data.size(); i += 2) {
      Object key = data.get(i);
      if (key instanceof AttributeName) {
        consumer.consume((AttributeName) key, (V) data.get(i + 1));
      } else {
        consumer.consume(AttributeName.create(String.valueOf(key)), (V) data.get(i + 1));
      }
    }
  }

  @Override
  @Nullable
  @SuppressWarnings("unchecked")
  public V get(AttributeName key) {
    List<Object> data = data();
    for (int i = 0; i < data.size(); i += 2) {
      Object k = data.get(i);
      if (key.equals(k) || (!(k instanceof AttributeName) && key.toString().equals(k))) {
        return (V) data.get(i + 1);
      }
    }
    return null;
  }

  /**
   * Orders the pairs by the text of their keys, keeps the last value given for a key, and drops
   * pairs whose key or value is null and custom names that are empty.
   */
  static List<Object> sortAndFilter(Object[] data) {
    if (data.length % 2 != 0) {
      throw new IllegalArgumentException(
          "You must provide an even number of key/value pair arguments.");
    }
    Map<Object, Object> lastValues = new LinkedHashMap<>();
    for (int i = 0; i < data.length; i += 2) {
      Object key = data[i];
      if (key == null || (key instanceof AttributeName && !((AttributeName) key).isValid())) {
        continue;
      }
      lastValues.remove(key);
      if (data[i + 1] != null) {
        lastValues.put(key, data[i + 1]);
      }
    }
    Map<String, List<Object>> byText = new TreeMap<>();
    lastValues.forEach((k, v) -> {
      List<Object> pair = byText.computeIfAbsent(k.toString(), t -> new ArrayList<>());
      pair.add(k);
      pair.add(v);
    });
    List<Object> sorted = new ArrayList<>(lastValues.size() * 2);
    byText.values().forEach(sorted::addAll);
    return Collections.unmodifiableList(sorted);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    List<Object> data = data();
    for (int i = 0; i < data.size(); i += 2) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(data.get(i)).append('=').append(data.get(i + 1));
    }
    return sb.append('}').toString();
  }
}
