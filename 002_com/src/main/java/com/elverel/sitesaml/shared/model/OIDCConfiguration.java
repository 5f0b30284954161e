/*
 * Carries the five settings of a site's OpenID Connect sign-in between caller and service. An
 * instance is either read from JSON through the no-argument constructor or built whole through the
 * other constructor, and there are no setters to change it afterwards. equals and hashCode cover
 * all five fields, so a configuration read back can be compared with the one that was sent.
 */
package com.elverel.sitesaml.shared.model;

import java.util.Objects;

/**
 * A site's OpenID Connect sign-in, as the site SAML service keeps it.
 */
public class OIDCConfiguration {
    private boolean enabled;
    private String testLoginUri;
    private String knownProviderAlias;
    private String salesforceDomain;
    private boolean allowEmbeddedAuthentication;

    /**
     * Jackson needs this constructor to create an instance before it fills the fields from JSON.
     */
    public OIDCConfiguration() {
    }

    /**
     * The three strings share a type, so passing them in the wrong order still compiles.
     */
    public OIDCConfiguration(boolean enabled, String testLoginUri, String knownProviderAlias, String salesforceDomain,
                             boolean allowEmbeddedAuthentication) {
        this.enabled = enabled;
        this.testLoginUri = testLoginUri;
        this.knownProviderAlias = knownProviderAlias;
        this.salesforceDomain = salesforceDomain;
        this.allowEmbeddedAuthentication = allowEmbeddedAuthentication;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTestLoginUri() {
        return testLoginUri;
    }

    public String getKnownProviderAlias() {
        return knownProviderAlias;
    }

    public String getSalesforceDomain() {
        return salesforceDomain;
    }

    public boolean isAllowEmbeddedAuthentication() {
        return allowEmbeddedAuthentication;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OIDCConfiguration)) {
            return false;
        }
        OIDCConfiguration that = (OIDCConfiguration) o;
        // The booleans compare with == and the strings with Objects.equals, so two null strings
        // count as equal.
        return enabled == that.enabled && allowEmbeddedAuthentication == that.allowEmbeddedAuthentication
                && Objects.equals(testLoginUri, that.testLoginUri)
                && Objects.equals(knownProviderAlias, that.knownProviderAlias)
                && Objects.equals(salesforceDomain, that.salesforceDomain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, testLoginUri, knownProviderAlias, salesforceDomain, allowEmbeddedAuthentication);
    }
}
