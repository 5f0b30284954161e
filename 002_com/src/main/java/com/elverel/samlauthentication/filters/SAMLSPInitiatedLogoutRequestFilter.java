/*
 * Starts an SP initiated SAML Single Logout. Once the feature check passes, it also ends the local
 * session of any authenticated user. The overridden kickOffSPInitiatedSAMLFlow loads the user's
 * SAML session information. If the availability service approves it, the base flow runs: it picks
 * the IdP from the session's issuer and posts a signed, encoded LogoutRequest to the IdP's single
 * logout endpoint. Otherwise the browser is redirected to the configured logout URL. Session
 * information comes from the authenticated user when there is one, and otherwise from the
 * SAMLSessionInfo query parameter. It is looked up again in each step that needs it.
 */
package com.elverel.samlauthentication.filters;

import com.google.common.base.Strings;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SAMLProviderConfigurationRepository;
import com.elverel.samlauthentication.model.SAMLPostBindingSPInitiatedRequest;
import com.elverel.samlauthentication.model.SAMLProviderConfiguration;
import com.elverel.samlauthentication.model.SAMLSessionInformation;
import com.elverel.samlauthentication.services.SAMLLogoutRequestFactory;
import com.elverel.samlauthentication.services.SAMLMessageLogger;
import com.elverel.samlauthentication.services.SAMLSessionInformationService;
import com.elverel.samlauthentication.shared.ISAMLSingleLogoutAvailabilityService;
import com.elverel.samlauthentication.springsecurity.OpenSamlImplementation;
import com.elverel.samlauthentication.springsecurity.Saml2Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.saml.saml2.core.LogoutRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class SAMLSPInitiatedLogoutRequestFilter extends SAMLSPInitiatedRequestBaseFilter {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLSPInitiatedLogoutRequestFilter.class);

  private final SessionCookieResolver m_sessionCookieResolver;
  private final SAMLSessionInformationService m_samlSessionInformationService;
  private final SAMLProviderConfigurationRepository m_samlProviderConfigurationRepository;
  private final SAMLLogoutRequestFactory m_samlLogoutRequestFactory;
  private final IAuthenticationService m_authenticationService;
  private final ISAMLConfiguration m_samlConfiguration;
  private final OpenSamlImplementation m_openSAMLImplementation;
  private final ISAMLSingleLogoutAvailabilityService m_samlSingleLogoutAvailabilityService;

  public SAMLSPInitiatedLogoutRequestFilter(
    RequestMatcher requestURLMatcher,
    SAMLMessageLogger samlMessageLogger,
    SessionCookieResolver sessionCookieResolver,
    IAuthenticationService authenticationService,
    ISAMLConfiguration samlConfiguration,
    SAMLSessionInformationService samlSessionInformationService,
    SAMLProviderConfigurationRepository samlProviderConfigurationRepository,
    SAMLLogoutRequestFactory samlLogoutRequestFactory,
    OpenSamlImplementation openSAMLImplementation,
    ISAMLSingleLogoutAvailabilityService samlSingleLogoutAvailabilityService) {
    super(requestURLMatcher, samlMessageLogger);
    m_sessionCookieResolver = sessionCookieResolver;
    m_authenticationService = authenticationService;
    m_samlConfiguration = samlConfiguration;
    m_samlSessionInformationService = samlSessionInformationService;
    m_samlProviderConfigurationRepository = samlProviderConfigurationRepository;
    m_samlLogoutRequestFactory = samlLogoutRequestFactory;
    m_openSAMLImplementation = openSAMLImplementation;
    m_samlSingleLogoutAvailabilityService = samlSingleLogoutAvailabilityService;
  }

  @Override
  protected void kickOffSPInitiatedSAMLFlow(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // This check sits outside the try, so when the feature is off the exception propagates and no
    // local logout happens.
    if (!m_samlConfiguration.isSingleLogoutEnabled()) {
      LOGGER.error("Attempted SAML SingleLogout when the feature is disabled!");
      throw new FeatureNotEnabledException("SAML Single Logout is disabled");
    }

    try {
      // TODO: the session information is retrieved more than once (also in calculateSAMLProviderConfiguration)
      SAMLSessionInformation userSessionInformation = this.getSAMLSessionInformation(request);
      // Only kick off an SP Initiated flow if the SAML Single Logout is completely enabled.
      if (m_samlSingleLogoutAvailabilityService.isSingleLogoutEnabled(userSessionInformation)) {
        // The base flow can still answer 401 if no provider configuration matches the session's
        // issuer. The finally block below runs in that case too.
        super.kickOffSPInitiatedSAMLFlow(request, response);
      } else {
        LOGGER.error("Single Logout flow was triggered but the required SingleLogout setup was not found!");
        // When the availability service rejects the session information, the browser is sent to
        // the configured logout redirect URL instead of the IdP.
        response.sendRedirect(m_samlConfiguration.getSAMLLogoutRedirectURL());
      }
    } finally { // Regardless of success or the failure of the Single Logout, in these calls we want to logout the user locally from Tableau.
      // Runs after a success, a redirect or an exception from the SAML flow. A request with no
      // authenticated user, such as one that carries only SAMLSessionInfo in the query string, has
      // nothing to log out locally.
      IAuthenticatedUser user = SecurityContextUtils.getAuthenticatedUser();
      if (user != null) {
        performLocalLogout(request, response, user);
      }
    }
  }

  /**
   * Called only with a non-null user, from the finally block of kickOffSPInitiatedSAMLFlow. The
   * service logout comes before the response is updated.
   */
  private void performLocalLogout(HttpServletRequest request, HttpServletResponse response, IAuthenticatedUser user) {
    LOGGER.debug("Performing a local logout for user " + user.getName());
    m_authenticationService.logout(user);
    m_sessionCookieResolver.setAuthenticatedUserInResponse(request, response, null /* Clears the authenticated user from the response */);
  }


  @Override
  @Nullable
  SAMLProviderConfiguration calculateSAMLProviderConfiguration(HttpServletRequest request) {
    // The issuer recorded in the user's SAML session is used directly as the relying party
    // registration id. Without session information, null is returned and the base filter responds
    // 401.
    SAMLSessionInformation userSessionInformation = this.getSAMLSessionInformation(request);
    if (userSessionInformation == null) {
      LOGGER.error("Failed to retrieve valid SAML session information for this user, logout can't be performed!");
      return null;
    }

    String relyingPartyRegistrationId = userSessionInformation.getIssuer();
    LOGGER.debug("Calculating relying party as " + relyingPartyRegistrationId);
    return m_samlProviderConfigurationRepository.getSAMLProviderConfiguration(relyingPartyRegistrationId);
  }

  @Nonnull
  @Override
  SAMLPostBindingSPInitiatedRequest buildSPInitiatedRequest(HttpServletRequest request, SAMLProviderConfiguration samlProviderConfiguration) {
    LOGGER.info("Building SP initiated Logout Request.");
    // Looked up again from the same sources as in calculateSAMLProviderConfiguration. That method
    // has already returned non-null, so session information was found there.
    SAMLSessionInformation userSessionInformation = this.getSAMLSessionInformation(request);
    LogoutRequest logoutRequest = m_samlLogoutRequestFactory.buildLogoutRequest(
      samlProviderConfiguration, userSessionInformation);

    LOGGER.debug("Created logout request with ID = " + logoutRequest.getID());

    // The LogoutRequest is serialized with the registration's signing credentials. Its UTF-8 bytes
    // are then encoded for the SAMLRequest form field, which the base filter decodes with
    // samlDecode for logging.
    String serializedRequest = m_openSAMLImplementation.serialize(logoutRequest, samlProviderConfiguration.getRegistration().getSigningCredentials());
    String encoded = Saml2Utils.samlEncode(serializedRequest.getBytes(StandardCharsets.UTF_8));

    LOGGER.debug("Logout request information created successfully.");
    // The destination is the IdP single logout endpoint from the provider configuration, and the
    // relay state is an empty string, not a query string.
    return new SAMLPostBindingSPInitiatedRequest(samlProviderConfiguration.getIdPSingleLogoutEndpoint(), encoded, "");
  }

  @Nullable
  private SAMLSessionInformation getSAMLSessionInformation(HttpServletRequest request) {
    IAuthenticatedUser user = SecurityContextUtils.getAuthenticatedUser();
    // Prefer to extract the SAML session information from the Authenticated User (cookie), falling back to the query string
    // when there is no authenticated user.
    if (user != null) {
      LOGGER.debug("Extracted authenticated user from the cookie " + user.getName());
      return m_samlSessionInformationService.loadSAMLSessionInformation(user);
    } else {
      try {
        // Reached only when no user is authenticated. A missing or empty parameter gives null
        // without trying to parse it.
        String queryStringSessionInfo = request.getParameter("SAMLSessionInfo");
        if (Strings.isNullOrEmpty(queryStringSessionInfo)) {
          return null;
        }
        LOGGER.debug("Extracting session information from the QueryString.");
        return SAMLSessionInformation.deserialize(queryStringSessionInfo);
      } catch (Exception e) {
        LOGGER.warn("Failed to parse QueryString encoded session information.", e);
        return null;
      }
    }
  }
}
