package com.elverel.domain.caching.redis;

import redis.clients.jedis.Jedis;

/**
 * Reads the value stored under a key; null when there is none.
 */
class LoadValue implements IRedisCallback<byte[]> {
    private final byte[] m_key;

    LoadValue(byte[] key) {
        m_key = key;
    }

    @Override
    public byte[] doAction(Jedis instance) {
        return instance.get(m_key);
    }
}
