package com.elverel.domain.content.dataconnections;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.connectors.WebDataConnectorHelper;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IConnectionInfo;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.IDatasourceInfo;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.observers.DatasourceChangeObservationSupport;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.datasources.search.IDataConnectionSearchService;
import com.elverel.domain.content.flows.FlowDocumentService;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.IContentPermissionService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.keychain.Keychain;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.sos.IRegistry;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.nativeapi.transport.cache.ExtractOnlyDataConnectionCache;
import java.util.Collection;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.google.common.collect.Sets;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.separateddatasource.SeparatedDatasourcePublishingParams;
import com.elverel.domain.user.ISystemUser;
import com.elverel.model.repository.RepositoryException;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.io.FileUtils;
import org.springframework.util.CollectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.elverel.domain.exceptions.InvalidParameterException;
import java.util.HashSet;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import java.util.HashMap;
import java.util.function.BiFunction;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ConnectionTypesService;
import com.elverel.domain.content.KeychainFromDataConnectionInfoFactory;
import com.elverel.domain.content.workbooks.WorkbookConnectionFlags;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import javax.persistence.criteria.Predicate;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.datasources.exceptions.errorcodes.UnifiedDataConnectionErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.reflect.Factory;
import com.elverel.domain.content.workbooks.entity.Workbook;

/**
 * Spring bean named "VizPortalDataConnectionService" that builds data connection rows from create
 * requests or from a datasource's connection info and keychain.
 */
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService , IContentPermissionProvider
{
    private final IConnectionTypesService   m_connectionTypesService;

    private final IDataConnectionDao        m_dataConnectionDao;

    private final IWorkbookDao              m_workbookDao;

    private final VqlServerService          m_vqlServerService;

    private final IDatasourceDao            m_datasourceDao;

    private final IAuthenticationConfigurationService m_authenticationConfigService;

    private final IRepositoryService        m_repositoryService;

    private final IEncryptedAttributesService   m_encryptedAttributesService;

    private final IRegistry                 m_registry;

    private final ConnectionHandler         m_connectionHandler;

    private final IKeychainService          m_keychainService;

    private final IWebDataConnectorService  m_webDataConnectorService;

    private final WebDataConnectorHelper    m_webdataConnectorHelper;

    private final IGroupService             m_groupService;

    private final IUserService              m_userService;

    private final IGlobalSettingService     m_globalSettingService;

    private final ILocalizedStrings         m_localizedStrings;

    private final IFlowDao                  m_flowDao;

    private final FlowKeychainHelper        m_flowKeychainHelper;

    private final IAuthorizationService     m_authorizationService;

    private final ISiteService              m_siteService;

    private final IFlowService              m_flowService;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;

    private final IFeatureActivationService m_featureActivationService;

    private final IDatasourceService        m_datasourceService;

    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;

    private final DatasourceChangeObservationSupport m_datasourceChangeObservers;

    private final ICrossSiteQueryHandler     m_crossSiteQueryHandler;

    private final IContentPermissionService  m_contentPermissionService;

    private final IProjectService            m_projectService;

    private final IFeatureFlagService        m_featureFlagService;

    /**
     * These two fields are injected after construction, so they are still null inside the
     * constructor.
     */
    @Autowired
    private FlowDocumentService m_flowDocumentService;

    @Autowired
    @Qualifier("DataConnectionSearchServiceFacade")
    private IDataConnectionSearchService m_dataConnectionSearchService;

    private Logger                                  m_logger = LoggerFactory.getLogger( DataConnectionService.class );

    private final IAppConfig                        m_app;

@Autowired
    public DataConnectionService(
IAppConfig app,
IConnectionTypesService connectionTypesService,
IDataConnectionDao dataConnectionDao,
IWorkbookDao workbookDao,
VqlServerService vqlServerService,
IDatasourceDao datasourceDao,
IAuthenticationConfigurationService authenticationConfigService,
IRepositoryService repositoryService,
IEncryptedAttributesService encryptedAttributesService,
IRegistry registry,
ConnectionHandler connectionHandler,
IKeychainService keychainService,
IWebDataConnectorService webDataConnectorService,
WebDataConnectorHelper webdataConnectorHelper,
IGroupService groupService,
IUserService userService,
IGlobalSettingService globalSettingService,
ILocalizedStrings localizedStrings,
IFlowDao flowDao,
FlowKeychainHelper flowKeychainHelper,
IAuthorizationService authorizationService,
ISiteService siteService,
IFlowService flowService,
IPendingItemsTrackerFactory trackerFactory,
ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
IFeatureActivationService featureActivationService,
ICrossSiteQueryHandler crossSiteQueryHandler,
IDatasourceService datasourceService,
DatasourceActionsPermissionsHelper datasourceActionsPermissionsHelper,
IFeatureFlagService featureFlagService,
@Lazy DatasourceChangeObservationSupport datasourceChangeObservationSupport,
@Lazy IContentPermissionService contentPermissionService,
@Lazy IProjectService projectService)

    {
        m_app = app;
        m_connectionTypesService = connectionTypesService;
        m_dataConnectionDao = dataConnectionDao;
        m_workbookDao = workbookDao;
        m_vqlServerService = vqlServerService;
        m_datasourceDao = datasourceDao;
        m_authenticationConfigService = authenticationConfigService;
        m_repositoryService = repositoryService;
        m_encryptedAttributesService = encryptedAttributesService;
        m_registry = registry;
        m_connectionHandler = connectionHandler;
        m_keychainService = keychainService;
        m_webDataConnectorService = webDataConnectorService;
        m_webdataConnectorHelper = webdataConnectorHelper;
        m_groupService = groupService;
        m_userService = userService;
        m_globalSettingService = globalSettingService;
        m_localizedStrings = localizedStrings;
        m_flowDao = flowDao;
        m_flowKeychainHelper = flowKeychainHelper;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_flowService = flowService;
        m_trackerFactory = trackerFactory;
        m_separatedDatasourcePublishingService = separatedDatasourcePublishingService;
        m_featureActivationService = featureActivationService;
        m_datasourceService = datasourceService;
        m_datasourceActionsPermissionsHelper = datasourceActionsPermissionsHelper;
        m_datasourceChangeObservers = datasourceChangeObservationSupport;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_contentPermissionService = contentPermissionService;
        m_projectService = projectService;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Copies the request into a new entity, stamps it with the current time, persists it and
     * returns a wrapper around it. Each call writes one row.
     */
    @Override
    public IDataConnection createDataConnection(IAuthenticatedUser user, CreateDataConnectionParams request)
    {
        // hasPassword is a Boolean, so the null check comes first. The embed check runs only when
        // it is explicitly true.
        if (request.hasPassword != null && request.hasPassword)
            verifyUserCanEmbedCredentials(user);

        com.elverel.domain.content.dataconnections.entity.DataConnection dc = new com.elverel.domain.content.dataconnections.entity.DataConnection();
        dc.setName(request.name);
        dc.setCaption(request.caption);
        dc.setTablename(request.tableName);
        dc.setDBClass(request.dbClass);
        dc.setDBName(request.dbName);
        dc.setServer(request.server);
        dc.setPassword(request.hasPassword);
        dc.setPort(request.port);
        dc.setUsername(request.username);
        dc.setDatasourceId(request.datasourceId);
        dc.setHasExtract(request.hasExtract);
        dc.setKeychainConnectionAttributes(request.keychainConnectionAttrs);
        dc.setAuthentication(request.authentication);
        dc.setSiteId(request.siteId);
        dc.setOwnerId(request.ownerId);
        dc.setOwnerType(request.ownerType);
        dc.setUsingRemoteQueryAgent(request.usingRemoteQueryAgent);
        dc.setQueryTaggingEnabled(request.queryTaggingEnabled);
        dc.setUpdatedAt(new Date());

        // A request that never said whether it has a password is stored as passwordless with an
        // empty keychain map. When hasPassword is false rather than null, the given keychain
        // attributes are kept as they are.
        if (dc.getPassword() == null)
        {
            dc.setPassword(false);
            dc.setKeychainConnectionAttributes(Maps.<String, String> newHashMap());
        }

        m_dataConnectionDao.persist(dc);

        return new DataConnection(dc);
    }

    /**
     * This will insert multiple rows into the DC table by pulling
     * the connect information and keychain for DC information and
     * creating entries into the data connection table.
     *
     * @param user user making the request
     */
    public List<IDataConnection> createDataConnectionsForOwner(IAuthenticatedUser user, CreateDataConnectionsForOwnerParams request)
    {
        Keychain kc  = new Keychain(request.xmlKeychain);
        return newDataConnectionFromDCInfo(user, request.ownerType, request.ownerId, request.siteId, kc,
                request.datasourceInfo, request.datasourceId, request.usingRemoteQueryAgent);
    }

    /**
     * Each connection is persisted on its own through createDataConnection, so rows written before
     * a failing connection stay written. An empty connection list returns an empty list.
     */
    private List<IDataConnection> newDataConnectionFromDCInfo( IAuthenticatedUser user, IDataConnection.OwnerType ownerType,
                                                               int ownerId, int ownerSiteId,  Keychain keychain,
                                                               IDatasourceInfo datasourceInfo, int datasourceId, Boolean usingRemoteQueryAgent )
    {
        List<IDataConnection> connections = new ArrayList<IDataConnection>();

        for(IConnectionInfo connectionInfo: datasourceInfo.getConnections())
        {
            CreateDataConnectionParams dc = new CreateDataConnectionParams();
            updateDataConnectionDCInfo(user, dc, connectionInfo, keychain, datasourceInfo);
            // Caption order is the connection's "caption" attribute, then the datasource caption,
            // then the datasource name when the caption is null or empty.
            if (dc.caption == null){
                dc.caption = Strings.isNullOrEmpty(datasourceInfo.getCaption()) ? datasourceInfo.getName() : datasourceInfo.getCaption();
            }
            dc.siteId = ownerSiteId;
            dc.ownerId = ownerId;
            dc.ownerType = ownerType;
            dc.datasourceId = datasourceId;
            // Every row of the datasource gets the same extract flag and owner fields.
            dc.hasExtract = datasourceInfo.isExtractActive();
            dc.usingRemoteQueryAgent = usingRemoteQueryAgent;

            connections.add( createDataConnection(user, dc) );
        }

        return connections;
    }

    /**
     * Fills the params from the connection info, then takes password, keychain attributes and
     * username from the first keychain item that matches this connection.
     */
    private void updateDataConnectionDCInfo(IAuthenticatedUser user, CreateDataConnectionParams dc,
            IConnectionInfo connectionInfo, Keychain kc, IDatasourceInfo datasourceInfo) {
        setInitialConnectionProperties(dc, connectionInfo, datasourceInfo);

            if (connectionInfo.isCloudFileConnection())
            {
                // The original class is kept before dbClass is replaced with the storage provider
                // name, because the display name below is looked up from the original class.
                String dbClass = dc.dbClass;
                dc.dbClass = connectionInfo.getCloudFileStorageProviderName();
                // Only when no server attribute was given. For example, cloudFileName "sales.xlsx"
                // with display name "Excel" gives dbName "sales.xlsx" and server "sales.xlsx -
                // Excel".
                if (Strings.isNullOrEmpty(dc.server))
                {
                    String dbClassDisplayName = getFriendlyConnectionTypeName(dbClass, "en_US");
                    String cloudfileName =(String) connectionInfo.getConnectionAttributes().get("cloudFileName");
                        dc.dbName = cloudfileName;
                    String connectsTo = String.format("%s - %s", cloudfileName, dbClassDisplayName);
                        dc.server = connectsTo;
                }

            }

            final List<Keychain.KeychainItem> kcList = kc.getConnections();
            // Match order matters because the loop stops at the first item that authSingleKey
            // accepts.
            sortOAuthConnectionKeychainList(dc, kcList);

            // keychain info
            for( Keychain.KeychainItem connection: kcList) {
                Map<String, String> connectionInfoAttrs = connectionInfo.getConnectionAttributes();
                Map<String, String> keychainConnectionAttrs = connection.getConnectionAttributes();

                // file can wind up in the filename space, so if it is there, take it out
                if (isConnectionTypeFileBased(dc.dbClass)){
                    // getName strips any directory, so only bare file names are compared, and an
                    // absent key gives null.
                    String filenameInConnAttrs = FilenameUtils.getName(connectionInfoAttrs.get("filename"));
                    String filenameInKeychain =  FilenameUtils.getName(keychainConnectionAttrs.get("filename"));

                    String origfilenameInConnAttrs = FilenameUtils.getName(connectionInfoAttrs.get("origfilename"));
                    String origfilenameInKeychain =  FilenameUtils.getName(keychainConnectionAttrs.get("origfilename"));

                    // A keychain item without a filename is not filtered here. One whose filename
                    // differs, including when the connection has none, belongs to another file and
                    // is skipped.
                    if (filenameInKeychain != null) {
                        if (StringUtils.equals(filenameInConnAttrs, filenameInKeychain)) {
                            keychainConnectionAttrs.remove("filename");
                        }
                        else{
                            continue;
                        }
                    }

                    if (origfilenameInKeychain != null) {
                        if (StringUtils.equals(origfilenameInConnAttrs, origfilenameInKeychain)) {
                            keychainConnectionAttrs.remove("origfilename");
                        }
                        else{
                            continue;
                        }
                    }
                }

                // for embedded OAuth keys, the server user id is left out of the match
                if (isConnectionOAuth(dc.dbClass, dc.authentication) && connection.isEmbeddedOAuthUserKey() )
                {
                    keychainConnectionAttrs.remove("server-userid");
                }

                // If the leaf cnx name does not match the cnx to be converted, this keychain item is for another connection
                String leafConnectionName = connection.getConnectionAttribute("leaf-connection-name");
                if (leafConnectionName != null) {
                    if (leafConnectionName.equals(dc.name))
                    {
                        // the leaf name is not part of the key match
                        keychainConnectionAttrs.remove("leaf-connection-name");
                    }
                    else{
                        // this connection is not part of this federated
                            continue;
                    }
                }

                // Both maps are copied into option tables, the form authSingleKey takes, for
                // comparing keychain attributes against connection attributes.
                StringOptionTable keychainAttrs = new StringOptionTable();
                StringOptionTable connectionAttrs = new StringOptionTable();

                for( Map.Entry<String, String> attr: keychainConnectionAttrs.entrySet())
                {
                    keychainAttrs.put(attr.getKey(), attr.getValue());
                }

                for( Map.Entry<String, String> entry: connectionInfoAttrs.entrySet())
                {
                    connectionAttrs.put(entry.getKey(), entry.getValue());
                }

                // When no item matches, hasPassword stays null, so createDataConnection stores the
                // row as passwordless with an empty keychain map.
                if (m_vqlServerService.authSingleKey(keychainAttrs, connectionAttrs))
                {
                    dc.hasPassword = connection.hasPassword();
                    if (dc.hasPassword)
                    {
                        // The embed check also runs here, before any row is persisted for this
                        // datasource, and again in createDataConnection.
                        verifyUserCanEmbedCredentials(user);
                    }

                    dc.keychainConnectionAttrs = connection.getConnectionAttributes();

                    // allow the connectionInfo's filename to overwrite the keychain's version
                    if (isConnectionTypeFileBased(dc.dbClass) && connectionInfoAttrs.containsKey("filename")){
                            dc.keychainConnectionAttrs.put("filename", connectionInfoAttrs.get("filename") );
                    }
                    String username = connection.getValueAttribute("username");

                    // A keychain item without a username keeps the username taken from the
                    // connection attributes.
                    if (username != null)
                    {
                        dc.username = username;
                    }
                    break;
                }
            }
    }

    /**
     * Sets name, class, caption, table, user, server, authentication, tagging flag, port and
     * dbName from the connection info.
     */
    private void setInitialConnectionProperties(CreateDataConnectionParams dc, IConnectionInfo connectionInfo, IDatasourceInfo datasourceInfo) {
        dc.name = connectionInfo.getName();
        // Fall back to the datasource name if the connectionInfo doesn't have one.
        if (dc.name == null)
        {
            dc.name = datasourceInfo.getName();
        }
        dc.dbClass = connectionInfo.getConnectionClass();

        Map<String, String> connectionAttributes = connectionInfo.getConnectionAttributes();
        dc.caption = connectionAttributes.get("caption");
        dc.tableName = connectionAttributes.get("tablename");
        dc.username = connectionAttributes.get("username");
        dc.server = connectionAttributes.get("server");
        dc.authentication = connectionAttributes.get("authentication");
        // Boolean.valueOf gives true only for "true" in any case. A missing or other value gives
        // false.
        dc.queryTaggingEnabled = Boolean.valueOf(connectionAttributes.get("query-tagging-enabled"));

        try {
            // parseInt throws NumberFormatException on null as well, so an absent port also lands
            // in the catch.
            dc.port = Integer.parseInt(connectionAttributes.get("port"));
        }
        catch( NumberFormatException e ) {
            // missing or non-numeric port: leave the port unset
        }

        String dbname = connectionInfo.getConnectionDbName();
        // WDC dbname should match url format
        if (dc.dbClass != null && com.elverel.nativeapi.connections.ConnectionInfo.isWDCBased(dc.dbClass) ){
            String path =  connectionAttributes.get("path");
            String scriptName =  connectionAttributes.get("filename");
            dbname = m_webdataConnectorHelper.getUrlFormat(path,scriptName);
        }

        // Fallback order is the connection's db name, then the last path segment of "filename",
        // then that of "origfilename". For example, "/data/sales.csv" gives "sales.csv". When none
        // is present, dbName stays null or empty.
        if (Strings.isNullOrEmpty(dbname))
        {
            dbname = connectionAttributes.get("filename");

            if (dbname != null)
            {
                dbname = new File(dbname).getName();
            }
            else
            {
                dbname = connectionAttributes.get("origfilename");
                if( dbname != null ) {
                    // "origfilename" may hold a path; keep only the file name
                    dbname = new File(dbname).getName();
                }
            }
        }
        dc.dbName = dbname;
    }

    /**
     * Sorts kcList in place and only for OAuth connections with both a username and a name.
     * Otherwise the list order is untouched.
     */
    private void sortOAuthConnectionKeychainList(CreateDataConnectionParams dc, List<Keychain.KeychainItem> kcList) {
        // Sort the kc list so that items matching this connection's leaf name come first,
        // then those matching its username
        final String dcUsername = dc.username;
        final String dcName = dc.name;

        if (isConnectionOAuth(dc.dbClass, dc.authentication) && dcUsername != null && dcName != null)
        {
            // Booleans order false before true, so reversed() puts matches first. Leaf-name match
            // ranks above a case-insensitive username match. For example, items A (leaf match), B
            // (username match) and C (neither) sort as A, B, C. List.sort is stable, so ties keep
            // their keychain order.
            Comparator<Keychain.KeychainItem> comparator = Comparator
                    .comparing((Keychain.KeychainItem kcItem) -> dcName.equals(kcItem.getConnectionAttribute("leaf-connection-name")))
                    .thenComparing(kcItem -> dcUsername.equalsIgnoreCase(kcItem.getConnectionAttribute("username")))
                    .reversed();
            kcList.sort(comparator);
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDataConnection> findByFlowId(IAuthenticatedUser user, final int flowId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs =
                m_dataConnectionDao.findByFlowId(flowId);
        final List<IDataConnection> ret = new ArrayList<IDataConnection>();
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            ret.add(DataConnection.fromEntityForUI(dc, getConnAttrsForFlows(dc)));
        }
        return ret;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDataConnection findByOwnerAndName(final int ownerId, final String name,
            final IDataConnection.OwnerType ownerType)
    {
        final com.elverel.domain.content.dataconnections.entity.DataConnection dc = m_dataConnectionDao.findByOwnerAndName(ownerId, name, ownerType);
        if (dc != null) {
            return new DataConnection(dc);
        }
        return null;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean verifyDatasourceHasEmbeddedCredentials(final int datasourceId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> datasourceConns =
                m_dataConnectionDao.findByDatasourceId(datasourceId);
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection datasourceConn : datasourceConns)
        {
            if (Boolean.TRUE.equals(new DataConnection(datasourceConn).getEmbedPassword()))
            {
                return true;
            }
        }
        return false;
    }

    public void verifyUserCanEmbedCredentials(final IAuthenticatedUser user)
    {
        if (!m_globalSettingService.getBoolean(GlobalSetting.Setting.EMBEDDED_CREDENTIALS) &&
                !user.isSiteAdmin() &&
                !user.isSystemAdmin() )
        {
            final String errorMessage = "Administrator settings on the server do not allow passwords embedded in data connections. " +
                    "In the Publish dialog box, set the authentication for each connection to Prompt user.";
            throw new PermissionDeniedException(DataConnectionErrorCode.UPDATE_CONNECTIONS_EMBEDDED_CREDENTIALS_DISABLED, errorMessage);
        }
    }

    /**
     * Gets a page of the data connections of a site. Only system admins may call this.
     *
     * @param siteId site whose data connections will be retrieved
     * @param startId lowest data connection id to be retrieved
     * @param maxItems maximum number of data connections to be retrieved
     */
    public List<IDataConnection> getDataConnections(IAuthenticatedUser user, int siteId, int startId, int maxItems)
    {
        if(!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin."
            );
        }
        final List<IDataConnection> dataConnections = new ArrayList<IDataConnection>();
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> persistedConnections =
                m_dataConnectionDao.findBySitePaged(siteId, startId, maxItems);
        for(com.elverel.domain.content.dataconnections.entity.DataConnection dbDataConnection :
                persistedConnections)
        {
            final IDataConnection dataConnection = new DataConnection(dbDataConnection);
            dataConnections.add(dataConnection);
        }
        return dataConnections;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Collection<Integer>> getDatasourceIdToDataConnectionIdMap(IAuthenticatedUser authenticatedServiceProcessUser,
                                                                                  Collection<Integer> publishedDatasourceIds)
    {
        return m_dataConnectionDao.getDatasourceIdToDataConnectionIdMap(publishedDatasourceIds);
    }

    public PageOfItems<String> getDataConnectionTypes(IAuthenticatedUser user, final FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        return m_dataConnectionSearchService.getDataConnectionTypes(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getAllDataConnectionsCount(IAuthenticatedUser user) throws PermissionDeniedException
    {
        return m_dataConnectionDao.getAllDataConnectionsCount();
    }

    public PageOfItems<FacetResult> getDataConnectionOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        return m_dataConnectionSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.DATA_CONNECTION,
                filterParams, sortOrderClauses, pagingParams);
    }

    public Map<String, Integer> getTagToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_dataConnectionSearchService.getTagToDataConnectionCountMap(user, filterParams);
    }

    @Override
    public boolean isExtractOnlyDataConnection(String dbClass)
    {
        return ExtractOnlyDataConnectionCache.getInstance().getIsExtractOnlyDataConnection(dbClass);
    }

    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_dataConnectionSearchService.getConnectionTypeToDataConnectionCountMap(user, filterParams);
    }

    @Override
    @Transactional(noRollbackFor = PermissionDeniedException.class, rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public void deleteByOwner(IAuthenticatedUser serviceProcessUser, IDataConnection.OwnerType ownerType, int ownerId)
    {
        m_dataConnectionDao.deleteByOwner(ownerType, ownerId);
    }

    private Map<String, String> getConnAttrsForFlows(com.elverel.domain.content.dataconnections.entity
            .DataConnection dc)
    {
        final Flow flow = m_flowDao.findBySiteIdAndId(dc.getSiteId(), dc.getOwnerId());

        UnencryptedAttribute unencryptedKeychain = m_encryptedAttributesService.decryptAttribute(flow.getEmbeddedAndAssetKey());
        final String plainText = unencryptedKeychain.getPlainText();

        final Keychain keychain = new Keychain(plainText);

        // Map each data connection identifier to its connection attributes (attribute name to value)
        final Map<String, Map<String, String>> identifierToConnAttrs = m_flowKeychainHelper.findConnectionMapFromFlowKeychain(keychain);

        return identifierToConnAttrs.get(dc.getName());
    }

	/**
	 * Returns the matched keychain values, or an empty or null map when nothing matches.
	 */
	@Override
	public Map<String, String> getMatchedKeychainAttrs(IAuthenticatedUser user, IDataConnection dc, String kcString) {
		Map<String, String> matchedAttrs;
		Keychain kc = new Keychain(kcString);
		Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
		matchedAttrs = kc.getValueFromMatchedConnection(dcKeychainAttrs);
		if (CollectionUtils.isEmpty(matchedAttrs)) {
			m_logger.info("Cannot find matched keychain for connection:" + (dc == null ? "" : dc.getDBClass()));
		} else {
			// Boolean.valueOf treats a missing flag as false. Only embedded-user or managed
			// keychains are resolved further into their inner OAuth values for the site.
			if (Boolean.valueOf(matchedAttrs.get("embedded-user-keychain"))
					|| Boolean.valueOf(matchedAttrs.get("managed-keychain"))) {
				matchedAttrs = m_keychainService.getOAuthInnerKeychainValuesForSingleConnectionChecking(user.getSiteId(), dcKeychainAttrs, matchedAttrs);
			}
		}
		return matchedAttrs;
	}

	/**
	 * The temp file is always deleted, also when extraction throws. deleteQuietly accepts null
	 * when getResourceFile fails. For a workbook, the first embedded datasource with a matching
	 * connection wins. Null means no match.
	 */
	private com.elverel.nativeapi.connections.ConnectionInfo getConnectionInfoForDatasourceOrWorkbook(com.elverel.domain.content.dataconnections.entity.DataConnection dc,
	                                                                                                          IPublishedResource resource) {
		File resourceFile = null;
		try {
			resourceFile = getResourceFile(resource);
			com.elverel.nativeapi.connections.ConnectionInfo connectionInfo = null;
			if (dc.getOwnerType() != IDataConnection.OwnerType.Datasource) {
				List<DatasourceInfo> datasourceInfoList = m_vqlServerService.extractDatasourceInfoFromWorkbookFile(resourceFile);
				for (DatasourceInfo datasourceInfo : datasourceInfoList) {
					connectionInfo = findDatasourceConnection(dc.getName(), datasourceInfo, dc.getOwnerType());
					if (connectionInfo != null) {
						break;
					}
				}
			} else {
				DatasourceInfo datasourceInfo = m_vqlServerService.extractDatasourceInfoFromDatasourceFile(resourceFile);
				connectionInfo = findDatasourceConnection(dc.getName(), datasourceInfo, dc.getOwnerType());
			}
			return connectionInfo;
		} finally {
			FileUtils.deleteQuietly(resourceFile);
		}
	}

	/**
	 * The caller owns the returned temp file and must delete it. For a datasource, a separated
	 * file is tried first. An IOException there only falls back to SOS or the repository.
	 */
	private File getResourceFile(IPublishedResource resource) {
		if (resource instanceof Datasource) {
			IDatasource datasource = new com.elverel.domain.content.datasources.Datasource((Datasource) resource, null);
			try {
				if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(datasource)) {
					return m_separatedDatasourcePublishingService.constructRepositoryFileFromSeparated(datasource);
				}
			} catch (IOException ioe) {
				m_logger.debug("Could not get separated file", ioe);
			}
		}

		// If either the extract id or the reduced id is set, all three ids come from the reduced
		// fields. The main fields are then ignored.
		boolean useReduced = isReducedPublishedResource(resource);

		Long repoId = useReduced ? resource.getRepositoryExtractDataId() : resource.getRepositoryDataId();
		String sosId = useReduced ? resource.getReducedDataId() : resource.getDataId();
		String sosType = useReduced ? resource.getReducedSosType() : resource.getSosType();

		// SOS is preferred over the repository. getAccess is only asked when there is a SOS id.
		IAccess access = sosId != null ? m_registry.getAccess(sosType) : null;

		if (access != null) {
			File resourceFile = createTempResourceFile();
			boolean hasSosFile = access.copyFile(sosId, resourceFile);

			// The empty temp file is deleted before throwing so a failed copy does not leave files
			// behind.
			if (!hasSosFile) {
				FileUtils.deleteQuietly(resourceFile);
				throw new TableauRuntimeException("no " + sosType + " found for " + sosId,
						new ServerStatusInfo(
								new TableauErrorCode(336907302),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN));
			}

			return resourceFile;
		} else if (repoId != null) {
			File resourceFile = createTempResourceFile();
			try {
				m_repositoryService.getFile(resourceFile.getAbsolutePath(), repoId);
				return resourceFile;
			} catch (RepositoryException exc) {
				FileUtils.deleteQuietly(resourceFile);
				throw new TableauRuntimeException("Error getting the file ID '" + repoId + "' from repository",
						new ServerStatusInfo(
								new TableauErrorCode(1473505970),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN), exc);
			}
		} else {
			throw new IllegalStateException("File not found in any repository for "
					+ resource.getResourceType() + " with id " + resource.getId());
		}
	}

	private File createTempResourceFile() {
		try {
			return File.createTempFile("resourceFile", ".tmp");
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	/**
	 * With TDSSaveToTDSService on, a datasource that has a separated file gets a new separated
	 * copy and ids first. Any failure there aborts the save.
	 */
	private void saveResourceFile(IPublishedResource resource, File resourceFile) {
		if (resource instanceof Datasource &&
				m_featureActivationService.isFeatureActive("TDSSaveToTDSService", resource.getSiteId()) ) {

			Datasource resourceDatasource = (Datasource) resource;
			IDatasource datasource = new com.elverel.domain.content.datasources.Datasource(resourceDatasource, null);
			try {
				if (ISeparatedDatasourcePublishingService.hasSeparatedRepositoryFile(datasource)) {
					SeparatedDatasourcePublishingParams separatedDsParams = m_separatedDatasourcePublishingService.
							saveSeparatedTdsxAndTdsXmlFile(datasource.getSiteId(), resourceFile);
					resourceDatasource.setSeparatedDataId(separatedDsParams.getSeparatedDataId());
					resourceDatasource.setTdsLuid(separatedDsParams.getTdsLuid());
				}
			} catch (Exception e) {
				throw new TableauRuntimeException("Error saving a separated data source",
						new ServerStatusInfo(
								new TableauErrorCode(-593481564),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN),
						e);
			}
		}

		// Outside public mode, with TDSDisableSaveInMonolith on, a datasource keeps no copy in SOS
		// or the repository. All four storage ids are cleared and the method returns before either
		// store is written, so only a separated copy, if any, refers to the file.
		if (!m_app.getBool("public.enabled") &&
				resource.getResourceType() == IPublishedResource.Type.Datasource &&
				m_featureActivationService.isFeatureActive("TDSDisableSaveInMonolith", resource.getSiteId())) {
			resource.setDataId(null);
			resource.setRepositoryDataId(null);
			resource.setReducedDataId(null);
			resource.setRepositoryExtractDataId(null);
			return;
		}

		// The main file goes to SOS only if SOS is enabled for its type and it already has a data
		// id. Outside public mode it also needs no reduced id. Otherwise it goes to the repository
		// if it already has a repository id. Each branch nulls the other store's id, so at most
		// one location is recorded.
		if (m_registry.isEnabled(resource.getSosType()) && resource.getDataId() != null
				&& (m_app.getBool("public.enabled") || resource.getReducedDataId() == null)) {
			//put workbook with reduced data in public
			String dataId = m_registry.getAccess(resource.getSosType()).putFile(resourceFile);
			resource.setDataId(dataId);
			resource.setRepositoryDataId(null);
		} else if (resource.getRepositoryDataId() != null
				&& (m_app.getBool("public.enabled") || resource.getRepositoryExtractDataId() == null)) {
			Long repositoryDataId = insertFileToRepositoryService(resourceFile);
			resource.setRepositoryDataId(repositoryDataId);
			resource.setDataId(null);
		}

		// The same resourceFile is written as the reduced copy too. Again each branch nulls the
		// other store's id.
		if (m_registry.isEnabled(resource.getReducedSosType()) && resource.getReducedDataId() != null) {
			String reducedDataId = m_registry.getAccess(resource.getReducedSosType()).putFile(resourceFile);
			resource.setReducedDataId(reducedDataId);
			resource.setRepositoryExtractDataId(null);
		} else if (resource.getRepositoryExtractDataId() != null) {
			Long repositoryExtractDataId = insertFileToRepositoryService(resourceFile);
			resource.setRepositoryExtractDataId(repositoryExtractDataId);
			resource.setReducedDataId(null);
		}
	}

	private Long insertFileToRepositoryService(File file) {
		try {
			return m_repositoryService.insertFile(file.getPath(), "");
		} catch (RepositoryException exc) {
			throw new TableauRuntimeException("Error editing connection from repository",
					new ServerStatusInfo(
							new TableauErrorCode(-409414622),
							TableauErrorSource.NeedsClassification,
							TableauStatusCode.UNKNOWN), exc);
		}
	}

	/**
	 * A resource counts as reduced if it has either an extract repository id or a reduced SOS id.
	 */
	private boolean isReducedPublishedResource(IPublishedResource resource) {
		return resource.getRepositoryExtractDataId() != null || resource.getReducedDataId() != null;
	}

	/**
	 * A null value leaves any earlier entry for the key unchanged.
	 */
	private <K, V> void putValueIfNotNull(Map<K, V> map, K key, V value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Protobuf builder setters reject null strings, so nullable values are turned into empty
	 * strings.
	 */
	VizqlWorkerConnection.UserContext getContextForUser(IAuthenticatedUser user) {
		ISystemUser sysUser = user.getUser().getSystemUser();
		VizqlWorkerConnection.UserContext.Builder context = VizqlWorkerConnection.UserContext.newBuilder();
		context.setUserId(user.getUserId());
		context.setUserName(Strings.nullToEmpty(sysUser.getName()));
		context.setFullyQualifiedName(Strings.nullToEmpty(m_userService.getFullyQualifiedName(user.getUserId())));
		context.setFriendlyName(Strings.nullToEmpty(sysUser.getFriendlyName()));
		context.setShortDomainName(Strings.nullToEmpty(m_userService.getShortDomainName(user.getUserId())));
		context.setGroupsString(Strings.nullToEmpty(m_groupService.getGroupsString(user.getSiteId(), user.getUserId())));
		context.setSiteName(Strings.nullToEmpty(user.getSiteName()));
		context.setSiteId(user.getSiteId());
		context.setSiteLuid(user.getSiteLuid());
		return context.build();
	}

	/**
	 * This must match the oauth-client value stored on managed-keychain connections.
	 */
	private String getOAuthClientString() {
		if (m_app.getBool("public.enabled"))
			return "public-server";
		return "server";
	}

	/**
	 * Gets the data connection entities for the given ids.
	 */
	@Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	private List<com.elverel.domain.content.dataconnections.entity.DataConnection> getDataConnectionsByIds(List<Integer> dataConnectionIds) {

		List<IDataConnection> dataConnections = getDataConnections(dataConnectionIds);
		return dataConnections.stream()
				.map(com.elverel.domain.content.dataconnections.entity.DataConnection::new)
				.collect(Collectors.toList());
	}

    @VisibleForTesting
    public void verifyOAuthDBClassIsEditable(final IAuthenticatedUser user, final String dbClass) {
        // Each early return exempts a class from the custom OAuth check. Only a class matching
        // none of these lists reaches it.
        if (com.elverel.nativeapi.connections.ConnectionInfo.isWDCBased(dbClass)) {
            return;
        }

        if (com.elverel.nativeapi.connections.ConnectionInfo.isCloudFileBased(dbClass) || m_connectionTypesService.getCloudFileProviderConnectionTypes().contains(dbClass)) {
            return;
        }

        if (m_connectionTypesService.getGenericAuthConnectionTypes().contains(dbClass)) {
            return;
        }

        if (m_connectionTypesService.getLegacyOAuthConnectionTypes().contains(dbClass)) {
            return;
        }

        if (!m_connectionTypesService.isCustomOAuthEnabled(user, dbClass)) {
            // The subclass is not known here, so the message reports it as "none".
            throwNotEditableOAuthClassException(dbClass, "none");
        }
    }

    private void throwNotEditableOAuthClassException(final String dbClass, final String dbSubClass) {
        final String errorMsgFormat = "dbClass: %s dbSubClass: %s is not editable";
        throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_NOT_EDITABLE_OAUTH_DBCLASS, String.format(errorMsgFormat, dbClass, dbSubClass));
    }

    private void verifyDataConnectionIds(final Collection<Integer> dataConnectionIds) {
        // Null and empty are both rejected before any lookup.
        if(dataConnectionIds == null || dataConnectionIds.isEmpty()) {
            throw new InvalidParameterException(DataConnectionErrorCode.DATA_CONNECTION_NULL_OR_EMPTY_DATA_CONNECTION_IDS, "Empty or null data connection id list to updateConnections");
        }
    }

    private void verifyCanManageResource(final IAuthenticatedUser user, final IPublishedResource resource) {
        // Admins and the owner pass this first test. The site check below applies only to site
        // admins, so a system admin or a plain owner is never limited by site.
        if(!(user.isSystemAdmin() || user.isSiteAdmin() || user.getUserId() == resource.getOwnerId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, String.format("User id '%d' is not a system admin, site admin, or does not own the resource", user.getUserId()));
        } else if (user.isSiteAdmin() && resource.getSiteId() != user.getSiteId()) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Cannot find all data connection ids specified as arguments");
        }
    }

    /**
     * Groups connections by owner. Owner ids go into sets, so each owner is fetched once however
     * many connections it has. Each luid is recorded under its "Type:ownerId" key.
     */
    private void constructOwnerData(final List<IDataConnection> dataConnectionList, final Map<IDataConnection.OwnerType, Set<Integer>> ownerIdMap, final Map<String, Set<String>> contentOwnerIdMap) {
        for (IDataConnection dataConnection: dataConnectionList) {
            switch (dataConnection.getOwnerType()) {
                case Workbook:
                    ownerIdMap.get(IDataConnection.OwnerType.Workbook).add(dataConnection.getOwnerId());
                    String wbKey = IDataConnection.OwnerType.Workbook.toString() + ":" + dataConnection.getOwnerId();
                    if (!contentOwnerIdMap.containsKey(wbKey)) {
                        contentOwnerIdMap.put(wbKey, new HashSet<String>());
                    }
                    contentOwnerIdMap.get(wbKey).add(dataConnection.getLuid());
                    break;

                case Datasource:
                    ownerIdMap.get(IDataConnection.OwnerType.Datasource).add(dataConnection.getOwnerId());
                    String dskey = IDataConnection.OwnerType.Datasource.toString() + ":" + dataConnection.getOwnerId();
                    if (!contentOwnerIdMap.containsKey(dskey)) {
                        contentOwnerIdMap.put(dskey, new HashSet<String>());
                    }
                    contentOwnerIdMap.get(dskey).add(dataConnection.getLuid());
                    break;

                case Flow:
                    ownerIdMap.get(IDataConnection.OwnerType.Flow).add(dataConnection.getOwnerId());
                    String fkey = IDataConnection.OwnerType.Flow.toString() + ":" + dataConnection.getOwnerId();
                    if (!contentOwnerIdMap.containsKey(fkey)) {
                        contentOwnerIdMap.put(fkey, new HashSet<String>());
                    }
                    contentOwnerIdMap.get(fkey).add(dataConnection.getLuid());
                    break;

                default:
                    throw new UnsupportedOperationException("fetch permission data is not supported for DataConnection with OwnerType " + dataConnection.getOwnerType().name());
            }
        }
    }

    public List<ContentType> handledContentTypes() {
        return Lists.newArrayList(ContentType.DATACONNECTION);
    }

    public interface IUpdateConnections {
        /**
         * Return true if there is to be no rollback.
         *
         * @return true if there is to be no rollback.
         */
        boolean continueOnFailure();
        
        /**
         * Marks the beginning of the processing of a resource
         */
        void beginResource();
        
        /**
         * Update a keychain item and data connection pair.
         *
         * @param keychain Keychain entity.
         * @param dc       Data connection entity.
         */
        void updateKeychainAndDataConnection(Keychain keychain,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc);

        /**
         * Update a resource file with the new keychain+data connection.
         *
         * @param user the authenticated user.
         * @param resource Resource whose file is updated
         * @param changed Change notes
         */
        void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource, List<String> changed);

        /**
         * If there is an usage of KIW while OAuth, we need to flush the table
         *  
         * @param user the authenticated user.
         * @param resource Resource to use
         * @param dc DataConnection to use
         */
        void flushOAuthKeychainUsage( IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc);
    }

    /**
     * Clear the password flag of all data connections owned by a user
     * @param user the current user
     * @param userId the id of the user
     */
    @Transactional
    @Override
    public void removePasswordForDataConnectionsOwnedByUser(IAuthenticatedUser user, int userId)
    {
        // One tracker collects the index updates for every connection changed in this transaction.
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();

        // Only a service process user may clear passwords in bulk; the tracker is already obtained
        // when this check rejects the call.
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can transfer workbook and view ownership");
        }

        // An empty set skips the loop and logs a count of zero.
        Set<Integer> dataConnectionIds = m_dataConnectionDao.findIdsOwnedByUser(userId);
        for (int dataConnectionId : dataConnectionIds)
        {
            // The lookup result is cast to the entity class so the password flag can be changed on
            // it.
            com.elverel.domain.content.dataconnections.entity.DataConnection dc =
                (com.elverel.domain.content.dataconnections.entity.DataConnection)
                    m_dataConnectionDao.findById(dataConnectionId);
            dc.setPassword(false);

            // Each changed connection is queued for a search index update, so indexed data follows
            // the new password flag.
            tracker.scheduleForIndexing(
                SearchIndexEntityType.DATA_CONNECTION,
                IPendingSearchUpdate.IndexOperation.UPDATE,
                dataConnectionId);
        }

        m_logger.debug("Removed the 'password' for '" + dataConnectionIds.size()
            + "' data connections.");
    }

    /**
     * Remove the passwords for non-managed oauth for data connections in the given list of ids.
     *
     * @param user the current user
     * @param dataConnectionIds a list of data connection ids to remove password for.
     */
    @Transactional
    @Override
    public void removeDCPasswordsForNonManagedOAuth(IAuthenticatedUser user,
                                                    List<Integer> dataConnectionIds)
    {
        // A null or empty list returns before the permission check, so any caller gets a silent
        // no-op when there is nothing to change.
        if (dataConnectionIds == null || dataConnectionIds.isEmpty())
        {
            return;
        }

        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }

        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs =
            getDataConnectionsByIds(dataConnectionIds);
        for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            Map<String, String> ca = dc.getKeychainConnectionAttributes();
            // A missing attribute map yields a null client, which is handled like a non-OAuth
            // connection: only the password flag is cleared.
            String oauthClient = (ca == null) ? null : ca.get("oauth-client");
            // Matching is exact and case-sensitive; calling equals on the literal keeps a null
            // client from throwing.
            if ("server".equals(oauthClient))
            {
                // server-managed oauth connections are left untouched
                continue;
            }

            // other oauth clients lose their server user id
            if (!Strings.isNullOrEmpty(oauthClient))
            {
                // The map is non-null here, because a non-empty client value could only come from
                // it.
                ca.remove("server-userid");
                // The edited map is set back explicitly rather than relying on the in-place
                // removal alone.
                dc.setKeychainConnectionAttributes(ca);
            }
            // Reached for every connection except server-managed OAuth, including those with no
            // OAuth client at all.
            dc.setPassword(false);
        }
    }

    /**
     * Update the DataConnection entities corresponding to the given Datasource
     * after an extract removal.
     *
     * @param targetDsId DS id including published ds and embedded ds
     */
    @Transactional
    @Override
    public void updateDataConnectionsAfterExtractRemoval(Integer targetDsId)
    {
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        Collection<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs =
                m_dataConnectionDao.findByDatasourceId(targetDsId);
        // A null or empty result is an error here, not a no-op, so callers must handle
        // NotFoundException for a data source with no connections.
        if (CollectionUtils.isEmpty(dcs))
        {
            throw new NotFoundException(
                    CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                    "DataConnection not found when remove extract entries for DataConnections");
        }
        // Null entries from the lookup are skipped; every other entry goes to the per-connection
        // update with the same tracker.
        dcs.stream().filter(dc -> dc != null).forEach(
                dc -> _lambda$updateDataConnectionsAfterExtractRemoval$10(tracker, dc));
        // The logged count is the size before filtering, so null entries are included in it.
        m_logger.debug("Successfully set 'has_extract' to false for '" + dcs.size()
            + "' data connections.");
    }

    /**
     * Notify datasource change.
     * 
     * @param rds
     * @param user
     */
    private void notifyDatasourceChange( Datasource rds,
                                         IAuthenticatedUser user ) {
        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
        .setChangeEventType(DatasourceLifeCycleEventType.Modified)
        .setDatasource( new com.elverel.domain.content.datasources.Datasource( rds ) )
        .setAuthenticatedUser(user)
        .setDatasourceChangedAt( new Date() )
        .setSiteLuid( m_siteService.getSiteLuidOrEmptyStringForUser( user ) )
        .build(); 
        
        // Observers are registered to run after the commit, not called now.
        m_datasourceChangeObservers.notifyObserversAfterTransactionCommit( changeMetadata );    
    }

    /**
     * Based on resource type, add workbook Ids that need to be reindexed.
     *
     * @param resource Resource from which to calculate workbook Ids to be reindexed
     * @param workbookIdsForReindexing set that collects workbook Ids to be reindexed
     */
    private void findWorkbookIdsForReindexing(final IPublishedResource resource, Set<Integer> workbookIdsForReindexing) {
        // A datasource change affects every workbook that uses it, on any site. A workbook affects
        // only itself. Other resource types add nothing.
        switch (resource.getResourceType()) {
        case Datasource: // get all workbooks that reference this datasource
            final List<Integer> workbookIds = m_crossSiteQueryHandler.makeCrossSiteQuery("Getting datasources from multiple sites for reindexing",
                () -> m_workbookDao.findByDatasourceId(resource.getId()));

            workbookIds.forEach(workbookId -> workbookIdsForReindexing.add(workbookId));
            break;
        case Workbook:
            workbookIdsForReindexing.add(resource.getId());
            break;
        default:
            break;
        }
    }

    /**
     * Log key/value pairs in keychain attached to data connection which can be prone to error when changes are being made
     *
     * @param kc keychain
     */
    private void debugLogKeychain( Keychain kc, String msg ) {
        // The check comes first so the keychain string is not built when debug logging is off.
        if ( m_logger.isDebugEnabled() == false ) {
            return;
        }
        m_logger.debug(String.format("EditDataConnection keychain %s:%n%s", msg, kc.toString()));
    }

    /**
     * Edits the repository file of the resource so that the named connections use custom OAuth
     * with the given embedded username.
     *
     * @param resource {@link IPublishedResource} whose repository file needs to be edited
     * @param connectionNames names of connection in the repository file
     * @param embeddedUsername
     */
    private void editConnectionInRepositoryCustomOAuth( IPublishedResource resource, List<String> connectionNames, String embeddedUsername) {
        File resourceFile = null;
        File resourceFileEdited = null;
        try {
            // The temp file is created before the resource file is fetched. If creation fails,
            // resourceFile is still null, and deleteQuietly ignores null.
            resourceFileEdited = File.createTempFile("resourceFileEdited", ".tmp");
            resourceFile = getResourceFile(resource);
            m_vqlServerService.designateCustomOAuth(resourceFile, resourceFileEdited, resource.getResourceType(),
                connectionNames, embeddedUsername);
            saveResourceFile(resource, resourceFileEdited);
        } catch (IOException ioe) {
            // The IOException is rethrown unchecked so the method signature stays free of
            // IOException.
            throw new UncheckedIOException(ioe);
        } finally {
            // Both files are deleted whether the save succeeded or not. This includes the file
            // that getResourceFile returned.
            FileUtils.deleteQuietly( resourceFile );
            FileUtils.deleteQuietly( resourceFileEdited );
        }
    }

    /***
     *
     * Update data connection entity with the fact we are using OAuth to a custom server
     * @param dc Data connection entity to be modified
     * @param oAuthUsername server user id that the connection uses for OAuth
     * @param oAuthLoginName username set on the connection
     */
    @VisibleForTesting
    public void updateDataConnectionCustomOAuth( com.elverel.domain.content.dataconnections.entity.DataConnection dc,
            String oAuthUsername, String oAuthLoginName ) {
        // The map from the getter is edited in place and then set back on the connection.
        final Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
        if (oAuthLoginName != null) {
            dc.setUsername(oAuthLoginName);
            dcKeychainAttrs.put("username", oAuthLoginName);
        }
        // A non-null OAuth username turns the password flag on and sets server-userid. A null one
        // turns the flag off and removes that key.
        if( oAuthUsername != null ) {
            dc.setPassword( true );
            dcKeychainAttrs.put( "server-userid", oAuthUsername );
        } else {
            dc.setPassword( false );
            dcKeychainAttrs.remove( "server-userid" );
        }

        // This is always set, so the connection is marked as custom OAuth whichever branch ran.
        dcKeychainAttrs.put("oauth-client", "server-custom");
        dc.setKeychainConnectionAttributes(dcKeychainAttrs);
    }

    @VisibleForTesting
    public Map<String, String> getChangedAttrsMap( String server, String port, String username, boolean isOAuth,  Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
        // Only non-null arguments produce entries, so an all-null call gives an empty map.
        // Booleans are written as "true" or "false".
        Map<String, String> changedAttrs = Maps.newHashMap();
        if( server != null ) {
            changedAttrs.put( "server", server );
        }
        if( port != null ) {
            changedAttrs.put( "port", port );
        }
        if( username != null ) {
            changedAttrs.put( "username", username );
        }
        // Only the presence of the server-oauth key marks OAuth. The key has no meaningful value.
        if( isOAuth ) {
            changedAttrs.put( "server-oauth", "" );
        }
        if( usingRemoteQueryAgent != null ) {
            changedAttrs.put( "using-remote-query-agent", String.valueOf(usingRemoteQueryAgent) );
        }
        if( queryTaggingEnabled != null ) {
            changedAttrs.put( "query-tagging-enabled", String.valueOf(queryTaggingEnabled) );
        }
        return changedAttrs;
    }

    
    /**
     * Processes data-connection application of whatever is in the input key-values (e.g. null = leave alone).
     * Examine the set of values, and pass out values to be written back to appropriate locations in the 
     * keychain and data connection.
     *
     * @param dc connection to be edited
     * @param server server value to be changed
     * @param port port value to be changed
     * @param username username value to be changed
     * @param embedPassword set to true if we are embedding password
     * @param password value to be changed
     */
    public void updateDataConnectionExternal(com.elverel.domain.content.dataconnections.entity.DataConnection dc, String server, String port,
			     String username, Boolean embedPassword, String password, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
    	updateDataConnectionExternal(dc, server, port, username, embedPassword, password, 
    			this::isConnectionOAuth, usingRemoteQueryAgent, queryTaggingEnabled);
    }

    
    /**
     * Processes data-connection application of whatever is in the input key-values (e.g. null = leave alone).
     * Examine the set of values, and pass out values to be written back to appropriate locations in the 
     * keychain and data connection.
     *
     * @param dc connection to be edited
     * @param server server value to be changed
     * @param port port value to be changed
     * @param username username value to be changed
     * @param embedPassword set to true if we are embedding password
     * @param password value to be changed
     * @param isConnectionOAuthFunctor - if a given connection is an oauth connection
     */
    @VisibleForTesting
    static public void updateDataConnectionExternal(com.elverel.domain.content.dataconnections.entity.DataConnection dc, String server, String port,
			     String username, Boolean embedPassword, String password, BiFunction<String,String,Boolean> isConnectionOAuthFunctor, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
        Map<String, String> dcKeychainAttrs;

        // Keychains for flows are not used.
        if ((dc.getOwnerType() == IDataConnection.OwnerType.Flow)) {
            dcKeychainAttrs = new HashMap<>();
        }
        else {
            dcKeychainAttrs = dc.getKeychainConnectionAttributes();
        }
        // The server is changed only on connections that already have one. A new server on a
        // server-less connection is ignored.
        if( server != null && dc.getServer() != null) {
            // if the connection has server field set already
            dc.setServer(server);
            dcKeychainAttrs.put("server", server);
        }
        // The port is changed only when it is non-empty and the connection already has a port. For
        // example "5432" becomes 5432, while "0", "-1", "abc" and values too large for an int are
        // all rejected.
        if( ( Strings.isNullOrEmpty( port ) == false ) && ( dc.getPort() != null )) {
            // if the connection has port field set already 
            // validate  the requested value
            int portNum = 0;
            try {
                portNum = Integer.parseInt( port );
                // This InvalidParameterException is not caught by the NumberFormatException
                // handler below, so it reaches the caller as is.
                if( portNum <= 0 ) {
                    throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_INVALID_PORT, 
                                                         "The given port was negative.");
                 } 
                dc.setPort(portNum);
                // The keychain port is only replaced when the key already exists. It is never
                // added.
                if (dcKeychainAttrs.containsKey("port")) {
                    dcKeychainAttrs.put("port", port);
                }
            } catch( NumberFormatException e ) {
                throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_INVALID_PORT,
                                                     "The given port was not a number.");
            } 
        } 
        if( username != null ) {
            // use the updated username for this connection if user asked explicitly
            dc.setUsername(username);
            // Change username in keychain if it is there
            if (dcKeychainAttrs.containsKey("username")) {
                dcKeychainAttrs.put("username", username);
            }
        }
        
        // if the new password isn't null, and user asked for it to be embedded
        // embed the password 
        if( password != null && Boolean.TRUE.equals( embedPassword ) ) {
            dc.setPassword( true );
        // not to embed the password
        } else if( Boolean.FALSE.equals( embedPassword ) ) {
            dc.setPassword( false );
        }
        // Unlike the other arguments, null does not mean "leave alone" for these two flags. Null
        // resets them to false.
        dc.setUsingRemoteQueryAgent(Boolean.TRUE.equals(usingRemoteQueryAgent));
        dc.setQueryTaggingEnabled(Boolean.TRUE.equals(queryTaggingEnabled));
        // For flows, only the functor decides, because their attribute map starts empty.
        if(isConnectionOAuthFunctor.apply(dc.getDBClass(), dc.getAuthentication())
            || isLikeOAuthConnectionOfKeychainItem( dc, dcKeychainAttrs ) ) {
            // OAuth connection.  Make sure we don't have the keys in the keychain item.
            dcKeychainAttrs.remove("server-userid");
            // This also drops an oauth-client of server-custom that was set by
            // updateDataConnectionCustomOAuth.
            dcKeychainAttrs.remove("oauth-client");
        }

        if ((dc.getOwnerType() != IDataConnection.OwnerType.Flow)) {
            dc.setKeychainConnectionAttributes(dcKeychainAttrs);
        }
    }

    /**
     * Attempt to detect some connections which will not be treated as OAuth by our service but which look like they should.
     *
     * @param dc data connection
     * @param entries dc.getKeychainConnectionAttributes();
     * @return true if we believe the connection is oauth connection but hasn't been treated as one.
     */
    static private boolean isLikeOAuthConnectionOfKeychainItem( com.elverel.domain.content.dataconnections.entity.DataConnection dc,
            Map<String, String> entries ) {
        // Any non-empty oauth-client value counts, whatever the database class or authentication.
        return entries != null 
          && ( Strings.isNullOrEmpty( entries.get( "oauth-client" ) ) == false );
    }

    /**
     * Log key/value pairs in data connection entity which can be prone to error when changes are being made
     *
     * @param dc data connection to debug
     */
    private void debugLogDataConnection( com.elverel.domain.content.dataconnections.entity.DataConnection dc, final String msg ) {
        // The check comes first so the format string and the attribute text are not built when
        // debug logging is off.
        if ( m_logger.isDebugEnabled() == false ) {
            return;
        }
        String keychain = ( dc.getKeychainConnectionAttributes() == null ) ? null : dc.getKeychainConnectionAttributes().toString();
        m_logger.debug(String.format("EditDataConnection edit %s: server:%s port:%d username:%s password:%b keychain:%s",
                                      msg,
                                      dc.getServer(),
                                      dc.getPort(),
                                      dc.getUsername(),
                                      dc.getPassword(),
                                      keychain));
    }

    @SuppressWarnings("serial")
    private static class RollbackFailureException extends RuntimeException {
        public RollbackFailureException() {
            super();
        }
    }

    @Autowired
    private IDataConnectionRepository m_dataConnectionRepository;

    @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = Exception.class)
    private IPublishedResource getResourceForDataConnection(com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection) {
        IPublishedResource publishedResource = dataConnection.getParentResource();
        return publishedResource;
    }

    private boolean connectionIsModifiable(com.elverel.domain.content.dataconnections.entity.DataConnection connection) {
        // Modifiable means it has keychain attributes, or it is flow-owned and has a non-empty
        // name.
        return connection.getKeychainConnectionAttributes() != null || (connection.getOwnerType() == IDataConnection.OwnerType.Flow && !Strings.isNullOrEmpty(connection.getName()));
    }

    private void editConnectionInRepositoryExternal(IAuthenticatedUser user, IPublishedResource resource, List<String> connectionIds, Map<String, String> connectionAttrEdits) {
        if (resource.getResourceType() == IPublishedResource.Type.Flow) {
            int siteId = resource.getSiteId();
            int flowDocumentId = resource.getId();
            String oldDatabaseName = resource.getDataId();
            // Flows are edited by the flow document service, which returns a new data id; the
            // resource is pointed at it.
            String newDatabaseName = m_flowDocumentService.editConnections(user, flowDocumentId, oldDatabaseName, connectionIds, connectionAttrEdits, siteId);
            resource.setDataId(newDatabaseName);
            return;
        }
        else {
            File inResourceFile = null;
            File outResourceFile = null;

            try {
                inResourceFile = this.getResourceFile(resource);
                String fileExtension = FilenameUtils.getExtension(inResourceFile.getPath());
                outResourceFile = File.createTempFile("resourceFileEdited", fileExtension);
                m_vqlServerService.editConnections(inResourceFile, outResourceFile, resource.getResourceType(), connectionIds, connectionAttrEdits);
                // The edited copy is saved back before the finally block deletes both temporary
                // files.
                this.saveResourceFile(resource, outResourceFile);
            }
            catch (IOException ioe) {
                // Rethrown unchecked so callers need not declare IOException.
                throw new UncheckedIOException(ioe);
            }
            finally {
                // Both files are removed whether or not the edit succeeded; deleteQuietly accepts
                // null when a file was never created.
                FileUtils.deleteQuietly(inResourceFile);
                FileUtils.deleteQuietly(outResourceFile);
            }
        }
    }

    /**
     * Read-only; thrown exceptions do not mark the transaction for rollback.
     */
    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public Collection<Integer> findIdsByDatasourceIds(IAuthenticatedUser user, Collection<Integer> datasourceIds) {
        List<Predicate> predicates = m_dataConnectionRepository.byDatasourceIdPredicate(user.getSiteId(), datasourceIds);
        m_dataConnectionRepository.applyPermissionFilters(user, predicates);
        // No upper bound: every permitted matching id is returned.
        int maxResults = Integer.MAX_VALUE;

        return this.m_dataConnectionRepository.findIds(predicates, 0, maxResults);
    }

    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public List<Integer> findIdsByFlowIds(IAuthenticatedUser user, Collection<Integer> flowIds, int start, int length) {
        List<Predicate> predicates = this.m_dataConnectionRepository.byFlowIdsPredicate(user, flowIds);
        return this.m_dataConnectionRepository.findIds(predicates, start, length);
    }

    @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, WorkbookConnectionFlags> findConnectionFlagsForWorkbookIds(IAuthenticatedUser user, Collection<Integer> workbookIds) {
        return m_dataConnectionRepository.findConnectionFlagsForWorkbookIds(user, workbookIds);
    }

    public boolean isConnectionTypeFileBased(String className) {
        return com.elverel.nativeapi.connections.ConnectionInfo.isFileBased(className);
    }

    public boolean isConnectionTypeEditable(String className, String authenticationType) {
        return com.elverel.nativeapi.connections.ConnectionInfo.isEditable(className, this.m_webDataConnectorService);
    }

    @Override
    public boolean isConnectionOAuth(String className, String authenticationAttr) {
        return this.m_connectionTypesService.isOAuthConnection(className, authenticationAttr);
    }

    public boolean isConnectionUsingOAuth(String className, Map<String, String> connectionAttrs) {
        Set<String> knownOAuthDatabaseNames = (Set) ConnectionTypesService.getCredentialTypesHardCoded().stream().map((ct) -> {
            return ct.className;
        }).collect(Collectors.toSet());
        // A null attribute map reads as empty attributes, so only the class name can then make the
        // result true.
        String authenticationAttr = connectionAttrs == null ? "" : connectionAttrs.get("authentication");
        String oauthClientName = connectionAttrs == null ? "" : connectionAttrs.get("oauth-client");
        if (knownOAuthDatabaseNames.contains(className)) {
            // Snowflake is in the known OAuth list but counts as OAuth only when its
            // authentication attribute is exactly "oauth"; every other listed class counts as
            // OAuth whatever its attributes.
            if (className.equals("snowflake") && (Strings.isNullOrEmpty(authenticationAttr) || !authenticationAttr.equals("oauth"))) {
                return false;
            } else {
                return true;
            }
        }
        else if (!Strings.isNullOrEmpty(authenticationAttr) && authenticationAttr.equals("oauth")) {
            return true;
        } else {
            return !Strings.isNullOrEmpty(oauthClientName);
        }
    }

    public boolean isConnectionTypeWdcBased(String className) {
        return com.elverel.nativeapi.connections.ConnectionInfo.isWDCBased(className);
    }

    public boolean isDataConnectionLocalWDC(int dataConnectionId) {
        // Looked up as the service process user, so the caller's own permissions do not limit this
        // read.
        IAuthenticatedUser admin = this.m_authorizationService.getAuthenticatedServiceProcessUser();
        IDataConnection dataConnection = this.findByPrimaryId(admin, dataConnectionId);
        Map<String, String> keychainAttrs = dataConnection.getKeychainConnectionAttributes();
        // A connection without keychain attributes is never treated as a local web data connector.
        if (keychainAttrs == null) {
            return false;
        } else {
            String filename = (String)keychainAttrs.get("path");
            String wdcSourceId = (String)keychainAttrs.get("filename");
            return this.m_webdataConnectorHelper.isWebDataConnectorLocal(filename, wdcSourceId);
        }
    }

    public String formatUsernameIfNeeded(String className, String username) {
        // Only the QuickBooks web data connector class reformats usernames; all others pass
        // through unchanged.
        if ("webdata-direct:intuit-quickbooks".equals(className)) {
            return this.m_webDataConnectorService.convertQBOUserName(username);
        }
        return username;
    }

    public Set<String> getEnabledCustomOAuthTypes() {
        // A new set each call. The Google switch enables three classes together.
        Set<String> authCodes = Sets.newHashSet();
        if (this.m_connectionTypesService.isOAuthGoogleEnabled()) {
            authCodes.add("google-analytics");
            authCodes.add("bigquery");
            authCodes.add("google-sheets");
        }

        if (this.m_connectionTypesService.isOAuthSalesforceEnabled()) {
            authCodes.add("salesforce");
        }

        return authCodes;
    }

    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public List<Integer> getExistingDataConnectionIds(IAuthenticatedUser user, Collection<Integer> dataConnectionIds) {
        List<Predicate> predicates = m_dataConnectionRepository.byIdPredicate(user, dataConnectionIds);
        // The page length equals the number of requested ids, so no more ids come back than were
        // asked about.
        return m_dataConnectionRepository.findIds(predicates, 0, dataConnectionIds.size());
    }

    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public int getDataConnectionsCount(IAuthenticatedUser user, int siteId) {
        List<Predicate> predicates = m_dataConnectionRepository.bySiteIdAndUserPredicate(user, siteId);
        return m_dataConnectionRepository.getDataConnectionsCount(predicates);
    }

    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public Map<Integer, Integer> getDatasourceIdToDataConnectionCountMap(IAuthenticatedUser user, List<Integer> sourceIds) {
        List<Predicate> predicates = m_dataConnectionRepository.bySourceIdAndUserPredicate(user, sourceIds);
        return m_dataConnectionRepository.getDatasourceIdToDataConnectionIdMap(predicates, sourceIds, user.isAdmin());
    }

    @Override
    public List<ConnectionException> checkWorkbookFileConnections(IAuthenticatedUser user, File workbook, Set<Map<String, String>> attrsToCheck, String attrsString) {
        Preconditions.checkNotNull(attrsToCheck);
        // Rejects a null or empty set before the workbook file is read.
        Preconditions.checkArgument(!attrsToCheck.isEmpty(), "No connections are given");
        List<DatasourceInfo> datasources = this.m_connectionHandler.extractDatasourceInfoFromWorkbookFile(workbook);
        // Only editable connections, deduplicated across the workbook's data sources, are
        // candidates for matching.
        List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsInWorkbook = (List) DatasourceInfoUtils.getUniqueConnections(datasources).stream().filter((cInfo) -> {
            return cInfo.isEditable(this.m_webDataConnectorService);
        }).collect(Collectors.toList());
        List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsToCheck = new ArrayList();

        for (com.elverel.nativeapi.connections.ConnectionInfo editableConnection : connectionsInWorkbook) {
            // Once every requested map has been matched, the remaining workbook connections need
            // not be scanned.
            if (attrsToCheck.size() == 0) {
                break;
            }

            for (Map<String, String> attrs : attrsToCheck) {
                if (editableConnection.matchToKeychainAttributes(attrs)) {
                    connectionsToCheck.add(editableConnection);
                    // Removing the matched map consumes the caller's set, so each requested
                    // attribute map pairs with at most one workbook connection and whatever is
                    // left afterwards is reported as not found. The break that follows stops
                    // iterating the set right after it changes.
                    attrsToCheck.remove(attrs);
                    break;
                }
            }
        }

        List<ConnectionException> checkAttrResults = new ArrayList();
        if (!attrsToCheck.isEmpty()) {
            // Each leftover requested map becomes its own not-found error carrying the requested
            // attributes.
            List<ConnectionException> notEditableOrNotFoundResults = (List) attrsToCheck.stream().map((askedConnection) -> {
                return new ConnectionException(DataConnectionErrorCode.CHECK_CONNECTION_WRONG_OR_NOT_EXIST, null, null, askedConnection, "Connection in not editable or not found in file");
            }).collect(Collectors.toList());
            checkAttrResults.addAll(notEditableOrNotFoundResults);
        }

        if (!connectionsToCheck.isEmpty()) {
            // The matched connections' keychain attributes are merged with attrsString into one
            // keychain for this user.
            String mergedKeychain = KeychainFromDataConnectionInfoFactory.createKeychainFromDataConnectionInfo(user.getUserId(), (List) connectionsToCheck.stream().map(com.elverel.nativeapi.connections.ConnectionInfo::getKeychainAttributes).collect(Collectors.toList()), attrsString);
            List<ConnectionException> results = this.checkConnections(user, connectionsToCheck, mergedKeychain);
            checkAttrResults.addAll(results);
        }

        return checkAttrResults;
    }

    @Override
    public List<ConnectionException> checkConnections(IAuthenticatedUser user, Map<String, Map<String, String>> connectionAttrsWithIds, String keychainAttrString) {
        List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsInfo = (List<com.elverel.nativeapi.connections.ConnectionInfo>)connectionAttrsWithIds.entrySet().stream().map((entry) -> {
            // Each map key serves as the connection id. ImmutableMap.of rejects null values, so an
            // entry whose attributes lack "class" throws NullPointerException here.
            return new com.elverel.nativeapi.connections.ConnectionInfo(entry.getKey(), entry.getValue(), ImmutableMap.of("connectionId", entry.getKey(), "class", entry.getValue().get("class")));
        }).filter((cInfo) -> {
            return cInfo.isEditable(this.m_webDataConnectorService);
        }).collect(Collectors.toList());
        return this.checkConnections(user, connectionsInfo, keychainAttrString);
    }

    private List<ConnectionException> checkConnections(IAuthenticatedUser user, List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsInfo, String keychainAttrString) {
        // The keychain is populated for the user's site before checking.
        Keychain keychain = new Keychain(this.m_keychainService.populateKeychainForConnectionChecking(user.getSiteId(), keychainAttrString));
        return this.m_connectionHandler.checkConnections(this.getContextForUser(user), connectionsInfo, keychain);
    }

    public Map<String, String> getAllowedAuthenticationModes(String dbClass, String authCode) {
        String defaultValue = "";
        if (dbClass != null) {
            switch (dbClass) {
            case "oracle":
                defaultValue = "RDBMS";
                break;
            case "msaccess":
            case "teradata":
                defaultValue = authCode;
                break;
            default:
                defaultValue = dbClass;
            }
        }

        List<String> authCodesList = com.elverel.nativeapi.connections.ConnectionInfo.getAllowedAuthenticationChanges(dbClass);
        // With no allowed changes from the native layer, one fallback mode is used: "RDBMS" for
        // oracle, the given authCode for msaccess and teradata, otherwise the class name itself; a
        // null dbClass gives "". For example "postgres" with an empty list yields {"postgres" ->
        // its friendly name}.
        if (authCodesList.size() == 0) {
            authCodesList.add(defaultValue);
        }

        // Collectors.toMap throws IllegalStateException if the same code appears twice.
        return (Map) authCodesList.stream().collect(Collectors.toMap((key) -> {
            return key;
        }, (key) -> {
            return com.elverel.nativeapi.connections.ConnectionInfo.getFriendlyAuthenticationName(dbClass, key);
        }));
    }

    @Override
    public String getFriendlyConnectionTypeName(String dbClass, String locale) {
        // Non-native classes take their display name from localized resources in the given locale;
        // native classes ask the native layer.
        return ConnectionConstants.NON_NATIVE_CLASSES.containsKey(dbClass) ? this.m_localizedStrings.get(((ConnectionConstants.NonNativeConnectionClass)ConnectionConstants.NON_NATIVE_CLASSES.get(dbClass)).getDisplayNameResourceKey(), new LanguageCode(locale)) : com.elverel.nativeapi.connections.ConnectionInfo.getFriendlyDatasourceName(dbClass, locale);
    }

    public Integer getDefaultDatasourcePort(String dbClass) {
        // Non-native classes have no default port, so null is returned for them.
        return ConnectionConstants.NON_NATIVE_CLASSES.containsKey(dbClass) ? null : com.elverel.nativeapi.connections.ConnectionInfo.getDefaultDatasourcePort(dbClass);
    }

    private com.elverel.nativeapi.connections.ConnectionInfo findDatasourceConnection(String connectionName, DatasourceInfo datasourceInfo, IDataConnection.OwnerType ownerType) {
        // A data-source-owned source with exactly one connection returns it without comparing any
        // names.
        if (ownerType == IDataConnection.OwnerType.Datasource && datasourceInfo.getConnections().size() == 1) {
            return (com.elverel.nativeapi.connections.ConnectionInfo)datasourceInfo.getConnections().get(0);
        }

        for (com.elverel.nativeapi.connections.ConnectionInfo connInfo : datasourceInfo.getConnections()) {
            if (connInfo.getName() != null) {
                if (connInfo.getName().equals(connectionName)) {
                    return connInfo;
                }
            } else {
                // An unnamed connection is matched through its data source's name; when that is
                // empty too, the first unnamed connection is taken whatever connectionName is.
                if (Strings.isNullOrEmpty(datasourceInfo.getName())) {
                    return connInfo;
                }

                if (datasourceInfo.getName().equals(connectionName)) {
                    return connInfo;
                }
            }
        }

        // Null when no connection matches.
        return null;
    }

    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public Map<Integer, Set<Integer>> getDatasourceIdToDataConnectionIdMap(IAuthenticatedUser user) {
        // A null source list is passed, so no source-id restriction is given; the result is
        // grouped per data source for this user.
        List<Predicate> predicates = m_dataConnectionRepository.bySourceIdAndUserPredicate(user, null);
        return m_dataConnectionRepository.getDatasourceIdToDataConnectionMap(predicates, user.isAdmin());
    }

    /**
     * Read-only, and no exception marks the surrounding transaction for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Set<Integer> getPublishedIdsByProject(IAuthenticatedUser user, int projectId) {
        return m_datasourceService.getPublishedIdsByProject(user, projectId);
    }

    /**
     * IllegalArgumentException and UncheckedIOException still propagate to the caller but leave
     * the transaction committable; any other exception marks it for rollback.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = {IllegalArgumentException.class,
            UncheckedIOException.class}, propagation = Propagation.REQUIRED)
    public void designateCustomOauth(int resourceId, IDataConnection.OwnerType ownerType, String dbClass,
            String embeddedUsername) {
        m_connectionHandler.designateCustomOauth(resourceId, ownerType, dbClass, embeddedUsername);
    }

    // Marks the workbook's live (non-extract) connections of the given class for custom OAuth.
    // Returns the input file unchanged when no such connection exists, otherwise a new temp file.
    public File designateCustomOAuth(File wbFile, String dbClass) throws IOException {
        List<String> liveOAuthConnections = new ArrayList<>();
        List<DatasourceInfo> datasourceInfoList = m_vqlServerService.extractDatasourceInfoFromWorkbookFile(wbFile);
        for (DatasourceInfo datasourceInfo : datasourceInfoList) {
            // Datasources with an active extract are left alone; only their live connections
            // count.
            if (!datasourceInfo.hasActiveExtract()) {
                for (com.elverel.nativeapi.connections.ConnectionInfo connectionInfo : datasourceInfo.getConnections()) {
                    if (connectionInfo.getConnectionClass().equals(dbClass)) {
                        // A connection with a null or empty name is identified by its datasource's
                        // name instead.
                        String connectionName = Strings.isNullOrEmpty(connectionInfo.getName())
                                ? datasourceInfo.getName() : connectionInfo.getName();
                        liveOAuthConnections.add(connectionName);
                    }
                }
            }
        }
        if (liveOAuthConnections.isEmpty()) {
            return wbFile;
        }
        // The caller owns this temp file and must delete it; compare the result with wbFile first,
        // since the input is returned as is when nothing matched.
        File outputFile = File.createTempFile("repoItemDCO", ".tmp");
        m_vqlServerService.designateCustomOAuth(wbFile, outputFile, IPublishedResource.Type.Workbook,
                liveOAuthConnections, null);
        return outputFile;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByOwner(IDataConnection.OwnerType ownerType, Integer ownerId) {
        m_connectionHandler.deleteByOwner(ownerType, ownerId);
    }

    /**
     * Exact, case-sensitive match; a null dbClass gives false.
     */
    public boolean isHyperConnection(String dbClass) {
        return "hyper".equals(dbClass);
    }

    /**
     * Exact, case-sensitive match; a null dbClass gives false.
     */
    public boolean isTDEConnection(String dbClass) {
        return "dataengine".equals(dbClass);
    }

    @Override
    public boolean needsAuth(Map<String, String> connectionAttrs) {
        return m_connectionHandler.needsAuth(connectionAttrs);
    }

    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(IAuthenticatedUser user,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_dataConnectionSearchService.getDatasourcesAsUnifiedDataConnections(user, filterParams,
                sortOrderClauses, pagingParams);
    }

    public PageOfItems<IUnifiedDataConnection> getDataConnections(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_dataConnectionSearchService.getDataConnections(user, filterParams, sortOrderClauses, pagingParams);
    }

    public BiMap<Integer, Integer> getUnifiedDataConnectionIdToPublishedDatasourceIdMap(Collection<Integer> unifiedDataConnectionIds) {
        // Connections are read as the service process user, not as any calling user.
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        Collection<IDataConnection> dcs = getDataConnectionsByIds(actingUser, unifiedDataConnectionIds);

        ImmutableBiMap.Builder<Integer, Integer> builder = new ImmutableBiMap.Builder<Integer, Integer>();
        for (IDataConnection dc : dcs) {
            // only connections owned by a published datasource are mapped
            if (dc.getOwnerType() == IDataConnection.OwnerType.Datasource) {
                // Each datasource id may appear only once across the returned connections, because
                // ImmutableBiMap.Builder.build rejects a duplicate key or value with
                // IllegalArgumentException.
                builder.put(dc.getId(), dc.getOwnerId()); // UDC id => datasource id
            }
        }
        return builder.build();
    }

    public Collection<Integer> getPublishedDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        return getUnifiedDataConnectionIdToPublishedDatasourceIdMap(unifiedDataConnectionIds).values();
    }

    public Collection<Integer> getDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        Collection<IDataConnection> dcs = getDataConnectionsByIds(actingUser, unifiedDataConnectionIds);

        // A BiMap builder is used, so two connections with the same datasource id make build throw
        // IllegalArgumentException instead of being merged.
        ImmutableBiMap.Builder<Integer, Integer> builder = new ImmutableBiMap.Builder<Integer, Integer>();
        for (IDataConnection dc : dcs) {
            // A single connection without a datasource id fails the whole batch; such connections
            // are not skipped.
            if (dc.getDatasourceId() == null) {
                throw new NotFoundException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS);
            }
            builder.put(dc.getId(), dc.getDatasourceId());
        }

        // A BiMap's values() is a Set, so each datasource id appears once and the order follows
        // the connections.
        return builder.build().values();
    }

    /**
     * Unified data connection ids and data connection ids are the same numbers, so the same list
     * instance is returned unchanged.
     */
    public List<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(List<Integer> unifiedDataConnectionIds) {
        return unifiedDataConnectionIds;
    }

    /**
     * Same identity mapping as the List overload; the input collection itself is returned.
     */
    public Collection<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        return unifiedDataConnectionIds;
    }

    /**
     * Identity mapping: the id is returned unchanged.
     */
    public int getDataConnectionIdFromUnifiedDataConnectionId(int unifiedDataConnectionId) {
        return unifiedDataConnectionId;
    }

    /**
     * Identity mapping in the other direction; the input collection itself is returned.
     */
    public Collection<Integer> getUnifiedDataConnectionIdsFromDataConnectionIds(Collection<Integer> dataConnectionIds) {
        return dataConnectionIds;
    }

    @Override
    public PageOfItems<FacetResult> getUnifiedDataConnectionOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                                                 List<SortOrderClause> sortParams, PagingParams pagingParams)
    {
        // Facet counts of owner names come from the DATA_CONNECTION search index, not from the
        // DAO.
        return m_dataConnectionSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.DATA_CONNECTION, filterParams, sortParams, pagingParams);
    }

    /**
     * Persists the cleared flag, then queues an UPDATE of this connection's search index entry so
     * search results match the stored flag.
     */
    private void clearExtractFlag(IPendingItemsTracker pendingSearchUpdatesHolder, com.elverel.domain.content.dataconnections.entity.DataConnection dataconnection)
    {
        dataconnection.setHasExtract(false);
        m_dataConnectionDao.persist(dataconnection);
        pendingSearchUpdatesHolder.scheduleForIndexing(SearchIndexEntityType.DATA_CONNECTION, IPendingSearchUpdate.IndexOperation.UPDATE, dataconnection.getId());
        m_logger.debug("Set 'has_extract' to false for '" + dataconnection.getName() + "' data connection.");
    }

    static final List findByWorkbookId_aroundBody0(DataConnectionService service, IAuthenticatedUser user, int workbookId, JoinPoint point)
    {
        // Only service process users may call this, so no further permission check is done
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a service process user.");
        }

        List<com.elverel.domain.content.dataconnections.entity.DataConnection> foundConnections = service.m_dataConnectionDao.findByWorkbookId(workbookId);
        // A null from the DAO is returned as null here. The datasource and flow lookups turn null
        // into an empty list instead, so callers of this one must handle null.
        return foundConnections == null ? null : foundConnections.stream().map(con -> new DataConnection(con)).collect(Collectors.toList());
    }

    // Runs the body above inside the Spring transaction aspect
    static final List findByWorkbookId_aroundBody2(DataConnectionService service, IAuthenticatedUser user, int i, JoinPoint point)
    {
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure1(new Object[]{service, user, Conversions.intObject(i), point}), ajc$tjp_0);
    }

    static final List findByDatasourceId_aroundBody4(DataConnectionService service, IAuthenticatedUser user, int origDataSourceId, JoinPoint point)
    {
        // Only service process users may call this, so no further permission check is done
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> flowIndependentConnections = service.m_dataConnectionDao.findByDatasourceId(origDataSourceId);
        // A null from the DAO becomes an empty, mutable list.
        return flowIndependentConnections == null ? new ArrayList<>() : flowIndependentConnections.stream().map(con -> new DataConnection(con)).collect(Collectors.toList());
    }

    static final List findByDatasourceId_aroundBody6(DataConnectionService service, IAuthenticatedUser user, int i, JoinPoint point)
    {
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure5(new Object[]{service, user, Conversions.intObject(i), point}), ajc$tjp_1);
    }

    static final IDataConnection getDataConnection_aroundBody26(DataConnectionService service, IAuthenticatedUser user, int dataConnectionId, JoinPoint point)
    {
        // Only system admins pass. The connection's site is not compared with the user's site
        // here.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a system admin.");
        }

        com.elverel.domain.content.dataconnections.entity.DataConnection dataconnection = (com.elverel.domain.content.dataconnections.entity.DataConnection) service.m_dataConnectionDao.findById(dataConnectionId);
        if (dataconnection == null)
        {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + dataConnectionId + " could not be found.");
        }

        return new DataConnection(dataconnection);
    }

    static final IDataConnection getDataConnection_aroundBody28(DataConnectionService service, IAuthenticatedUser user, int dataConnectionId, JoinPoint point)
    {
        return (IDataConnection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure27(new Object[]{service, user, Conversions.intObject(dataConnectionId), point}), ajc$tjp_8);
    }

    static final IDataConnection getDataConnectionByDataSourceIdAndName_aroundBody30(DataConnectionService service, IAuthenticatedUser user, int dataSourceId, String connectionName, JoinPoint point)
    {
        // Same system-admin gate as getDataConnection. A missing connection throws, it is never
        // returned as null.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a system admin.");
        }

        com.elverel.domain.content.dataconnections.entity.DataConnection dataconnection = service.m_dataConnectionDao.findByDatasourceIdAndName(dataSourceId, connectionName);
        if (dataconnection == null)
        {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "DataConnection with datasourceId " + dataSourceId + " and connection name " + connectionName + " could not be found.");
        }

        return new DataConnection(dataconnection);
    }

    static final IDataConnection getDataConnectionByDataSourceIdAndName_aroundBody32(DataConnectionService service, IAuthenticatedUser user, int dataSourceId, String connectionName, JoinPoint point)
    {
        return (IDataConnection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure31(new Object[]{service, user, Conversions.intObject(dataSourceId), connectionName, point}), ajc$tjp_9);
    }

    static final Collection getDataConnectionsForIds_aroundBody34(DataConnectionService service, IAuthenticatedUser user, Collection<Integer> dataConnectionIds, JoinPoint point)
    {
        if (dataConnectionIds == null)
        {
            throw new InvalidParameterException(DataConnectionErrorCode.DATA_CONNECTION_NULL_OR_EMPTY_DATA_CONNECTION_IDS);
        }
        // Service process users skip the ownership check. All other users must own every requested
        // id. The null check runs first so the DAO never receives null. An empty collection still
        // reaches this ownership query.
        if (!user.isServiceProcessUser() && !service.m_dataConnectionDao.allConnectionsOwnedByUser(user.getUserId(), dataConnectionIds))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a service process user or the user does not own all of the dataconnections.");
        }

        List<IDataConnection> dataConnections = new ArrayList<>();
        // An empty id collection skips the DAO query and returns an empty list. The result order
        // follows the DAO's result.
        if (!dataConnectionIds.isEmpty())
        {
            // Each entity is wrapped in a new DataConnection before it is returned.
            List<com.elverel.domain.content.dataconnections.entity.DataConnection> entities = service.m_dataConnectionDao.findByIds(dataConnectionIds);
            for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : entities)
            {
                dataConnections.add(new DataConnection(dc));
            }
        }
        return dataConnections;
    }

    static final Collection getDataConnectionsForIds_aroundBody36(DataConnectionService service, IAuthenticatedUser user, Collection<Integer> dataConnectionIds, JoinPoint point)
    {
        return (Collection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure35(new Object[]{service, user, dataConnectionIds, point}), ajc$tjp_10);
    }

    private class UpdateConnectionsExternal implements IUpdateConnections {

        private String m_server;
        private String m_port;
        private String m_username;
        private Boolean m_embedPassword;
        private String m_password;
        private boolean m_continueOnFailure;
        /**
         * Reset in beginResource and set by any OAuth connection in the current resource. The
         * repository edit reads it, so it must not carry over between resources.
         */
        private boolean m_anyOAuthConnection;
        private Boolean m_usingRemoteQueryAgent;
        private Boolean m_queryTaggingEnabled;

        UpdateConnectionsExternal(String server, String port, String username, Boolean embedPassword,
                String password, boolean continueOnFailure, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
            this.m_server = server;
            this.m_port = port;
            this.m_username = username;
            this.m_embedPassword = embedPassword;
            this.m_password = password;
            this.m_continueOnFailure = continueOnFailure;
            this.m_usingRemoteQueryAgent = usingRemoteQueryAgent;
            this.m_queryTaggingEnabled = queryTaggingEnabled;
        }

        public boolean continueOnFailure(){
            return this.m_continueOnFailure;
        }

        public void beginResource(){
            this.m_anyOAuthConnection = false;
        }

        public void updateKeychainAndDataConnection(Keychain kc,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            // Non-editable classes are rejected before the keychain or data connection is touched,
            // so nothing is half-applied for that connection.
            if (ConnectionConstants.NON_EDITABLE_CLASSES.contains(dc.getDBClass())) {
                throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_NOT_EDITABLE_DBCLASS, "dbclass: " + dc.getDBClass() + " is not editable");
            }
            // Flow connections are matched in the keychain by their name, so a null name is
            // rejected. Other owners are matched by their keychain connection attributes.
            if (dc.getOwnerType() == IDataConnection.OwnerType.Flow) {
                String identifier = dc.getName();
                if (identifier == null) {
                    throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_MISSING_UNIQUE_IDENTIFIER,
                            "Data connection " + dc.getId() + " missing unique identifier.");
                }
                kc.editConnectionExternal(identifier, m_server, m_port, m_username, m_embedPassword, m_password);
            } else {
                Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
                kc.editConnectionExternal(dcKeychainAttrs, m_server, m_port, m_username, m_embedPassword, m_password);
            }

            updateDataConnectionExternal(dc, m_server, m_port, m_username, m_embedPassword, m_password, m_usingRemoteQueryAgent, m_queryTaggingEnabled);
            // Checked after the update so that the flag reflects the connection's authentication
            // as stored on dc.
            if(isConnectionOAuth(dc.getDBClass(), dc.getAuthentication()))
                this.m_anyOAuthConnection = true;
        }

        public void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource,
                                         List<String> dataConnectionIdentifiers){
            Map<String, String> changedAttrs = getChangedAttrsMap(
                    m_server, m_port, m_username, m_anyOAuthConnection, m_usingRemoteQueryAgent, m_queryTaggingEnabled);

            // The guard keeps the format strings and toString calls from being built when debug
            // logging is off.
            if(m_logger.isDebugEnabled()) {
                m_logger.debug(String.format("EditDataConnection repository: %s '%s': %s",
                        resource.getResourceType().toString(), resource.getName(),
                        dataConnectionIdentifiers.toString()));
                m_logger.debug("EditDataConnection changed_attributes: " + changedAttrs.toString());
            }

            // An empty map means there is nothing to write, so the repository file is not opened.
            if( !changedAttrs.isEmpty() ) {
                try {
                    editConnectionInRepositoryExternal(user, resource, dataConnectionIdentifiers, changedAttrs);
                } catch (IllegalStateException ise) {
                    m_logger.debug("The server was not in the proper state to modify the connection", ise);
                }
            }
        }

        @Override
        public void flushOAuthKeychainUsage(IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc) {
            // Implementation not needed for external data connections
            // no op
        }
    }

    private class UpdateConnectionsOAuth implements IUpdateConnections {

        private String m_serverUserId;
        private String m_username;

        UpdateConnectionsOAuth(IAuthenticatedUser user, IKeychainEntry keychainEntry){
            // Both fields stay null when no keychain entry is given, and the user is read only
            // when an entry exists.
            this.m_serverUserId = (keychainEntry != null) ? String.valueOf(user.getUserId()) : null;
            this.m_username = (keychainEntry != null) ? keychainEntry.getUsername() : null;
        }

        public boolean continueOnFailure(){
            // Always true, so the caller moves on to the remaining resources after a failure.
            return true;
        }

        /**
         * No per-resource state to reset.
         */
        public void beginResource(){ }

        public void updateKeychainAndDataConnection(Keychain kc,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
            kc.editConnectionCustomOAuth(dcKeychainAttrs, m_serverUserId, m_username);
            updateDataConnectionCustomOAuth(dc, m_serverUserId, m_username);
        }

        public void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource,
                                         List<String> dataConnectionNames){
            if(m_logger.isDebugEnabled()){
                m_logger.debug(String.format("EditDataConnection repository: %s '%s': %s",
                        resource.getResourceType().toString(), resource.getName(),
                        dataConnectionNames.toString()));
                m_logger.debug("EditDataConnection username: " + m_username );
            }
            editConnectionInRepositoryCustomOAuth(resource, dataConnectionNames, m_username);
        }

        public void flushOAuthKeychainUsage(IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            // in case of oauth, one keychain entry is used by multiple connections,
            // so its usage is removed from the resource
            IKeychainService.ResourceType keychainResourceType;
            IPublishedResource.Type publishedResourceType = resource.getResourceType();
            // Only datasources and workbooks map to a keychain resource type. Any other type
            // returns without removing usage.
            if (publishedResourceType == IPublishedResource.Type.Datasource) {
                keychainResourceType = IKeychainService.ResourceType.DATASOURCE;
            } else if (publishedResourceType == IPublishedResource.Type.Workbook) {
                keychainResourceType = IKeychainService.ResourceType.WORKBOOK;
            } else {
                // unknown resource type, nothing to do here
                return;
            }

            Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
            // With null attributes, dsClass is "" and the else branch removes all usage. The get
            // calls on dcKeychainAttrs therefore run only when the map is non-null.
            String dsClass = dcKeychainAttrs != null ? dcKeychainAttrs.get("class") : "";
            if (!Strings.isNullOrEmpty(dsClass)) {
                m_keychainService.removeUsageByDbClassAndInstanceUrlAndRole(resource.getId(), keychainResourceType,
                        dsClass, dcKeychainAttrs.get("instanceurl"), dcKeychainAttrs.get("role"));
            } else {
                // if dbclass is null or empty,
                // we cannot match oauth keychain entry so delete all
                m_keychainService.removeKeychainEntryUsageFromResource(resource.getId(), keychainResourceType);
            }
        }
    }

    /**
     * Static join point parts, one per transactional method. Each is passed to the transaction
     * aspect's around advice to identify the method being run.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    private static JoinPoint.StaticPart ajc$tjp_1;

    private static JoinPoint.StaticPart ajc$tjp_8;

    private static JoinPoint.StaticPart ajc$tjp_9;

    private static JoinPoint.StaticPart ajc$tjp_10;

	// Builds the static join point descriptors for the woven method executions and call sites.
	private static void ajc$preClinit() {
		// The file name and class passed here go into every static part built from this factory.
		// The class becomes the declaring type reported for each join point, so it must be this
		// class.
		final Factory factory = new Factory("DataConnectionService.java", DataConnectionService.class);
		// makeSJP takes the join point kind, a method signature and a source line. In
		// makeMethodSig the modifier string follows java.lang.reflect.Modifier, so "1" is public
		// and "2" is private. Parameter types and parameter names are colon-separated lists that
		// must pair up by position, so "IAuthenticatedUser:int" goes with "user:workbookId". An
		// empty exception string means no declared exceptions.
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByWorkbookId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 584);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByDatasourceId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 600);
		ajc$tjp_10 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 724);
		// This getDatasourceIdToDataConnectionIdMap takes a user and a Collection. ajc$tjp_49
		// covers the overload that takes only the user. Each overload needs its own descriptor.
		ajc$tjp_11 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionIdMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "authenticatedServiceProcessUser:publishedDatasourceIds", "", "java.util.Map"), 754);
		// The exception list names PermissionDeniedException because getAllDataConnectionsCount
		// declares it. It is the only signature in this set with a non-empty exception list.
		ajc$tjp_12 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getAllDataConnectionsCount", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser", "user", "com.elverel.domain.exceptions.PermissionDeniedException", "int"), 774);
		// This deleteByOwner takes (IAuthenticatedUser, OwnerType, int). The descriptor at
		// ajc$tjp_53 is for (OwnerType, Integer). The two overloads are told apart only by their
		// parameter type lists, so the types here must match the method exactly.
		ajc$tjp_13 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "deleteByOwner", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:int", "serviceProcessUser:ownerType:ownerId", "", "void"), 816);
		// Call sites of verifyCanManageDataConnections appear at ajc$tjp_14 and ajc$tjp_17. Its
		// execution is ajc$tjp_21. Calls and executions are separate kinds and never share a
		// descriptor.
		ajc$tjp_14 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "verifyCanManageDataConnections", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "void"), 852);
		// This descriptor shares source line 852 with ajc$tjp_14. The line number is only reported
		// in the source location, so two descriptors may carry the same value.
		ajc$tjp_15 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "checkConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.String:java.lang.String:java.lang.Boolean:java.lang.String:java.util.List", "user:dataConnectionId:server:port:username:embedPassword:password:errors", "", "boolean"), 852);
		ajc$tjp_16 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getResourceForDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.entity.DataConnection", "dc", "", "com.elverel.domain.publishing.IPublishedResource"), 912);
		ajc$tjp_17 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "verifyCanManageDataConnections", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "void"), 1173);
		// A private method can have several "method-call" descriptors, one per call site, plus one
		// "method-execution" descriptor. getDataConnectionsByIds appears in ajc$tjp_18, 19, 20, 34
		// and 38. Adding or removing a call site means adding or removing one of these fields.
		ajc$tjp_18 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1196);
		ajc$tjp_19 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1276);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByFlowId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:flowId", "", "java.util.List"), 613);
		ajc$tjp_20 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1285);
		ajc$tjp_21 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "verifyCanManageDataConnections", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "void"), 1344);
		ajc$tjp_22 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "findBySiteIdAndLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:dataConnectionLuids", "", "java.util.List"), 1408);
		// The parameter names are authUser, contentType, dataConnectionLuid and optionalParams.
		// They must stay in the same order as the four types before them.
		ajc$tjp_23 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPermissionDataByLuid", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:java.util.UUID:com.elverel.domain.content.permissions.PermissionDataParams", "authUser:contentType:dataConnectionLuid:optionalParams", "", "com.elverel.domain.authorization.PermissionData"), 1404);
		ajc$tjp_24 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "findBySiteIdAndLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:dataConnectionLuids", "", "java.util.List"), 1444);
		// getPermissionDataByLuids returns a Map, while the single-luid variant above returns
		// PermissionData. The return type string must match each method separately.
		ajc$tjp_25 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPermissionDataByLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:java.util.List:com.elverel.domain.content.permissions.PermissionDataParams", "authUser:contentType:contentLuids:optionalParams", "", "java.util.Map"), 1438);
		ajc$tjp_26 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "findBySiteIdAndLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:dataConnectionLuids", "", "java.util.List"), 1561);
		// All call descriptors for getDataConnectionsByOwnerAndClass (ajc$tjp_27, 28, 30, 40, 51)
		// repeat the same signature. The parameter name list (datasourceId:dbClass:datasource)
		// must follow any rename in every one of them.
		ajc$tjp_27 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1817);
		ajc$tjp_28 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1861);
		ajc$tjp_29 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1869);
		ajc$tjp_3 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findByWorkbookId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 627);
		ajc$tjp_30 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1875);
		// Nested types in these signature strings use the binary form with '$'
		// (DataConnectionService$IUpdateConnections, IDataConnection$OwnerType), which is the form
		// Class.forName accepts. A dotted form would not resolve to the nested class.
		ajc$tjp_31 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "updateConnectionsImpl", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.asyncjobs.IJobProgressHandler:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.DataConnectionService$IUpdateConnections:java.util.List", "jobProgress:user:updater:dataConnectionIds", "", "java.util.Map"), 1901);
		ajc$tjp_32 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "updateConnectionsImpl", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.asyncjobs.IJobProgressHandler:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.DataConnectionService$IUpdateConnections:java.util.List", "jobProgress:user:updater:dataConnectionIds", "", "java.util.Map"), 1924);
		ajc$tjp_33 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "removePasswordForDataConnectionsOwnedByUser", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "void"), 1933);
		ajc$tjp_34 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1963);
		ajc$tjp_35 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "removeDCPasswordsForNonManagedOAuth", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:ids", "", "void"), 1953);
		// updateDataConnectionsAfterExtractRemoval takes a single boxed Integer, so the parameter
		// list holds one entry and no user.
		ajc$tjp_36 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateDataConnectionsAfterExtractRemoval", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.lang.Integer", "targetDsId", "", "void"), 1989);
		// updateConnectionsImpl is public ("1") and has two call descriptors, ajc$tjp_31 and
		// ajc$tjp_32. All three must carry the same four-part parameter list.
		ajc$tjp_37 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateConnectionsImpl", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.asyncjobs.IJobProgressHandler:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.DataConnectionService$IUpdateConnections:java.util.List", "jobProgress:user:updater:dataConnectionIds", "", "java.util.Map"), 2021);
		ajc$tjp_38 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 2358);
		ajc$tjp_39 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getResourceForDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.entity.DataConnection", "dc", "", "com.elverel.domain.publishing.IPublishedResource"), 2375);
		ajc$tjp_4 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findByFlowId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:flowId", "", "java.util.List"), 629);
		ajc$tjp_40 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 2396);
		ajc$tjp_41 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getResourceForDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.entity.DataConnection", "dc", "", "com.elverel.domain.publishing.IPublishedResource"), 2415);
		// findIdsByDatasourceIds returns a Collection. findIdsByFlowIds below returns a List. Each
		// return type string must match its own method.
		ajc$tjp_42 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findIdsByDatasourceIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:datasourceIds", "", "java.util.Collection"), 2476);
		// findIdsByFlowIds takes four parameters, so both lists have four entries: two ints after
		// the Collection, named startId and maxItems.
		ajc$tjp_43 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findIdsByFlowIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:flowIds:startId:maxItems", "", "java.util.List"), 2490);
		ajc$tjp_44 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findConnectionFlagsForWorkbookIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "processUser:workbookIds", "", "java.util.Map"), 2502);
		ajc$tjp_45 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 2572);
		ajc$tjp_46 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getExistingDataConnectionIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:ids", "", "java.util.List"), 2615);
		ajc$tjp_47 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnectionsCount", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:siteId", "", "int"), 2626);
		ajc$tjp_48 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionCountMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:datasourceIds", "", "java.util.Map"), 2637);
		// This overload takes only the user, so both the type and name lists have one element.
		ajc$tjp_49 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionIdMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser", "user", "", "java.util.Map"), 2845);
		ajc$tjp_5 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findByDatasourceId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 631);
		ajc$tjp_50 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPublishedIdsByProject", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:projectId", "", "java.util.Set"), 2855);
		ajc$tjp_51 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 2880);
		// designateCustomOauth takes no authenticated user. Its first parameter is a primitive int
		// resourceId, followed by OwnerType and two Strings.
		ajc$tjp_52 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "designateCustomOauth", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:java.lang.String:java.lang.String", "resourceId:ownerType:dbClass:embeddedUsername", "", "void"), 2868);
		// This deleteByOwner overload has no user parameter and takes a boxed Integer owner id.
		// Keep "java.lang.Integer" distinct from "int" so it does not collide with the descriptor
		// at ajc$tjp_13.
		ajc$tjp_53 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "deleteByOwner", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:java.lang.Integer", "ownerType:ownerId", "", "void"), 2945);
		ajc$tjp_54 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 2995);
		ajc$tjp_55 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 3022);
		ajc$tjp_56 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 3043);
		ajc$tjp_57 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findIdsByDatasourceIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:datasourceIds", "", "java.util.Collection"), 3089);
		ajc$tjp_58 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionIdMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "authenticatedServiceProcessUser:publishedDatasourceIds", "", "java.util.Map"), 3095);
		ajc$tjp_59 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 3123);
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByOwnerAndName", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "ownerId:name:ownerType", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 640);
		ajc$tjp_60 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 3154);
		ajc$tjp_61 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 3213);
		// verifyDatasourceHasEmbeddedCredentials takes only an int and returns boolean, so the
		// type and name lists each have a single entry.
		ajc$tjp_7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "verifyDatasourceHasEmbeddedCredentials", "com.elverel.domain.content.dataconnections.DataConnectionService", "int", "datasourceId", "", "boolean"), 648);
		ajc$tjp_8 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 668);
		// This signature has three parameters: user, datasourceId and name.
		ajc$tjp_9 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnectionByDataSourceIdAndName", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:name", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 685);
	}

    private static JoinPoint.StaticPart ajc$tjp_2;

    private static JoinPoint.StaticPart ajc$tjp_6;

    private static JoinPoint.StaticPart ajc$tjp_7;

    private static JoinPoint.StaticPart ajc$tjp_11;

    private static JoinPoint.StaticPart ajc$tjp_60;

    private static JoinPoint.StaticPart ajc$tjp_61;

	private static JoinPoint.StaticPart ajc$tjp_41, ajc$tjp_42, ajc$tjp_43, ajc$tjp_44, ajc$tjp_46, ajc$tjp_47, ajc$tjp_48, ajc$tjp_49, ajc$tjp_50, ajc$tjp_51, ajc$tjp_52, ajc$tjp_53;

	private static JoinPoint.StaticPart ajc$tjp_3;

	private static JoinPoint.StaticPart ajc$tjp_4;

	private static JoinPoint.StaticPart ajc$tjp_5;

	private static JoinPoint.StaticPart ajc$tjp_12;

	private static JoinPoint.StaticPart ajc$tjp_13;

	private static JoinPoint.StaticPart ajc$tjp_14;

	private static JoinPoint.StaticPart ajc$tjp_15;

	private static JoinPoint.StaticPart ajc$tjp_16;

	private static JoinPoint.StaticPart ajc$tjp_17;

	private static JoinPoint.StaticPart ajc$tjp_18;

	private static JoinPoint.StaticPart ajc$tjp_19;

	private static JoinPoint.StaticPart ajc$tjp_20;

	private static JoinPoint.StaticPart ajc$tjp_21;

	private static JoinPoint.StaticPart ajc$tjp_22;

	private static JoinPoint.StaticPart ajc$tjp_23;

	private static JoinPoint.StaticPart ajc$tjp_24;

	private static JoinPoint.StaticPart ajc$tjp_25;

	private static JoinPoint.StaticPart ajc$tjp_26;

	private static JoinPoint.StaticPart ajc$tjp_27;

	private static JoinPoint.StaticPart ajc$tjp_28;

	private static JoinPoint.StaticPart ajc$tjp_29;

	private static JoinPoint.StaticPart ajc$tjp_30;

	private static JoinPoint.StaticPart ajc$tjp_31;

	private static JoinPoint.StaticPart ajc$tjp_32;

	private static JoinPoint.StaticPart ajc$tjp_33;

	private static JoinPoint.StaticPart ajc$tjp_34;

	private static JoinPoint.StaticPart ajc$tjp_35;

	private static JoinPoint.StaticPart ajc$tjp_36;

	private static JoinPoint.StaticPart ajc$tjp_37;

	private static JoinPoint.StaticPart ajc$tjp_38;

	private static JoinPoint.StaticPart ajc$tjp_39;

	private static JoinPoint.StaticPart ajc$tjp_40;

	private static JoinPoint.StaticPart ajc$tjp_41;

	private static JoinPoint.StaticPart ajc$tjp_42;

	private static JoinPoint.StaticPart ajc$tjp_43;

	private static JoinPoint.StaticPart ajc$tjp_44;

	private static JoinPoint.StaticPart ajc$tjp_45;

	private static JoinPoint.StaticPart ajc$tjp_46;

	private static JoinPoint.StaticPart ajc$tjp_47;

	private static JoinPoint.StaticPart ajc$tjp_48;

	private static JoinPoint.StaticPart ajc$tjp_49;

	private static JoinPoint.StaticPart ajc$tjp_50;

	private static JoinPoint.StaticPart ajc$tjp_51;

	private static JoinPoint.StaticPart ajc$tjp_52;

	private static JoinPoint.StaticPart ajc$tjp_54;

	private static JoinPoint.StaticPart ajc$tjp_55;

	private static JoinPoint.StaticPart ajc$tjp_56;

	private static JoinPoint.StaticPart ajc$tjp_57;

	private static JoinPoint.StaticPart ajc$tjp_58;

	private static JoinPoint.StaticPart ajc$tjp_59;
}
