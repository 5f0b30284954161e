/*
 * Tracks whether one Redis connection pool answers PING, for the health checker and for routing in
 * RedisCacheService. A monitor starts online. checkStatus re-pings while the result is offline,
 * and m_online is volatile so routing threads see the latest verdict.
 */
package com.elverel.domain.caching.redis;

import com.elverel.domain.caching.util.health.IMonitorState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;

public class RedisMonitorState implements IMonitorState<JedisPool> {
    private volatile boolean m_online;
    private final JedisPool m_pool;

    private static final int MAX_RETRIES = 3;

    protected Logger m_logger = LoggerFactory.getLogger(RedisMonitorState.class);

    public RedisMonitorState(JedisPool pool) {
        m_pool = pool;
        m_online = true;
    }


    @Override
    public void checkStatus() {
        int tries = 0;
        do
        {
            // Performs one attempt and then up to three retries while the server is offline. For
            // example, tries goes 0, 1, 2, 3, so a dead server is pinged four times.
            checkStatusImpl();
        } while (!m_online && tries++ < MAX_RETRIES);
    }

    private void checkStatusImpl(){
        try (Jedis instance = m_pool.getResource()) {
            String pingRet = instance.ping();
            // Any reply other than "PONG", including null, marks the server offline.
            m_online = "PONG".equals(pingRet);
            if (!m_online) {
                m_logger.warn("jedis ping failed, return={}", ((pingRet == null) ? "NULL" : pingRet));
            }
        }
        catch(JedisException e)
        {
            m_logger.warn("jedis threw exception!", e);
            // A connection or borrow failure also marks the server offline.
            m_online = false;
        }
    }

    @Override
    public boolean isOnline() {
        return this.m_online;
    }

    @Override
    public JedisPool get() {
        return m_pool;
    }

}
