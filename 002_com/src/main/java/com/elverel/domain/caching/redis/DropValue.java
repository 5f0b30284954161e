package com.elverel.domain.caching.redis;

import redis.clients.jedis.Jedis;

/**
 * Deletes a key; the result is how many keys were deleted.
 */
class DropValue implements IRedisCallback<Long> {
    private final byte[] m_key;

    DropValue(byte[] key) {
        m_key = key;
    }

    @Override
    public Long doAction(Jedis instance) {
        return instance.del(m_key);
    }
}
