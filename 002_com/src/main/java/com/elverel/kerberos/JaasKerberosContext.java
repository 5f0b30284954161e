/*
 * Accepts a client's Base64 SPNEGO token on the server side. A keytab login through JAAS yields a
 * Subject, and under that Subject a GSS acceptor context is built and fed the decoded token. The
 * result is turned into a SecurityContext holding the Base64 reply token and, once established,
 * the client's name. Logins are made lazily by the Guava cache on the first acceptSecurityContext
 * call and reused by later ones; the cache key comes from a final field, so one instance only ever
 * holds one login. Removed logins are logged out by the removal listener, and preDestroy empties
 * the cache at shutdown.
 */
package com.elverel.kerberos;

import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.sun.security.auth.module.Krb5LoginModule;

import java.io.File;
import java.nio.file.Paths;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.annotation.PreDestroy;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kerberos implementation that logs in with a keytab through JAAS and
 * accepts SPNEGO tokens from clients.
 */
public class JaasKerberosContext implements IKerberosContext
{
  private static final Logger LOGGER = LoggerFactory.getLogger(
      JaasKerberosContext.class);

  public static final String SPNEGO_MECHANISM = "1.3.6.1.5.5.2";
  public static final String KERBEROS_MECHANISM = "1.2.840.113554.1.2.2";
  public static final String NT_GSS_KRB5_PRINCIPAL = "1.2.840.113554.1.2.2.1";

  private final String m_keytabPath;
  private final String m_realm;
  private final boolean m_debugEnabled;
  private final String m_overridePrincipal;
  private final String m_overrideServiceName;

  // Login contexts are cached per principal; evicted ones are logged out.
  private LoadingCache<String,LoginContext> m_loginContextCache =
    CacheBuilder.newBuilder()
    .maximumSize(1024)
    .removalListener(
        new RemovalListener<String,LoginContext>()
    {
      @Override
      public void onRemoval(
          RemovalNotification<String,LoginContext> notification)
      {
        try
        {
          // Runs on every removal, including a size eviction and invalidateAll in preDestroy; a
          // failed logout is only logged so the removal still completes.
          notification.getValue().logout();
        }
        catch (LoginException exception)
        {
          LOGGER.warn("Failure while disposing of login context",
                      exception);
        }
      }
    })
    .build(
        new CacheLoader<String,LoginContext>()
    {

      // Runs on a cache miss, checking the keytab and logging in with a one-entry JAAS
      // configuration. A LoginException from here reaches acceptSecurityContext wrapped in an
      // ExecutionException, while the unchecked exceptions thrown below arrive wrapped by Guava in
      // an UncheckedExecutionException instead.
      @Override
      public LoginContext load(String principal)
          throws LoginException
      {
        File keytabFile = Paths.get(m_keytabPath).toFile();
        // Checked on every load, so a keytab that is missing or unreadable fails the next login
        // with IllegalArgumentException rather than a LoginException.
        if (!keytabFile.exists() || !keytabFile.canRead())
        {
          throw new IllegalArgumentException(
              "Unable to locate or read keytab file=" +
              keytabFile.getAbsolutePath());
        }

        // Options used to build the JAAS configuration for Krb5LoginModule
        Map<String,Object> configOptions = new HashMap<>();
        configOptions.put("principal", principal);
        configOptions.put("refreshKrb5Config", "true");
        // storeKey keeps the keytab keys in the Subject's private credentials, where the acceptor
        // credential created later under Subject.doAs can find them; isInitiator false below makes
        // this an accept-only login.
        configOptions.put("storeKey", "true");
        configOptions.put("useKeyTab", "true");
        configOptions.put("doNotPrompt", "true");
        configOptions.put("keyTab", keytabFile.getAbsolutePath());
        configOptions.put("isInitiator", "false");
        if (m_debugEnabled)
        {
          configOptions.put("debug", "true");
        }

        // Returns the same single REQUIRED Krb5LoginModule entry whatever name is asked for.
        Configuration config = new Configuration()
        {
          @Override
          public AppConfigurationEntry[] getAppConfigurationEntry(
              String name)
          {
            // Configuration entries using options defined above...
            return new AppConfigurationEntry[] {
                new AppConfigurationEntry(
                    Krb5LoginModule.class
                    .getCanonicalName(),
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                    configOptions)
            };
          }
        };

        // No subject and no callback handler are passed: the LoginContext creates its own Subject,
        // and doNotPrompt means the module never asks for input.
        LoginContext loginContext = new LoginContext(
            JaasKerberosContext.class.getCanonicalName(),
            null, null, config);
        loginContext.login();

        // Principals should exist within the subject...
        if (loginContext.getSubject() == null)
        {
          // The context is logged out before throwing so the finished login is released; a logout
          // failure is only logged so the IllegalStateException still surfaces.
          try
          {
            loginContext.logout();
          }
          catch (LoginException exception)
          {
            LOGGER.warn("Failure while disposing of login context",
                        exception);
          }
          throw new IllegalStateException(
              "Login succeeded but principal not present");
        }

        return loginContext;
      }
    });

  public JaasKerberosContext(
      String keytabPath, String realm, boolean debugEnabled,
      String overridePrincipal, String overrideServiceName)
  {
    m_keytabPath = keytabPath;
    // Example: " example.com. " becomes "EXAMPLE.COM" by upper-casing, trimming, then removing one
    // trailing dot. A null realm fails here with NullPointerException.
    m_realm = realm.toUpperCase().trim().replaceFirst("\\.$", "");
    m_debugEnabled = debugEnabled;
    m_overridePrincipal = overridePrincipal;
    m_overrideServiceName = overrideServiceName;
  }

  /**
   * Invalidating fires the removal listener for the cached login, so it is logged out; cleanUp
   * then runs any pending cache maintenance.
   */
  @PreDestroy
  public void preDestroy()
  {
    m_loginContextCache.invalidateAll();
    m_loginContextCache.cleanUp();
  }

  @Override
  public SecurityContext acceptSecurityContext(
      String targetFqdn, String inputToken)
  throws PrivilegedActionException, GSSException, LoginException
  {
    // Example: "Web.Example.com." becomes "web.example.com"; only one trailing dot is removed.
    final String normalizedTargetFqdn =
      targetFqdn.toLowerCase().trim().replaceFirst("\\.$", "");
    // Without an override the "*" principal is used as the cache key and as the login principal
    // for the acceptor-only login.
    final String principal =
      !Strings.isNullOrEmpty(m_overridePrincipal) ?
      m_overridePrincipal : "*";
    final String serviceName =
      !Strings.isNullOrEmpty(m_overrideServiceName) ?
      m_overrideServiceName :
      String.format("HTTP/%s@%s", normalizedTargetFqdn, m_realm);

    LOGGER.debug(String.format(
            "Using normalizedTargetFqdn=%s, principal=%s, serviceName=%s",
            normalizedTargetFqdn, principal, serviceName));
    try
    {
      LoginContext loginContext = m_loginContextCache.get(principal);
      final Subject subject = loginContext.getSubject();

      // The GSS objects are created inside Subject.doAs so the acceptor credential draws on the
      // keys stored in the logged-in Subject. An exception thrown in run reaches the caller as a
      // PrivilegedActionException.
      final GSSContext context = Subject.doAs(
          subject, new PrivilegedExceptionAction<GSSContext>()
      {
        @Override
        public GSSContext run()
          throws Exception
        {
          GSSManager manager = GSSManager.getInstance();

          // A null name requests a default accept-only credential usable for either listed
          // mechanism.
          GSSCredential credential = manager.createCredential(
              null, GSSCredential.DEFAULT_LIFETIME, new Oid[]{
                  new Oid(SPNEGO_MECHANISM),
                  new Oid(KERBEROS_MECHANISM)},
                  GSSCredential.ACCEPT_ONLY);

          GSSName name = manager.createName(
              serviceName, new Oid(NT_GSS_KRB5_PRINCIPAL),
              new Oid(SPNEGO_MECHANISM));

          // Requested context settings:
          //   Mutual auth.: the target needs to identify itself to the client
          //   Confidentiality: messages may be encrypted
          //   Integrity: target may detect message tampering
          //   Replay detection: target may detect message replays
          //   Sequence detection: target may detect message insertion/deletion
          GSSContext context = manager.createContext(credential);
          context.requestMutualAuth(true);
          context.requestConf(true);
          context.requestInteg(true);
          context.requestReplayDet(true);
          context.requestSequenceDet(true);

          return context;
        }
      });

      try
      {
        // Malformed Base64 raises IllegalArgumentException, which is not caught here; the finally
        // block still disposes the GSS context.
        byte[] inputTokenBytes =
          Base64.getDecoder().decode(inputToken);
        // One acceptance step. The reply may be null when there is nothing to send back, and the
        // context stays unestablished when the client must send another token.
        byte[] outputTokenBytes = context.acceptSecContext(
            inputTokenBytes, 0, inputTokenBytes.length);
        String outputToken =
          outputTokenBytes == null ?
          null :
          Base64.getEncoder().encodeToString(outputTokenBytes);

        // Only an established context reports the client; its name and name-type OID are copied
        // out as strings before the context is disposed.
        if (context.isEstablished())
        {
          GSSName clientName = context.getSrcName();
          return new SecurityContext(
              true, outputToken,
              clientName.getStringNameType().toString(),
              clientName.toString());
        }
        else
        {
          // The reply token, when present, is still returned so the caller can pass it back to the
          // client.
          return new SecurityContext(false, outputToken);
        }
      }
      finally
      {
        // Disposed on every path, so no GSS state is carried from one call to the next.
        context.dispose();
      }
    }
    catch (ExecutionException executionException)
    {
      // Only checked loader failures arrive here. A LoginException is rethrown as itself so
      // callers see the declared type; any other cause is wrapped unchecked.
      Throwable cause = executionException.getCause();
      if (cause instanceof LoginException)
        throw (LoginException)cause;
      throw new UncheckedExecutionException(cause);
    }
  }
}
