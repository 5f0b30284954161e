/*
 * Probes a Redis server by borrowing a pooled connection, sending PING and telling the factory
 * whether the reply was PONG. Any failure, including failing to get a connection, gives a
 * not-responded context plus the exception.
 */
package com.elverel.service.status;

import com.google.common.base.Preconditions;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Judges a cache server by whether it answers PING with PONG.
 */
public class CacheServerStatusMonitor<S> implements IStatusMonitor<S>
{
    private final IStatusFactory<CacheServerStatusContext, S> m_factory;
    private final JedisPool m_pool;

    public CacheServerStatusMonitor(IStatusFactory<CacheServerStatusContext, S> factory, JedisPool pool)
    {
        m_factory = Preconditions.checkNotNull(factory);
        m_pool = Preconditions.checkNotNull(pool);
    }

    @Override
    public S getStatus()
    {
        // Closing the pooled Jedis in try-with-resources returns it to the pool for the next
        // probe.
        try (Jedis jedis = m_pool.getResource())
        {
            boolean responded = "PONG".equalsIgnoreCase(jedis.ping());
            return m_factory.createStatus(new CacheServerStatusContext(responded), null);
        }
        catch (Exception e)
        {
            return m_factory.createStatus(new CacheServerStatusContext(false), e);
        }
    }
}
