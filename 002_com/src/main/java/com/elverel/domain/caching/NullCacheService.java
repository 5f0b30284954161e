package com.elverel.domain.caching;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache that keeps nothing: every store is dropped and every load finds nothing.
 */
public class NullCacheService<KeyType, ValueType> implements ICacheService<KeyType, ValueType> {

    @Override
    public void initialize() {
        // nothing to set up
    }

    @Override
    public void shutdown() {
        // nothing to release
    }

    @Override
    public void store(KeyType key, ValueType val) {
        // dropped
    }

    @Override
    public void store(KeyType key, ValueType val, int ttlSeconds) {
        // dropped
    }

    @Override
    public Optional<ValueType> load(KeyType key) {
        return Optional.absent();
    }

    @Override
    public void drop(KeyType key) {
        // nothing stored
    }

    @Override
    public Map<ValueType, ValueType> loadMap(KeyType key) {
        return Collections.emptyMap();
    }

    @Override
    public Set<ValueType> loadSet(KeyType key) {
        return Collections.emptySet();
    }

    @Override
    public List<ValueType> loadList(KeyType key) {
        return Collections.emptyList();
    }
}
