package com.elverel.kerberos;

import java.security.PrivilegedActionException;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

/**
 * General abstraction of what services authenticate with when authenticating
 * through kerberos.
 */
public interface IKerberosContext
{
  /**
   * Expects the domain name of the target being used to authenticate against.
   * This value will be used to build the SPN of the target/service (e.g.
   * HTTP/host.example@REALM).
   * @param targetFqdn FQDN of the target from the sender's perspective.
   * @param inputToken Base64-encoded ticket received from the client.
   * @return the security context object configured with kerberos-specific
   *         values (such as the output token).
   */
  SecurityContext acceptSecurityContext(String targetFqdn, String inputToken)
  throws PrivilegedActionException, GSSException, LoginException;
}
