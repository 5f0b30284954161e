/*
 * Chooses at startup which IKerberosContext Spring registers. Two complementary conditions on the
 * environment make exactly one of the two bean methods run. The JAAS-backed context is built from
 * environment properties only when kerberos is enabled in a vizportal process. Every other case
 * gets the no-op context, which never establishes a security context.
 */
package com.elverel.kerberos;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.UnknownHostException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

import sun.security.krb5.Realm;
import sun.security.krb5.RealmException;

/**
 * Provides the kerberos context: the JAAS one when kerberos is enabled in a
 * vizportal process, a no-op one otherwise.
 */
@Configuration
public class KerberosConfig
{
  public static final String VIZPORTAL_PROCESS_TYPE_STR = "vizportal";
  public static final String  KERBEROS_ENABLED_KEY = "wgserver.kerberos.enabled";
  public static final String KERBEROS_KEYTAB_PATH_KEY = "wgserver.kerberos.keytab";
  public static final String KERBEROS_PRINCIPAL_KEY = "wgserver.kerberos.principal";
  public static final String KERBEROS_SERVICE_NAME_KEY = "wgserver.kerberos.service_name";
  public static final String REALM_KEY = "wgserver.domain.default";
  public static final String VIZPORTAL_LOG_LEVEL_KEY = "vizportal.log.level";

  public static class KerberosEnabledAndAllowedCondition implements Condition
  {
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata)
    {
      // Only the exact lowercase string "true" enables kerberos; "TRUE" or a missing property
      // leaves it off. A missing process_type defaults to empty, which never matches.
      final boolean isKerberosEnabled = "true".equals(context.getEnvironment().getProperty(KERBEROS_ENABLED_KEY));
      final boolean isVizportalProcess = context.getEnvironment().getProperty("process_type", "").equalsIgnoreCase("vizportal");
      return isKerberosEnabled && isVizportalProcess;
    }
  }

  public static class KerberosDisabledOrNotAllowedCondition extends KerberosEnabledAndAllowedCondition
  {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata)
    {
      // Negating the parent's test keeps the two conditions mutually exclusive and covering, so
      // exactly one IKerberosContext bean is created.
      return !super.matches(context, metadata);
    }
  }

  @Bean
  @Conditional(KerberosEnabledAndAllowedCondition.class)
  public IKerberosContext jaasKerberosContext(@Autowired Environment environment) throws UnknownHostException
  {
    final String keytabPath = environment.getProperty(KERBEROS_KEYTAB_PATH_KEY);
    // The default realm from the system Kerberos configuration wins over the
    // wgserver.domain.default property, which is only a fallback.
    final String realm = realm(environment.getProperty(REALM_KEY));
    final String logLevel = environment.getProperty(VIZPORTAL_LOG_LEVEL_KEY);
    // Kerberos module debug output follows the vizportal log level: "debug" or "trace", in any
    // letter case, turns it on.
    final boolean debugEnabled = "debug".equalsIgnoreCase(logLevel) || "trace".equalsIgnoreCase(logLevel);
    // Either override may be absent; JaasKerberosContext then uses the "*" principal or the
    // HTTP/host@REALM service name.
    final String overridePrincipal = environment.getProperty(KERBEROS_PRINCIPAL_KEY);
    final String overrideServiceName = environment.getProperty(KERBEROS_SERVICE_NAME_KEY);
    return new JaasKerberosContext(keytabPath, realm, debugEnabled, overridePrincipal, overrideServiceName);
  }

  /**
   * Gets the default kerberos realm, falling back to the given one when it
   * cannot be determined.
   * @return the realm to use by default.
   */
  @SuppressFBWarnings(value = "IICU_INCORRECT_INTERNAL_CLASS_USE", justification = "known problem, will be fixed one day")
  private static String realm(String defaultRealm)
  {
    try
    {
      return Realm.getDefault().toString();
    }
    catch (RealmException e)
    {
      // Reached when no default realm can be determined; the returned fallback is null when the
      // property is unset.
      return defaultRealm;
    }
  }

  @Bean
  @Conditional(KerberosDisabledOrNotAllowedCondition.class)
  public IKerberosContext noOpKerberosContext()
  {
    return new NoOpKerberosContext();
  }
}
