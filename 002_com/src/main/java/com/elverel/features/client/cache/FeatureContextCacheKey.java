/*
 * Identifies a cache entry by the user and site identifier pair. It uses value equality, so two
 * keys built from equal strings find the same LoadingCache entry. equals and hashCode both use
 * exactly these two fields, nulls included, which keeps them consistent.
 */
package com.elverel.features.client.cache;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class FeatureContextCacheKey {
  private final String m_userLuid;
  private final String m_siteLuid;

  public FeatureContextCacheKey(final String userLuid, final String siteLuid) {
    m_userLuid = userLuid;
    m_siteLuid = siteLuid;
  }

  public String getUserLuid() {
    return m_userLuid;
  }

  public String getSiteLuid() {
    return m_siteLuid;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(m_userLuid).append(m_siteLuid).toHashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof FeatureContextCacheKey) {
      final FeatureContextCacheKey o = (FeatureContextCacheKey) obj;
      return new EqualsBuilder().append(m_userLuid, o.getUserLuid()).append(m_siteLuid, o.getSiteLuid()).isEquals();
    } else {
      return false;
    }
  }
}
