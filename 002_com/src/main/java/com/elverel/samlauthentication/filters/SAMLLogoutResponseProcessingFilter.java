/*
 * Handles the logout response that the IdP sends when single logout started at the SP. A
 * SAMLIdPMessageProcessor set up for LOGOUT_RESPONSE decides whether a request is one of these.
 * Requests that do not match pass down the chain. Only the general single-logout flag is required
 * here. The decoded response is passed to SAMLIdPLogoutResponseProcessor, and the user is then
 * redirected to the configured logout landing URL. Unlike the request filter, this one catches no
 * Saml2AuthenticationException, so extraction or processing failures leave doFilterInternal.
 */
package com.elverel.samlauthentication.filters;

import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SAMLProviderConfigurationRepository;
import com.elverel.samlauthentication.model.SAMLIdPMessageType;
import com.elverel.samlauthentication.services.SAMLIdPLogoutResponseProcessor;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.springsecurity.Saml2AuthenticationToken;
import com.elverel.web.utils.SafeRedirectFilter;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Handles logout responses received from the IdP on completion of SP-initiated SingleLogout.
 * Requires SAML Single Logout to be enabled.
 *
 * After processing the Logout Response, the user is redirected to the configured SAML logout landing page.
 */
public class SAMLLogoutResponseProcessingFilter extends OncePerRequestFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SAMLLogoutResponseProcessingFilter.class);

    private final SAMLIdPMessageProcessor m_samlIdPMessageProcessor;
    private final ISAMLConfiguration m_samlConfiguration;
    private final SAMLIdPLogoutResponseProcessor m_samlIdPLogoutResponseProcessor;
    /**
     * Supplies the response wrapper that performs the final redirect.
     */
    private final SafeRedirectFilter m_safeRedirectFilter;

    /**
     * Constructor
     *
     * @param requestURLMatcher         RequestMatcher that matches the logout response path
     * @param samlMessageLogger         SAML Message Logger
     * @param samlProviderConfigurationRepository SAML Provider configuration for processing the request
     */
    public SAMLLogoutResponseProcessingFilter(final RequestMatcher requestURLMatcher,
                                              final SAMLMessageLogger samlMessageLogger,
                                              final SAMLProviderConfigurationRepository samlProviderConfigurationRepository,
                                              final ISAMLConfiguration samlConfiguration,
                                              final SAMLIdPLogoutResponseProcessor samlIdPLogoutResponseProcessor,
                                              final SafeRedirectFilter safeRedirectFilter) {
        m_samlIdPMessageProcessor = new SAMLIdPMessageProcessor(SAMLIdPMessageType.LOGOUT_RESPONSE, requestURLMatcher,
                samlMessageLogger,
                samlProviderConfigurationRepository);
        m_samlConfiguration = samlConfiguration;
        m_samlIdPLogoutResponseProcessor = samlIdPLogoutResponseProcessor;
        m_safeRedirectFilter = safeRedirectFilter;
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest request,
                                    final HttpServletResponse response,
                                    final FilterChain filterChain) throws ServletException, IOException {
        // A match needs both the path and a non-blank value in the logout response's form field.
        if (!m_samlIdPMessageProcessor.shouldProcessRequest(request)) {
            filterChain.doFilter(request, response);
            return;
        }

        // The IdP-initiated flag is not checked, because this path completes a logout the SP
        // started.
        if(!m_samlConfiguration.isSingleLogoutEnabled()) {
            LOGGER.error("Attempted SAML SingleLogout when the feature is disabled!");
            throw new FeatureNotEnabledException("SAML Single Logout is disabled");
        }

        LOGGER.info("Received Single Logout message from the IdP.");

        // Throws Saml2AuthenticationException on a missing or undecodable message or an unknown
        // issuer, and this filter does not catch it.
        final Saml2AuthenticationToken samlMessageInformation = m_samlIdPMessageProcessor.extractSAMLMessage(request);
        // Only the message text is used. The destination, entity IDs and credentials in the token
        // are ignored here.
        processLogoutResponse(request, response, samlMessageInformation.getSaml2Response());
    }

    private void processLogoutResponse(final HttpServletRequest request, final HttpServletResponse response,
                                       final String logoutResponse) throws IOException {
        // Runs before any redirect, so if it throws, no redirect is sent.
        m_samlIdPLogoutResponseProcessor.processLogoutResponse(logoutResponse);
        LOGGER.info("Redirecting the user to the configured SAML Logout landing page.");

        final SafeRedirectHttpServletResponse safeRedirectResponse = m_safeRedirectFilter
            .createSafeRedirectResponse(request, response);
        // This lets the wrapper's sendRedirect accept a URL outside the application, since the
        // landing URL comes from configuration.
        safeRedirectResponse.allowExternalRedirectsWithPotentialSecurityRisk();
        safeRedirectResponse.sendRedirect(m_samlConfiguration.getSAMLLogoutRedirectURL());
    }
}
