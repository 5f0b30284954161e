/*
 * Reads and writes buckets stored as Redis hashes through Jedis, and turns a Redis TIME reply into
 * an Instant. Reads are only queued on a caller's pipeline: getBucketDao sends HGETALL at once but
 * builds the BucketDao later, when get() is called, so get() is meant to be called only after the
 * caller has synced that pipeline. getBucketsDaoOrderedList and fetchFirstValidBucketDao build on
 * this to try several keys in a set order. Writes and deletes each open their own MULTI block and
 * hand it to CommandExecutor.execute.
 */
package com.elverel.allegro.cache.redis;

import com.elverel.allegro.cache.redis.dao.BucketDao;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.utils.CommandExecutor;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.Transaction;

public class RepositoryUtils {
	private static final AllegroLogger LOGGER = AllegroLogger.getLogger(RepositoryUtils.class);

	/**
	 * HGETALL is queued here. The returned object reads the reply only inside get(), so calling
	 * this method costs no round trip.
	 */
	public static AllegroFutureRedisObject<BucketDao> getBucketDao(final String redisKeyName, Pipeline pipeline) {
		LOGGER.debug(String.format("Fetching redis key: %s", redisKeyName));
		Response<Map<String, String>> hgetAllResponse = pipeline.hgetAll(redisKeyName);

		return new AllegroFutureRedisObject<BucketDao>() {
			@Override
			public BucketDao get() throws AllegroRedisException {
				Map<String, String> map = hgetAllResponse.get();
				// Redis replies to HGETALL on a missing key with an empty hash, so an empty map
				// counts as "no bucket" and gives null, not an error.
				if (map == null || map.isEmpty()) {
					LOGGER.info(String.format("No bucket found for %s", redisKeyName));
					return null;
				}

				return new BucketDao(redisKeyName, map);
			}
		};
	}

	/**
	 * Gives one future per key, in the order of the input list, all queued on the same pipeline.
	 * An empty list gives an empty result.
	 */
	public static List<AllegroFutureRedisObject<BucketDao>> getBucketsDaoOrderedList(List<String> redisKeyNames, Pipeline pipeline) {
		LOGGER.debug(String.format("Fetching redis keys: %s", redisKeyNames));

		return redisKeyNames
				.stream()
				.map(key -> getBucketDao(key, pipeline))
				.collect(Collectors.toList());
	}

	/**
	 * Reads the futures in list order and stops at the first non-null one; the rest are never
	 * read. For example, if key a is missing and key b exists, [a, b, c] gives b. An empty list,
	 * or one where every key is missing, gives Optional.empty().
	 */
	public static Optional<BucketDao> fetchFirstValidBucketDao(List<AllegroFutureRedisObject<BucketDao>> daoList) throws AllegroRedisException {
		for (AllegroFutureRedisObject<BucketDao> daoFuture : daoList) {
			BucketDao dao = daoFuture.get();
			if (dao != null) {
				return Optional.of(dao);
			}
		}
		return Optional.empty();
	}

	/**
	 * Duration.ZERO here means the saved key gets no expiry.
	 */
	public static void saveDao(BucketDao bucketDao, Jedis connection) throws AllegroRedisException {
		saveDao(bucketDao, Duration.ZERO, connection);
	}

	public static void saveDao(BucketDao bucketDao, Duration ttl, Jedis connection) throws AllegroRedisException {
		LOGGER.info(String.format("Saving bucket: %s", bucketDao));

		// HMSET only adds or overwrites the given fields, so fields already in the hash but absent
		// from the map stay in place. The expiry is queued in the same MULTI block.
		Transaction tx = connection.multi();
		tx.hmset(bucketDao.getKeyName(), bucketDao.getProperties());
		// Duration.ZERO means no expiry. Other TTLs are cut to whole seconds, e.g. 90.7 s becomes
		// EXPIRE 90, except that a TTL under one second becomes EXPIRE 1.
		if (!ttl.equals(Duration.ZERO)) {
			tx.expire(bucketDao.getKeyName(), ttl.getSeconds() == 0 ? 1 : (int)ttl.getSeconds());
		}

		CommandExecutor.execute(tx);
	}

	/**
	 * bucketId is used as the Redis key exactly as given; no key prefix is added here.
	 */
	public static void delete(String bucketId, Jedis connection) throws AllegroRedisException {
		LOGGER.info(String.format("Deleting bucket: %s", bucketId));
		Transaction tx = connection.multi();
		tx.del(bucketId);
		CommandExecutor.execute(tx);
	}

	public static Instant getTimeInstantFromPipelineTimeResponse(Response<List<String>> pipelineTimeResponse) {
		// Redis TIME replies with [unix seconds, microseconds]
		List<String> redisNow = pipelineTimeResponse.get();
		// For example, ["100", "250"] gives 100 s plus 250 000 ns.
		long epochSeconds = Long.parseLong(redisNow.get(0));
		long nanoAdjustment = TimeUnit.MICROSECONDS.toNanos(Long.parseLong(redisNow.get(1)));
		return Instant.ofEpochSecond(epochSeconds, nanoAdjustment);
	}
}
