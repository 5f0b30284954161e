/*
 * Immutable OpenID Connect settings of a site. Jackson builds them from JSON through the annotated
 * constructor, and plain getters read them back.
 */
package com.elverel.domain.site;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How a site signs its users in through OpenID Connect.
 */
public class SiteOIDCConfiguration {
    private final boolean m_enabled;
    private final String m_testLoginUrl;
    private final String m_knownProviderAlias;
    private final String m_salesforceDomain;
    private final boolean m_allowEmbeddedAuthentication;

    /**
     * Each parameter is bound to the JSON property of the same name. By default an absent property
     * gives false for the two primitive booleans and null for the strings.
     */
    @JsonCreator
    public SiteOIDCConfiguration(@JsonProperty("enabled") boolean enabled,
                                 @JsonProperty("testLoginUrl") String testLoginUrl,
                                 @JsonProperty("knownProviderAlias") String knownProviderAlias,
                                 @JsonProperty("salesforceDomain") String salesforceDomain,
                                 @JsonProperty("allowEmbeddedAuthentication") boolean allowEmbeddedAuthentication) {
        // The values are stored as given, with no checks between them, so a disabled configuration
        // may still carry a login URL or aliases.
        m_enabled = enabled;
        m_testLoginUrl = testLoginUrl;
        m_knownProviderAlias = knownProviderAlias;
        m_salesforceDomain = salesforceDomain;
        m_allowEmbeddedAuthentication = allowEmbeddedAuthentication;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public String getTestLoginUrl() {
        return m_testLoginUrl;
    }

    public String getKnownProviderAlias() {
        return m_knownProviderAlias;
    }

    public String getSalesforceDomain() {
        return m_salesforceDomain;
    }

    public boolean isAllowEmbeddedAuthentication() {
        return m_allowEmbeddedAuthentication;
    }
}
