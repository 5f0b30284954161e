package com.elverel.samlauthentication.services;

import com.google.common.base.Strings;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLRelayStateParameters;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

/**
 * Where the SAML success and failure handlers send the browser: the page the relay state asks for,
 * the site picker, a site's home page or the server's start page; or, for a sign-in popup that
 * asked for pod information, a page that hands the pod's URL to the window that opened it and
 * closes itself.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SharedRedirectCalculator {
  private static final Logger LOGGER = LoggerFactory.getLogger(SharedRedirectCalculator.class);

  static final String DEFAULT_URL = "/";
  static final String VIZPORTAL_DEFAULT_URL = "/vizportal";
  static final String SITE_PICKER_URL = "/#/site";

  private final ISiteService m_siteService;

  @Autowired
  public SharedRedirectCalculator(ISiteService siteService) {
    m_siteService = siteService;
  }

  /**
   * The page for a user signed in here: the target site's home page, else the site picker when
   * the user can reach more than one site, else the start page.
   */
  public String getDefaultDestination(IAuthenticatedUser user, Optional<String> targetSite) {
    if (targetSite.isPresent()) {
      return siteHomeUrl(targetSite.get());
    }
    return m_siteService.getAccessibleSiteCount(user, false) > 1 ? SITE_PICKER_URL : DEFAULT_URL;
  }

  /**
   * The page for an HTML client: the site picker when the relay state forces it and the user has a
   * choice (the destination then follows the pick), else the relay state's destination, else the
   * target site's home page, else the default destination. Without a user (the user signs in on
   * another pod), the destination or the start page.
   */
  public String getHTMLDestination(SAMLRelayStateParameters relayStateParameters, @Nullable IAuthenticatedUser user,
                                   Optional<String> targetSite) {
    final String destination = relayStateParameters.getDestination();
    final boolean hasDestination = !Strings.isNullOrEmpty(destination)
                                   && !DEFAULT_URL.equals(destination)
                                   && !VIZPORTAL_DEFAULT_URL.equalsIgnoreCase(destination);

    if (user != null && relayStateParameters.isForceSitePick()
        && m_siteService.getAccessibleSiteCount(user, false) > 1) {
      return hasDestination ? SITE_PICKER_URL + "?externalRedirect=" + urlEncode(destination) : SITE_PICKER_URL;
    }
    if (hasDestination) {
      return DEFAULT_URL + destination.replaceFirst("^[/\\\\\\s]+", "");
    }
    final Optional<String> site = targetSite.isPresent()
                                  ? targetSite
                                  : Optional.ofNullable(relayStateParameters.getTargetSiteNamespace());
    if (site.isPresent()) {
      return siteHomeUrl(site.get());
    }
    return user == null ? DEFAULT_URL : getDefaultDestination(user, Optional.empty());
  }

  /**
   * The sign-in succeeded on this pod: tells the opening window this pod's URL.
   */
  public void podRedirectAndClosePopup(SAMLRelayStateParameters relayStateParameters, HttpServletRequest request,
                                       HttpServletResponse response) {
    final StringBuilder podUrl = new StringBuilder(request.getScheme()).append("://").append(request.getServerName());
    final int port = request.getServerPort();
    if (port > 0 && !(port == 80 && "http".equals(request.getScheme())) && !(port == 443 && "https".equals(request.getScheme()))) {
      podUrl.append(':').append(port);
    }
    writePodInfoPage(podUrl.toString(), relayStateParameters, response);
  }

  /**
   * The user's site lives on another pod: tells the opening window that pod's URL.
   */
  public void podRedirectAndClosePopup(SAMLRelayStateParameters relayStateParameters, HttpServletResponse response,
                                       RedirectToOtherPodException exception) {
    writePodInfoPage(exception.getRedirectURL(), relayStateParameters, response);
  }

  private void writePodInfoPage(String podUrl, SAMLRelayStateParameters relayStateParameters,
                                HttpServletResponse response) {
    final String site = Strings.nullToEmpty(relayStateParameters.getTargetSiteNamespace());
    final String html = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\" /></head>\n<body>\n"
        + "<p>" + HtmlUtils.htmlEscape(podUrl) + "</p>\n"
        + "<script>\n"
        + "  if (window.opener) {\n"
        + "    window.opener.postMessage({\"podUrl\": \"" + JavaScriptUtils.javaScriptEscape(podUrl) + "\", "
        + "\"targetSite\": \"" + JavaScriptUtils.javaScriptEscape(site) + "\"}, \"*\");\n"
        + "  }\n"
        + "  window.close();\n"
        + "</script>\n</body>\n</html>";
    try {
      response.setStatus(HttpServletResponse.SC_OK);
      response.setContentType("text/html");
      response.getWriter().write(html);
    } catch (IOException e) {
      LOGGER.error("Failed to send the pod information page", e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  private static String siteHomeUrl(String siteNamespace) {
    return Strings.isNullOrEmpty(siteNamespace) ? "/#/home" : "/#/site/" + urlEncode(siteNamespace) + "/home";
  }

  private static String urlEncode(String value) {
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
