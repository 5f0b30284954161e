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
}
