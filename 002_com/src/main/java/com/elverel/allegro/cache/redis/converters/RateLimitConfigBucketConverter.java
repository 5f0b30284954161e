/*
 * Converts rate-limit config buckets to and from a hash of capacity, fill seconds and strategy,
 * stored under the config key name. fromDao replaces missing or empty fields with defaults. The
 * field names and the fill-time default are shared with RateLimitBucketConverter.
 */
package com.elverel.allegro.cache.redis.converters;

import com.google.common.base.Strings;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.redis.dao.BucketDao;
import com.elverel.allegro.domain.exceptions.AllegroInvalidBucketDescriptorException;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.domain.model.RateLimitStrategy;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class RateLimitConfigBucketConverter {
	/**
	 * Package-private so RateLimitBucketConverter uses the same fill-time default. A capacity of
	 * -1 is what a missing capacity field reads back as.
	 */
	static final Duration DEFAULT_FILL_DURATION = Duration.ZERO;
	static final long DEFAULT_CAPACITY = -1;

	public static final String FIELD_TIME_FILL_SECONDS = "t";
	public static final String FIELD_CAPACITY = "c";
	static final String FIELD_RATELIMIT_STRATEGY = "s";

	/**
	 * The fill time is cut to whole seconds, e.g. 90.5 s is stored as "90". The key comes from
	 * getValidConfigBucketKeyNameUsingDefault, not from the bucket id itself.
	 */
	public static BucketDao toDao(RateLimitConfigBucket bucket) {
		Map<String, String> map = new HashMap<>();
		map.put(FIELD_CAPACITY, Long.toString(bucket.getCapacity()));
		map.put(FIELD_TIME_FILL_SECONDS, Long.toString(bucket.getTimeToFill().getSeconds()));
		map.put(FIELD_RATELIMIT_STRATEGY, bucket.getStrategy().getShortName());

		return new BucketDao(DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucket.getBucketId()), map);
	}

	/**
	 * For example, {"c": "10"} gives capacity 10, fill time Duration.ZERO and the default
	 * strategy. A non-numeric capacity or fill time throws NumberFormatException.
	 */
	public static RateLimitConfigBucket fromDao(BucketDao bucketDao) throws AllegroInvalidBucketDescriptorException {
		IBucketId bucketId = DefaultCacheKeyNamespace.toBucketId(bucketDao.getKeyName());

		String capacityStr = bucketDao.getProperties().get(FIELD_CAPACITY);
		long capacity = Strings.isNullOrEmpty(capacityStr) ? DEFAULT_CAPACITY : Long.parseLong(capacityStr);

		String strategyShortName = bucketDao.getProperties().get(FIELD_RATELIMIT_STRATEGY);
		RateLimitStrategy strategy = RateLimitStrategy.createFromShortNameOrDefault(strategyShortName);

		String timeToFillStr = bucketDao.getProperties().get(FIELD_TIME_FILL_SECONDS);
		// Null and empty are both read as missing, so a toDao then fromDao round trip keeps every
		// value except fill time below one second.
		Duration timeToFill = Strings.isNullOrEmpty(timeToFillStr) ? DEFAULT_FILL_DURATION : Duration.ofSeconds(Long.parseLong(timeToFillStr));

		return new RateLimitConfigBucket(bucketId, capacity, timeToFill, strategy);
	}
}
