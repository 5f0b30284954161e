/*
 * Tracks the most recently fetched treatment hash together with the time it was stored, and tells
 * callers whether a given hash still matches it. updateHash writes both values and checkHashValue
 * reads them under the object's monitor, so a reader never sees a new hash with an old timestamp.
 * A stored hash counts only for maxHashAgeMS after its last update. Before the first update the
 * refresh time is 0, so every check fails.
 */
package com.elverel.features.client.cache;

import com.google.common.annotations.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtomicExpiringHash {

  private static final Logger LOG = LoggerFactory.getLogger(AtomicExpiringHash.class);
  private int m_latestHash = 0;
  private long m_hashLastRefreshTime = 0;
  private final int m_maxHashAgeMS;
  private final Clock m_wallClock;

  public AtomicExpiringHash() {
    m_maxHashAgeMS = 10000;
    m_wallClock = new Clock();
  }

  // to make it testable
  @VisibleForTesting
  protected AtomicExpiringHash(final int maxHashAge, final Clock wallClock) {
    m_maxHashAgeMS = maxHashAge;
    m_wallClock = wallClock;
  }

  public void updateHash(final int newHashValue) {
    // Zero means the DTO carried no hash, so it never replaces a stored hash or renews its time.
    if (newHashValue == 0) {
      LOG.debug("Can't update the hash when the treatment doesn't have one.");
      return;
    }
    // the hash and its refresh time are updated together under one lock

    synchronized (this) {
      m_latestHash = newHashValue;
      m_hashLastRefreshTime = m_wallClock.currentTimeMillis();
    }
  }

  public boolean checkHashValue(final int oldValueHash) {
    if (oldValueHash == 0) {
      LOG.trace("The context did not contain any hash.");
      return false;
    }

    boolean mostRecentHash;
    // read the hash and its refresh time under the same lock used for updating them
    synchronized (this) {

      // With the default 10000 ms limit, a hash stored at 1000 and checked at 12000 is 11000 old
      // and rejected; checked at 11000 it is exactly 10000 and still accepted.
      final long ageOfHash = m_wallClock.currentTimeMillis() - m_hashLastRefreshTime;
      final boolean hashTooOld = ageOfHash > m_maxHashAgeMS;

      if (hashTooOld) {
        LOG.trace("The stored hash is too old and must be refreshed");
        return false;
      }

      mostRecentHash = oldValueHash == m_latestHash;
      if (mostRecentHash) {
        LOG.trace("Hash values matched. This context is safe to use.");
      } else {
        LOG.trace("The values did not match");
      }
    }

    return mostRecentHash;
  }
}
