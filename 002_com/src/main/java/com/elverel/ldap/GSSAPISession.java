package com.elverel.ldap;

import com.google.common.base.Strings;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A Kerberos login of the LDAP service account, whose credentials LDAP binds with GSSAPI use.
 * With a keytab, the principal logs in from the keytab; otherwise with the user name and password.
 * Without keytab and principal (the two-argument form), the JAAS configuration of the process
 * (java.security.auth.login.config) decides, under the standard JGSS initiator entry.
 */
public class GSSAPISession
{
  static final String JGSS_INITIATE_ENTRY = "com.sun.security.jgss.krb5.initiate";
  private static final String KRB5_LOGIN_MODULE = "com.sun.security.auth.module.Krb5LoginModule";

  private final String m_username;
  private final String m_password;
  private final String m_principal;
  private final String m_keytabFilePath;
  private final boolean m_useProcessConfiguration;
  private volatile Subject m_subject;

  public GSSAPISession(String username, String password)
  {
    m_username = username;
    m_password = password;
    m_principal = null;
    m_keytabFilePath = null;
    m_useProcessConfiguration = true;
  }

  public GSSAPISession(String username, String password, String principal, String keytabFilePath)
  {
    m_username = username;
    m_password = password;
    m_principal = principal;
    m_keytabFilePath = keytabFilePath;
    m_useProcessConfiguration = false;
  }

  /**
   * Logs in; a failed login is raised as an LDAP connect exception.
   */
  public void login()
  {
    try {
      final LoginContext loginContext = m_useProcessConfiguration
          ? new LoginContext(JGSS_INITIATE_ENTRY, new Subject(), passwordHandler(m_username, m_password))
          : new LoginContext(JGSS_INITIATE_ENTRY, new Subject(), passwordHandler(m_username, m_password),
                             krb5Configuration(m_principal, m_keytabFilePath));
      loginContext.login();
      m_subject = loginContext.getSubject();
    } catch (LoginException e) {
      final NamingException namingException = new AuthenticationException("Kerberos login failed: " + e.getMessage());
      namingException.setRootCause(e);
      throw LdapUtils.newLDAPConnectException(namingException);
    }
  }

  public Subject getSubject()
  {
    return m_subject;
  }

  /**
   * Runs the action with the Kerberos credentials of this session, logging in first if needed.
   */
  public <T> T doAs(PrivilegedExceptionAction<T> action) throws Exception
  {
    if (m_subject == null) {
      login();
    }
    try {
      return Subject.doAs(m_subject, action);
    } catch (PrivilegedActionException e) {
      throw e.getException();
    }
  }

  static CallbackHandler passwordHandler(String username, String password)
  {
    return (Callback[] callbacks) -> {
      for (Callback callback : callbacks) {
        if (callback instanceof NameCallback) {
          ((NameCallback) callback).setName(username);
        } else if (callback instanceof PasswordCallback) {
          ((PasswordCallback) callback).setPassword(password == null ? new char[0] : password.toCharArray());
        }
      }
    };
  }

  /**
   * Krb5LoginModule options: from the keytab when one is given, otherwise by password.
   */
  static Configuration krb5Configuration(String principal, String keytabFilePath)
  {
    final Map<String, String> options = new HashMap<>();
    options.put("refreshKrb5Config", "true");
    if (!Strings.isNullOrEmpty(keytabFilePath)) {
      options.put("useKeyTab", "true");
      options.put("keyTab", keytabFilePath);
      options.put("storeKey", "true");
      options.put("doNotPrompt", "true");
      if (!Strings.isNullOrEmpty(principal)) {
        options.put("principal", principal);
      }
    } else if (!Strings.isNullOrEmpty(principal)) {
      options.put("principal", principal);
    }
    final AppConfigurationEntry entry = new AppConfigurationEntry(KRB5_LOGIN_MODULE,
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
    return new Configuration()
    {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        return new AppConfigurationEntry[] { entry };
      }
    };
  }
}
