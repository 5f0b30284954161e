/*
 * Reads and writes token-bucket rate-limit config and state in Redis over one Jedis connection,
 * which the repository owns and releases in close. The snapshot method puts a WATCH on the state
 * key, reads of the candidate config keys, a TIME call and the state read into one pipeline. It
 * then brings the state bucket up to that time with updateToInstant. When a config exists but no
 * state does, it builds a default state from the config. State writes pass the bucket's
 * empty-to-full duration to saveDao, while config writes use saveDao without a duration.
 */
package com.elverel.allegro.cache.redis;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.cache.redis.converters.RateLimitBucketConverter;
import com.elverel.allegro.cache.redis.converters.RateLimitConfigBucketConverter;
import com.elverel.allegro.cache.redis.dao.BucketDao;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.ConfigStateDataSnapshot;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitBucket;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

public class RedisRateLimitRepository implements IRateLimitRepository {

    private final AllegroLogger LOGGER = AllegroLogger.getLogger(getClass());

    private Jedis connection;

    public RedisRateLimitRepository(Jedis connection) {
        this.connection = connection;
    }

    @Override
    public Optional<ConfigStateDataSnapshot<RateLimitConfigBucket, RateLimitBucket>>
            getConfigAndStateBucketsSnapshot(IBucketId bucketId) throws AllegroRedisException {
        Pipeline pipeline = connection.pipelined();
        // As in the lease repository, only the state key is watched before the batched reads.
        pipeline.watch(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId));
        List<AllegroFutureRedisObject<BucketDao>> configDaoList =
                RepositoryUtils.getBucketsDaoOrderedList(DefaultCacheKeyNamespace.getAllValidConfigBucketKeyNames(bucketId), pipeline);
        Response<List<String>> timeResponse = pipeline.time();
        AllegroFutureRedisObject<BucketDao> futureStateBucketDao =
                RepositoryUtils.getBucketDao(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId), pipeline);
        pipeline.sync();
        BucketDao futureConfigBucketDao =
                RepositoryUtils.fetchFirstValidBucketDao(configDaoList).orElse(null);
        Instant redisTime = RepositoryUtils.getTimeInstantFromPipelineTimeResponse(timeResponse);
        RateLimitConfigBucket configBucket = getRateLimitConfigBucketFromDao(futureConfigBucketDao);
        RateLimitBucket stateBucket = getRateLimitBucketFromDao(futureStateBucketDao.get(), redisTime);
        // Without a config the result is empty, even when a state bucket exists, and that state is
        // dropped.
        if (configBucket == null) {
            return Optional.empty();
        } else if (stateBucket == null) {
            LOGGER.info(String.format("no state bucket found with redis key %s, init the default",
                    DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)));
            // The default state takes its capacity, time to fill and strategy from the config,
            // with zero or empty values for the remaining arguments.
            stateBucket = new RateLimitBucket(bucketId,
                    Instant.ofEpochMilli(0), 0, OptionalLong.empty(),
                    configBucket.getCapacity(),
                    configBucket.getTimeToFill(), configBucket.getStrategy());
            // In this branch the snapshot time comes from the local clock of the application host,
            // not from Redis.
            redisTime = Instant.now();
        }
        // An existing state was already brought up to redisTime inside getRateLimitBucketFromDao,
        // so this repeats the call with the same instant. For a default state this is the first
        // call.
        stateBucket.updateToInstant(redisTime);
        return Optional.of(new ConfigStateDataSnapshot<>(configBucket, stateBucket, redisTime));
    }

    @Override
    public RateLimitConfigBucket getRateLimitConfigBucket(IBucketId bucketId) throws AllegroRedisException {
        String redisKeyName = DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId);
        Pipeline pipeline = connection.pipelined();
        pipeline.watch(redisKeyName);
        AllegroFutureRedisObject<BucketDao> futureConfigBucket =
                RepositoryUtils.getBucketDao(redisKeyName, pipeline);
        pipeline.sync();
        // Returns null when no config is stored, whereas the lease repository throws in the same
        // case.
        return getRateLimitConfigBucketFromDao(futureConfigBucket.get());
    }

    @Override
    public RateLimitBucket getRateLimitStateBucket(IBucketId bucketId) throws AllegroRedisException {
        String redisKeyName = DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId);
        Pipeline pipeline = connection.pipelined();
        pipeline.watch(redisKeyName);
        AllegroFutureRedisObject<BucketDao> futureStateBucket =
                RepositoryUtils.getBucketDao(redisKeyName, pipeline);
        // TIME is queued after the read here. Its position only sets where its reply appears in
        // the pipeline.
        Response<List<String>> timeResponse = pipeline.time();
        pipeline.sync();
        Instant redisTime = RepositoryUtils.getTimeInstantFromPipelineTimeResponse(timeResponse);
        // Returns null when the state key is absent. Otherwise the bucket is already brought up to
        // the Redis time.
        return getRateLimitBucketFromDao(futureStateBucket.get(), redisTime);
    }

    @Override
    public void updateRateLimitStateBucket(RateLimitBucket bucket) throws AllegroRedisException {
        BucketDao bucketDao = RateLimitBucketConverter.toDao(bucket);
        // The bucket's empty-to-full duration is passed along with the DAO for the state key.
        RepositoryUtils.saveDao(bucketDao, bucket.getEmptyToFullDuration(), connection);
    }

    @Override
    public void updateRateLimitConfigBucket(RateLimitConfigBucket bucket) throws AllegroRedisException {
        BucketDao bucketDao = RateLimitConfigBucketConverter.toDao(bucket);
        // Config writes pass no duration to saveDao.
        RepositoryUtils.saveDao(bucketDao, connection);
    }

    @Override
    public void deleteRateLimitStateBucket(IBucketId bucketId) throws AllegroRedisException {
        // No timestamp check, unlike the lease repository's config delete.
        RepositoryUtils.delete(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId), connection);
    }

    @Override
    public void deleteRateLimitConfigBucket(IBucketId bucketId) throws AllegroRedisException {
        RepositoryUtils.delete(DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId), connection);
    }

    @Override
    public void close() {
        connection.close();
    }

    /**
     * Lets callers pass an absent key straight through as null.
     */
    private RateLimitConfigBucket getRateLimitConfigBucketFromDao(BucketDao bucketDao) throws AllegroRedisException {
        return bucketDao != null ? RateLimitConfigBucketConverter.fromDao(bucketDao) : null;
    }

    /**
     * Converts the stored state and brings it up to the given time, or returns null when nothing
     * is stored.
     */
    private RateLimitBucket getRateLimitBucketFromDao(BucketDao bucketDao, Instant time) {
        if (bucketDao == null) {
            return null;
        } else {
            RateLimitBucket rateLimitBucket = RateLimitBucketConverter.fromDao(bucketDao);
            rateLimitBucket.updateToInstant(time);
            return rateLimitBucket;
        }
    }
}
