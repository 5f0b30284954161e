package com.elverel.samlauthentication.model;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.util.Assert;

/**
 * Configuration object that holds information about a SAML 2 IdP.
 */
public class SAMLIdPConfiguration {
    private final String m_entityId;
    private final String m_webSSOEndpoint;
    @Nullable
    private final String m_sloEndpoint;
    private final List<X509Certificate> m_verificationCertificates;

    /**
     * Constructor
     *
     * @param entityId entity ID of the IdP
     * @param webSSOEndpoint endpoint to use for WebSSO
     * @param sloEndpoint endpoint to use for SLO messages, may be null
     * @param verificationCertificates collection of the valid certificate keys from the IdP
     */
    public SAMLIdPConfiguration(String entityId,
                                String webSSOEndpoint,
                                @Nullable String sloEndpoint,
                                List<X509Certificate> verificationCertificates) {
        // Spring's Assert throws IllegalArgumentException with the given message.
        Assert.notNull(entityId, "EntityId is required for a valid IdP Config!");
        Assert.notNull(webSSOEndpoint, "WebSSOEndpoint is required for a valid IdP Config!");
        Assert.notNull(verificationCertificates, "VerificationCertificate is required for a valid IdP Config!");
        // The list is stored as passed. Changes the caller makes to it later are visible through
        // the getter.
        Assert.notEmpty(verificationCertificates, "At least one verification certificate is required!");

        m_entityId = entityId;
        m_webSSOEndpoint = webSSOEndpoint;
        m_sloEndpoint = sloEndpoint;
        m_verificationCertificates = verificationCertificates;
    }

    @Nonnull
    public String getEntityID() {
        return m_entityId;
    }

    @Nonnull
    public String getWebSSOEndpoint() {
        return m_webSSOEndpoint;
    }

    @Nullable
    public String getSLOEndpoint() {
        return m_sloEndpoint;
    }

    @Nonnull
    public List<X509Certificate> getIdPVerificationCertificates() {
        // Returns a fresh copy on each call, so changing the result does not alter this
        // configuration.
        return new ArrayList<>(m_verificationCertificates);
    }
}
