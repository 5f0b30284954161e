package com.elverel.domain.caching.redis;

import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * Reads the whole list stored under a key; empty when there is none.
 */
class LoadList implements IRedisCallback<List<byte[]>> {
    private final byte[] m_key;

    LoadList(byte[] key) {
        m_key = key;
    }

    @Override
    public List<byte[]> doAction(Jedis instance) {
        return instance.lrange(m_key, 0, -1);
    }
}
