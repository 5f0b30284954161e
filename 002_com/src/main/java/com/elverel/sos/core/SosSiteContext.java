/*
 * Keeps an optional site id and site LUID as fixed fields. Each one-argument constructor sets one
 * part and leaves the other null. The getters wrap each part in Optional, so a missing part shows
 * as empty. Equality, hashing and toString all cover both parts, so a context can serve as a map
 * key.
 */
package com.elverel.sos.core;

import com.elverel.sos.interfaces.ISosSiteContext;

import java.util.Objects;
import java.util.Optional;

/**
 * A fixed site context. Either part may be absent; two contexts are equal when both parts are.
 */
public class SosSiteContext implements ISosSiteContext {
    private final Integer m_siteId;
    private final String m_siteLuid;

    public SosSiteContext(Integer siteId, String siteLuid) {
        m_siteId = siteId;
        m_siteLuid = siteLuid;
    }

    public SosSiteContext(Integer siteId) {
        this(siteId, null);
    }

    public SosSiteContext(String siteLuid) {
        this(null, siteLuid);
    }

    @Override
    public Optional<Integer> getSiteId() {
        // A null id becomes Optional.empty(), which SiteIsolationHelper.isGlobal reads as no site.
        return Optional.ofNullable(m_siteId);
    }

    @Override
    public Optional<String> getSiteLuid() {
        return Optional.ofNullable(m_siteLuid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only SosSiteContext objects can match; another ISosSiteContext with the same parts is
        // not equal.
        if (!(o instanceof SosSiteContext)) {
            return false;
        }
        SosSiteContext other = (SosSiteContext) o;
        return Objects.equals(m_siteId, other.m_siteId) && Objects.equals(m_siteLuid, other.m_siteLuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_siteId, m_siteLuid);
    }

    @Override
    public String toString() {
        return "SosSiteContext{siteId=" + m_siteId + ", siteLuid=" + m_siteLuid + "}";
    }
}
