/*
 * Caches one LaunchControlLegacyContext per user and site in a size-bounded Guava LoadingCache. A
 * miss runs load, which fetches treatments through the IUserTreatmentFetcher, records the response
 * hash in the shared AtomicExpiringHash, and wraps the result in a context. Once expireAfterMS has
 * passed, an access triggers reload. Reload keeps the old context when its hash matches the latest
 * stored, unexpired hash, and otherwise fetches again. Because every load renews the shared hash,
 * entries of other users carrying that same hash are kept too.
 */
package com.elverel.features.client.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.elverel.features.client.LaunchControlLegacyContext;
import com.elverel.features.model.UserTreatmentsDTO;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchControlCache {

  private static final Logger LOG = LoggerFactory.getLogger(LaunchControlCache.class);
  private final LoadingCache<FeatureContextCacheKey, LaunchControlLegacyContext> m_userTreatments;
  private final String m_universe;
  private final IUserTreatmentFetcher m_treatmentFetcher;
  /**
   * Shared by every key in the cache; it is protected and non-final, so a subclass can replace it.
   */
  protected AtomicExpiringHash m_atomicExpiringHash = new AtomicExpiringHash();

  public LaunchControlCache(final IUserTreatmentFetcher treatmentFetcher, final String universe,
    final int maxCacheSize, final int expireAfterMS) {
    m_universe = universe;
    m_treatmentFetcher = treatmentFetcher;
    m_userTreatments =
      CacheBuilder.newBuilder().maximumSize(maxCacheSize).refreshAfterWrite(expireAfterMS, TimeUnit.MILLISECONDS)
        .build(new CacheLoader<FeatureContextCacheKey, LaunchControlLegacyContext>() {
          @Override
          public LaunchControlLegacyContext load(final FeatureContextCacheKey key) throws InterruptedException {
            final UserTreatmentsDTO userTreatmentsDTO = m_treatmentFetcher.fetch(key.getUserLuid(), key.getSiteLuid());
            // A null DTO from a failed fetch leaves the stored hash untouched, and the context
            // constructor then substitutes a new DTO.
            updateHash(userTreatmentsDTO); // always update the hash after fetching
            final LaunchControlLegacyContext context =
              new LaunchControlLegacyContext(key.getUserLuid(), key.getSiteLuid(), m_universe, userTreatmentsDTO);
            return context;
          }

          @Override
          public ListenableFuture<LaunchControlLegacyContext> reload(final FeatureContextCacheKey key,
            final LaunchControlLegacyContext oldValue) throws Exception {
            if (contextHasMostRecentHash(oldValue)) { // if it has the most recent hash
              return Futures.<LaunchControlLegacyContext> immediateFuture(oldValue);
            }
            // Calls load directly, so the refetch happens synchronously on the thread that
            // triggered the refresh.
            final LaunchControlLegacyContext context = load(key);
            return Futures.<LaunchControlLegacyContext> immediateFuture(context);
          }
        });
  }

  public void reportStats() {
    // todo: implement me :)
  }

  public LaunchControlLegacyContext getContext(final String userLuid, final String siteLuid) {
    reportStats();
    final FeatureContextCacheKey key = new FeatureContextCacheKey(userLuid, siteLuid);
    try {
      // Loads on a miss. A checked loader failure arrives as ExecutionException and becomes a null
      // return, so callers must handle null.
      return m_userTreatments.get(key);
    } catch (ExecutionException e) {
      LOG.error("Failed to load cache entry for key :" + key, e);
      return null;
    }
  }

  private void updateHash(final UserTreatmentsDTO userTreatmentsDTO) {
    if (null == userTreatmentsDTO) {
      LOG.warn("Tried to update hash for a null DTO.");
      return;
    }

    final Integer hashValue = userTreatmentsDTO.getHash();
    m_atomicExpiringHash.updateHash(hashValue);
  }

  private boolean contextHasMostRecentHash(final LaunchControlLegacyContext oldValue) {
    final Integer oldValueHash = oldValue.getHash();
    return m_atomicExpiringHash.checkHashValue(oldValueHash);
  }
}
