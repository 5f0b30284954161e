/*
 * Reads and writes concurrency-limit config buckets through a repository that IStorage supplies
 * fresh for each call. Each method opens that repository in try-with-resources, so it is closed
 * when the call ends, whether it returns or throws. A missing config bucket on read becomes an
 * AllegroRedisException with DESCRIPTOR_NOT_FOUND_ERROR. Writes build a new
 * ConcurrencyLimitConfigBucket under the key name that the default-aware helper produces.
 */
package com.elverel.allegro.domain.services;

import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.IStorage;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitConfigurationService;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.IBucketId;

public class ConcurrencyLimitConfigurationService implements IConcurrencyLimitConfigurationService {

    private final IStorage storage;

    public ConcurrencyLimitConfigurationService(IStorage storage) {
        this.storage = storage;
    }

    @Override
    public ConcurrencyLimitConfigBucket getConcurrencyLimitConfigBucket(IBucketId bucketId) throws AllegroRedisException {
        // The catch only rethrows. Errors from the lookup or from closing the repository reach the
        // caller unchanged.
        try(final IConcurrencyLimitRepository concurrencyLimitRepository = storage.getConcurrencyLimitRepository()) {
            final ConcurrencyLimitConfigBucket clb = concurrencyLimitRepository.getConcurrencyLimitConfigBucket(bucketId);
            if (clb != null) {
                return clb;
            }
        } catch (Throwable e) {
            throw e;
        }

        // This is reached only when the lookup returned null, and by then the repository is
        // already closed.
        throw new AllegroRedisException("No token descriptor found", AllegroApiErrorCode.DESCRIPTOR_NOT_FOUND_ERROR);
    }

    @Override
    public void updateConcurrencyLimitConfigBucket(IBucketId bucketId, int capacity, long timeStamp) throws AllegroRedisException {
        // The key name is derived before the repository is opened, so a failure in the helper
        // never acquires storage.
        final String keyName = DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId);
        // Capacity and timeStamp are stored exactly as given. Nothing here checks for zero,
        // negative or stale values.
        final ConcurrencyLimitConfigBucket concurrencyLimitConfigBucket = new ConcurrencyLimitConfigBucket(keyName, capacity, timeStamp);
        try(final IConcurrencyLimitRepository concurrencyLimitRepository = storage.getConcurrencyLimitRepository()) {
            concurrencyLimitRepository.updateConcurrencyLimitConfigBucket(bucketId, concurrencyLimitConfigBucket);
        } catch (Throwable e) {
            throw e;
        }
    }
}
