/*
 * Checks and parses concurrency-limit config buckets from their hash form, and writes them back.
 * fromDao requires a key whose type segment matches CONCURRENT, a bucket-type field and a
 * non-negative integer capacity. The timestamp is optional.
 */
package com.elverel.allegro.cache.redis.converters;

import com.google.common.base.Strings;
import com.elverel.allegro.cache.redis.dao.BucketDao;
import com.elverel.allegro.domain.exceptions.AllegroInvalidBucketDescriptorException;
import com.elverel.allegro.domain.model.BucketType;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;

import java.util.HashMap;
import java.util.Map;

public class ConcurrentConfigBucketConverter {
	public static final String FIELD_CAPACITY = "c";
	public static final String FIELD_BUCKET_TYPE = "b";
	/**
	 * toDao never writes this field, so a bucket written by toDao and read back gets timestamp 0.
	 */
	public static final String FIELD_TIMESTAMP_EPOCH = "t";


	public static ConcurrencyLimitConfigBucket fromDao(BucketDao bucketDao) throws AllegroInvalidBucketDescriptorException {
		if (bucketDao == null) {
			return null;
		}

		// The type is the second ':'-separated part of the key; for a:b:c it is b. A key with no
		// ':' makes keyParts[1] throw ArrayIndexOutOfBoundsException.
		String[] keyParts = bucketDao.getKeyName().split(":");
		String bucketType = keyParts[1];
		if (!bucketType.equals(BucketType.CONCURRENT.toString())) {
			throw new AllegroInvalidBucketDescriptorException(
					String.format("Type mismatch! Expected: %s, found: %s", BucketType.CONCURRENT.toString(), bucketType));
		}

		int capacity;
		// Only the presence of this field is checked; its value is not compared with anything.
		String typeStr = bucketDao.getProperties().get(FIELD_BUCKET_TYPE);
		if (typeStr == null) {
			throw new AllegroInvalidBucketDescriptorException(
					String.format("Unknown type: %s", typeStr));
		}

		String capacityStr = bucketDao.getProperties().get(FIELD_CAPACITY);
		// A missing capacity field reaches Integer.parseInt as null, which throws
		// NumberFormatException, so it is reported as "not integer". A value such as "-3" parses
		// but is rejected as negative.
		try {
			capacity = Integer.parseInt(capacityStr);
			if (capacity < 0) {
				throw new AllegroInvalidBucketDescriptorException(
						String.format("Field capacity (%s) is negative (%d)", FIELD_CAPACITY, capacity));
			}
		} catch (NumberFormatException e) {
			throw new AllegroInvalidBucketDescriptorException(
					String.format("Field capacity (%s) not integer", FIELD_CAPACITY));
		}

		String timestampStr = bucketDao.getProperties().get(FIELD_TIMESTAMP_EPOCH);
		// A missing, empty or non-numeric timestamp leaves 0.
		long timestamp = 0;
		if (!Strings.isNullOrEmpty(timestampStr)) {
			try {
				timestamp = Long.parseLong(timestampStr);
			} catch (NumberFormatException e) {
			}
		}

		return new ConcurrencyLimitConfigBucket(bucketDao.getKeyName(), capacity, timestamp);
	}

	/**
	 * Writes only the capacity and the bucket-type marker, under getRedisKey() used as is.
	 */
	public static BucketDao toDao(ConcurrencyLimitConfigBucket bucket) {
		Map<String, String> map = new HashMap<>();
		map.put(FIELD_CAPACITY, Integer.toString(bucket.getCapacity()));
		map.put(FIELD_BUCKET_TYPE, "l");
		return new BucketDao(bucket.getRedisKey(), map);
	}
}
