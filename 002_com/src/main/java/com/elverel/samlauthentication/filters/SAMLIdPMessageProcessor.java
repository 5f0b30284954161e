package com.elverel.samlauthentication.filters;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.elverel.samlauthentication.configuration.SAMLProviderConfigurationRepository;
import com.elverel.samlauthentication.model.SAMLIdPMessageType;
import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.springsecurity.Saml2AuthenticationToken;
import com.elverel.samlauthentication.springsecurity.Saml2Utils;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationException;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;
import com.elverel.utils.xml.XPathUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.StringUtils;

/**
 * SAMLIdPMessageProcessor parses the bytes to a SAMLResponse string and
 * retrieves the relying party associated with it.
 * The SAML Response may be delivered to the SP's endpoint either via the POST
 * or the Redirect binding.
 */
public class SAMLIdPMessageProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SAMLIdPMessageProcessor.class);

    private final SAMLProviderConfigurationRepository m_samlProviderConfigurationRepository;
    private final SAMLMessageLogger m_samlMessageLogger;
    private final SAMLIdPMessageType m_messageType;
    private final RequestMatcher m_requestURLMatcher;

    /**
     * Constructor
     * @param messageType Type of the IdP Message
     * @param requestURLMatcher Supported URL Matcher
     * @param samlMessageLogger Logs the SAML messages
     * @param samlProviderConfigurationRepository SAML Provider configuration for processing the request
     */
    public SAMLIdPMessageProcessor(final SAMLIdPMessageType messageType,
                                   final RequestMatcher requestURLMatcher,
                                   final SAMLMessageLogger samlMessageLogger,
                                   final SAMLProviderConfigurationRepository samlProviderConfigurationRepository) {
        m_messageType = messageType;
        m_requestURLMatcher = requestURLMatcher;
        m_samlMessageLogger = samlMessageLogger;
        m_samlProviderConfigurationRepository = samlProviderConfigurationRepository;
    }

    /**
     * Determines if this request needs to be processed.
     * This means, all the following conditions need to be satisfied:
     * 1. Request matches the configured request path
     * 2. Request has a non-blank value for the message type's form field
     * @param request Http request
     * @return true if the request needs to be processed, otherwise false
     */
    boolean shouldProcessRequest(final HttpServletRequest request) {
        // Both checks must pass. hasText rejects a field that is null, empty or whitespace only.
        final RequestMatcher.MatchResult matcher = m_requestURLMatcher.matcher(request);
        return matcher.isMatch() && StringUtils.hasText(request.getParameter(m_messageType.getPostBindingFormField()));
    }

    /**
     * Extracts the SAML Message from the request
     * @param request Http request to retrieve SAML Response from
     * @return SAML Response and related information
     */
    @Nonnull
    Saml2AuthenticationToken extractSAMLMessage(final HttpServletRequest request) {
        // getParameter reads the query string as well as the form body, so the same field name
        // serves GET and POST requests.
        final String samlMessage = request.getParameter(m_messageType.getPostBindingFormField());
        // The field is read again because this method can be reached without shouldProcessRequest.
        // A whitespace-only value passes this check and fails at decoding.
        if (Strings.isNullOrEmpty(samlMessage)) {
            final Saml2Error emptyResponseError = new Saml2Error("malformed_response_data", "Missing or empty SAML message.");
            throw new Saml2AuthenticationException(emptyResponseError);
        }

        final String decodedMessage;
        try {
            // Any exception from decoding or inflating becomes malformed_response_data, with the
            // original exception kept as the cause.
            final byte[] samlBytes = Saml2Utils.samlDecode(samlMessage);
            decodedMessage = inflateIfRequired(request.getMethod(), samlBytes);
        } catch (Exception e) {
            final Saml2Error undecipherableResponseError = new Saml2Error("malformed_response_data", "Unable to decode SAML message.");
            throw new Saml2AuthenticationException(undecipherableResponseError, e);
        }

        // The message is logged before the issuer lookup, so messages from unknown issuers are
        // still recorded. A logging failure never aborts processing.
        logSAMLMessage(decodedMessage);

        final SAMLProviderConfiguration samlProviderConfiguration = getSamlProviderConfiguration(decodedMessage);
        // Null covers three cases: no issuer found, an exception during lookup, or no
        // configuration for the issuer. All three are reported as
        // relying_party_registration_not_found.
        if (samlProviderConfiguration == null) {
            final Saml2Error saml2Error = new Saml2Error("relying_party_registration_not_found", "Relying Party Registration not found");
            throw new Saml2AuthenticationException(saml2Error);
        }

        final RelyingPartyRegistration rp = samlProviderConfiguration.getRegistration();
        final String localSpEntityId = rp.getLocalEntityIdTemplate();

        // postBinding destination
        final String postBindingDestination = m_messageType.equals(SAMLIdPMessageType.AUTHN_RESPONSE) ?
                rp.getAssertionConsumerServiceUrlTemplate() :
                samlProviderConfiguration.getSPSingleLogoutEndpoint();

        return new Saml2AuthenticationToken(decodedMessage, postBindingDestination,
                rp.getProviderDetails().getEntityId(),
                localSpEntityId, rp.getCredentials(),
                samlProviderConfiguration.getIdPSingleLogoutEndpoint());
    }

    @VisibleForTesting
    void logSAMLMessage(final String messageXML) {
        try {
            m_samlMessageLogger.log(messageXML);
        } catch (final Exception e) {
            LOGGER.warn("Failed to log the SAML message XML", e);
        }
    }

    /**
     * Never throws. Every failure is logged and returns null, so the caller chooses the error.
     */
    @VisibleForTesting
    SAMLProviderConfiguration getSamlProviderConfiguration(final String responseXML) {
        try {
            // The XML is re-encoded as UTF-8, matching how inflateIfRequired builds the string for
            // POST requests.
            final String issuer = XPathUtils.getXPathValueFromStream(
                    new ByteArrayInputStream(responseXML.getBytes(StandardCharsets.UTF_8)),
                    m_messageType.getIssuerXPathExpression(),
                    String.class);

            if (Strings.isNullOrEmpty(issuer)) {
                LOGGER.warn("Failed to find the Issuer for this SAML message.");
                return null;
            }
            LOGGER.debug("Calculated relying party as {}", issuer);
            return m_samlProviderConfigurationRepository.getSAMLProviderConfiguration(issuer);
        } catch (final Exception e) {
            LOGGER.error("Failed to retrieve the SAML Provider Configuration from SAML Response", e);
            return null;
        }
    }

    private String inflateIfRequired(final String method, final byte[] samlBytes) {
        // A GET request is taken as the Redirect binding, whose payload is deflated. POST payloads
        // are only encoded, so their bytes are read as UTF-8 text.
        if (HttpMethod.GET.matches(method)) {
            return Saml2Utils.samlInflate(samlBytes);
        } else {
            return new String(samlBytes, StandardCharsets.UTF_8);
        }
    }
}
