package com.elverel.domain.caching.redis;

import java.util.Map;

import redis.clients.jedis.Jedis;

/**
 * Reads the hash stored under a key; empty when there is none.
 */
class LoadMap implements IRedisCallback<Map<byte[], byte[]>> {
    private final byte[] m_key;

    LoadMap(byte[] key) {
        m_key = key;
    }

    @Override
    public Map<byte[], byte[]> doAction(Jedis instance) {
        return instance.hgetAll(m_key);
    }
}
