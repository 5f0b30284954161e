/*
 * Stores and reads the current user in Spring Security's SecurityContextHolder. On write the user
 * is wrapped in a TableauAuthenticationToken with no site; on read it is unwrapped again, so
 * callers in this package never handle Authentication objects directly.
 */
package com.elverel.samlauthentication.filters;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.samlauthentication.model.TableauAuthenticationToken;

import java.util.Optional;

import javax.annotation.Nullable;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SecurityContextUtils {

  private SecurityContextUtils() {
    // The class only holds static helpers, so even a reflective call to this constructor fails.
    throw new IllegalStateException("Don't instantiate this!");
  }

  /**
   * A null user clears any authentication already in the context, so a request without a
   * resolvable user is treated as unauthenticated.
   */
  static void setAuthenticatedUser(IAuthenticatedUser user) {
    if (user != null) {
      // The site the user is authenticated on is not known here, so no site is associated
      // with the authentication token set in the SpringSecurityContext.
      final TableauAuthenticationToken authentication = new TableauAuthenticationToken(user, Optional.empty());
      SecurityContextHolder.getContext().setAuthentication(authentication);
    } else {
      SecurityContextHolder.getContext().setAuthentication(null);
    }
  }

  @Nullable
  static IAuthenticatedUser getAuthenticatedUser() {
    final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    // Any other kind of Authentication, or none at all, yields null rather than an exception.
    if (authentication != null && authentication instanceof TableauAuthenticationToken) {
      final TableauAuthenticationToken authenticationToken = (TableauAuthenticationToken)authentication;
      return authenticationToken.getAuthenticatedUser();
    }
    return null;
  }
}
