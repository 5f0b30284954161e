/*
 * A read-only value of a site's SAML setup as the service returns it. It has only the implicit
 * no-argument constructor and getters, so callers get filled instances by reading JSON. Equality
 * runs over all twelve fields and descends into the nested validation result and attribute
 * mapping. Two reads of an unchanged site therefore compare equal, while a change anywhere, even
 * in the order of the IdP certificates, makes them differ.
 */
package com.elverel.sitesaml.shared.model;

import java.util.List;
import java.util.Objects;

/**
 * A site's SAML sign-in as the site SAML service keeps it: this SP's endpoints for the site, the
 * IdP that is configured and what its validation found, the attribute mapping and the embedded
 * view settings.
 */
public class SiteConfiguration {
    private String serviceProviderEntityId;
    private String acsUrl;
    private String testLoginUrl;
    private String certificateUrl;
    private boolean enabled;
    /**
     * Holds the result of checking the configured IdP descriptor: the IdP's entity id and any
     * messages.
     */
    private EntityDescriptorValidationResult entityDescriptorValidationResult;
    private String authenticationDomainId;
    private String ssoServiceURL;
    private SiteAttributeMapping attributeMapping;
    /**
     * Compared with == in equals, since enum constants are singletons, and null on both sides
     * counts as equal.
     */
    private UserConfiguration.AuthenticationType authenticationTypeForEmbedded;
    private boolean allowEmbeddedAuthentication;
    /**
     * Order matters for equality, since List.equals compares element by element: ["a","b"] and
     * ["b","a"] differ.
     */
    private List<String> idpCertificates;

    public String getServiceProviderEntityId() {
        return serviceProviderEntityId;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getTestLoginUrl() {
        return testLoginUrl;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public EntityDescriptorValidationResult getEntityDescriptorValidationResult() {
        return entityDescriptorValidationResult;
    }

    public String getAuthenticationDomainId() {
        return authenticationDomainId;
    }

    public String getSsoServiceURL() {
        return ssoServiceURL;
    }

    public SiteAttributeMapping getAttributeMapping() {
        return attributeMapping;
    }

    public UserConfiguration.AuthenticationType getAuthenticationTypeForEmbedded() {
        return authenticationTypeForEmbedded;
    }

    public boolean isAllowEmbeddedAuthentication() {
        return allowEmbeddedAuthentication;
    }

    public List<String> getIdpCertificates() {
        return idpCertificates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SiteConfiguration)) {
            return false;
        }
        SiteConfiguration that = (SiteConfiguration) o;
        // The booleans and the enum compare with ==; every other field uses Objects.equals, which
        // treats two nulls as equal and calls the nested types' own equals.
        return enabled == that.enabled && allowEmbeddedAuthentication == that.allowEmbeddedAuthentication
                && Objects.equals(serviceProviderEntityId, that.serviceProviderEntityId)
                && Objects.equals(acsUrl, that.acsUrl)
                && Objects.equals(testLoginUrl, that.testLoginUrl)
                && Objects.equals(certificateUrl, that.certificateUrl)
                && Objects.equals(entityDescriptorValidationResult, that.entityDescriptorValidationResult)
                && Objects.equals(authenticationDomainId, that.authenticationDomainId)
                && Objects.equals(ssoServiceURL, that.ssoServiceURL)
                && Objects.equals(attributeMapping, that.attributeMapping)
                && authenticationTypeForEmbedded == that.authenticationTypeForEmbedded
                && Objects.equals(idpCertificates, that.idpCertificates);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal configurations hash alike;
        // a field added to one of the two methods must be added to the other.
        return Objects.hash(serviceProviderEntityId, acsUrl, testLoginUrl, certificateUrl, enabled,
                entityDescriptorValidationResult, authenticationDomainId, ssoServiceURL, attributeMapping,
                authenticationTypeForEmbedded, allowEmbeddedAuthentication, idpCertificates);
    }
}
