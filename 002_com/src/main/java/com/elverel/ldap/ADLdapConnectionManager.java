package com.elverel.ldap;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.ldap.ILdapConnector;
import com.elverel.domain.ldap.LdapConnectException;
import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapSearchException;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A class overriding {@link LdapConnectionFactory} for Active Directory. For the configured domain it prefers
 * the domain controllers of the AD site that the local network interfaces belong to.
 */
public class ADLdapConnectionManager extends LdapConnectionFactory
{
  /**
   * Picks the order and number of this domain's hostnames tried for the site lookup; fixed at
   * construction from the configured strategy name.
   */
  protected final IActiveDirectoryHostnameRankingStrategy m_hostnameRankingStrategy;

  /**
   * Per-domain LDAP port overrides, looked up by lowercased domain name; a domain with no entry
   * gets port 0.
   */
  protected final Map<String, Integer> m_domainToPortMap;

  // SRV records of the preferred domain controllers of the local AD site; empty until first looked up
  protected Optional<Attribute> m_preferredServers;

  // builds the DNS context used to look up the domain controllers of a site
  protected IDirContextFactory m_dirConextFactory;

  public static final String WGSERVER_LDAP_DOMAIN_CUSTOM_PORTS = "wgserver.domain.ldap.domain_custom_ports";
  public static final String WGSERVER_LDAP_HOSTNAME_RANKING_STRATEGY = "wgserver.domain.ldap.hostname_ranking_strategy";
  /**
   * Keys are lowercase because the configured name is trimmed and lowercased before lookup, so "
   * SRV " selects the srv strategy.
   */
  private static final Map<String, IActiveDirectoryHostnameRankingStrategy> HOSTNAME_RANKING_STRATEGY_MAP =
      ImmutableMap.of("isreachable", new ActiveDirectoryIsReachableHostnameRankingStrategy(),
                      "srv", new ActiveDirectorySrvRecordHostnameRankingStrategy());

  public ADLdapConnectionManager(IAppConfig app, IDirContextFactory dirConextFactory) {
    super(app);
    m_dirConextFactory = dirConextFactory;

    final String hostnameRankingStrategy = app.getString(WGSERVER_LDAP_HOSTNAME_RANKING_STRATEGY).trim().toLowerCase();
    if (!HOSTNAME_RANKING_STRATEGY_MAP.containsKey(hostnameRankingStrategy)) {
      // An unknown strategy name fails construction rather than falling back to a default.
      throw new IllegalArgumentException("Unknown hostname ranking strategy: " + hostnameRankingStrategy);
    }
    m_hostnameRankingStrategy = HOSTNAME_RANKING_STRATEGY_MAP.get(hostnameRankingStrategy);
    // Entries are separated by "," and each domain is separated from its port by ":", e.g.
    // "dom1:636,dom2:389" gives two overrides.
    m_domainToPortMap = app.getPropertyAsMap(WGSERVER_LDAP_DOMAIN_CUSTOM_PORTS, String.class, Integer.class, ",", ":");
  }

  /**
   * The parent constructor calls this before this class's constructor body runs, so it may only
   * touch fields that do not depend on that body. m_preferredServers has no field initializer,
   * which would otherwise overwrite this value after super() returns.
   */
  @Override
  protected void initializeServerCache() {
    super.initializeServerCache();
    m_preferredServers = Optional.empty();
  }

  /**
   * Attempts to connect to the directory service. The parent class's implementation finds a domain
   * controller using the SRV entries of the provided domain. For the configured domain we first attempt to
   * determine the preferred DCs dynamically: the AD site is found from the subnet of a local network interface
   * and the DCs registered for that site are used.
   */
  @Override
  protected boolean connectToDirectoryService(ILdapConnector connector, String domain, long port) {

    // Only lowercase map keys can match here. 0 means each server's own SRV port is used.
    long customLdapPort = (long)(m_domainToPortMap.getOrDefault(domain.toLowerCase(), 0));
    m_logger.debug(String.format("LDAP port %d is used for domain: %s", customLdapPort, domain));

    // The domain check is case-sensitive. An absent list means "not looked up yet" and goes on to
    // the lookup. A present but empty list means the site had no DC records, so site discovery is
    // skipped.
    if (!m_domain.equals(domain) || (m_preferredServers.isPresent() && (m_preferredServers.get().size() == 0))) {
      // if the requested domain is different than the domain the server is using or if m_preferredServers is empty
      // use the logic in the parent super class
      return super.connectToDirectoryService(connector, domain, customLdapPort);
    }

    try {
      // Reuses the stored list if there is one; DNS and LDAP are queried only on the first call.
      refreshPreferredDomainControllers(false);
    } catch (LdapConnectException e) { // invalid credentials
      // Bad credentials would fail on every DC, so they end the search instead of falling back.
      // Other connect errors carry on with the stored list, or use the parent lookup when none is stored.
      if (LdapErrorCode.LDAP_INVALID_CREDENTIALS.equals(e.getErrorCode())) {
        m_logger.error("Authentication with domain controller failed. The provided credentials are either incorrect " +
            "or do not have the necessary permissions to bind. Exiting domain controller search.");
        throw e;
      }
      if (!m_preferredServers.isPresent()) {
        return super.connectToDirectoryService(connector, domain, customLdapPort);
      }
    } catch (Exception e) {
      // failed to refresh preferred domain controller list -- attempt LDAP dns lookup from parent (super)
      m_logger.error("Initial dynamic bind using domain controller subnet failed, will attempt generic ldap dns lookup to find a ldap server", e);
      return super.connectToDirectoryService(connector, domain, customLdapPort);
    }

    // attempt to connect to the dynamically discovered DCs
    if (!(super.connectToDirectoryService(new LdapConnectionIterable(m_preferredServers.get()), connector, domain, customLdapPort))) {
      // failed to connect; refresh preferred domain controllers list
      m_logger.warn("Failed to use preferred list of domain controllers. Refreshing list and retrying");
      try {
        refreshPreferredDomainControllers(true);
        return super.connectToDirectoryService(new LdapConnectionIterable(m_preferredServers.get()), connector, domain, customLdapPort);
      } catch (Exception e) {
        // failed to refresh preferred domain controller list -- attempt LDAP dns lookup from parent (super)
        m_logger.error("Dynamic bind using domain controller subnet failed, will attempt generic ldap dns lookup to find a ldap server");
        return super.connectToDirectoryService(connector, domain, customLdapPort);
      }
    }
    return true;
  }

  /**
   * Creates a connector to the directory service. There are two values that need to exist in the connector that
   * do not exist in the parent:
   * 1. object GUID
   * 2. object SID
   * They are set as binary attributes so that the GUID and SID of an object are returned as raw bytes.
   */
  @Override
  protected ILdapConnector createConnector(boolean sslEnabled, String username, String password, boolean isGSSAPI,
                                          GSSAPISession gssapiSession) {
    final ILdapConnector connector = super.createConnector(sslEnabled, username, password, isGSSAPI, gssapiSession);
    // Fixed names replace whatever binary-attribute list the parent set from configuration, so
    // GUID and SID always come back as raw bytes under these names.
    final String delimitedBinaryAttributeNames = String.join(" ", Arrays.asList("objectGUID", "objectSid"));
    connector.put("java.naming.ldap.attributes.binary", delimitedBinaryAttributeNames);
    return connector;
  }

  /**
   * Retrieves and stores the preferred list of domain controllers of the local AD site, if not yet known or
   * if a refresh is forced. The ranked hostnames of the domain are tried in order until one yields the site.
   * @param forceRefresh look up the list again even if one is already stored.
   * @throws Exception
   */
  private void refreshPreferredDomainControllers(boolean forceRefresh) throws Exception {
    // If every hostname fails, the method throws and m_preferredServers keeps its previous value.
    // That value is still empty the first time.
    if (!(m_preferredServers.isPresent()) || forceRefresh) {
      final LdapConnectionIterable connectionList = refreshServersInDomain(m_domain);
      // The isreachable strategy yields at most one hostname and the srv strategy at most three.
      // An empty ranking goes straight to the exception below.
      final List<String> rankedHostnames = m_hostnameRankingStrategy.rankHostnames(connectionList);
      boolean preferredServersPopulated = false;
      Iterator<String> hostnameIter = rankedHostnames.iterator();

      while (!preferredServersPopulated && hostnameIter.hasNext()) {
        final String hostname = hostnameIter.next();

        try {
          final NamingEnumeration<SearchResult> result = getActiveDirectorySite(m_domain, hostname);
          if (result != null && result.hasMoreElements()) {
            // The site name and the domain holding the site's DC records both come from the DN of
            // the site object.
            String dn = result.next().getAttributes().get("siteobject").get().toString();
            String site = LdapUtils.getFirstCNFromDistinguishedName(dn);
            String hostdomain = LdapUtils.computeDomain(dn);
            DirContext ctx = m_dirConextFactory.build();
            // The DNS name has the form _ldap._tcp.<site>._sites.dc._msdcs.<domain> and holds the
            // SRV records of the DCs registered for that site.
            try {
              m_preferredServers = Optional.of(ctx.getAttributes(String.format("_ldap._tcp.%s._sites.dc._msdcs.%s", site, hostdomain), new String[] { "SRV" }).get("srv"));
            } finally {
              ctx.close();
            }
            preferredServersPopulated = true;
            m_logger.info(String.format("Success: preferred domain controller list acquired/refreshed using hostname=%s", hostname));
          } else {
            m_logger.warn(String.format("Failure: empty domain controller list for hostname=%s", hostname));
          }
        } catch (Exception e) {
          // Rethrown so invalid credentials stop the search. Any other failure moves on to the
          // next ranked hostname.
          if (e instanceof LdapConnectException && LdapErrorCode.LDAP_INVALID_CREDENTIALS.equals(((LdapConnectException) e).getErrorCode())) {
            throw e;
          }

          m_logger.warn(String.format("Failure: preferred domain controller list failed using hostname=%s", hostname), e);
        }
      }

      if (!preferredServersPopulated) {
        throw new LdapSearchException(LdapErrorCode.LDAP_OPERATIONS_ERROR, "No domain controller records deemed available to determine site");
      }
    }
  }

  /**
   * Searches the AD subnet objects of the provided domain for the subnet of a local, non-loopback network interface.
   *
   * @param domain the domain to search the subnets of.
   * @param hostname the hostname to connect to in order to collect the site information.
   * @return the search result with the site object of the first matching subnet, or null if none matches.
   * @throws Exception
   */
  private NamingEnumeration<SearchResult> getActiveDirectorySite(String domain, String hostname) throws Exception {
    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
    NamingEnumeration<SearchResult> result = null;
    // Binds with the service account. With GSSAPI, the null session makes createConnector start a
    // new one.
    ILdapConnector connector = createConnector(m_isSSL, m_username, m_password, m_isGSSAPI, null);
    long customLdapPort = (long)(m_domainToPortMap.getOrDefault(domain.toLowerCase(), 0));
    m_logger.debug(String.format("LDAP port: %d is used for domain: %s", customLdapPort, domain));
    connector.put(Context.PROVIDER_URL, LdapUtils.getLDAPUrl(customLdapPort, hostname));
    connector.initializeConnection();

    while (en.hasMoreElements()) {
      NetworkInterface intf = en.nextElement();

      // do not query loopback interfaces
      if (intf.isLoopback()) {
        continue;
      }

      for (InterfaceAddress intaddr : intf.getInterfaceAddresses()) {
        // Clears the host bits so the value matches how AD names subnet objects. For example,
        // x.y.z.37/24 becomes x.y.z.0/24. A match needs an AD subnet with exactly this prefix
        // length; a broader subnet that contains the address is not found.
        CIDRUtils utils = new CIDRUtils(
            String.format("%s/%s", intaddr.getAddress().getHostAddress(), String.valueOf(intaddr.getNetworkPrefixLength())));
        String ip = String.format("%s/%s", utils.getNetworkAddress(), intaddr.getNetworkPrefixLength());
        result = connector.search("cn=Subnets,cn=Sites,cn=Configuration," + LdapUtils.makeDn(domain),
            String.format("(&(objectClass=subnet)(cn=%s))", ip),
            new String[] { "siteObject" },
            SearchControls.ONELEVEL_SCOPE);

        // if our ipaddress does belong to a site return it, otherwise keep looking
        if (result != null && result.hasMoreElements()) {
          // The first interface address with a matching subnet wins, in the order the platform
          // lists interfaces and addresses.
          return result;
        }

      }
    }
    // No non-loopback address matched any subnet of the domain.
    return null;
  }

}
