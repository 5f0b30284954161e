/*
 * Builds one Jedis connection pool from RedisTokenBucketServiceConfig and wraps each borrowed
 * connection in a RedisTokenBucketDao. A Sentinel-backed pool is chosen when sentinel mode is
 * enabled, otherwise a pool for a single host and port. Each DAO must be closed to return its
 * connection, and destroy shuts down the whole pool.
 */
package com.elverel.tokenbucket.service.impl;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.Pool;

class RedisTokenBucketDaoFactory {

  private final Pool<Jedis> m_pool;

  RedisTokenBucketDaoFactory(RedisTokenBucketServiceConfig serviceConfig) {
    m_pool = buildPool(serviceConfig);
  }

  RedisTokenBucketDao newBucketDao() {
    return new RedisTokenBucketDao(m_pool.getResource());
  }

  void destroy() {
    m_pool.destroy();
  }

  private Pool<Jedis> buildPool(RedisTokenBucketServiceConfig serviceConfig) {
    final GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
    poolConfig.setMaxTotal(serviceConfig.getMaxTotalConnections());
    poolConfig.setMaxIdle(serviceConfig.getMaxIdleConnections());
    poolConfig.setMinIdle(serviceConfig.getMinIdleConnections());
    // When all maxTotal connections are in use, getResource waits for one to be returned instead
    // of failing at once.
    poolConfig.setBlockWhenExhausted(true);
    // Zero tests per eviction run means the evictor checks no idle connections.
    poolConfig.setNumTestsPerEvictionRun(0);

    return serviceConfig.isSentinelEnabled()
        ? buildHaPool(serviceConfig, poolConfig)
        : buildSimplePool(serviceConfig, poolConfig);
  }

  private Pool<Jedis> buildHaPool(RedisTokenBucketServiceConfig serviceConfig, GenericObjectPoolConfig poolConfig) {
    return new JedisSentinelPool(
        serviceConfig.getSentinelMasterName(),
        serviceConfig.getSentinelHosts(),
        poolConfig,
        serviceConfig.getTimeoutMillis(),
        serviceConfig.getPassword());
  }

  private Pool<Jedis> buildSimplePool(RedisTokenBucketServiceConfig serviceConfig, GenericObjectPoolConfig poolConfig) {
    return new JedisPool(
        poolConfig,
        serviceConfig.getHost(),
        serviceConfig.getPort(),
        serviceConfig.getTimeoutMillis(),
        serviceConfig.getPassword());
  }
}
