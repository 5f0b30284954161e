package com.vallalor.keymanagement.authorization;

/**
 * On whose behalf a key is made or fetched: keys belong to a site.
 */
public final class AuthorizationContext {

    private final Integer m_siteID;

    private AuthorizationContext(Builder builder) {
        m_siteID = builder.m_siteID;
    }

    /** The site, or null for keys of no site. */
    public Integer getSiteID() {
        return m_siteID;
    }

    public static class Builder {
        private Integer m_siteID;

        public Builder withSiteID(Integer siteID) {
            m_siteID = siteID;
            return this;
        }

        public AuthorizationContext build() {
            return new AuthorizationContext(this);
        }
    }
}
