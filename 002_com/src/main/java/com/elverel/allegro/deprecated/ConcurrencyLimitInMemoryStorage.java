/*
 * Keeps concurrency-limit capacities and held leases in two in-memory maps, and serves as both the
 * lease service and the capacity configuration service. Capacities are written by
 * updateConcurrencyLimitConfigBucket and read by getConcurrencyLimitConfigBucket and acquire.
 * Acquire and release add and remove entries under the bucket's state key. A default capacity must
 * be stored for a bucket before acquire grants anything, and clean discards all state.
 */
package com.elverel.allegro.deprecated;

import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitConfigurationService;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitService;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitLeaseData;
import com.elverel.allegro.domain.model.IBucketId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConcurrencyLimitInMemoryStorage implements IConcurrencyLimitService,
                                                        IConcurrencyLimitConfigurationService {

  /**
   * Capacity per config bucket key name; acquire reads both the default key and the specific key
   * of a bucket.
   */
  HashMap<String, Integer> capacities = new HashMap<>();
  /**
   * Held leases per state bucket key name, each inner map keyed by lease name.
   */
  HashMap<String, HashMap<String, ConcurrencyLimitLeaseData>> usedLeases = new HashMap<>();


  @Override
  public void release(ConcurrencyLimitBucketId bucketId, String leaseName) throws AllegroRedisException {
    HashMap<String, ConcurrencyLimitLeaseData> activeLeases = usedLeases.get(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId));
    // Releasing an unknown bucket or an unknown lease does nothing instead of failing.
    if (activeLeases == null || activeLeases.get(leaseName) == null) {
      return;
    }
    activeLeases.remove(leaseName);
  }

  @Override
  public List<String> acquire(ConcurrencyLimitBucketId bucketId, List<ConcurrencyLimitLeaseData> leases) throws AllegroRedisException {
    HashMap<String, ConcurrencyLimitLeaseData> activeLeases =
        usedLeases.getOrDefault(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId),
                                new HashMap<>());

    // Without a default capacity the bucket counts as having no policy, so the call fails before
    // anything is granted.
    if (!capacities.containsKey(DefaultCacheKeyNamespace.getDefaultConfigBucketKeyName(bucketId))) {
      throw new AllegroRedisException("bucket not found (no policy)",
                                      AllegroApiErrorCode.DESCRIPTOR_NOT_FOUND_ERROR);
    }

    int defaultCapacity = capacities.get(DefaultCacheKeyNamespace.getDefaultConfigBucketKeyName(bucketId));

    // A stored specific capacity overrides the default.
    int capacity = capacities.getOrDefault(DefaultCacheKeyNamespace.getConfigBucketKeyName(bucketId),
                                           defaultCapacity);
    int currentlyUsedLeases = activeLeases.size();

    List<String> addedLeases = new ArrayList<>();
    // Example: with capacity 3, one lease held and three requests of 1 token each, the loop runs
    // only for i = 0 and 1. Each of those requests passes 1 + 1 <= 3, so two names are returned.
    for (int i = 0; currentlyUsedLeases + i < capacity && i < leases.size(); ++i) {
      if (leases.get(i).getTokens() + currentlyUsedLeases <= capacity) {
        addedLeases.add(leases.get(i).getName());
        activeLeases.put(leases.get(i).getName(), leases.get(i));
      }
    }

    // Writing the map back matters when getOrDefault supplied a fresh one; without this step the
    // granted leases would not be recorded.
    usedLeases.put(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId), activeLeases);

    return addedLeases;
  }

  @Override
  public ConcurrencyLimitConfigBucket getConcurrencyLimitConfigBucket(IBucketId bucketId)
      throws AllegroRedisException {
    String keyName = DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId);

    if (!capacities.containsKey(keyName)) {
      throw new AllegroRedisException("bucket not found",
                                      AllegroApiErrorCode.DESCRIPTOR_NOT_FOUND_ERROR);
    }

    return new ConcurrencyLimitConfigBucket(keyName, capacities.get(keyName), 0L);
  }

  @Override
  public void updateConcurrencyLimitConfigBucket(
                                                 IBucketId bucketId, int capacity, long timestamp)
      throws AllegroRedisException {
    capacities.put(
        DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId), capacity);
  }

  public void clean() {
    capacities = new HashMap<>();
    usedLeases = new HashMap<>();
  }
}
