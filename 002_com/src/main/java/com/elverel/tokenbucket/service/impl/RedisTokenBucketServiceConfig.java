/*
 * Mutable bean of Redis connection settings that RedisTokenBucketDaoFactory reads to size its pool
 * and to choose between a single host and Sentinel. Host and port are read only when sentinel mode
 * is off. Master name and sentinel hosts are read only when it is on. Timeout and password are
 * passed to either pool type.
 */
package com.elverel.tokenbucket.service.impl;

import java.util.Set;

/**
 * Redis configuration holder. Used to create {@link Jedis} client.
 *
 */
public class RedisTokenBucketServiceConfig {
  private String m_host;
  private int m_port;
  private String m_password;
  /**
   * Passed to either pool as its timeout in milliseconds; the default is five seconds.
   */
  private int m_timeoutMillis = 5_000;
  /**
   * Default pool limits are at most 20 connections in total, with between 5 and 10 kept idle.
   */
  private int m_maxTotalConnections = 20;
  private int m_maxIdleConnections = 10;
  private int m_minIdleConnections = 5;
  private int m_maxConsumeAttempts = 2;
  private boolean m_sentinelEnabled;
  private String m_sentinelMasterName;
  /**
   * Each entry is passed to JedisSentinelPool as a sentinel address.
   */
  private Set<String> m_sentinelHosts;

  public String getHost() {
    return m_host;
  }

  public void setHost(String host) {
    m_host = host;
  }

  public int getPort() {
    return m_port;
  }

  public void setPort(int port) {
    m_port = port;
  }

  public String getPassword() {
    return m_password;
  }

  public void setPassword(String password) {
    m_password = password;
  }

  public int getTimeoutMillis() {
    return m_timeoutMillis;
  }

  public void setTimeoutMillis(int timeoutMillis) {
    m_timeoutMillis = timeoutMillis;
  }

  public int getMaxTotalConnections() {
    return m_maxTotalConnections;
  }

  public void setMaxTotalConnections(int maxTotalConnections) {
    m_maxTotalConnections = maxTotalConnections;
  }

  public int getMaxIdleConnections() {
    return m_maxIdleConnections;
  }

  public void setMaxIdleConnections(int maxIdleConnections) {
    m_maxIdleConnections = maxIdleConnections;
  }

  public int getMinIdleConnections() {
    return m_minIdleConnections;
  }

  public void setMinIdleConnections(int minIdleConnections) {
    m_minIdleConnections = minIdleConnections;
  }

  public int getMaxConsumeAttempts() {
    return m_maxConsumeAttempts;
  }

  public void setMaxConsumeAttempts(int maxConsumeAttempts) {
    m_maxConsumeAttempts = maxConsumeAttempts;
  }

  public boolean isSentinelEnabled() {
    return m_sentinelEnabled;
  }

  public void setSentinelEnabled(boolean sentinelEnabled) {
    m_sentinelEnabled = sentinelEnabled;
  }

  public String getSentinelMasterName() {
    return m_sentinelMasterName;
  }

  public void setSentinelMasterName(String sentinelMasterName) {
    m_sentinelMasterName = sentinelMasterName;
  }

  public Set<String> getSentinelHosts() {
    return m_sentinelHosts;
  }

  public void setSentinelHosts(Set<String> sentinelHosts) {
    m_sentinelHosts = sentinelHosts;
  }
}
