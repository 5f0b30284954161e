package com.elverel.domain.caching;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A key-value cache shared by the processes of the server.
 *
 * @param <KeyType> the type of the keys
 * @param <ValueType> the type of the values (and of the members of stored collections)
 */
public interface ICacheService<KeyType, ValueType> {

    /** Connects to or sets up the cache; called once before any other call. */
    void initialize();

    /** Releases what the cache holds (connections, threads). */
    void shutdown();

    void store(KeyType key, ValueType val);

    /** Stores a value that expires after the given number of seconds. */
    void store(KeyType key, ValueType val, int ttlSeconds);

    /** The value stored under the key, absent when there is none. */
    Optional<ValueType> load(KeyType key);

    void drop(KeyType key);

    /** The hash stored under the key; empty when there is none. */
    Map<ValueType, ValueType> loadMap(KeyType key);

    /** The set stored under the key; empty when there is none. */
    Set<ValueType> loadSet(KeyType key);

    /** The list stored under the key; empty when there is none. */
    List<ValueType> loadList(KeyType key);
}
