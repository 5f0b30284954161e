/*
 * Reads and writes concurrency-limit (lease) buckets in Redis over one Jedis connection, which the
 * repository owns and releases in close. Reads are batched in a pipeline that first WATCHes the
 * key. A MULTI transaction issued later on the same connection is then discarded by Redis at EXEC
 * if another client changed that key in between. A config bucket is replaced only by a strictly
 * newer timestamp and deleted only when the delete timestamp is not older. State buckets are built
 * using Redis server time, then saved or deleted depending on whether they have expired.
 */
package com.elverel.allegro.cache.redis;

import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.redis.converters.ConcurrentBucketConverter;
import com.elverel.allegro.cache.redis.converters.ConcurrentConfigBucketConverter;
import com.elverel.allegro.cache.redis.dao.BucketDao;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.ConcurrencyLimitBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.ConfigStateDataSnapshot;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.utils.CommandExecutor;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.Transaction;

public class ConcurrentRepository implements IConcurrencyLimitRepository {

    private final AllegroLogger LOGGER = AllegroLogger.getLogger(getClass());

    /**
     * Borrowed from the pool by RedisStorage. Calling close hands it back, so the repository must
     * not be used afterwards.
     */
    private Jedis connection;

    public ConcurrentRepository(Jedis connection) {
        this.connection = connection;
    }

    @Override
    public ConfigStateDataSnapshot<ConcurrencyLimitConfigBucket, ConcurrencyLimitBucket>
            getConfigAndStateBucketsSnapshot(IBucketId bucketId) throws AllegroRedisException {
        Pipeline pipeline = connection.pipelined();
        // Watches the state key, not the config keys, before anything is read.
        pipeline.watch(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId));
        List<AllegroFutureRedisObject<BucketDao>> configDaoList =
                RepositoryUtils.getBucketsDaoOrderedList(DefaultCacheKeyNamespace.getAllValidConfigBucketKeyNames(bucketId), pipeline);
        // TIME goes into the same pipeline, so the bucket's clock is the Redis server's and costs
        // no extra round trip.
        Response<List<String>> timeResponse = pipeline.time();
        AllegroFutureRedisObject<BucketDao> futureStateBucket =
                RepositoryUtils.getBucketDao(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId), pipeline);
        // Every Response and future in this pipeline is readable only after sync.
        pipeline.sync();
        BucketDao futureConfigBucket =
                RepositoryUtils.fetchFirstValidBucketDao(configDaoList).orElse(null);
        // getEpochSecond drops any fraction of a second, so the state bucket and the snapshot both
        // use whole seconds.
        long nowTimeSeconds = RepositoryUtils.getTimeInstantFromPipelineTimeResponse(timeResponse).getEpochSecond();
        return new ConfigStateDataSnapshot<>(
                ConcurrentConfigBucketConverter.fromDao(futureConfigBucket),
                ConcurrentBucketConverter.fromDao(futureStateBucket.get(), nowTimeSeconds),
                Instant.ofEpochSecond(nowTimeSeconds));
    }

    @Override
    public void deleteConcurrencyLimitConfigBucket(IBucketId bucketId, long timestamp) throws AllegroRedisException {
        String redisKeyName = DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId);
        Pipeline pipeline = connection.pipelined();
        pipeline.watch(redisKeyName);
        AllegroFutureRedisObject<BucketDao> configBucketDao =
                RepositoryUtils.getBucketDao(redisKeyName, pipeline);
        pipeline.sync();
        ConcurrencyLimitConfigBucket configBucket = ConcurrentConfigBucketConverter.fromDao(configBucketDao.get());
        if (configBucket == null) {
            LOGGER.warn(String.format("delete: %s not found", bucketId));
        }
        else if (configBucket.getTimestamp() > timestamp) {
            LOGGER.warn(String.format("Config bucket %s redis object newer than delete timestamp %s, skipping deletion",
                    configBucket, timestamp));
        }
        else {
            // Because the key was watched during the read above, Redis discards this DEL at EXEC
            // if the key changed since then.
            Transaction tx = connection.multi();
            tx.del(redisKeyName);
            CommandExecutor.execute(tx);
        }
    }

    @Override
    public void updateConcurrencyLimitConfigBucket(IBucketId bucketId, ConcurrencyLimitConfigBucket configBucket)
            throws AllegroRedisException {
        // 1 - first get the bucket
        // 2 - check if the timestamp from update bucket > timestamp from redis
        // 3 - save bucket if greater
        String redisKeyName = DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId);
        Pipeline pipeline = connection.pipelined();
        pipeline.watch(redisKeyName);
        AllegroFutureRedisObject<BucketDao> dao = RepositoryUtils.getBucketDao(redisKeyName, pipeline);
        pipeline.sync();
        ConcurrencyLimitConfigBucket currentConfigBucket = ConcurrentConfigBucketConverter.fromDao(dao.get());
        // Equal timestamps also skip. With a stored 100, an update at 100 is ignored and one at
        // 101 is saved. A delete, by contrast, proceeds on equality.
        if (currentConfigBucket != null
                && currentConfigBucket.getTimestamp() >= configBucket.getTimestamp()) {
            LOGGER.info(String.format("Skip update for %s, update timestamp: %d", currentConfigBucket, configBucket.getTimestamp()));
            return;
        }
        BucketDao bucketDao = ConcurrentConfigBucketConverter.toDao(configBucket);
        RepositoryUtils.saveDao(bucketDao, connection);
    }

    @Override
    public ConcurrencyLimitConfigBucket getConcurrencyLimitConfigBucket(IBucketId bucketId) throws AllegroRedisException {
        String redisKeyName = DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId);
        Pipeline pipeline = connection.pipelined();
        pipeline.watch(redisKeyName);
        AllegroFutureRedisObject<BucketDao> dao =
                RepositoryUtils.getBucketDao(redisKeyName, pipeline);
        pipeline.sync();
        ConcurrencyLimitConfigBucket configBucket = ConcurrentConfigBucketConverter.fromDao(dao.get());
        if (configBucket == null) {
            // A missing config bucket is an error here, while the delete path only logs a warning.
            throw new AllegroRedisException("No token descriptor found", AllegroApiErrorCode.DESCRIPTOR_NOT_FOUND_ERROR);
        }
        return configBucket;
    }

    @Override
    public ConcurrencyLimitBucket getConcurrencyLimitBucket(IBucketId bucketId, String leaseName) throws AllegroRedisException {
        String redisKeyName = DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId);
        Pipeline pipeline = connection.pipelined();
        pipeline.watch(redisKeyName);
        Response<List<String>> timeResponse = pipeline.time();
        AllegroFutureRedisObject<BucketDao> dao = RepositoryUtils.getBucketDao(redisKeyName, pipeline);
        pipeline.sync();
        // The first element of the Redis TIME reply is the Unix time in seconds. The microsecond
        // part is ignored.
        long nowTimeSeconds = Long.parseLong(timeResponse.get().get(0));
        ConcurrencyLimitBucket leaseBucket = ConcurrentBucketConverter.fromDao(dao.get(), nowTimeSeconds);
        return leaseBucket;
    }

    /**
     * Writes through the connection passed in, which shadows the field of the same name.
     */
    public void save(ConcurrencyLimitBucket bucket, Jedis connection) throws AllegroRedisException {
        // Clean buckets cost no Redis call at all.
        if (!bucket.isDirty()) {
            LOGGER.info(String.format("Bucket: %s is not changed! skipping the save", bucket));
            return;
        }
        Map<String, String> redisMap = bucket.getFieldsMap();
        String bucketRedisKey = DefaultCacheKeyNamespace.getStateBucketKeyName(bucket.getId());
        Transaction tx = connection.multi();
        // HMSET writes the current fields and the HDELs below drop removed ones. All of them run
        // inside one MULTI, so they are applied together.
        tx.hmset(bucketRedisKey, redisMap);
        bucket.GetRemovedKeys().forEachRemaining(k -> {
            LOGGER.info(String.format("Removing key %s from %s", k, bucketRedisKey));
            tx.hdel(bucketRedisKey, k);
        });
        // Every save resets the key's expiry to the bucket's time to live.
        tx.expire(bucketRedisKey, (int)bucket.getTimeToLiveInSeconds());
        CommandExecutor.execute(tx);
    }

    @Override
    public void updateConcurrencyLimitBucket(ConcurrencyLimitBucket bucket) throws AllegroRedisException {
        // An expired bucket deletes its state key instead of being written back.
        if (bucket.isExpired()) {
            RepositoryUtils.delete(DefaultCacheKeyNamespace.getStateBucketKeyName(bucket.getId()), connection);
        } else {
            save(bucket, connection);
        }
    }

    @Override
    public void close() {
        connection.close();
    }
}
