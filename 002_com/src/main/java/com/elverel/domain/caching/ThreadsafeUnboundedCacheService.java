package com.elverel.domain.caching;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache held in the memory of this process, without a size limit. Values stored with a time to
 * live are dropped when they are next read after they expired. Only single values are stored, so
 * the map, set and list loads find nothing.
 */
public class ThreadsafeUnboundedCacheService<KeyType, ValueType> implements ICacheService<KeyType, ValueType> {

    private static final class Entry<V> {
        final V m_value;
        /** Milliseconds since the epoch; Long.MAX_VALUE for a value that does not expire. */
        final long m_expiresAt;

        Entry(V value, long expiresAt) {
            m_value = value;
            m_expiresAt = expiresAt;
        }
    }

    private final Map<KeyType, Entry<ValueType>> m_entries = new ConcurrentHashMap<>();

    @Override
    public void initialize() {
        // nothing to set up
    }

    @Override
    public void shutdown() {
        m_entries.clear();
    }

    @Override
    public void store(KeyType key, ValueType val) {
        m_entries.put(key, new Entry<>(val, Long.MAX_VALUE));
    }

    @Override
    public void store(KeyType key, ValueType val, int ttlSeconds) {
        m_entries.put(key, new Entry<>(val, System.currentTimeMillis() + ttlSeconds * 1000L));
    }

    @Override
    public Optional<ValueType> load(KeyType key) {
        Entry<ValueType> entry = m_entries.get(key);
        if (entry == null) {
            return Optional.absent();
        }
        if (entry.m_expiresAt <= System.currentTimeMillis()) {
            m_entries.remove(key, entry);
            return Optional.absent();
        }
        return Optional.fromNullable(entry.m_value);
    }

    @Override
    public void drop(KeyType key) {
        m_entries.remove(key);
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
