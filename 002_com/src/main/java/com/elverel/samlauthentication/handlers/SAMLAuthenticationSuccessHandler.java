package com.elverel.samlauthentication.handlers;

import com.google.common.base.Joiner;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLProcessingContextHolder;
import com.elverel.samlauthentication.model.SAMLRelayStateParameters;
import com.elverel.samlauthentication.model.TableauAuthenticationToken;
import com.elverel.samlauthentication.services.SharedRedirectCalculator;
import com.elverel.web.utils.SafeRedirectFilter;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * A success handler for SAML authentication.  This class will get notified by the framework when the user successfully logs in.
 */
public class SAMLAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLAuthenticationSuccessHandler.class);

  private static final String VIZPORTAL_API_SAML_LOGIN_INFO = "/vizportal/api/clientxml/auth/logininfo.xml";

  private final SessionCookieResolver m_sessionCookieResolver;
  private final SharedRedirectCalculator m_sharedRedirectCalculator;
  private final ISAMLConfiguration m_samlConfig;
  private final SafeRedirectFilter m_safeRedirectFilter;

  public SAMLAuthenticationSuccessHandler(final SessionCookieResolver sessionCookieResolver,
      final SharedRedirectCalculator sharedRedirectCalculator,
      final ISAMLConfiguration samlConfig,
      SafeRedirectFilter safeRedirectFilter) {
    m_sessionCookieResolver = sessionCookieResolver;
    m_sharedRedirectCalculator = sharedRedirectCalculator;
    m_samlConfig = samlConfig;
    m_safeRedirectFilter = safeRedirectFilter;
  }

  @Override
  public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse httpServletResponse,
                                      Authentication authentication) throws IOException {
    onAuthenticationSuccess(request, m_safeRedirectFilter.createSafeRedirectResponse(request, httpServletResponse), authentication);
  }

  private void onAuthenticationSuccess(HttpServletRequest request, SafeRedirectHttpServletResponse response, Authentication authentication) throws IOException {
    // Only this token type carries the authenticated user, and the cookie below needs that user's
    // session token. Anything else is rejected before a cookie is set.
    if (!(authentication instanceof TableauAuthenticationToken)) {
      LOGGER.error("We received an authentication instance from the framework that was not produced by our code");
      throw new IllegalArgumentException("Authentication not in the format we expected!");
    }
    final TableauAuthenticationToken authenticationToken = (TableauAuthenticationToken) authentication;
    // The cookie is set before any redirect choice, so the pod-redirect path below also carries
    // it.
    m_sessionCookieResolver.setAuthenticatedUserInResponse(request, response, authenticationToken.getAuthenticatedUser().getSessionToken());
    LOGGER.info("Successfully set the session cookie in the response. Future requests from this user will use SessionID = " + authenticationToken.getAuthenticatedUser().getSessionId());

    final SAMLRelayStateParameters relayStateParameters = SAMLRelayStateParameters.createFrom(SAMLProcessingContextHolder.getContext());

    // Check if we need to redirect to the correct pod
    if (m_samlConfig.isSaaS() && relayStateParameters.shouldSendPodInfo()) {
      m_sharedRedirectCalculator.podRedirectAndClosePopup(relayStateParameters, request, response);
      return;
    }

    final String redirectDestination;
    if (relayStateParameters.isXMLFormat()) {
      redirectDestination = redirectToSuccessPageForXMLClients(relayStateParameters, authenticationToken);
    } else {
      redirectDestination = redirectToSuccessPageForHTMLClients(relayStateParameters, authenticationToken);
      // If the redirect fails, fall back to the page a logged in user is normally sent to upon login.
      final String defaultDestination = m_sharedRedirectCalculator.getDefaultDestination(authenticationToken.getAuthenticatedUser(), authenticationToken.getTargetSite());
      // Only HTML clients get a fallback URL; XML clients have none.
      response.setAlternativeRedirectURL(defaultDestination);
    }

    LOGGER.info("SAML login was successful, redirecting user to " + redirectDestination);

    response.sendRedirect(redirectDestination);
  }

  private String redirectToSuccessPageForXMLClients(SAMLRelayStateParameters relayStateParameters, TableauAuthenticationToken authenticationToken) {
    // TreeMap sorts the keys, giving a fixed order of client_type, oldurl, target_site. For
    // example: "...logininfo.xml?client_type=c&oldurl=/auth/saml_success&target_site=s". Values
    // are joined without URL encoding.
    Map<String, String> redirectQueryParams = new TreeMap<>();
    redirectQueryParams.put("oldurl", "/auth/saml_success");
    if (relayStateParameters.getClientType() != null) {
      redirectQueryParams.put("client_type", relayStateParameters.getClientType());
    }

    // If we've got a target site, we should use that to redirect
    if (authenticationToken.getTargetSite().isPresent()) {
      redirectQueryParams.put("target_site", authenticationToken.getTargetSite().get());
    } else if (relayStateParameters.getTargetSiteNamespace() != null) {
      redirectQueryParams.put("target_site", relayStateParameters.getTargetSiteNamespace());
    }
    return VIZPORTAL_API_SAML_LOGIN_INFO + "?" + Joiner.on("&").withKeyValueSeparator("=").join(redirectQueryParams);
  }

  private String redirectToSuccessPageForHTMLClients(SAMLRelayStateParameters relayStateParameters, TableauAuthenticationToken authenticationToken) {

    // Figure out the destination page
    String redirectDestination = m_sharedRedirectCalculator
        .getHTMLDestination(relayStateParameters, authenticationToken.getAuthenticatedUser(), authenticationToken.getTargetSite());

    // Add the :isFromSaml flag to the redirect destination
    redirectDestination = appendSamlInfo(redirectDestination);

    return redirectDestination;
  }


  /**
   * Appends :isFromSaml to the redirectDestination after the url fragment (#), so the destination looks like ("http://host:port/vizportal/#/?:isFromSaml=y")
   *
   * @param redirectDestination the redirectDestination to also append :isFromSaml to
   * @return the stringified redirect destination with a :isFromSaml appended to the fragment.
   */
  private String appendSamlInfo(final String redirectDestination) {
    LOGGER.debug("Appending :isFromSaml to redirectDestination with original value of " + redirectDestination);

    String urlPathAndQuery = redirectDestination;
    String urlFragment = "";
    String vizportalBase = "/vizportal";
    // "/vizportal/#/home" splits into "/vizportal/" and "/home", giving
    // "/vizportal/#/home?:isFromSaml=y". With no '#', the whole string is the path, so
    // "/vizportal" gives "/vizportal#/?:isFromSaml=y".
    int urlFragmentIndex = redirectDestination.indexOf("#");

    // When '#' is at index 0, as in "#/home", the whole string stays as the path. That path fails
    // the check below, so it is returned unchanged.
    if (urlFragmentIndex > 0) {
      // The index is greater than 0 so that urlPathAndQuery does not end up with the empty string
      urlPathAndQuery = redirectDestination.substring(0, urlFragmentIndex);
      LOGGER.debug("Identified urlPathAndQuery from redirectDestination: " + urlPathAndQuery);

      // Populate the fragment only if the fragment exists
      if ((urlFragmentIndex + 1) < redirectDestination.length()) {
        urlFragment = redirectDestination.substring(urlFragmentIndex + 1);
        LOGGER.debug("Identified urlFragment from redirectDestination: " + urlFragment);
      }
    }

    // Remove trailing slash
    String urlPathAndQueryWithoutTrailingSlash = stripTrailingSlash(urlPathAndQuery);

    // To make sure that '#' (the fragment separator) is in the correct spot in the URL, and is not unexpectedly part of a query parameter
    // we will only append :isFromSaml when the urlPath (or base path) is empty or /vizportal
    if (!(urlPathAndQueryWithoutTrailingSlash.isEmpty() || urlPathAndQueryWithoutTrailingSlash.equals(vizportalBase))) {
      // Any other path, including one carrying a query string, is returned untouched, without the
      // flag.
      return redirectDestination;
    }

    if (urlFragment.length() == 0) {
      // An empty fragment becomes '/'
      urlFragment = "/";
    }

    // Build the fragment as a URI so the query parameter is appended to it correctly
    urlFragment = UriComponentsBuilder
        .fromUriString(urlFragment)
        .queryParam(":isFromSaml", "y")
        .build()
        .toString();

    // This uses the path before stripping, so a trailing slash is kept, as in
    // "/vizportal/#/?:isFromSaml=y".
    String result = urlPathAndQuery + "#" + urlFragment;
    LOGGER.debug("After appending :isFromSaml to the redirectDestination, the new url is " + result);
    return result;
  }

  private String stripTrailingSlash(final String url) {
    // Only one slash is removed, so "//" becomes "/", which is not empty and is left without the
    // flag.
    if (url.endsWith("/")) {
      return url.substring(0, url.length() - 1);
    }
    return url;
  }

}
