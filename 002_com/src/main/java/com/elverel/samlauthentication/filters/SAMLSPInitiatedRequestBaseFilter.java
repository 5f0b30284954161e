/*
 * Shared servlet filter logic for SP initiated SAML flows. A request that matches the URL matcher
 * is answered with an HTML page that posts a SAML message to the IdP; any other request is passed
 * down the filter chain. Subclasses supply the IdP through calculateSAMLProviderConfiguration and
 * the message through buildSPInitiatedRequest. kickOffSPInitiatedSAMLFlow calls them in that order
 * and builds only when a configuration was found. The encoded message is decoded and handed to the
 * SAML message logger before the page is written.
 */
package com.elverel.samlauthentication.filters;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.samlauthentication.model.SAMLPostBindingHttpResponseBuilder;
import com.elverel.samlauthentication.model.SAMLPostBindingSPInitiatedRequest;
import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.springsecurity.Saml2Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Base filter that starts an SP initiated SAML flow by sending a POST Binding request to the IdP.
 */
abstract class SAMLSPInitiatedRequestBaseFilter extends OncePerRequestFilter {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLSPInitiatedRequestBaseFilter.class);

  private final RequestMatcher m_requestURLMatcher;
  private final SAMLMessageLogger m_samlMessageLogger;

  protected SAMLSPInitiatedRequestBaseFilter(RequestMatcher requestURLMatcher,
                                             SAMLMessageLogger samlMessageLogger) {
    m_requestURLMatcher = requestURLMatcher;
    m_samlMessageLogger = samlMessageLogger;
  }

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
    RequestMatcher.MatchResult matcher = m_requestURLMatcher.matcher(request);
    if (!matcher.isMatch()) {
      filterChain.doFilter(request, response);
      return;
    }

    LOGGER.debug("Request URL matched, starting an SP initiated SAML flow.");
    // A matched request is not passed on to the chain; the response written here ends its
    // handling.
    kickOffSPInitiatedSAMLFlow(request, response);
  }

  protected void kickOffSPInitiatedSAMLFlow(HttpServletRequest request, HttpServletResponse response) throws IOException {
    SAMLProviderConfiguration samlProviderConfiguration = calculateSAMLProviderConfiguration(request);

    // A null configuration means no IdP could be chosen. The client gets 401 and
    // buildSPInitiatedRequest is never called, so subclasses receive a non-null configuration
    // there.
    if (samlProviderConfiguration == null) {
      LOGGER.warn("No external IdP configuration found for this request information.");
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }

    LOGGER.debug("External IdP calculated as " + samlProviderConfiguration.getRegistration().getProviderDetails().getEntityId());
    SAMLPostBindingSPInitiatedRequest samlRequest = buildSPInitiatedRequest(request, samlProviderConfiguration);
    // Logging happens before the response is written and cannot stop the flow, because
    // logSAMLRequest catches its own failures.
    logSAMLRequest(samlRequest.getBase64EncodedRequestMessage());

    // The destination, the encoded SAMLRequest and the relay state from the built request become
    // the fields of the POST binding page.
    String html = new SAMLPostBindingHttpResponseBuilder()
        .withDestination(samlRequest.getDestinationEndpoint())
        .withSAMLRequest(samlRequest.getBase64EncodedRequestMessage())
        .withRelayState(samlRequest.getRelayState()).build();

    LOGGER.trace("Sending POST Binding request to the IdP with the following format: {}", html);

    response.setContentType("text/html");
    response.getWriter().write(html);
  }

  @VisibleForTesting
  void logSAMLRequest(String encodedSamlRequest) {
    // Decodes the encoded message back to UTF-8 XML text for the message logger. Any exception,
    // such as one from malformed input, is only logged as a warning.
    try {
      byte[] b = Saml2Utils.samlDecode(encodedSamlRequest);
      String decodedSamlRequest = new String(b, StandardCharsets.UTF_8);
      m_samlMessageLogger.log(decodedSamlRequest);
    } catch (Exception e) {
      LOGGER.warn("Failed to log the SAML Request XML", e);
    }
  }

  @Nullable
  @VisibleForTesting
  abstract SAMLProviderConfiguration calculateSAMLProviderConfiguration(HttpServletRequest request);

  @Nonnull
  @VisibleForTesting
  abstract SAMLPostBindingSPInitiatedRequest buildSPInitiatedRequest(HttpServletRequest request, SAMLProviderConfiguration samlProviderConfiguration);
}
