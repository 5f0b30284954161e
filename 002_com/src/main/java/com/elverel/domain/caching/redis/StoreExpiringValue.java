package com.elverel.domain.caching.redis;

import redis.clients.jedis.Jedis;

/**
 * Stores a value under a key so that it expires after a number of seconds.
 */
class StoreExpiringValue implements IRedisCallback<String> {
    private final byte[] m_key;
    private final int m_ttlSeconds;
    private final byte[] m_value;

    StoreExpiringValue(byte[] key, int ttlSeconds, byte[] value) {
        m_key = key;
        m_ttlSeconds = ttlSeconds;
        m_value = value;
    }

    @Override
    public String doAction(Jedis instance) {
        return instance.setex(m_key, m_ttlSeconds, m_value);
    }
}
