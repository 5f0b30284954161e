/*
 * Puts per-request values into the SLF4J mapped diagnostic context so log lines from the rest of
 * the filter chain carry them, then clears the context once the chain returns or throws. The user
 * name and session id come from the authenticated user if there is one, and are "-" otherwise. The
 * request id is taken from the X-Request-Id header when present, and a fresh UUID otherwise. The
 * local request id is always a fresh UUID. The two static setters let later code overwrite the
 * user and site entries with a bracketed, tentative value.
 */
package com.elverel.samlauthentication.filters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Fills the logger's mapped diagnostic context (a map of string keys to string values)
 * for each SAML request and clears it once the request is done.
 */
public class SAMLLog4jSetupFilter extends OncePerRequestFilter {

  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLLog4jSetupFilter.class);

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
      throws ServletException, IOException {
    // Clears first so that values left on this thread by an earlier request can never leak into
    // this one.
    MDC.clear();
    // if authenticated the user will be set later in processing chain
    MDC.put("userName", getAuthenticatedUser().map(x -> x.getQualifiedName()).orElse("-"));
    MDC.put("siteName", "-");
    MDC.put("wgsessionid", getAuthenticatedUser().map(x -> x.getSessionId()).orElse("-"));
    MDC.put("serviceName", "auth_saml");
    // With no X-Request-Id header, the request gets a random UUID.
    MDC.put("requestId", Optional.ofNullable(request.getHeader("X-Request-Id")).orElse(generateRequestId()));
    MDC.put("localRequestId", generateRequestId());

    LOGGER.info("Request received: " + request.getPathInfo());

    try {
      // Every log call made further down the chain sees the values set above.
      filterChain.doFilter(request, response);
    } finally {
      // Clearing in finally empties the context even when the chain throws.
      MDC.clear();
    }
  }

  private String generateRequestId() {
    return UUID.randomUUID().toString();
  }

  private Optional<IAuthenticatedUser> getAuthenticatedUser() {
    return Optional.ofNullable(SecurityContextUtils.getAuthenticatedUser());
  }

  /**
   * Wraps the value, so "alice" is stored as "[alice]?".
   */
  public static void setPossibleUserName(String userName) {
    MDC.put("userName", wrap(userName));
  }

  public static void setPossibleSiteName(Optional<String> site) {
    // An empty Optional becomes "", so the stored site is "[]?".
    final String targetSiteStr = wrap(site.orElse(""));
    MDC.put("siteName", targetSiteStr);
  }

  private static String wrap(String value) {
    return String.format("[%s]?", value);
  }

  /**
   * Returning false makes the filter also run on error dispatches, so logging during error
   * handling gets the same context.
   */
  @Override
  protected boolean shouldNotFilterErrorDispatch() {
    return false;
  }

}
