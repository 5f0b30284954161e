/*
 * Adapts a shared SiteConfiguration model to ISiteSAMLConfiguration, passing most getters straight
 * through to the wrapped object. The attribute mapping is wrapped once in the constructor, and
 * that one instance is returned on every call. Values read from the entity descriptor validation
 * result become null when that result is absent, so callers see "unknown" rather than false.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.sitesaml.shared.model.EntityDescriptorValidationResult;
import com.elverel.sitesaml.shared.model.SiteConfiguration;
import com.elverel.sitesaml.shared.model.UserConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class SiteSAMLConfiguration implements ISiteSAMLConfiguration
{
    private final SiteConfiguration m_configuration;
    private final SiteSAMLAttributeMapping m_siteSamlAttributeMapping;

    public SiteSAMLConfiguration(SiteConfiguration configuration)
    {
        m_configuration = configuration;
        // A null configuration fails here with NullPointerException, because getAttributeMapping
        // is called on it straight away.
        m_siteSamlAttributeMapping = new SiteSAMLAttributeMapping(configuration.getAttributeMapping());
    }

    @Override
    public String getServiceProviderEntityId() { return m_configuration.getServiceProviderEntityId(); }

    @Override
    public String getAcsUrl() { return m_configuration.getAcsUrl(); }

    @Override
    public String getTestLoginUrl() { return m_configuration.getTestLoginUrl(); }

    @Override
    public String getCertificateUrl() { return m_configuration.getCertificateUrl(); }

    @Override
    public boolean isEnabled() { return m_configuration.isEnabled(); }

    @Override
    public String getIdentityProviderEntityId()
    {
        // With no validation result there is no identity provider to read, so null is returned
        // instead of dereferencing it.
        if (m_configuration.getEntityDescriptorValidationResult() == null)
            return null;

        return m_configuration.getEntityDescriptorValidationResult().getIdentityProviderEntityId();
    }

    @Override
    public int hashCode()
    {
        // Hashes only the wrapped configuration, matching equals; the mapping is built from it, so
        // it is left out.
        return Objects.hash(m_configuration);
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof also rejects null, and since the class is final, no subclass can make
        // equality asymmetric.
        if (!(obj instanceof SiteSAMLConfiguration))
            return false;

        SiteSAMLConfiguration other = (SiteSAMLConfiguration) obj;

        return Objects.equals(m_configuration, other.m_configuration);
    }

    @Override
    public String getAuthenticationDomainId() { return m_configuration.getAuthenticationDomainId(); }

    @Override
    public String getSsoServiceURL() { return m_configuration.getSsoServiceURL(); }

    @Override
    public ISiteSAMLAttributeMapping getAttributeMapping() { return m_siteSamlAttributeMapping; }

    @Override
    public Boolean isSingleLogoutSupported() {
        EntityDescriptorValidationResult validationResult = m_configuration.getEntityDescriptorValidationResult();
        // There are three outcomes: null when no validation result exists, false when any message
        // has kind LOGOUT_NOT_SUPPORTED, and true otherwise, including when the message list is
        // empty.
        if (validationResult != null) {
            return validationResult.getValidationMessages().stream()
                        .noneMatch(input -> input.getKind().equals(EntityDescriptorValidationResult.ValidationMessage.Kind.LOGOUT_NOT_SUPPORTED));
        }

        return null;
    }

    @Override
    public SiteUserAuthSetting getAuthSettingForEmbeddedViews()
    {
        UserConfiguration.AuthenticationType authenticationType = m_configuration.getAuthenticationTypeForEmbedded();

        if (authenticationType == null) {
            return null;
        }
        // Maps by constant name, so each AuthenticationType name must also exist in
        // SiteUserAuthSetting; otherwise Enum.valueOf throws IllegalArgumentException.
        return SiteUserAuthSetting.valueOf(authenticationType.toString());
    }

    @Override
    public boolean isAllowEmbeddedAuthentication() {
        return m_configuration.isAllowEmbeddedAuthentication();
    }

    @Nonnull
    @Override
    public List<String> getIdpCertificates() {
        // Replaces null with an immutable empty list so the @Nonnull contract holds; a non-null
        // list is returned as the same reference.
        return m_configuration.getIdpCertificates() == null ? Collections.emptyList() : m_configuration.getIdpCertificates();
    }

}
