/*
 * Checks a LogoutRequest sent by the IdP against the token it arrived in, and throws on the first
 * check that fails. The checks run in a fixed order: issuer, destination, signature, expiry, then
 * subject. Each check has its own Saml2Error code, so the first failing check decides the code.
 * The IdP entity id, recipient URL and verification certificates come from the token. The
 * blocklisted algorithms and clock skew are read from the SAML configuration on every call.
 */
package com.elverel.samlauthentication.springsecurity;

import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.services.ExtendedSAMLSignatureProfileValidator;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;

import java.time.Duration;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * The SAML protocol checks of a LogoutRequest sent by an IdP: it comes from the IdP the message
 * was matched to, it is meant for this SP's single logout endpoint, it is signed with one of the
 * IdP's certificates (using no blocklisted algorithm), it has not expired and it names a subject.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class Saml2LogoutRequestValidator {

    private final OpenSamlImplementation m_saml;
    private final ISAMLConfiguration m_samlConfiguration;

    @Autowired
    public Saml2LogoutRequestValidator(OpenSamlImplementation saml, ISAMLConfiguration samlConfiguration) {
        m_saml = saml;
        m_samlConfiguration = samlConfiguration;
    }

    public void validateSamlLogoutRequest(Saml2AuthenticationToken samlMessage, LogoutRequest logoutRequest)
            throws Saml2LogoutRequestValidationException {
        Issuer issuer = logoutRequest.getIssuer();
        // A missing Issuer is rejected rather than treated as the IdP the message was matched to.
        if (issuer == null || !samlMessage.getIdpEntityId().equals(issuer.getValue())) {
            throw failure("invalid_issuer", "Invalid issuer for LogoutRequest " + logoutRequest.getID());
        }
        String destination = logoutRequest.getDestination();
        // A missing or empty Destination passes; only a present one must equal the URL the message
        // was received at.
        if (StringUtils.hasText(destination) && !destination.equals(samlMessage.getRecipientUri())) {
            throw failure("invalid_destination", "Invalid destination [" + destination + "] for LogoutRequest "
                    + logoutRequest.getID());
        }
        // isSigned is checked first, so an unsigned request fails before a validator is built. A
        // new profile validator is built on each call from the current blocklist.
        if (!logoutRequest.isSigned() || !m_saml.hasValidSignature(logoutRequest, samlMessage.getX509Credentials(),
                new ExtendedSAMLSignatureProfileValidator(m_samlConfiguration.getBlocklistedAlgorithms()))) {
            throw failure("invalid_signature", "Invalid signature for LogoutRequest " + logoutRequest.getID());
        }
        DateTime notOnOrAfter = logoutRequest.getNotOnOrAfter();
        // The skew setting is read as seconds; e.g. 60 gives 60000 ms, so a NotOnOrAfter of
        // 10:00:00 is accepted until just before 10:01:00.
        long skew = Duration.ofSeconds(m_samlConfiguration.getSAMLResponseSkew()).toMillis();
        // A request without NotOnOrAfter never fails this check.
        if (notOnOrAfter != null && !notOnOrAfter.plus(skew).isAfterNow()) {
            throw failure("invalid_request", "LogoutRequest " + logoutRequest.getID() + " has expired");
        }
        // Any one of NameID, EncryptedID or BaseID is enough.
        if (logoutRequest.getNameID() == null && logoutRequest.getEncryptedID() == null
                && logoutRequest.getBaseID() == null) {
            throw failure("subject_not_found", "LogoutRequest " + logoutRequest.getID() + " names no subject");
        }
    }

    private static Saml2LogoutRequestValidationException failure(String code, String description) {
        return new Saml2LogoutRequestValidationException(new Saml2Error(code, description));
    }
}
