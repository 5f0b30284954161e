package com.elverel.samlauthentication.services;

import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.springsecurity.OpenSamlImplementation;
import com.elverel.samlauthentication.springsecurity.saml2.Saml2Exception;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationException;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.saml2.core.LogoutResponse;
import org.opensaml.saml.saml2.core.StatusMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Processes SAML Logout Responses. The process begins by the Tableau Server starting a Logout process and sending the
 * appropriate Logout Request message to be validated and processed by the Identity Provider.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLIdPLogoutResponseProcessor {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(SAMLIdPLogoutResponseProcessor.class);

    private final OpenSamlImplementation m_openSAMLImplementation;

    public SAMLIdPLogoutResponseProcessor(OpenSamlImplementation openSAMLImplementation) {
        m_openSAMLImplementation = openSAMLImplementation;
    }

    /**
     * Processes the logout response sent by the configured identity provider and logs whether the single logout
     * process has been successful.
     *
     * @param samlMessageInformation the extracted saml response from the request.
     *
     * @throws Saml2AuthenticationException if the message cannot be parsed or is not a Logout Response.
     */
    public void processLogoutResponse(String samlMessageInformation) {
        // Parse failures surface as Saml2AuthenticationException with the code
        // 'malformed_response_data'.
        XMLObject message = parseSAMLMessage(samlMessageInformation);
        if (!(message instanceof LogoutResponse)) {
            LOGGER.error("Expected a LogoutResponse, but got a different type of message {}", message.getElementQName());
            throw new Saml2AuthenticationException(
                    new Saml2Error("unknown_response_class", "Not a LogoutResponse")
            );
        }

        LogoutResponse logoutResponse = (LogoutResponse) message;
        LOGGER.info("Processing Logout Response to Request with ID = " + logoutResponse.getInResponseTo());

        final String result = logoutResponse.getStatus().getStatusCode().getValue();
        // With the constant first, a null status code value counts as failure instead of throwing.
        // Only the top-level status code is compared.
        if ("urn:oasis:names:tc:SAML:2.0:status:Success".equals(result)) {
            LOGGER.info("User logged out successfully.");
        } else {
            final StatusMessage statusMessage = logoutResponse.getStatus().getStatusMessage();
            // The status message is optional, so when it is absent an empty text is logged.
            final String statusMessageText = statusMessage == null ? "" : statusMessage.getMessage();

            // A failed IdP logout is only logged. The method returns normally either way, so the
            // caller cannot tell success from failure.
            LOGGER.error("The IdP reported that the logout attempt was not successful.");
            LOGGER.error("Single Logout failed with code: {} and message: {}", result, statusMessageText);
        }
    }

    /**
     * Parses the saml response received from the identity provider.
     *
     * @return The LogoutResponse already parsed, so it might be validated and processed later on.
     */
    private XMLObject parseSAMLMessage(String samlMessageInformation) {
        try {
            LOGGER.debug("Parsing SAML XML message extracted from the request.");
            return m_openSAMLImplementation.resolve(samlMessageInformation);
        } catch (Saml2Exception x) {
            LOGGER.error("Failed to parse the XML, invalid message.", x);
            Saml2Error saml2Error = new Saml2Error("malformed_response_data", x.getMessage());
            throw new Saml2AuthenticationException(saml2Error);
        }
    }
}
