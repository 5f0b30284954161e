/*
 * Builds the SAML 2.0 LogoutRequest sent to the IdP when this side starts a single logout.
 * buildLogoutRequest first creates an empty request through OpenSamlImplementation. It then sets
 * the issuer, a new ID, the version, the issue time and the destination from the provider
 * configuration. Next it adds the stored session indexes and a NameID copied from the session
 * information. The request is returned as an OpenSAML object, and this class neither signs nor
 * encodes it.
 */
package com.elverel.samlauthentication.services;

import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.model.SAMLSessionInformation;
import com.elverel.samlauthentication.springsecurity.OpenSamlImplementation;

import javax.annotation.Nonnull;

import net.shibboleth.utilities.java.support.security.IdentifierGenerationStrategy;
import net.shibboleth.utilities.java.support.security.SecureRandomIdentifierGenerationStrategy;

import org.joda.time.DateTime;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.SessionIndex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Service in charge of creating the SAML Logout Request that will be sent to the IdP
 * based on the application saml configuration.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLLogoutRequestFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(SAMLLogoutRequestFactory.class);

    private final OpenSamlImplementation m_openSAMLImplementation;
    /**
     * Created once per factory and reused for every request, giving each LogoutRequest a new
     * random ID.
     */
    private final IdentifierGenerationStrategy m_idGenerator;

    public SAMLLogoutRequestFactory(OpenSamlImplementation openSAMLImplementation) {
        m_openSAMLImplementation = openSAMLImplementation;
        m_idGenerator = new SecureRandomIdentifierGenerationStrategy();
    }

    /**
     * Creates the SAML LogoutRequest that will be sent to the IdP to perform a SAML Single Logout.
     *
     * @param samlProviderConfiguration  the application saml configuration.
     * @param samlSessionInformation the current session logout information
     *
     * @return The <code>SAML LogoutRequest</code> already prepared to be processed and signed.
     */
    @Nonnull
    public LogoutRequest buildLogoutRequest(SAMLProviderConfiguration samlProviderConfiguration, SAMLSessionInformation samlSessionInformation) {
        // Relies on the session information's toString for the logged text.
        LOGGER.info("Creating logout request for " + samlSessionInformation);

        // The cast depends on the OpenSAML builder for LogoutRequest.DEFAULT_ELEMENT_NAME
        // returning a LogoutRequest.
        LogoutRequest request = (LogoutRequest) m_openSAMLImplementation.buildSamlObject(LogoutRequest.DEFAULT_ELEMENT_NAME);
        // The registration's local entity ID template value is used as the Issuer exactly as
        // returned, and the IdP's single logout endpoint becomes the Destination.
        populateCommonAttributes(request, samlProviderConfiguration.getRegistration().getLocalEntityIdTemplate(), samlProviderConfiguration.getIdPSingleLogoutEndpoint());
        populateSessions(request, samlSessionInformation);

        final NameID nameID = createNameID(samlSessionInformation);

        request.setNameID(nameID);

        return request;
    }

    private void populateCommonAttributes(LogoutRequest request, String localEntityId, String targetEndpoint) {
        // Tag the Issuer
        Issuer issuer = (Issuer) m_openSAMLImplementation.buildSamlObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(localEntityId);
        request.setIssuer(issuer);
        // A new identifier is generated on every call, so two requests built for the same session
        // still get different IDs.
        request.setID(m_idGenerator.generateIdentifier());
        request.setVersion(SAMLVersion.VERSION_20);
        // The issue instant is the current time when the request is built.
        request.setIssueInstant(new DateTime());
        request.setDestination(targetEndpoint);
    }

    private void populateSessions(LogoutRequest request, SAMLSessionInformation samlSessionInformation) {
        // Adds one SessionIndex element per stored index, in iteration order. An empty collection
        // adds none.
        for(String sessionIndex : samlSessionInformation.getSessionIndexes()) {
            SessionIndex index = (SessionIndex) m_openSAMLImplementation.buildSamlObject(SessionIndex.DEFAULT_ELEMENT_NAME);
            index.setSessionIndex(sessionIndex);

            request.getSessionIndexes().add(index);
        }
    }

    /**
     * Copies each NameID field from the stored session information with no defaults or checks.
     */
    private NameID createNameID(SAMLSessionInformation samlSessionInformation) {
        final NameID nameID = (NameID) m_openSAMLImplementation.buildSamlObject(NameID.DEFAULT_ELEMENT_NAME);

        nameID.setFormat(samlSessionInformation.getNameIDFormat());
        nameID.setValue(samlSessionInformation.getNameIDValue());
        nameID.setNameQualifier(samlSessionInformation.getNameIDNameQualifier());
        nameID.setSPNameQualifier(samlSessionInformation.getNameIDSPNameQualifier());
        nameID.setSPProvidedID(samlSessionInformation.getNameIDSPProvidedID());

        return nameID;
    }
}
