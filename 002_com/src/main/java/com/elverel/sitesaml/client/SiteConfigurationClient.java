/*
 * Wraps the site SAML service's per-site endpoints in typed calls that all go through the base
 * client's three helpers. Reads use getOrNull, so a site the service does not know yields null or
 * an empty list, while writes use exchange or exchangeXml, which catch no error status. Most
 * writes return the SiteConfiguration the service sends back, so callers can use that answer
 * without reading the site again.
 */
package com.elverel.sitesaml.client;

import com.elverel.sitesaml.shared.model.EntityDescriptorValidationResult;
import com.elverel.sitesaml.shared.model.LogEntry;
import com.elverel.sitesaml.shared.model.SiteAttributeMapping;
import com.elverel.sitesaml.shared.model.SiteConfiguration;
import com.elverel.sitesaml.shared.model.UserConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestFactory;

/**
 * Client of the site SAML service for the SAML configuration of a site.
 */
public class SiteConfigurationClient extends SiteSAMLServiceClient {
    /**
     * Every path here starts with this template, and each method passes siteId as its first URI
     * variable so that it fills {siteId}.
     */
    private static final String SITE = "/sites/{siteId}";

    public SiteConfigurationClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        super(baseUrl, requestFactory);
    }

    /**
     * @return the site's configuration, or null when the site has none
     */
    public SiteConfiguration getSiteConfiguration(UUID siteId) {
        return getOrNull(SiteConfiguration.class, SITE, siteId);
    }

    /**
     * Sent as a POST with no body; unlike getSiteConfiguration, this call does not turn a 404 into
     * null.
     */
    public SiteConfiguration getOrCreateSiteConfiguration(UUID siteId) {
        return exchange(HttpMethod.POST, SITE, null, SiteConfiguration.class, siteId);
    }

    public void deleteSiteConfiguration(UUID siteId) {
        exchange(HttpMethod.DELETE, SITE, null, Void.class, siteId);
    }

    /**
     * Checks an IdP entity descriptor (SAML metadata XML) without storing it.
     */
    public EntityDescriptorValidationResult validateEntityDescriptor(UUID siteId, String entityDescriptor) {
        // The descriptor goes out as raw XML text, not as a JSON string, which is why this uses
        // exchangeXml rather than exchange.
        return exchangeXml(HttpMethod.POST, SITE + "/idp/validation", entityDescriptor,
                EntityDescriptorValidationResult.class, siteId);
    }

    public SiteConfiguration configureIdentityProvider(UUID siteId, String entityDescriptor) {
        return exchangeXml(HttpMethod.PUT, SITE + "/idp", entityDescriptor, SiteConfiguration.class, siteId);
    }

    public SiteConfiguration removeIdentityProvider(UUID siteId) {
        return exchange(HttpMethod.DELETE, SITE + "/idp", null, SiteConfiguration.class, siteId);
    }

    public SiteConfiguration setSAMLEnabled(UUID siteId, boolean enabled) {
        // The boolean is the whole JSON body, so enabling SAML sends the bare literal true.
        return exchange(HttpMethod.PUT, SITE + "/enabled", enabled, SiteConfiguration.class, siteId);
    }

    public List<LogEntry> getAdminLogs(UUID siteId) {
        LogEntry[] logs = getOrNull(LogEntry[].class, SITE + "/logs", siteId);
        // Arrays.asList gives a fixed-size list backed by the array, and the empty case is an
        // immutable list, so callers cannot add entries to either one.
        return logs == null ? Collections.emptyList() : Arrays.asList(logs);
    }

    public void setSiteAttributeMapping(UUID siteId, SiteAttributeMapping mapping) {
        exchange(HttpMethod.PUT, SITE + "/attribute-mapping", mapping, Void.class, siteId);
    }

    /**
     * A null type clears the setting.
     */
    public SiteConfiguration setAuthenticationTypeForEmbeddded(UUID siteId, UserConfiguration.AuthenticationType type) {
        return exchange(HttpMethod.PUT, SITE + "/embedded-authentication-type", type, SiteConfiguration.class, siteId);
    }

    public SiteConfiguration setAllowEmbeddedAuthentication(UUID siteId, boolean allow) {
        return exchange(HttpMethod.PUT, SITE + "/allow-embedded-authentication", allow, SiteConfiguration.class, siteId);
    }

    /**
     * Moves the configuration of a site to the site's new id.
     */
    public void move(UUID oldSiteId, UUID newSiteId) {
        // URI variables fill by position: move(a, b) posts to /sites/a/move?to=b, and because of
        // the values-only encoding both ids are encoded as values.
        exchange(HttpMethod.POST, SITE + "/move?to={newSiteId}", null, Void.class, oldSiteId, newSiteId);
    }
}
