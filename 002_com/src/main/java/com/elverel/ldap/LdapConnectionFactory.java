/*
 * Builds ILdapConnector instances from application settings and binds them to a directory server.
 * The constructor reads the credentials, port, SSL, GSSAPI and StartTLS settings once.
 * createConnector fills in the JNDI environment, and initializeContext then either binds to the
 * configured hostname or finds servers through DNS SRV records. In the second case
 * connectToDirectoryService walks the cached server list, then refreshes it once and walks it
 * again. The SRV results are cached per domain in a map, which initializeServerCache creates and
 * subclasses override to reset their own state.
 */
package com.elverel.ldap;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.ldap.ILdapConnector;
import com.elverel.domain.ldap.ILdapUser;
import com.elverel.domain.ldap.LdapConnectException;
import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapSearchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapConnectionFactory
{
  final Logger m_logger = LoggerFactory.getLogger(this.getClass());

  public static final String SIMPLE_BIND = "simple";
  public static final String GSSAPI = "GSSAPI";

  /**
   * Keyed by the domain string exactly as passed, so "Corp.com" and "corp.com" are separate
   * entries. Each value is the raw SRV attribute from DNS.
   */
  protected Map<String, Attribute> m_domainToServerMap; //local domain to Dc Cache;
  protected final long m_port;
  protected final String m_username;
  protected final String m_password;
  protected final String m_hostname;
  protected final String m_domain;
  protected final String m_guid;
  protected final String m_objectSid;
  protected final String m_customKerberosLoginConf;
  protected final String m_kerberosKeytabFilePath;
  protected final String m_kerberosPrincipal;
  protected final boolean m_isGSSAPI;
  protected final boolean m_isSSL;
  protected final boolean m_connectionPoolingEnabled;
  protected final boolean m_serverSideSort;
  protected final boolean m_useStartTLS;

  private final boolean m_logSearchResults;

  protected GSSAPISession m_gssapiSession;

  public LdapConnectionFactory(IAppConfig app)
  {
    // This runs before any other field is set. An override runs before the subclass's own field
    // initializers, so it can only safely set fields with no initializer, as
    // ADLdapConnectionManager does with m_preferredServers.
    initializeServerCache();
    m_username = app.getString("wgserver.domain.username");
    m_password = app.getString("wgserver.domain.password");
    m_hostname = app.getString("wgserver.domain.ldap.hostname");
    m_guid = app.getString("wgserver.domain.ldap.guid");
    m_objectSid = app.getString("wgserver.domain.ldap.user.objectsid");
    m_domain = app.getString("wgserver.domain.fqdn");
    m_serverSideSort = app.getBool("wgserver.domain.ldap.server_side_sorting");
    m_connectionPoolingEnabled = app.getBool("wgserver.domain.ldap.connectionpool.enabled");
    // GSSAPI is chosen only when the bind setting is exactly "gssapi" in lower case; any other
    // value, including null, means a simple bind.
    m_isGSSAPI = "gssapi".equals(app.getString("wgserver.domain.ldap.bind"));
    m_customKerberosLoginConf = app.getString("wgserver.domain.ldap.kerberos.login");
    m_kerberosKeytabFilePath = app.getString("wgserver.domain.ldap.kerberos.keytab");
    m_kerberosPrincipal = app.getString("wgserver.domain.ldap.principal");
    m_logSearchResults = app.getBool("wgserver.domain.ldap.log_search_results");

    final long port = app.getLong("wgserver.domain.port");
    final long sslPort = app.getLong("wgserver.domain.ssl_port");
    // A nonzero SSL port always wins: port 389 with ssl_port 636 gives m_port 636 and m_isSSL
    // true. When both are 0, m_port is 0, which makes the dynamic path use each server's own SRV
    // port.
    if (sslPort == 0) {
      m_logger.trace("No SSL port configured, SSL communication will not be used");
      if (!m_isGSSAPI && !Strings.isNullOrEmpty(m_username) && port == 0) {
        m_logger.warn("Warning: using username/password bind without SSL may mean the request is not secure "
                      + "where the request contents are sent in plain text");
      }
      m_port = port;
      m_isSSL = false;
    } else {
      m_logger.trace("SSL port configured, the SSL port will be used to communicate with directory service");
      m_port = sslPort;
      m_isSSL = true;
    }

    if (!m_isGSSAPI && (Strings.isNullOrEmpty(m_username) || Strings.isNullOrEmpty(m_password))) {
      m_logger.warn("Either the LDAP username or password is empty or not set. Server may not"
                    + "be able to establish a secure connection or query the Identity Store.");
    }

    if (m_isGSSAPI) {
      // The Kerberos login runs during construction. The resulting session is shared by every
      // connector made through initializeConnectorAndContext.
      m_gssapiSession = initializeGSSAPIConnection(m_username, m_password);
    }

    // StartTLS needs all three conditions; for example, StartTLS enabled on an Active Directory
    // setup with GSSAPI binding still gives false.
    m_useStartTLS = app.getBool("wgserver.domain.ldap.starttls.enabled")              // StartTLS is enabled
                        && "activedirectory".equals(app.getString("wgserver.domain.directoryservice.type")) // it is an Active Directory type
                        && !m_isGSSAPI;                                         // not a GSSAPI (Kerberos) type

    if (m_useStartTLS) {
      m_logger.info("StartTLs communication will be used");
    }
  }

  protected GSSAPISession initializeGSSAPIConnection(String username, String password)
  {
    final GSSAPISession gssapiSession;
    // Without a custom login configuration, the session is built from the configured principal and
    // keytab; with one, only the username and password are passed.
    if (Strings.isNullOrEmpty(m_customKerberosLoginConf)) {
      gssapiSession = new GSSAPISession(username, password, m_kerberosPrincipal, m_kerberosKeytabFilePath);
    } else {
      gssapiSession = new GSSAPISession(username, password);
    }
    gssapiSession.login();
    return gssapiSession;
  }

  public void logonUser(ILdapUser user, String password) throws Exception
  {
    if (m_isGSSAPI) {
      new GSSAPILogonUserVerifier(user.getUsername() + "@" + user.getDomain().toUpperCase(),
          password, !Strings.isNullOrEmpty(m_customKerberosLoginConf));
    } else {
      final ILdapConnector conn = createConnector(m_isSSL, user.getDistinguishedName(), password, false, null);
      initializeContext(conn, user.getDomain(), m_hostname, m_port);
      conn.closeContext();
    }
  }

  public ILdapConnector getLdapConnection(String domain)
  {
    // If the domain provided matches ours, use the hostname we know.  Otherwise use the domain name
    // so that LDAP connector will find a DC
    String hostname = m_hostname;
    // The configured hostname is dropped only when both domains are set and differ ignoring case.
    // For example, m_domain corp.com and domain sub.corp.com give null, which forces a DNS lookup;
    // an empty domain on either side keeps the hostname.
    if (!Strings.isNullOrEmpty(m_domain) && !Strings.isNullOrEmpty(domain) && !m_domain.equalsIgnoreCase(domain)) {
      hostname = null;
    }
    m_logger.debug("Building Ldap Connector with Domain:" + domain + " Host: " + hostname);
    final ILdapConnector ldapConnector = initializeConnectorAndContext(domain, hostname);
    return ldapConnector;
  }

  /**
   * The hostname is always null here, so the connection is always resolved through DNS. Under
   * GSSAPI a null session is passed, so each call logs in again.
   */
  public ILdapConnector getLdapConnection(String domain, String username, String password)
  {
    ILdapConnector connector = createConnector(m_isSSL, username, password, m_isGSSAPI, null);
    initializeContext(connector, domain, null, m_port);

    return connector;
  }

  /**
   * Makes one pass over the cached server list, then forces one DNS refresh and makes a second
   * pass. A NamingException from either lookup is rethrown as an LDAP connect exception.
   */
  protected boolean connectToDirectoryService(ILdapConnector connector, String domain, long port)
  {

    try {
      final LdapConnectionIterable servers = refreshServersInDomain(domain);
      if (connectToDirectoryService(servers, connector, domain, port)) {
        return true;
      }
      m_logger.warn("Failed to connect to any LDAP server in domain: " + domain);

      m_logger.info("Refreshing LDAP server list and retrying connections");
      final LdapConnectionIterable refreshedServerEntries = refreshServersInDomain(domain, true);
      return connectToDirectoryService(refreshedServerEntries, connector, domain, port);
    } catch (NamingException exc) {
      throw LdapUtils.newLDAPConnectException(exc);
    }
  }

  /**
   * Servers are tried in iteration order, and the first successful bind wins, leaving its
   * PROVIDER_URL set on the connector. Invalid credentials or an SSL handshake failure would fail
   * on every server, so they stop the walk. Any other error moves on to the next server, and an
   * empty list returns false.
   */
  protected boolean connectToDirectoryService(LdapConnectionIterable servers, ILdapConnector connector, String domain, long port)
  {
    String url = null;

    for (LdapConnection connection : servers) {
      try {
        // a port of 0 means each server's own SRV port is used
        final long serverPort = (port == 0 ? connection.getPort() : port);
        url = LdapUtils.getLDAPUrl(serverPort, connection.getServerName());
        connector.put(Context.PROVIDER_URL, url);
        connector.initializeConnection();
        m_logger.info("Successfully connected to LDAP server:" + url);
        return true;
      } catch (LdapConnectException e) {
        if (LdapErrorCode.LDAP_INVALID_CREDENTIALS.equals(e.getErrorCode())
            || LdapErrorCode.SSL_HANDSHAKE_EXCEPTION.equals(e.getErrorCode())) {
          m_logger.error("Authentication with LDAP server failed. The provided credentials or configuration are either incorrect "
              + "or do not have the necessary permissions to bind. Exiting LDAP server search immediately");
          throw e;
        }
      } catch (Exception e) {
        m_logger.warn("Failed to connect to LDAP server:" + url);
      }
    }
    return false;
  }

  protected ILdapConnector initializeConnectorAndContext(String domain, String hostname)
  {
    final ILdapConnector conn = createConnector(m_isSSL, m_username, m_password, m_isGSSAPI, m_gssapiSession);
    initializeContext(conn, domain, hostname, m_port);
    return conn;
  }

  /**
   * With a hostname there is a single bind attempt whose exceptions propagate. Without one, the
   * DNS-based search is used, and a false result becomes a DYNAMIC_BIND_FAILED search exception.
   */
  protected void initializeContext(ILdapConnector connector, String domain, String hostname, long port)
  {
    if (!Strings.isNullOrEmpty(hostname)) {
      m_logger.trace("Found hostname: " + hostname + " in config, using hostname to bind");
      final String url = LdapUtils.getLDAPUrl(port, hostname);
      connector.put(Context.PROVIDER_URL, url);
      connector.initializeConnection();
      m_logger.info("Success connecting to Domain Controller:" + url);
    } else {
      m_logger.trace("No hostname was found in configuration, attempting to dynamically resolve hostname...");
      final boolean isConnected = connectToDirectoryService(connector, domain, port);
      if (!isConnected) {
        throw new LdapSearchException(LdapErrorCode.DYNAMIC_BIND_FAILED, "failed to connect to any ldap server");
      }
    }
  }

  protected ILdapConnector createConnector(boolean sslEnabled,
      String username,
      String password,
      boolean isGSSAPI,
      GSSAPISession gssapiSession)
  {
    ILdapConnector ldapConnector;
    // A session that is passed in is reused; a null session means a fresh login for this connector
    // alone.
    if (isGSSAPI) {
      // we create a new GSSAPI session if one is not provided
      if (gssapiSession == null) {
        gssapiSession = initializeGSSAPIConnection(username, password);
      }
      ldapConnector = new GSSAPIConnectorWrapper(
                                                  gssapiSession,
                                                  new TabLdapConnector(m_serverSideSort, m_useStartTLS, m_isSSL, m_isGSSAPI, username, password, m_logSearchResults)
                                                  );
    } else {
      ldapConnector = new TabLdapConnector(m_serverSideSort, m_useStartTLS, m_isSSL, m_isGSSAPI, username, password, m_logSearchResults);
    }

    // Referrals are ignored, so searches are not chased to other servers. JNDI connection pooling
    // follows the configuration flag.
    ldapConnector.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    ldapConnector.put(Context.REFERRAL, "ignore");
    ldapConnector.put("com.sun.jndi.ldap.connect.pool", (m_connectionPoolingEnabled ? "true" : "false"));

    // The configured GUID and SID attribute names are space-joined, for example "objectGUID
    // objectSid", so their values come back as bytes. When neither is set, the property is left
    // out; ADLdapConnectionManager overwrites it with fixed names.
    List<String> binaryAttributeNames = new ArrayList<>();
    if (!Strings.isNullOrEmpty(m_guid)) {
      binaryAttributeNames.add(m_guid);
    }
    if (!Strings.isNullOrEmpty(m_objectSid)) {
      binaryAttributeNames.add(m_objectSid);
    }
    if (!binaryAttributeNames.isEmpty()) {
      final String delimitedBinaryAttributeNames = String.join(" ", binaryAttributeNames);
      ldapConnector.put("java.naming.ldap.attributes.binary", delimitedBinaryAttributeNames);
    }
    return ldapConnector;
  }

  protected void initializeServerCache()
  {
    //initialized cache of targets
    m_domainToServerMap = new HashMap<>();
  }

  protected LdapConnectionIterable refreshServersInDomain(String domain) throws NamingException
  {
    return refreshServersInDomain(domain, false);
  }

  private LdapConnectionIterable refreshServersInDomain(String domain, boolean forceRefresh) throws NamingException
  {
    // On a cache miss or a forced refresh, DNS is queried for _ldap._tcp.<domain>, so corp.com
    // gives _ldap._tcp.corp.com. The context is closed even when the lookup fails, and a failed
    // lookup leaves any earlier cached entry in place.
    if (!m_domainToServerMap.containsKey(domain) || forceRefresh) {
      m_logger.info("Querying DNS server to refresh LDAP server list for domain: " + domain);
      final Hashtable<String, String> env = new Hashtable<>();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
      env.put(Context.PROVIDER_URL, "dns:");
      final DirContext ctx = new InitialDirContext(env);
      try {
        m_domainToServerMap.put(domain, ctx.getAttributes("_ldap._tcp." + domain, new String[] { "SRV" }).get("srv"));
      } finally {
        ctx.close();
      }
      m_logger.info("LDAP server hostnames have been updated");
    }

    return new LdapConnectionIterable(m_domainToServerMap.get(domain));
  }
}
