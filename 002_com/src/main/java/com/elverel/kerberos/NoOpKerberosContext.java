package com.elverel.kerberos;

import java.security.PrivilegedActionException;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

/**
 * Placeholder for when kerberos functionality is disabled or not allowed.
 */
public class NoOpKerberosContext implements IKerberosContext
{
  @Override
  public SecurityContext acceptSecurityContext(
      String targetFqdn, String inputToken)
  throws PrivilegedActionException, GSSException, LoginException
  {
    // Ignores both arguments and never authenticates: the result is never established and has no
    // output token.
    return new SecurityContext(false, null);
  }
}
