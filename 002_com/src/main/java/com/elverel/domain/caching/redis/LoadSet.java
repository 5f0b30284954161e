package com.elverel.domain.caching.redis;

import java.util.Set;

import redis.clients.jedis.Jedis;

/**
 * Reads the members of the set stored under a key; empty when there is none.
 */
class LoadSet implements IRedisCallback<Set<byte[]>> {
    private final byte[] m_key;

    LoadSet(byte[] key) {
        m_key = key;
    }

    @Override
    public Set<byte[]> doAction(Jedis instance) {
        return instance.smembers(m_key);
    }
}
