package com.elverel.samlauthentication.filters;

import com.elverel.core.session.SessionCookieResolver;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.configuration.ISAMLConfiguration;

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
 * This filter checks to see if the session cookie we set is present in the request.
 * If it is then it will set the SpringSecurity Authentication context to indicate that
 * the user is authenticated. This filter does NOT deny any traffic, it will allow all traffic to proceed, even if there is no session cookie.
 */
public class SecurityContextPopulatingFilter extends OncePerRequestFilter {

  private static final Logger LOGGER = LoggerFactory.getLogger(SecurityContextPopulatingFilter.class);
  private final SessionCookieResolver m_sessionCookieResolver;
  private final ISAMLConfiguration m_samlConfiguration;
  private final RequestMatcher m_logoutRequestURLMatcher;

  public SecurityContextPopulatingFilter(ISAMLConfiguration samlConfiguration,
                                         SessionCookieResolver sessionCookieResolver,
                                         RequestMatcher logoutRequestURLMatcher) {
    m_samlConfiguration = samlConfiguration;
    m_sessionCookieResolver = sessionCookieResolver;
    m_logoutRequestURLMatcher = logoutRequestURLMatcher;
  }

  @Override
  protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain) throws ServletException, IOException {
    try {
      final IAuthenticatedUser user;
      // The session cookie alone identifies the user only for a logout request, and only when the
      // configuration waives XSRF for single logout. Every other request must pass XSRF validation
      // first.
      if (m_logoutRequestURLMatcher.matcher(request).isMatch() && !m_samlConfiguration.isXSRFValidationRequiredForSingleLogout()) {
        // When XSRF validation is not required for the logout request,
        // use the session cookie to figure out the authentication context
        user = m_sessionCookieResolver.getAuthenticatedUserFromRequest(request, false);
      } else {
        // Otherwise validate the XSRF token before figuring out the authentication context
        user = m_sessionCookieResolver.getAuthenticatedUserFromRequestAfterXSRFValidation(request, false);
      }

      // A null user clears whatever authentication is already on the context. A request without a
      // valid session therefore never keeps an earlier identity.
      SecurityContextUtils.setAuthenticatedUser(user);
    } catch (Exception e) {
      // Failures are logged and swallowed, so the context is left as it was and the request still
      // proceeds.
      LOGGER.error("Failed to set the SpringSecurity authentication context!", e);
    }

    // This is always reached, so this filter never blocks a request.
    filterChain.doFilter(request, response);
  }

  // Error dispatches are filtered as well
  @Override
  protected boolean shouldNotFilterErrorDispatch() {
    return false;
  }
}
