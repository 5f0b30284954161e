/*
 * Converts rate-limit bucket state to and from its hash form, stored under the bucket's state key.
 * Capacity and fill time use the field names from RateLimitConfigBucketConverter, so the state
 * hash carries those config values too. fromDao fills in defaults for missing fields instead of
 * failing.
 */
package com.elverel.allegro.cache.redis.converters;

import com.google.common.base.Strings;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.redis.dao.BucketDao;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitBucket;
import com.elverel.allegro.domain.model.RateLimitStrategy;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalLong;

public class RateLimitBucketConverter {
	/**
	 * "l" holds the last refill time in epoch milliseconds. Fill time is stored under the config
	 * converter's "t" field.
	 */
	private static final String FIELD_LAST_REFILL_MILLIS = "l";
	private static final String FIELD_AVAILABLE = "a";
	private static final String FIELD_OVERRIDDEN_CAPACITY = "o";
	private static final String FIELD_RATELIMIT_STRATEGY = "s";

	/**
	 * available is stored as Double.toString, e.g. 2.5 becomes "2.5". The last update keeps only
	 * millisecond precision, and fill time keeps whole seconds (90.5 s becomes "90"). The
	 * overridden capacity is written only when present, so a missing "o" field reads back as
	 * empty.
	 */
	public static BucketDao toDao(RateLimitBucket bucket) {
		Map<String, String> map = new HashMap<>();
		map.put(FIELD_AVAILABLE, Double.toString(bucket.getAvailable()));
		map.put(FIELD_LAST_REFILL_MILLIS, Long.toString(bucket.getLastUpdate().toEpochMilli()));
		map.put(RateLimitConfigBucketConverter.FIELD_CAPACITY, Long.toString(bucket.getCapacity()));
		map.put(RateLimitConfigBucketConverter.FIELD_TIME_FILL_SECONDS, Long.toString(bucket.getEmptyToFullDuration().getSeconds()));
		if (bucket.getOverriddenCapacity().isPresent()) {
			map.put(FIELD_OVERRIDDEN_CAPACITY, Long.toString(bucket.getOverriddenCapacity().getAsLong()));
		}
		map.put(FIELD_RATELIMIT_STRATEGY, bucket.getStrategy().getShortName());

		return new BucketDao(DefaultCacheKeyNamespace.getStateBucketKeyName(bucket.getBucketId()), map);
	}

	/**
	 * bucketDao must be non-null. A missing last refill gives epoch 0, a missing available gives
	 * 0, a missing capacity gives -1 and a missing fill time gives Duration.ZERO. A malformed
	 * number throws NumberFormatException.
	 */
	public static RateLimitBucket fromDao(BucketDao bucketDao) {
		IBucketId bucketId = DefaultCacheKeyNamespace.toBucketId(bucketDao.getKeyName());

		String lastRefillStr = bucketDao.getProperties().get(FIELD_LAST_REFILL_MILLIS);
		// Only null is treated as missing here; an empty string reaches Long.parseLong and throws.
		// Capacity and fill time, by contrast, treat empty the same as missing.
		long lastRefillMillis = lastRefillStr == null ? 0 : Long.parseLong(lastRefillStr);
		Instant lastRefill = Instant.ofEpochMilli(lastRefillMillis);

		String availableStr = bucketDao.getProperties().get(FIELD_AVAILABLE);
		double available = availableStr == null ? 0 : Double.parseDouble(availableStr);

		String overriddenCapacityStr = bucketDao.getProperties().get(FIELD_OVERRIDDEN_CAPACITY);
		OptionalLong overriddenCapacity = overriddenCapacityStr == null
				? OptionalLong.empty()
				: OptionalLong.of(Long.parseLong(overriddenCapacityStr));

		String capacityStr = bucketDao.getProperties().get(RateLimitConfigBucketConverter.FIELD_CAPACITY);
		long capacity = Strings.isNullOrEmpty(capacityStr) ? -1 : Long.parseLong(capacityStr);

		String timeToFillStr = bucketDao.getProperties().get(RateLimitConfigBucketConverter.FIELD_TIME_FILL_SECONDS);
		Duration timeToFill = Strings.isNullOrEmpty(timeToFillStr) ? RateLimitConfigBucketConverter.DEFAULT_FILL_DURATION
				: Duration.ofSeconds(Long.parseLong(timeToFillStr));

		String strategyShortName = bucketDao.getProperties().get(FIELD_RATELIMIT_STRATEGY);
		RateLimitStrategy strategy = RateLimitStrategy.createFromShortNameOrDefault(strategyShortName);

		return new RateLimitBucket(bucketId, lastRefill, available, overriddenCapacity, capacity, timeToFill, strategy);
	}
}
