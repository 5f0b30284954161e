/*
 * Starts an SP initiated SAML login in two ways: when a request matches the filter's URL matcher,
 * or when Spring Security calls commence as the entry point after an authentication failure. Both
 * paths run the base class's kickOffSPInitiatedSAMLFlow. That flow first asks
 * calculateSAMLProviderConfiguration for the IdP, chosen by the idp query parameter or else the
 * repository default, and then calls buildSPInitiatedRequest. Building puts extended attributes
 * into the shared SAML processing context, resolves the entity ID and assertion consumer URL
 * templates against the application URI, and has the factory create a POST binding AuthnRequest
 * whose relay state is the original query string.
 */
package com.elverel.samlauthentication.filters;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.elverel.samlauthentication.configuration.SAMLProviderConfigurationRepository;
import com.elverel.samlauthentication.model.SAMLPostBindingSPInitiatedRequest;
import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.springsecurity.Saml2ServletUtils;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationRequestContext;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationRequestFactory;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2PostAuthenticationRequest;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Filter and authentication entry point that starts an SP initiated SAML authentication flow against the IdP.
 */
public class SAMLSPInitiatedAuthenticationRequestFilter extends SAMLSPInitiatedRequestBaseFilter implements AuthenticationEntryPoint {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLSPInitiatedAuthenticationRequestFilter.class);

  /**
   * Query parameter that names the relying party registration to log in against. An absent or
   * empty value selects the default IdP.
   */
  @VisibleForTesting
  static final String RELYING_PARTY_ID_PARAMETER = "idp";
  private final SAMLProviderConfigurationRepository m_samlProviderConfigurationRepository;
  private final SAMLRequestExtendedAttributesRequestProcessor m_samlRequestExtendedAttributesRequestProcessor;
  private final Saml2AuthenticationRequestFactory m_authenticationRequestFactory;

  public SAMLSPInitiatedAuthenticationRequestFilter(
    RequestMatcher requestURLMatcher,
    SAMLMessageLogger samlMessageLogger,
    SAMLProviderConfigurationRepository samlProviderConfigurationRepository,
    SAMLRequestExtendedAttributesRequestProcessor samlRequestExtendedAttributesRequestProcessor,
    Saml2AuthenticationRequestFactory authenticationRequestFactory) {
    super(requestURLMatcher, samlMessageLogger);
    m_samlProviderConfigurationRepository = samlProviderConfigurationRepository;
    m_samlRequestExtendedAttributesRequestProcessor = samlRequestExtendedAttributesRequestProcessor;
    m_authenticationRequestFactory = authenticationRequestFactory;
  }

  /**
   * Writes the POST binding form for the IdP into the response instead of redirecting. The
   * authException argument is not used.
   */
  @Override
  public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException)
      throws IOException {
    LOGGER.debug("Authentication exception raised, starting SP initiated authentication flow.");
    kickOffSPInitiatedSAMLFlow(request, response);
  }

  @Override
  @Nonnull
  @VisibleForTesting
  SAMLPostBindingSPInitiatedRequest buildSPInitiatedRequest(HttpServletRequest request, SAMLProviderConfiguration samlProviderConfiguration) {
    // Runs before the request context is built, so the siteLuid and the supported query string
    // attributes are already in the shared processing context when the factory is called. It does
    // nothing unless site specific SAML or SaaS mode is enabled.
    m_samlRequestExtendedAttributesRequestProcessor.processRequest(request);
    LOGGER.debug("Building request context with the request and IdP information.");
    Saml2AuthenticationRequestContext authNRequestCtx =
        createRedirectAuthenticationRequestContext(request, samlProviderConfiguration.getRegistration());

    LOGGER.debug("Building AuthNRequest.");
    Saml2PostAuthenticationRequest samlRequest = m_authenticationRequestFactory.createPostAuthenticationRequest(authNRequestCtx);
    return SAMLPostBindingSPInitiatedRequest.createFrom(samlRequest);
  }

  private Saml2AuthenticationRequestContext createRedirectAuthenticationRequestContext(
      HttpServletRequest request, RelyingPartyRegistration relyingParty) {

    // Both the entity ID and the assertion consumer URL are templates, and one resolver fills both
    // from this request's application URI and the registration.
    String applicationUri = Saml2ServletUtils.getApplicationUri(request);
    Function<String, String> resolver = templateResolver(applicationUri, relyingParty);

    String localSpEntityId = resolver.apply(relyingParty.getLocalEntityIdTemplate());
    String assertionConsumerServiceUrl = resolver.apply(relyingParty.getAssertionConsumerServiceUrlTemplate());

    // The relay state is the raw query string. For a request with the query string
    // idp=corp&target_site=sales, the relay state is exactly that text. A request with no query
    // string gives null.
    return Saml2AuthenticationRequestContext.builder()
        .issuer(localSpEntityId)
        .relyingPartyRegistration(relyingParty)
        .assertionConsumerServiceUrl(assertionConsumerServiceUrl)
        .relayState(request.getQueryString())
        .build();
  }

  private Function<String, String> templateResolver(String applicationUri, RelyingPartyRegistration relyingParty) {
    return template -> Saml2ServletUtils.resolveUrlTemplate(template, applicationUri, relyingParty);
  }

  @Override
  @Nullable
  @VisibleForTesting
  SAMLProviderConfiguration calculateSAMLProviderConfiguration(HttpServletRequest request) {
    // For ?idp=corp the repository is queried with corp. A null result from either lookup makes
    // the base filter answer 401.
    String idpParameter = request.getParameter(RELYING_PARTY_ID_PARAMETER);
    if (Strings.isNullOrEmpty(idpParameter)) {
      LOGGER.debug("No IdP parameter was specified in the QueryString, will use the default IdP configuration for this SP initiated Authentication Request.");
      return m_samlProviderConfigurationRepository.getDefaultProviderConfiguration();
    }

    LOGGER.debug("IdP specified in the QueryString, will create an SP initiated Authentication Request against " + idpParameter);
    return m_samlProviderConfigurationRepository.getSAMLProviderConfiguration(idpParameter);
  }
}
