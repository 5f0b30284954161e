package com.elverel.samlauthentication.filters;

import com.elverel.samlauthentication.configuration.SAMLProviderConfigurationRepository;
import com.elverel.samlauthentication.model.SAMLIdPMessageType;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.springsecurity.Saml2AuthenticationToken;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * SAMLAuthenticationProcessingFilter identifies SAML Response POST messages sent by the IdP to
 * the SP's SAML endpoint, and creates an {@link Saml2AuthenticationToken}
 * if it finds one. Subsequently, the filter attempts to authenticate this token
 * with the Authentication Manager.
 */
public class SAMLAuthenticationProcessingFilter extends AbstractAuthenticationProcessingFilter {

  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLAuthenticationProcessingFilter.class);

  private final SAMLIdPMessageProcessor m_samlIdPMessageProcessor;

  private final RequestMatcher m_requestURLMatcher;

  /**
   * Constructor
   *
   * @param filterProcessesUrl The endpoint to listen on where the IdP response is delivered to
   * @param samlMessageLogger Logs the SAML messages
   * @param samlProviderConfigurationRepository SAML Provider configuration for processing the request
   */
  public SAMLAuthenticationProcessingFilter(final String filterProcessesUrl, final SAMLMessageLogger samlMessageLogger,
                                            final SAMLProviderConfigurationRepository samlProviderConfigurationRepository) {
    // The superclass also gets the URL, but requiresAuthentication is overridden below, so the
    // processor's matcher is what decides which requests are handled.
    super(filterProcessesUrl);
    m_requestURLMatcher = new AntPathRequestMatcher(filterProcessesUrl);
    // The processor gets its own matcher on the same URL. A request qualifies only when its path
    // matches and the authentication response form field is non-blank.
    m_samlIdPMessageProcessor = new SAMLIdPMessageProcessor(SAMLIdPMessageType.AUTHN_RESPONSE,
        new AntPathRequestMatcher(filterProcessesUrl),
        samlMessageLogger, samlProviderConfigurationRepository);
    // Keeps this filter from creating an HTTP session, including on failed attempts.
    setAllowSessionCreation(false);
    // The no-op strategy leaves any existing session as it is after a successful authentication.
    setSessionAuthenticationStrategy(new NullAuthenticatedSessionStrategy());
  }

  @Override
  protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
    // Replaces the superclass's URL-only check. A request on the endpoint without the form field
    // goes on down the chain unauthenticated.
    return m_samlIdPMessageProcessor.shouldProcessRequest(request);
  }

  @Override
  public Authentication attemptAuthentication(final HttpServletRequest request, final HttpServletResponse response)
          throws AuthenticationException {
    LOGGER.debug("Processing the SAML Authentication attempt.");

    // Decoding and issuer-lookup failures throw here, before the authentication manager is called.
    final Saml2AuthenticationToken authenticationToken = m_samlIdPMessageProcessor.extractSAMLMessage(request);
    return getAuthenticationManager().authenticate(authenticationToken);
  }
}
