/*
 * Reads and writes token bucket state in a Redis hash, using one pooled Jedis connection.
 * retrieveImpl pipelines the server TIME with an HMGET, optionally watching the key first, and
 * returns a Bucket refilled up to Redis's clock. persist writes the fields back inside MULTI/EXEC
 * and reports a concurrent write as ConcurrentModificationException. An optimistic update runs
 * watchAndRetrieve, then changes the bucket, then persist, and close releases any watch and the
 * connection.
 */
package com.elverel.tokenbucket.service.impl;

import com.google.common.collect.ImmutableMap;
import com.elverel.tokenbucket.service.TokenBucketId;
import com.elverel.tokenbucket.service.TokenBucketProperties;

import java.time.Instant;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.OptionalLong;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.Transaction;

/**
 * Data access object for Redis-based bucket storage.
 */
class RedisTokenBucketDao implements AutoCloseable {

  private static final String TOKEN_BUCKET_KEY_PREFIX = "token.bucket";

  /**
   * Hash fields hold the last-update time in epoch millis, the fractional available count, and the
   * overridden capacity.
   */
  private static final String FIELD_LAST_REFILL_MILLIS = "l";
  private static final String FIELD_AVAILABLE = "a";
  private static final String FIELD_OVERRIDDEN_CAPACITY = "c";

  /**
   * Set when a WATCH is queued and cleared after EXEC, so close sends UNWATCH only when a watch
   * may still be active.
   */
  private boolean isWatched = false;

  private final Jedis m_jedis;

  RedisTokenBucketDao(Jedis jedis) {
    m_jedis = jedis;
  }

  Bucket retrieve(TokenBucketProperties properties) {
    return retrieveImpl(properties, false);
  }

  Bucket watchAndRetrieve(TokenBucketProperties properties) {
    return retrieveImpl(properties, true);
  }

  private Bucket retrieveImpl(TokenBucketProperties properties, boolean watch) {
    String key = getKeyAsString(properties.getBucketId());
    Response<List<String>> timeResponse;
    Pipeline pipeline = m_jedis.pipelined();
    {
      // The server's clock is used instead of the local one, so every client refills against the
      // same time source.
      timeResponse = pipeline.time();
      if (watch) {
        // WATCH is queued before HMGET, so any change to the key after the read makes the later
        // EXEC fail.
        pipeline.watch(key);
        isWatched = true;
      }
      Response<List<String>> hmgetResponse = pipeline.hmget(key,
          FIELD_LAST_REFILL_MILLIS,
          FIELD_AVAILABLE,
          FIELD_OVERRIDDEN_CAPACITY);
      pipeline.sync();

      List<String> redisNow = timeResponse.get();
      long epochSeconds = Long.parseLong(redisNow.get(0));
      // TIME returns seconds and microseconds; the microsecond part becomes the nanosecond
      // adjustment.
      long nanoAdjustment = TimeUnit.MICROSECONDS.toNanos(Long.parseLong(redisNow.get(1)));
      Instant now = Instant.ofEpochSecond(epochSeconds, nanoAdjustment);

      List<String> values = hmgetResponse.get();

      String lastRefillStr = values.get(0);
      // A missing key reads as a last refill at the epoch with zero tokens, so updateToInstant
      // below refills it to full capacity.
      long lastRefillMillis = lastRefillStr == null ? 0L : Long.parseLong(lastRefillStr);
      Instant lastRefill = Instant.ofEpochMilli(lastRefillMillis);

      String availableStr = values.get(1);
      double available = availableStr == null ? 0 : Double.parseDouble(availableStr);

      String overriddenCapacityStr = values.get(2);
      OptionalLong overriddenCapacity = overriddenCapacityStr == null ? OptionalLong.empty()
          : OptionalLong.of(Long.parseLong(overriddenCapacityStr));
      Bucket bucket = new Bucket(properties, lastRefill, available, overriddenCapacity);
      bucket.updateToInstant(now);

      return bucket;
    }
  }

  void persist(Bucket bucket) throws ConcurrentModificationException {
    TokenBucketProperties properties = bucket.getProperties();
    String stringKey = getKeyAsString(properties.getBucketId());

    Transaction t = m_jedis.multi();
    {
      OptionalLong overridenCapacity = bucket.getOverridenCapacity();
      if (overridenCapacity != null && overridenCapacity.isPresent()) {
        t.hmset(stringKey, ImmutableMap.of(
            FIELD_LAST_REFILL_MILLIS, Long.toString(bucket.getLastUpdate().toEpochMilli()),
            FIELD_AVAILABLE, Double.toString(bucket.getAvailable()),
            FIELD_OVERRIDDEN_CAPACITY, Long.toString(overridenCapacity.getAsLong())));
      } else {
        t.hmset(stringKey, ImmutableMap.of(
            FIELD_LAST_REFILL_MILLIS, Long.toString(bucket.getLastUpdate().toEpochMilli()),
            FIELD_AVAILABLE, Double.toString(bucket.getAvailable())));
      }
      // The TTL is the seconds until full plus one; once it lapses, the missing key reads as full
      // anyway, so no state is lost.
      t.expire(stringKey, (int) bucket.getTimeUntilFull().getSeconds() + 1);
      List<Object> exec = t.exec();
      isWatched = false;

      // A null or empty result means the transaction was discarded because the watched key changed
      if (exec == null) {
        throw new ConcurrentModificationException();
      }
      if (exec.isEmpty()) {
        throw new ConcurrentModificationException();
      }
    }
  }

  void delete(TokenBucketId id) {
    // Removes the stored state; the next retrieve then sees a full bucket.
    m_jedis.del(getKeyAsString(id));
  }

  @Override
  public void close() {
    if (isWatched) {
      // Clears a pending WATCH before the connection is closed, which for a pooled Jedis hands it
      // back to the pool.
      m_jedis.unwatch();
    }
    m_jedis.close();
  }

  private static String getKeyAsString(TokenBucketId id) {
    // The key format is token.bucket:<type>:<id>, for example token.bucket:api:42.
    return new StringBuilder()
        .append(TOKEN_BUCKET_KEY_PREFIX)
        .append(':')
        .append(id.getType())
        .append(':')
        .append(id.getId())
        .toString();
  }
}
