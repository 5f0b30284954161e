package com.elverel.ldap;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Checks a user's password by logging the user in to Kerberos; the constructor throws
 * LoginException when the password is wrong. The login is ended at once.
 */
public class GSSAPILogonUserVerifier
{
  public GSSAPILogonUserVerifier(String userPrincipal, String password, boolean useProcessConfiguration)
      throws LoginException
  {
    final LoginContext loginContext = useProcessConfiguration
        ? new LoginContext(GSSAPISession.JGSS_INITIATE_ENTRY, new Subject(),
                           GSSAPISession.passwordHandler(userPrincipal, password))
        : new LoginContext(GSSAPISession.JGSS_INITIATE_ENTRY, new Subject(),
                           GSSAPISession.passwordHandler(userPrincipal, password),
                           GSSAPISession.krb5Configuration(userPrincipal, null));
    loginContext.login();
    loginContext.logout();
  }
}
