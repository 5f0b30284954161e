package com.elverel.samlauthentication.services;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.LogoutProcessingResult;
import com.elverel.samlauthentication.model.TableauSAMLLogoutRequestValidationException;
import com.elverel.samlauthentication.springsecurity.OpenSamlImplementation;
import com.elverel.samlauthentication.springsecurity.Saml2AuthenticationToken;
import com.elverel.samlauthentication.springsecurity.Saml2LogoutRequestValidationException;
import com.elverel.samlauthentication.springsecurity.Saml2LogoutRequestValidator;
import com.elverel.samlauthentication.springsecurity.saml2.Saml2Exception;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.LogoutResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Processes SAML Logout Requests. The process begins by the Tableau Server receiving a Logout Request
 * by the IDP. At this point the process finishes by replying with a Logout Response.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLIdPLogoutRequestProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SAMLIdPLogoutRequestProcessor.class);

    private final Saml2LogoutRequestValidator m_saml2LogoutRequestValidator;
    private final OpenSamlImplementation m_openSAMLImplementation;
    private final SAMLLogoutResponseFactory m_samlLogoutResponseFactory;
    private final SAMLTableauLogoutRequestValidator m_samlTableauLogoutRequestValidator;
    private final IAuthenticationService m_authenticationService;

    public SAMLIdPLogoutRequestProcessor(Saml2LogoutRequestValidator saml2LogoutRequestValidator,
                                         OpenSamlImplementation openSAMLImplementation,
                                         SAMLLogoutResponseFactory samlLogoutResponseFactory,
                                         SAMLTableauLogoutRequestValidator samlTableauLogoutRequestValidator,
                                         IAuthenticationService authenticationService) {
        m_saml2LogoutRequestValidator = saml2LogoutRequestValidator;
        m_openSAMLImplementation = openSAMLImplementation;
        m_samlLogoutResponseFactory = samlLogoutResponseFactory;
        m_samlTableauLogoutRequestValidator = samlTableauLogoutRequestValidator;
        m_authenticationService = authenticationService;
    }

    /**
     * Processes the logout request sent by the identity provider and creates a logout response that must be sent back
     * to the identity provider.
     *
     * @param samlMessage the saml message filled with Single Logout post request information
     * @param user the user of the current session to logout
     * @return the Logout Response describing the result of the logout.
     */
    public LogoutResponse processLogoutRequest(Saml2AuthenticationToken samlMessage, IAuthenticatedUser user) {
        // A missing session user is rejected before parsing, so no LogoutResponse is built. The
        // caller receives the exception instead of a reply for the IdP.
        if(user == null) {
            LOGGER.error("No user found for this session");
            Saml2Error saml2Error = new Saml2Error("username_not_found", "No user found for this session");
            throw new TableauSAMLLogoutRequestValidationException(saml2Error);
        }
        // Parse failures are thrown from outside the validation try block below, so they also
        // produce no LogoutResponse.
        XMLObject message = parseSAMLMessage(samlMessage.getSaml2Response());
        // Any other parsed SAML type is rejected by throwing. Validation failures later on are
        // instead reported inside a built response.
        if (!(message instanceof LogoutRequest)) {
            LOGGER.error("Expected a LogoutRequest, but got a different type of message {}", message.getElementQName());
            throw new Saml2LogoutRequestValidationException(
                new Saml2Error("unknown_response_class", "Not a LogoutRequest")
            );
        }
        LogoutRequest logoutRequest = (LogoutRequest) message;
        // Validation failures in this step become a result code rather than an exception, so a
        // response is still built and returned to the IdP.
        LogoutProcessingResult logoutProcessingResult = processLogoutRequest(samlMessage, logoutRequest, user);
        return buildLogoutResponse(samlMessage, logoutRequest, logoutProcessingResult);
    }

    /**
     * Parses the Logout Request received from the identity provider.
     *
     * @return The LogoutRequest already parsed, so it might be validated and processed later on.
     */
    private XMLObject parseSAMLMessage(String samlMessage) {
        try {
            LOGGER.debug("Parsing SAML XML message extracted from the request.");
            return m_openSAMLImplementation.resolve(samlMessage);
        } catch (Saml2Exception x) {
            LOGGER.error("Failed to parse the XML, invalid message.", x);
            Saml2Error saml2Error = new Saml2Error("malformed_response_data", x.getMessage());
            throw new Saml2LogoutRequestValidationException(saml2Error);
        }
    }

    /**
     *  Validates the Logout Request received from the identity provider and that it matches the current session,
     *  then performs the local logout.
     *
     * @param samlMessage the message received
     * @param logoutRequest the Logout Request sent by the identity provider
     * @param user the user of the current session to logout
     * @return a value indicating whether the Logout process has been completed successfully.
     */
    private LogoutProcessingResult processLogoutRequest(Saml2AuthenticationToken samlMessage,
                                                        LogoutRequest logoutRequest,
                                                        IAuthenticatedUser user) {
        try {
            LOGGER.info("Validating Logout Request with ID = {}", logoutRequest.getID());
            // Order matters: protocol validation runs first, then the session match, and the local
            // logout runs only if both pass. Either validation exception skips the logout
            // entirely.
            m_saml2LogoutRequestValidator.validateSamlLogoutRequest(samlMessage, logoutRequest);
            m_samlTableauLogoutRequestValidator.validateRequestMatchesCurrentSession(logoutRequest, user);

            // perform the local logout
            performLocalLogout(user);

        } catch (final Saml2LogoutRequestValidationException e) {
            // The two validation failures stay distinct in the result passed to the response
            // factory. Other exceptions, including any from the logout itself, are not caught and
            // leave without a response.
            return LogoutProcessingResult.SAML_VALIDATION_ERROR;
        } catch (final TableauSAMLLogoutRequestValidationException e) {
            return LogoutProcessingResult.TABLEAU_SAML_VALIDATION_ERROR;
        }
        return LogoutProcessingResult.SUCCESS;
    }

    private void performLocalLogout(IAuthenticatedUser user) {
        LOGGER.debug("Performing a local logout for user {}", user.getName());
        m_authenticationService.logout(user);
    }

    private LogoutResponse buildLogoutResponse(Saml2AuthenticationToken samlMessage,
                                               LogoutRequest logoutRequest,
                                               LogoutProcessingResult logoutProcessingResult) {
        LOGGER.info("Building logout response.");
        // A response is built for every result code, so the IdP is answered on success and on
        // validation failure alike.
        LogoutResponse logoutResponse = m_samlLogoutResponseFactory.buildLogoutResponse(samlMessage, logoutRequest, logoutProcessingResult);

        LOGGER.debug("Created logout response with ID = {}", logoutResponse.getID());
        return logoutResponse;
    }
}
