package com.elverel.domain.keychain;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.Connection;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.online.edgepool.IEdgePoolConnectivityApiInputAttrsBuilder;
import com.elverel.domain.online.edgepool.IEdgePoolConnectivityAttributes;
import com.elverel.domain.online.edgepool.IEdgePoolConnectivityService;
import com.elverel.domain.online.edgepool.PublishedDataSourceOperationType;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.online.remoteagents.IRemoteQueryServiceUrlService;
import com.elverel.domain.online.remoteagents.RemoteQueryServiceKeychainAttributes;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.context.annotation.Lazy;

/**
 * This component helps to add remote query service connection attributes for
 * vizql and data server sessions.
 */
@Component
class RemoteQueryConnectionAttributesHelper {

  private final ISiteService m_siteService;
  private final IRemoteQueryServiceUrlService m_remoteQueryServiceUrlService;
  private final IAuthorizationService m_authorizationService;
  private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
  private final IDatasourceService m_datasourceService;
  private final IEdgePoolConnectivityService m_edgePoolConnectivityService;
  private final IEdgePoolConnectivityApiInputAttrsBuilder
      m_edgePoolConnectivityApiInputAttrsBuilder;

  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  @Autowired
  public RemoteQueryConnectionAttributesHelper(
      ISiteService siteService,
      IRemoteQueryServiceUrlService remoteQueryServiceUrlService,
      IAuthorizationService authorizationService,
      IBridgeFeatureConfigService bridgeFeatureConfigService,
      @Lazy IDatasourceService datasourceService,
      IEdgePoolConnectivityService edgePoolConnectivityService,
      IEdgePoolConnectivityApiInputAttrsBuilder edgePoolConnectivityApiInputAttrsBuilder) {
    m_siteService = siteService;
    m_remoteQueryServiceUrlService = remoteQueryServiceUrlService;
    m_authorizationService = authorizationService;
    m_bridgeFeatureConfigService = bridgeFeatureConfigService;
    m_datasourceService = datasourceService;
    m_edgePoolConnectivityService = edgePoolConnectivityService;
    m_edgePoolConnectivityApiInputAttrsBuilder = edgePoolConnectivityApiInputAttrsBuilder;
  }


  /**
   * Adds remote query service connection attributes to keychain for a vizql session if
   * the session's resource is a datasource and Bridge server side refresh is enabled for the site.
   *
   * @param keychain Keychain to add connection attributes to
   * @param viewerId User Id of the viewer associated with the vizql session
   * @param resourceType Resource type associated with the vizql session
   * @param resourceId Resource id of resource associated with vizql session
   * @param siteId Site id
   */
  public void addRemoteQueryServiceConnAttrsForVqlSession(
      Keychain keychain,
      Integer viewerId,
      IKeychainService.ResourceType resourceType,
      Integer resourceId,
      Integer siteId) {
    // Only datasource resources are handled. Any other resource type, or a missing id or keychain,
    // returns without touching the keychain.
    if (keychain == null || siteId == null || resourceId == null ||
        resourceType != IKeychainService.ResourceType.DATASOURCE) {
      // If resource is not a datasource or connections to the datasource cannot be found.
      // Or keychain is null.
      // Then nothing to do
      return;
    }

    if (!m_bridgeFeatureConfigService.isBridgeEnabled()) {
      // Bridge feature is not enabled.  Nothing to do
      return;
    }

    // The site is fetched only after the global Bridge check, so no site lookup happens when
    // Bridge is off.
    ISite site = m_siteService.getSite(siteId);

    if (!m_bridgeFeatureConfigService.isBridgeServerSideRefreshEnabled(site.getLuid())) {
      // server side refresh not enabled.  Nothing to do
      return;
    }

    // The datasource and its connections are read as the site's service process user, not as the
    // viewer.
    IAuthenticatedUser serviceUser = m_authorizationService
        .getAuthenticatedServiceProcessUser(siteId);

    IDatasource ds = m_datasourceService.getDatasource(serviceUser, resourceId);

    // Get all data connections for the datasource
    List<IDataConnection> dataConnections = m_datasourceService
        .getDataConnectionsForDatasource(serviceUser, resourceId);

    // Add remote query service connection attributes internal
    addRemoteQueryServiceConnAttrsInternal(keychain, site, ds, dataConnections, viewerId);
  }

  /**
   * Adds remote query service connection attributes to keychain for a data server session if
   * the datasource has no refreshable extract.
   *
   * @param kc Keychain to add connection attributes to
   * @param datasource Datasource the server session queries
   * @param viewerId User Id of the viewer associated with the session
   */
  public void addRemoteQueryServiceConnAttrsForDataServerSession(
      Keychain kc,
      IDatasource datasource,
      Integer viewerId) {
    if (kc == null) {
      // Keychain is null.  Nothing to do
      return;
    }
    if (!m_bridgeFeatureConfigService.isBridgeEnabled()) {
      // Bridge feature is not enabled.  Nothing to do
      return;
    }
    // A null result counts as "no refreshable extract", so processing continues.
    if (Boolean.TRUE.equals(datasource.hasRefreshableExtract())) {
      // datasource is a refreshable extract.  Nothing to do
      return;
    }
    ISite site = m_siteService.getSite(datasource.getSiteId());
    IAuthenticatedUser serviceUser = m_authorizationService
        .getAuthenticatedServiceProcessUser(datasource.getSiteId());
    // Get data connections for the datasource
    List<IDataConnection> dataConnections = m_datasourceService
        .getDataConnectionsForDatasource(serviceUser,
            datasource.getId());

    // Add remote query service connection attributes internal
    addRemoteQueryServiceConnAttrsInternal(kc, site, datasource, dataConnections, viewerId);
  }

  /**
   * Adds remote query service connection attributes to key chain
   *
   * @param kc Keychain to add connection attributes to
   * @param site Site to which the datasource belongs
   * @param dataConnections Data connections for the datasource
   */
  private void addRemoteQueryServiceConnAttrsInternal(
      Keychain kc,
      ISite site,
      IDatasource ds,
      List<IDataConnection> dataConnections,
      Integer viewerId) {

    // Both public entry points reach this site-level gate. When live query sync is off for the
    // site, the keychain is left unchanged.
    if (!site.getAllowLiveQuerySync()) {
      m_logger.info("RQS not used for datasource={}: Not enabled for the site.",
          ds.getRepositoryUrl());
      return;
    }

    // RQS applies if either the datasource itself or at least one of its data connections is
    // flagged to use the remote query agent.
    if (!ds.isUsingRemoteQueryAgent() && !dataConnections.stream()
        .anyMatch(dataConnection -> Boolean.TRUE.equals(dataConnection.isUsingRemoteQueryAgent()))) {
      // Not using remote query agent.  Nothing to do
      m_logger.info("RQS not used for datasource={}: Not enabled for the datasource or any "
          + "of its connections", ds.getRepositoryUrl());
      return;
    }

    IAuthenticatedUser serviceUser = m_authorizationService
        .getAuthenticatedServiceProcessUser(ds.getSiteId(), site.getLuid(), site.getName(),
            site.getUrlNamespace());

    // Check for all connections
    for (Keychain.KeychainItem connectionElem : kc.getConnections()) {
      // Matching below uses only the db class and server. The connection name plays no part, and
      // with duplicates the first data connection in list order wins.
      Connection conn = new Connection(connectionElem.getDbClass(), connectionElem.getName(),
          connectionElem.getServer());

      // Get the data connection object from the list that matches this connection
      Optional<IDataConnection> dataConnection = dataConnections.stream()
          .filter(dc -> dc.getDBClass() != null
              &&
              dc.getDBClass().equals(conn.getDbClass())
              &&
              dc.getServer() != null // server name for connection can be null
              &&
              dc.getServer().equals(conn.getServer()))
          .findFirst();

      // Edge pool attributes are tried only when multi-pools is enabled for the site and a
      // matching data connection exists. Any exception is logged and falls back to the URL service
      // below.
      Optional<IEdgePoolConnectivityAttributes> edgePoolConnAttrs = Optional.empty();
      if (m_bridgeFeatureConfigService.isBridgeEdgeMultiPoolsEnabled(site.getLuid())
          && dataConnection.isPresent()) {
        try {
          // Viewer id can be null in some cases
          String rqsViewerId = viewerId == null ? "" : Integer.toString(viewerId);
          m_logger.info(
              "Attempting to fetch edgePoolConnectivity Attributes for "
                  + "datasource:{} belonging to site:{}",
              ds.getRepositoryUrl(),
              site.getUrlNamespace());
          edgePoolConnAttrs =
              this.getEdgePoolConnAttrs(serviceUser, dataConnection.get(),
                  ds.getRepositoryUrl(), rqsViewerId,
                  PublishedDataSourceOperationType.LIVE_QUERY);
        } catch (Exception e) {
          m_logger.warn("Exception when fetching edgePoolConnectivityAttributes", e);
        }
      }

      // The edge pool result is used only if it carries both an RQS path and RQS auth. Otherwise
      // the connection falls through to the URL service path.
      if (edgePoolConnAttrs.isPresent() && edgePoolConnAttrs.get().containsRQSPathAndRQSAuth()) {
        IEdgePoolConnectivityAttributes attrs = edgePoolConnAttrs.get();
        // Viewer id can be null in some cases
        String rqsViewerId =
            attrs.getRqsViewerId().isPresent() ? attrs.getRqsViewerId().get() : "";
        m_logger.info("RQS Path returned by EPRS for datasource={},connection={} : {}",
            ds.getRepositoryUrl(),
            conn, attrs.getRqsPath().get());
        addRQSAttrsToKeyChain(connectionElem, attrs.getRqsPath().get(),
            attrs.getRqsAuth().get(), rqsViewerId);
        // This skips the URL service so the edge pool values are not overwritten.
        continue;
      }

      m_logger.info("using RemoteQueryServiceUrlService to determine rqs-path");
      Boolean usingRemoteQueryAgentPerConnection = false;
      // A null per-connection flag, or no matching data connection, is treated as false.
      usingRemoteQueryAgentPerConnection = dataConnection.isPresent()
          && dataConnection.get().isUsingRemoteQueryAgent() != null
          && dataConnection.get().isUsingRemoteQueryAgent();

      // Get the RQS session URL for this connection
      Optional<String> rqsUrl = m_remoteQueryServiceUrlService.getCreateRqsSessionUrl(
          site.getUrlNamespace(), ds.getRepositoryUrl(), ds.getDBClass(), conn,
          usingRemoteQueryAgentPerConnection);

      // When no URL is returned, this keychain item gets no RQS attributes at all.
      if (rqsUrl.isPresent()) {
        m_logger.info("RQS path to be used for datasource={} connection={}: {}",
            ds.getRepositoryUrl(), conn, rqsUrl.get());

        // Viewer id can be null in some cases
        String rqsViewerId = viewerId == null ? "" : Integer.toString(viewerId);
        addRQSAttrsToKeyChain(connectionElem, rqsUrl.get(),
            m_remoteQueryServiceUrlService.getRqsAuthentication(),
            rqsViewerId);
      }
    }
  }

  private Optional<IEdgePoolConnectivityAttributes> getEdgePoolConnAttrs(
      IAuthenticatedUser user, IDataConnection dataConnection, String datasourceUri,
      String viewerId, PublishedDataSourceOperationType opType) {
    Map<String, String> connAttrs =
        m_edgePoolConnectivityApiInputAttrsBuilder.getAttrsFromDataConnection(
            dataConnection);

    return m_edgePoolConnectivityService.getAdditiveEdgePoolConnectionAttributes(user,
        connAttrs, datasourceUri,
        viewerId, opType);
  }

  /**
   * Path, authentication and viewer are always written together for one keychain item. The viewer
   * value may be "".
   */
  private void addRQSAttrsToKeyChain(Keychain.KeychainItem connectionElem, String rqsPath,
      String rqsAuth, String rqsViewerId) {
    connectionElem
        .setValueAttribute(RemoteQueryServiceKeychainAttributes.RQS_PATH.getAttributeName(),
            rqsPath);

    connectionElem
        .setValueAttribute(
            RemoteQueryServiceKeychainAttributes.RQS_AUTHENTICATION.getAttributeName(), rqsAuth);

    connectionElem.setValueAttribute(
        RemoteQueryServiceKeychainAttributes.RQS_VIEWER.getAttributeName(),
        rqsViewerId);
  }
}
