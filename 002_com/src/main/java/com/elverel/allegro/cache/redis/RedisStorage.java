/*
 * Hands out repositories, each bound to its own connection borrowed from the shared Jedis pool.
 * Callers must close every repository they get so its connection goes back to the pool.
 */
package com.elverel.allegro.cache.redis;

import com.elverel.allegro.cache.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.cache.IStorage;

import redis.clients.jedis.JedisPool;

public class RedisStorage implements IStorage {
    private final JedisPool jedisPool;

    public RedisStorage(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public IConcurrencyLimitRepository getConcurrencyLimitRepository() {
        return new ConcurrentRepository(jedisPool.getResource());
    }

    @Override
    public IRateLimitRepository getRateLimitRepository() {
        return new RedisRateLimitRepository(jedisPool.getResource());
    }
}
