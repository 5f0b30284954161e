/*
 * Builds SAML relying party registrations from loaded SP and IdP metadata and stores them in the
 * provider repository. loadRegistrations reads the SP configuration once, then, depending on two
 * configuration switches, builds a server-wide registration, a site-specific one, both, or
 * neither. Each registration pairs the IdP's entity ID, SSO endpoint and verification certificates
 * with the SP's entity ID, ACS URL and, only when signing or logout needs it, the SP signing key.
 * Each result is wrapped with the IdP and SP logout URLs before storage, and only the server-wide
 * one becomes the default.
 */
package com.elverel.samlauthentication.configuration;

import com.google.common.base.Strings;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLIdPConfiguration;
import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.model.SAMLSPConfiguration;
import com.elverel.samlauthentication.services.SAMLMetadataLoader;
import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.Saml2MessageBinding;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * BEAN. Loads relying party registrations. Gets all configuration information from
 * <code>SAMLMetadataLoader</code> and stores the resulting <code>SAMLProviderConfiguration</code>s
 * in the <code>SAMLProviderConfigurationRepository</code>.
 * @see SAMLProviderConfiguration
 */

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class RelyingPartyConfigurationFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RelyingPartyConfigurationFactory.class);
    private final ISAMLConfiguration m_samlConfiguration;
    private final SAMLMetadataLoader m_metadataLoader;
    private final SAMLProviderConfigurationRepository m_samlProviderConfigurationRepository;
    public RelyingPartyConfigurationFactory(SAMLProviderConfigurationRepository configurationRepository, ISAMLConfiguration samlConfiguration, SAMLMetadataLoader metadataLoader)
    {
        m_samlProviderConfigurationRepository = configurationRepository;
        m_samlConfiguration = samlConfiguration;
        m_metadataLoader = metadataLoader;
    }

    /**
     * Loads the <code>SAMLProviderConfiguration</code>s.
     * Includes loading of metadata through the <code>SAMLMetadataLoader</code>, creating the <code>RelyingPartyRegistration</code>
     * and adding them to the <code>SAMLProviderConfigurationRepository</code>
     */
    @Nonnull
    public void loadRegistrations()
    {
        // The same SP configuration feeds both registrations, so they share the local entity ID,
        // ACS URL and signing key.
        SAMLSPConfiguration samlSPConfiguration = m_metadataLoader.loadSAMLSPConfiguration();

        if (m_samlConfiguration.isServerWideSAMLEnabled())
        {
            SAMLIdPConfiguration idPConfig = m_metadataLoader.loadServerWideSAMLIdPConfiguration();
            RelyingPartyRegistration registration = createRegistration(samlSPConfiguration, idPConfig);
            SAMLProviderConfiguration configuration = new SAMLProviderConfiguration(registration, idPConfig.getSLOEndpoint(), samlSPConfiguration.getSLOURL());
            m_samlProviderConfigurationRepository.addSAMLProviderConfiguration(configuration);
            // Only the server-wide provider becomes the default; with server-wide SAML disabled,
            // the default is never set and lookups of it return null.
            m_samlProviderConfigurationRepository.setDefaultProviderConfiguration(configuration);
        }
        // Checked independently of the server-wide switch, so both providers can be registered,
        // each under its own IdP entity ID.
        if (m_samlConfiguration.isSiteSpecificSAMLEnabled() )
        {
            SAMLIdPConfiguration idPConfig = m_metadataLoader.loadSAMLServiceAsAnIdPConfiguration();
            RelyingPartyRegistration registration = createRegistration(samlSPConfiguration, idPConfig);
            SAMLProviderConfiguration configuration = new SAMLProviderConfiguration(registration, idPConfig.getSLOEndpoint(), samlSPConfiguration.getSLOURL());
            m_samlProviderConfigurationRepository.addSAMLProviderConfiguration(configuration);
        }
    }

    private RelyingPartyRegistration createRegistration(SAMLSPConfiguration samlSPConfiguration, SAMLIdPConfiguration idPConfig)
    {
        // The IdP entity ID serves as both the registration ID and the provider entity ID; the
        // repository later lowercases it as its lookup key.
        RelyingPartyRegistration.Builder builder = RelyingPartyRegistration.withRegistrationId(idPConfig.getEntityID());
        // Whether AuthnRequests are signed comes straight from configuration, while the binding is
        // fixed to POST.
        builder.providerDetails(c -> c.entityId(idPConfig.getEntityID())
            .webSsoUrl(idPConfig.getWebSSOEndpoint())
            .signAuthNRequest(m_samlConfiguration.shouldSignAuthnRequests())
            .binding(Saml2MessageBinding.POST));

        // IdP verification credentials (always added)
        List<Saml2X509Credential> idPCredentials = getIdPCredentials(idPConfig);
        // Each IdP certificate is added separately; an IdP with no certificates yields a
        // registration without verification credentials.
        for (Saml2X509Credential idPCred : idPCredentials)
        {
            builder.credentials(c -> c.add(idPCred));
        }

        builder.localEntityIdTemplate(samlSPConfiguration.getEntityId())
            .assertionConsumerServiceUrlTemplate(samlSPConfiguration.getACSURL());


        // SP credentials: required if AuthNRequest signature or SLO enabled.
        if (isSPSignatureRequired(idPConfig)) {
            Saml2X509Credential spCredentials = getSPCredentials(samlSPConfiguration);
            builder.credentials(c -> c.add(spCredentials));
        }

        return builder.build();
    }

    /**
     * Returns true when AuthnRequest signing is on, or when single logout is on and this IdP has a
     * non-empty logout endpoint. For example, with signing off, logout on and an endpoint of "",
     * it returns false. Each outcome is logged at info level with its reason.
     */
    private boolean isSPSignatureRequired(SAMLIdPConfiguration idPConfig){
        if (m_samlConfiguration.shouldSignAuthnRequests())
        {
            LOGGER.info("AuthnRequest signature is enabled, SP certificate key will be required.");
            return true;
        }
        
        if (m_samlConfiguration.isSingleLogoutEnabled() && !Strings.isNullOrEmpty(idPConfig.getSLOEndpoint()))
        {
            LOGGER.info("Single Logout is enabled for this SAML config, SP certificate key will be required.");
            return true;
        }

        LOGGER.info("SP certificate key is not required for this SAML config.");
        return false;
    }

    /**
     * Throws IllegalArgumentException when the key is missing, or when the certificate must be
     * included in requests but is absent. Otherwise the signing certificate may be null, and the
     * single credential serves both signing and decryption.
     */
    private Saml2X509Credential getSPCredentials(SAMLSPConfiguration samlSPConfiguration)
    {
        if (samlSPConfiguration.getSigningKey() == null)
        {
            throw new IllegalArgumentException("SP signatures are required for this config but no signing key was provided");
        }
        if(m_samlConfiguration.shouldIncludeCertInSPInitiatedRequests() && samlSPConfiguration.getSigningCert() == null){
            throw new IllegalArgumentException("AuthNRequest is required to include the signing cert but it was not provided in the SP metadata");
        }
        return new Saml2X509Credential( samlSPConfiguration.getSigningKey(), samlSPConfiguration.getSigningCert(), Saml2X509Credential.Saml2X509CredentialType.SIGNING, Saml2X509Credential.Saml2X509CredentialType.DECRYPTION);
    }

    private List<Saml2X509Credential> getIdPCredentials(SAMLIdPConfiguration samlIdPConfiguration)
    {
        // Wraps every IdP certificate as a verification-only credential, in the order the
        // configuration returns them.
        return samlIdPConfiguration.getIdPVerificationCertificates()
            .stream()
            .map(x -> new Saml2X509Credential(x, Saml2X509Credential.Saml2X509CredentialType.VERIFICATION))
            .collect(Collectors.toList());
    }
}
