/*
 * Handles SAML logout requests sent by the IdP. A SAMLIdPMessageProcessor set up for
 * LOGOUT_REQUEST decides whether a request is one of these. Requests that do not match pass down
 * the chain unchanged. Matching requests are handled here and never continue down the chain. Both
 * single-logout flags must be on, otherwise a FeatureNotEnabledException is thrown. The filter
 * extracts the message and logs out the current user through SAMLIdPLogoutRequestProcessor. It
 * then clears the session cookie and writes an HTML POST-binding page that carries the serialized
 * LogoutResponse back to its destination.
 */
package com.elverel.samlauthentication.filters;

import com.elverel.core.session.SessionCookieResolver;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SAMLProviderConfigurationRepository;
import com.elverel.samlauthentication.model.SAMLIdPMessageType;
import com.elverel.samlauthentication.model.SAMLPostBindingHttpResponseBuilder;
import com.elverel.samlauthentication.services.SAMLIdPLogoutRequestProcessor;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.springsecurity.OpenSamlImplementation;
import com.elverel.samlauthentication.springsecurity.Saml2AuthenticationToken;
import com.elverel.samlauthentication.springsecurity.Saml2Utils;
import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.saml.saml2.core.LogoutResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Handles IdP initiated logout request AKA SingleLogout from the IdP.
 * Requires both SAML Single Logout and IdP-initiated SAML Single Logout to be enabled.
 *
 * After receiving the Logout Request, we get the relying party, log out the user,
 * remove the session cookie, then construct a SAML Logout Response and send it back to the IdP.
 */
public class SAMLLogoutRequestProcessingFilter extends OncePerRequestFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SAMLLogoutRequestProcessingFilter.class);

    /**
     * Its constructor fixes this filter's request matcher and the LOGOUT_REQUEST form field and
     * issuer XPath.
     */
    private final SAMLIdPMessageProcessor m_samlIdPMessageProcessor;
    private final ISAMLConfiguration m_samlConfiguration;
    private final SAMLIdPLogoutRequestProcessor m_samlIdPLogoutRequestProcessor;
    private final SessionCookieResolver m_sessionCookieResolver;
    private final OpenSamlImplementation m_openSAMLImplementation;
    private final SAMLMessageLogger m_samlMessageLogger;

    /**
     * Constructor
     *
     * @param requestURLMatcher         RequestMatcher that matches the logout request path
     * @param samlMessageLogger         SAML Message Logger
     * @param samlProviderConfigurationRepository SAML Provider configuration for processing the request
     */
    public SAMLLogoutRequestProcessingFilter(final RequestMatcher requestURLMatcher,
                                             final SAMLMessageLogger samlMessageLogger,
                                             final SAMLProviderConfigurationRepository samlProviderConfigurationRepository,
                                             final ISAMLConfiguration samlConfiguration,
                                             final SAMLIdPLogoutRequestProcessor samlIdPLogoutRequestProcessor,
                                             final SessionCookieResolver sessionCookieResolver,
                                             final OpenSamlImplementation openSamlImplementation) {
        m_samlIdPMessageProcessor = new SAMLIdPMessageProcessor(SAMLIdPMessageType.LOGOUT_REQUEST, requestURLMatcher,
                samlMessageLogger,
                samlProviderConfigurationRepository);
        m_samlConfiguration = samlConfiguration;
        m_samlIdPLogoutRequestProcessor = samlIdPLogoutRequestProcessor;
        m_sessionCookieResolver = sessionCookieResolver;
        m_openSAMLImplementation = openSamlImplementation;
        m_samlMessageLogger = samlMessageLogger;
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest request,
                                    final HttpServletResponse response,
                                    final FilterChain filterChain) throws ServletException, IOException {
        // Matching needs both the configured path and a non-blank value in the logout request's
        // form field.
        if (!m_samlIdPMessageProcessor.shouldProcessRequest(request)) {
            filterChain.doFilter(request, response);
            return;
        }

        // The general single-logout flag is checked before the IdP-initiated one, and both must be
        // true. These failures throw rather than set a status.
        if(!m_samlConfiguration.isSingleLogoutEnabled()) {
            LOGGER.error("Attempted SAML SingleLogout when the feature is disabled!");
            throw new FeatureNotEnabledException("SAML Single Logout is disabled");
        }

        if(!m_samlConfiguration.isIdPSingleLogoutSAMLEnabled()) {
            LOGGER.error("Attempted Identity Provider-initiated SAML SingleLogout when the feature is disabled!");
            throw new FeatureNotEnabledException("Identity Provider-initiated SAML Single Logout is disabled");
        }

        LOGGER.info("Received Single Logout message from the IdP.");

        // The user is read from the security context before the cookie is cleared and is passed to
        // the logout processor.
        final IAuthenticatedUser user = SecurityContextUtils.getAuthenticatedUser();

        try {
            // Throws Saml2AuthenticationException when the message is missing or empty, cannot be
            // decoded, or its issuer maps to no provider configuration.
            final Saml2AuthenticationToken samlMessage = m_samlIdPMessageProcessor.extractSAMLMessage(request);

            // Runs before the cookie is removed. If it throws Saml2AuthenticationException, the
            // cookie stays and only the 400 status is set.
            final LogoutResponse logoutResponse = m_samlIdPLogoutRequestProcessor.processLogoutRequest(samlMessage, user);
            removeCookie(request, response);
            sendResponse(logoutResponse, request, response, samlMessage.getX509Credentials());
        } catch (final Saml2AuthenticationException e) {
            LOGGER.info("Failed to process the IdP message on the IdP initiated SLO endpoint", e);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    private void removeCookie(final HttpServletRequest request, final HttpServletResponse response) {
        LOGGER.debug("Removing session cookie");
        // A null user is passed so that the response carries no authenticated user.
        m_sessionCookieResolver.setAuthenticatedUserInResponse(request, response, null);
    }

    private void sendResponse(final LogoutResponse logoutResponse, final HttpServletRequest request, final HttpServletResponse response,
                              final List<Saml2X509Credential> credentials) throws IOException {
        // Serializes with the credentials taken from the relying party registration that the token
        // was built with.
        final String serializedResponse = m_openSAMLImplementation.serialize(logoutResponse, credentials);
        // Sends the UTF-8 bytes of the XML through Saml2Utils.samlEncode to form the SAMLResponse
        // field value.
        final String encoded = Saml2Utils.samlEncode(serializedResponse.getBytes(StandardCharsets.UTF_8));

        // Logs the plain XML, not the encoded form. A failure here is not caught the way the
        // processor's logSAMLMessage catches one.
        m_samlMessageLogger.log(serializedResponse);

        final String html = new SAMLPostBindingHttpResponseBuilder()
                .withDestination(logoutResponse.getDestination())
                .withSAMLResponse(encoded)
                .withRelayState(request.getParameter("RelayState"))
                .build();
        // The status is 200, and the page from the builder is the whole response body.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/html");
        response.getWriter().write(html);
    }
}
