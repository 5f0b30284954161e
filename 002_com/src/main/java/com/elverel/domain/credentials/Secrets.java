/*
 * Wraps a map from key to ISecret, and every factory builds that map and hands it to the private
 * constructor. String values become text secrets through Secret.newSecret. asStringMap reverses
 * this by calling getString on each entry.
 */
package com.elverel.domain.credentials;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class Secrets implements ISecrets {

  public static Secrets of(final Map<String, String> stringBag) {
    // A null map gives an empty Secrets, so size is 0 and get returns null for any key.
    if (stringBag == null) {
      return new Secrets(Collections.emptyMap());
    } else {
      final Map<String, ISecret> retBag =
        stringBag.entrySet().stream()
          .collect(Collectors.toMap(Map.Entry::getKey, kv -> Secret.newSecret(kv.getValue())));
      return new Secrets(retBag);
    }
  }

  /**
   * Creates secrets from alternating keys and values.
   */
  public static Secrets of(final String... kvs) {
    // Keys and values alternate, so the count must be even. For example, ("a","1","b","2") gives
    // a→1 and b→2, while three arguments fail here. A repeated key keeps its last value, because
    // put overwrites.
    Preconditions.checkArgument((kvs.length % 2) == 0);
    Preconditions.checkArgument(!Arrays.asList(kvs).contains(null));
    final Map<String, String> stringMap = new HashMap<>();
    for (int i = 0; i < kvs.length; i = i + 2) {
      stringMap.put(kvs[i], kvs[i + 1]);
    }
    return Secrets.of(stringMap);
  }

  /**
   * A null value is allowed here: it becomes a text secret with null data, so the checks below
   * pass.
   */
  public static Secrets of(final String key, final String value) {
    return Secrets.of(key, Secret.newSecret(value));
  }

  public static Secrets of(final String key, final ISecret ksecret) {
    Preconditions.checkNotNull(key);
    Preconditions.checkNotNull(ksecret);
    final Map<String, ISecret> kv = Map.of(key, ksecret);
    return new Secrets(kv);
  }

  private Map<String, ISecret> m_map;

  private Secrets(final Map<String, ISecret> map) {
    m_map = map;
  }

  @Override
  public ISecret get(final String key) {
    Preconditions.checkNotNull(key);
    return m_map.get(key);
  }

  @Override
  public boolean contains(final String key) {
    return m_map.containsKey(key);
  }

  @Override
  public int size() {
    return m_map.size();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final Secrets secrets = (Secrets) o;
    return Objects.equal(m_map, secrets.m_map);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(m_map);
  }

  @Override
  public Map<String, String> asStringMap() {
    // Throws if any secret is binary, since getString rejects binary data.
    return m_map.entrySet().stream()
      .collect(Collectors.toMap(Map.Entry::getKey, kv -> kv.getValue().getString()));
  }



}
