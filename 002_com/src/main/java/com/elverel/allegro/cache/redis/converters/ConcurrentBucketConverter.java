/*
 * Converts concurrency-limit buckets to and from the BucketDao hash form, stored under the
 * bucket's state key. toDao writes the bucket's fields plus a type field. fromDao rebuilds the
 * lease list from the hash fields.
 */
package com.elverel.allegro.cache.redis.converters;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.redis.dao.BucketDao;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.model.ConcurrencyLimitBucket;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.LeaseItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConcurrentBucketConverter {
    private static final AllegroLogger LOGGER = AllegroLogger.getLogger(ConcurrentBucketConverter.class);

    public static final String FIELD_TYPE = "t";

    /**
     * The type field is put last, so it replaces any "t" entry that getFieldsMap might return.
     */
    public static BucketDao toDao(ConcurrencyLimitBucket bucket) {
        Map<String, String> map = bucket.getFieldsMap();
        map.put(FIELD_TYPE, "l");

        return new BucketDao(DefaultCacheKeyNamespace.getStateBucketKeyName(bucket.getId()), map);
    }

    /**
     * A null dao gives null. Only fields that LeaseItem.isLeaseKey accepts become leases; other
     * fields, including the type field, are ignored. The timestamp comes from the caller, not from
     * the hash.
     */
    public static ConcurrencyLimitBucket fromDao(BucketDao dao, long currTimestamp) {
        if (dao == null) {
            return null;
        }
        IBucketId bucketId = DefaultCacheKeyNamespace.toBucketId(dao.getKeyName());

        List<LeaseItem> leases = new ArrayList<LeaseItem>();
        for( Map.Entry<String,String> p : dao.getProperties().entrySet()) {
            // A lease that fails to parse is logged and skipped, so the remaining leases are still
            // loaded.
            try {
                if (LeaseItem.isLeaseKey(p.getKey())) {
                    leases.add( LeaseItem.get(p.getKey(), p.getValue()));
                }
            } catch (Exception ex) {
                LOGGER.error(String.format("Bucket id: %s, error: %s", dao.getKeyName(), ex.getMessage()));
            }
        }

        return new ConcurrencyLimitBucket(bucketId,
                currTimestamp,
                leases);
    }
}
