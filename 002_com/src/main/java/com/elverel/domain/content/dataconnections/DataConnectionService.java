/*
 * Stores and edits the data connection rows kept for each workbook, published datasource and flow,
 * including their keychain match attributes, password flag and owner. Creation reads a datasource
 * description and an XML keychain, matches each connection to a keychain item through the native
 * query service, and persists one row per connection. Reads rebuild UI objects by pulling the
 * owner's stored file and decrypting the keychain embedded on the owner. Edits go through
 * updateConnectionsImpl, which groups connections by owning resource and drives an
 * IUpdateConnections strategy, either an external attribute edit or custom OAuth. That way the
 * row, the encrypted keychain on the resource and the stored file change together in one
 * transaction. The remaining methods answer permission, search, count and unified-connection id
 * requests, most of them restricted to system admins or service process users.
 */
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
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import com.google.common.collect.Sets;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerConnection;
import com.elverel.domain.content.CommonUserOAuthCredential;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.separateddatasource.SeparatedDatasourcePublishingParams;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.auth.ICommonUserOAuthCredential;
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
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.UUID;
import org.apache.commons.lang3.tuple.Pair;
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
import com.elverel.domain.content.datasources.UnifiedDataConnection;
import com.elverel.domain.content.datasources.exceptions.errorcodes.UnifiedDataConnectionErrorCode;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.IWorkbookService;

/**
 * Registered under a bean name of its own, and also a content permission provider:
 * handledContentTypes reports DATACONNECTION, and permission lookups for a connection are answered
 * with the permission data of the workbook, datasource or flow that owns it.
 */
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService , IContentPermissionProvider
{
    private final IConnectionTypesService   m_connectionTypesService;

    /**
     * Persistence for the data connection rows; every find, persist and delete of a row in this
     * class goes through it.
     */
    private final IDataConnectionDao        m_dataConnectionDao;

    private final IWorkbookDao              m_workbookDao;

    /**
     * Native bridge used to match keychain items against connection attributes, to read datasource
     * descriptions out of stored workbook and datasource files, and to write edited connection
     * attributes back into those files.
     */
    private final VqlServerService          m_vqlServerService;

    private final IDatasourceDao            m_datasourceDao;

    private final IAuthenticationConfigurationService m_authenticationConfigService;

    private final IRepositoryService        m_repositoryService;

    private final IEncryptedAttributesService   m_encryptedAttributesService;

    /**
     * Maps a storage type name to an access object that copies stored files out to a local file
     * and puts new files in; getResourceFile and saveResourceFile use it before falling back to
     * the repository service.
     */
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

    /**
     * Observers told about datasource changes; notifyDatasourceChange queues its event through
     * them to fire after the transaction commits.
     */
    private final DatasourceChangeObservationSupport m_datasourceChangeObservers;

    private final ICrossSiteQueryHandler     m_crossSiteQueryHandler;

    private final IContentPermissionService  m_contentPermissionService;

    private final IProjectService            m_projectService;

    private final IFeatureFlagService        m_featureFlagService;

    /**
     * Field-injected, unlike the constructor-injected members; editConnectionInRepositoryExternal
     * uses it to rewrite the connections of flow documents instead of editing a file.
     */
    @Autowired
    private FlowDocumentService m_flowDocumentService;

    /**
     * The qualifier selects the search facade bean; every faceted, paged or counted listing in
     * this class is delegated to it rather than read from the DAO.
     */
    @Autowired
    @Qualifier("DataConnectionSearchServiceFacade")
    private IDataConnectionSearchService m_dataConnectionSearchService;

    private Logger                                  m_logger = LoggerFactory.getLogger( DataConnectionService.class );

    /**
     * Application configuration; the "public.enabled" flag read from it changes which stored
     * copies saveResourceFile rewrites and which OAuth client name counts as server-managed.
     */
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
@Lazy IFlowService flowService,
IPendingItemsTrackerFactory trackerFactory,
ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
IFeatureActivationService featureActivationService,
ICrossSiteQueryHandler crossSiteQueryHandler,
@Lazy IDatasourceService datasourceService,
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
     * Builds one entity from the request and persists it. A request with hasPassword true needs
     * the embed-credentials permission first, so a forbidden request fails before any row is
     * written.
     */
    @Override
    public IDataConnection createDataConnection(IAuthenticatedUser user, CreateDataConnectionParams request)
    {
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
        // Each row gets a fresh random LUID, so calling this twice with the same request yields
        // two distinct rows.
        dc.setLuidUUID(UUID.randomUUID());
        dc.setUpdatedAt(new Date());

        // A null password flag in the request is stored as false, and the keychain attributes are
        // replaced by an empty map, discarding any attributes the request carried. Later code such
        // as updateDataConnectionExternal can then put into the map instead of handling null.
        if (dc.getPassword() == null)
        {
            dc.setPassword(false);
            dc.setKeychainConnectionAttributes(Maps.<String, String> newHashMap());
        }

        m_dataConnectionDao.persist(dc);

        // The caller receives the domain wrapper of the persisted entity, not the entity itself.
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
        // The request carries the keychain as XML; it is parsed once here and shared by every
        // connection of the datasource.
        Keychain kc  = new Keychain(request.xmlKeychain);
        return newDataConnectionFromDCInfo(user, request.ownerType, request.ownerId, request.siteId, kc,
                request.datasourceInfo, request.datasourceId, request.usingRemoteQueryAgent);
    }

    /**
     * Produces one row per connection in the datasource description, in that description's order.
     * An empty connection list yields an empty result and writes nothing.
     */
    private List<IDataConnection> newDataConnectionFromDCInfo( IAuthenticatedUser user, IDataConnection.OwnerType ownerType,
                                                               int ownerId, int ownerSiteId,  Keychain keychain,
                                                               IDatasourceInfo datasourceInfo, int datasourceId, Boolean usingRemoteQueryAgent )
    {
        List<IDataConnection> connections = new ArrayList<IDataConnection>();

        for(IConnectionInfo connectionInfo: datasourceInfo.getConnections())
        {
            CreateDataConnectionParams dc = new CreateDataConnectionParams();
            // Fills name, class, server, port, database and, when a keychain item matches, the
            // password flag, keychain attributes and username.
            updateDataConnectionDCInfo(user, dc, connectionInfo, keychain, datasourceInfo);
            // Caption fallback order: the connection's own caption attribute, then the datasource
            // caption, then the datasource name when the caption is null or empty.
            if (dc.caption == null){
                dc.caption = Strings.isNullOrEmpty(datasourceInfo.getCaption()) ? datasourceInfo.getName() : datasourceInfo.getCaption();
            }
            dc.siteId = ownerSiteId;
            dc.ownerId = ownerId;
            dc.ownerType = ownerType;
            dc.datasourceId = datasourceId;
            // Every row created for this datasource shares the datasource's extract-active state
            // and the remote query agent flag passed in.
            dc.hasExtract = datasourceInfo.isExtractActive();
            dc.usingRemoteQueryAgent = usingRemoteQueryAgent;

            // Going through createDataConnection repeats the embed-credentials check per row and
            // gives each row its own LUID and timestamp.
            connections.add( createDataConnection(user, dc) );
        }

        return connections;
    }

    /**
     * Fills the params from the connection description, then walks the keychain items in a
     * preferred order and keeps the first one whose attributes the native matcher accepts. Items
     * are skipped when their filename, original filename or leaf connection name points at a
     * different connection.
     */
    private void updateDataConnectionDCInfo(IAuthenticatedUser user, CreateDataConnectionParams dc,
            IConnectionInfo connectionInfo, Keychain kc, IDatasourceInfo datasourceInfo) {
        setInitialConnectionProperties(dc, connectionInfo, datasourceInfo);

            // For cloud file connections the stored class becomes the storage provider name. When
            // no server was given, the server shown is "<cloud file name> - <friendly name of the
            // original class>"; for example "sales.csv - " followed by the English display name.
            if (connectionInfo.isCloudFileConnection())
            {
                String dbClass = dc.dbClass;
                dc.dbClass = connectionInfo.getCloudFileStorageProviderName();
                if (Strings.isNullOrEmpty(dc.server))
                {
                    // The friendly name is looked up for the class read from the description,
                    // saved before the line above replaced it, and always in the en_US locale.
                    String dbClassDisplayName = getFriendlyConnectionTypeName(dbClass, "en_US");
                    String cloudfileName =(String) connectionInfo.getConnectionAttributes().get("cloudFileName");
                        dc.dbName = cloudfileName;
                    String connectsTo = String.format("%s - %s", cloudfileName, dbClassDisplayName);
                        dc.server = connectsTo;
                }

            }

            // The list is reordered in place before matching, so the loop below tries the items
            // that name this connection, or its username, first.
            final List<Keychain.KeychainItem> kcList = kc.getConnections();
            sortOAuthConnectionKeychainList(dc, kcList);

            // keychain info
            for( Keychain.KeychainItem connection: kcList) {
                Map<String, String> connectionInfoAttrs = connectionInfo.getConnectionAttributes();
                Map<String, String> keychainConnectionAttrs = connection.getConnectionAttributes();

                // file can wind up in the filename space, so if it is there, take it out
                if (isConnectionTypeFileBased(dc.dbClass)){
                    String filenameInConnAttrs = FilenameUtils.getName(connectionInfoAttrs.get("filename"));
                    String filenameInKeychain =  FilenameUtils.getName(keychainConnectionAttrs.get("filename"));

                    String origfilenameInConnAttrs = FilenameUtils.getName(connectionInfoAttrs.get("origfilename"));
                    String origfilenameInKeychain =  FilenameUtils.getName(keychainConnectionAttrs.get("origfilename"));

                    // An item with no filename at all is not rejected here; it falls through to
                    // the origfilename check and the native matcher.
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

                // The native matcher takes option tables, so both attribute maps are copied entry
                // by entry into new tables.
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

                // First item accepted by the native single-key match wins; the break below means
                // later matching items are ignored, which is why the list order set earlier
                // matters.
                if (m_vqlServerService.authSingleKey(keychainAttrs, connectionAttrs))
                {
                    // The password flag comes from the matched item. If it is true, the
                    // embed-credentials check runs here, since only a match reveals that a
                    // password will be stored.
                    dc.hasPassword = connection.hasPassword();
                    if (dc.hasPassword)
                    {
                        verifyUserCanEmbedCredentials(user);
                    }

                    // The stored keychain attributes are the matched item's, except that for
                    // file-based classes the description's full filename replaces the keychain's
                    // copy.
                    dc.keychainConnectionAttrs = connection.getConnectionAttributes();

                    // allow the connectionInfo's filename to overwrite the keychain's version
                    if (isConnectionTypeFileBased(dc.dbClass) && connectionInfoAttrs.containsKey("filename")){
                            dc.keychainConnectionAttrs.put("filename", connectionInfoAttrs.get("filename") );
                    }
                    // The keychain username, when present, overrides the username attribute read
                    // from the connection description.
                    String username = connection.getValueAttribute("username");

                    if (username != null)
                    {
                        dc.username = username;
                    }
                    break;
                }
            }
    }

    /**
     * Copies the plain attributes from the connection description into the params; the name falls
     * back to the datasource name when the connection is unnamed.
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
        // Boolean.valueOf of a missing attribute gives false, so query tagging is off unless the
        // attribute reads "true" in any case.
        dc.queryTaggingEnabled = Boolean.valueOf(connectionAttributes.get("query-tagging-enabled"));

        // Integer.parseInt throws NumberFormatException for null as well as for non-digits, so one
        // catch covers both the absent and the unparsable port.
        try {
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

        // Database name fallback order: the description's database name, then the last path
        // segment of "filename", then that of "origfilename". For example, with no database name
        // and filename "/data/in/orders.csv", the stored name is "orders.csv"; with neither
        // attribute it stays null.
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
     * Reorders keychain items only for OAuth connections that have both a username and a name;
     * other connections keep the keychain's own order.
     */
    private void sortOAuthConnectionKeychainList(CreateDataConnectionParams dc, List<Keychain.KeychainItem> kcList) {
        // Sort the kc list so that items matching this connection's leaf name come first,
        // then those matching its username
        final String dcUsername = dc.username;
        final String dcName = dc.name;

        if (isConnectionOAuth(dc.dbClass, dc.authentication) && dcUsername != null && dcName != null)
        {
            // Comparing booleans puts false before true, and reversed() flips that. Items whose
            // leaf name equals the connection name come first, and within each group those whose
            // username matches case-insensitively come first. List.sort is stable, so ties keep
            // keychain order.
            Comparator<Keychain.KeychainItem> comparator = Comparator
                    .comparing((Keychain.KeychainItem kcItem) -> dcName.equals(kcItem.getConnectionAttribute("leaf-connection-name")))
                    .thenComparing(kcItem -> dcUsername.equalsIgnoreCase(kcItem.getConnectionAttribute("username")))
                    .reversed();
            kcList.sort(comparator);
        }
    }

    /**
     * Each row is rebuilt for the UI with attributes read from the workbook file and its embedded
     * keychain, so the cost grows with the number of connections; a row that cannot be found in
     * the file gets null attributes.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public java.util.List<IDataConnection> findByWorkbookId(IAuthenticatedUser user, final int workbookId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs = m_dataConnectionDao.findByWorkbookId(workbookId);
        List<IDataConnection> ret = new ArrayList<>();
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            final IDataConnection workbookDataConn = DataConnection.fromEntityForUI(dc, getConnAttrsForDatasourceOrWorkbook(user, dc));
                ret.add(workbookDataConn);
        }
        return ret;
    }

    /**
     * Same conversion as for workbooks, but the owner file is the datasource file; when a
     * datasource has exactly one connection, findDatasourceConnection returns it whatever its
     * name.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDataConnection> findByDatasourceId(IAuthenticatedUser user, final int datasourceId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs =
                m_dataConnectionDao.findByDatasourceId(datasourceId);
        final List<IDataConnection> ret = new ArrayList<IDataConnection>();
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            final IDataConnection datasourceDataConn = DataConnection.fromEntityForUI(dc, getConnAttrsForDatasourceOrWorkbook(user, dc));
            ret.add(datasourceDataConn);
        }
        return ret;
    }

    /**
     * Flow connections take their attributes from the flow's decrypted keychain, keyed by
     * connection name, rather than from a stored file.
     */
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

    /**
     * Finds a list of all the data connections belonging to the owner with the given id and content
     * type.
     *
     * @exception IllegalArgumentException when ownerContentType is not one of:
     *                  ContentType.WORKBOOK
     *                  ContentType.FLOW
     *                  ContentType.DATASOURCE
     */
    public List<IDataConnection> findByOwnerId(final IAuthenticatedUser user, final int ownerId, final ContentType ownerContentType)
    {
        // Dispatches to the three typed finders. A null content type throws a NullPointerException
        // from the switch, and any other type throws IllegalArgumentException.
        switch (ownerContentType) {
            case WORKBOOK:
                return findByWorkbookId(user, ownerId);
            case FLOW:
                return findByFlowId(user, ownerId);
            case DATASOURCE:
                return findByDatasourceId(user, ownerId);
            default:
                throw new IllegalArgumentException("Unsupported content type: " + ownerContentType.name());
            }
    }

    /**
     * Returns the plain wrapper without the attribute lookup the UI finders do, or null when no
     * row has that owner and name.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDataConnection findByOwnerAndName(final int ownerId, final String name,
            final IDataConnection.OwnerType ownerType)
    {
        final com.elverel.domain.content.dataconnections.entity.DataConnection dc = m_dataConnectionDao.findByOwnerAndName(ownerType, ownerId, name);
        if (dc != null) {
            return new DataConnection(dc);
        }
        return null;
    }

    /**
     * True as soon as one connection of the datasource has its password flag set;
     * Boolean.TRUE.equals treats a null flag as not embedded, and a datasource with no rows gives
     * false.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean verifyDatasourceHasEmbeddedCredentials(final int datasourceId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> datasourceConns =
                m_dataConnectionDao.findByDatasourceId(datasourceId);
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection datasourceConn : datasourceConns)
        {
            if (Boolean.TRUE.equals(datasourceConn.getPassword()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Embedding is allowed when the global embedded-credentials setting is on, or the user is a
     * site or system admin. Otherwise it throws PermissionDeniedException, which callers use to
     * stop before anything is written.
     */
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
     * Permission and not-found exceptions are listed as no-rollback, so a lookup failure inside a
     * larger edit does not by itself mark the surrounding transaction for rollback. A missing id
     * gives null, not an exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, noRollbackFor = {PermissionDeniedException.class, NotFoundException.class}, propagation = Propagation.REQUIRED)
    public IDataConnection getDataConnection(IAuthenticatedUser user, int id)
    {
            final com.elverel.domain.content.dataconnections.entity.DataConnection dc = m_dataConnectionDao.findById(id);
            if (dc == null)
            {
                return null;
            }
            IDataConnection dataConnection = DataConnection.fromEntityForUI(dc, getConnAttrs(user, dc));
            return dataConnection;
    }

    /**
     * Looks up a single row by datasource and connection name and enriches it like
     * findByDatasourceId; null when there is no such row.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDataConnection getDataConnectionByDataSourceIdAndName(IAuthenticatedUser user, int datasourceId, String name)
    {
        com.elverel.domain.content.dataconnections.entity.DataConnection dbConn =
                m_dataConnectionDao.findByDatasourceIdAndName(datasourceId, name);
        if (dbConn != null)
        {
            return DataConnection.fromEntityForUI(dbConn, getConnAttrsForDatasourceOrWorkbook(user, dbConn));
        }
        return null;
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
        // The admin check comes before any DAO call, so non-admins learn nothing about the site,
        // not even whether it has connections.
        if(!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin."
            );
        }
        final List<IDataConnection> dataConnections = new ArrayList<IDataConnection>();
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> persistedConnections =
                m_dataConnectionDao.findBySitePaged(siteId, startId, maxItems);
        // Rows are wrapped without the file and keychain lookup, keeping this paged export cheap.
        for(com.elverel.domain.content.dataconnections.entity.DataConnection dbDataConnection :
                persistedConnections)
        {
            final IDataConnection dataConnection = new DataConnection(dbDataConnection);
            dataConnections.add(dataConnection);
        }
        return dataConnections;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<IDataConnection> getDataConnectionsForIds(IAuthenticatedUser user, Collection<Integer> dataConnectionIds)
    {
        Collection<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs = m_dataConnectionDao.findByIds(dataConnectionIds);
        Collection<IDataConnection> ret = new ArrayList<IDataConnection>();

        for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            // Null entries from the DAO are passed through as null, so the result can contain
            // nulls and callers must check each element.
            ret.add(dc != null ? DataConnection.fromEntityForUI(dc, getConnAttrs(user, dc)) : null);
        }

        return ret;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Collection<Integer>> getDatasourceIdToDataConnectionIdMap(IAuthenticatedUser authenticatedServiceProcessUser,
                                                                                  Collection<Integer> publishedDatasourceIds)
    {
        if (!authenticatedServiceProcessUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        // Start 0 and Integer.MAX_VALUE as the length ask the DAO for every matching row in one
        // call.
        return m_dataConnectionDao.getDatasourceIdToDataConnectionIdMap(publishedDatasourceIds, 0, Integer.MAX_VALUE);
    }

    public PageOfItems<String> getDataConnectionTypes(IAuthenticatedUser user, final FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        return m_dataConnectionSearchService.getDataConnectionTypes(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getAllDataConnectionsCount(IAuthenticatedUser user) throws PermissionDeniedException
    {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin.");
        }
        // Math.toIntExact throws ArithmeticException if the count exceeds the int range, rather
        // than returning a wrapped negative number.
        return Math.toIntExact(m_dataConnectionDao.getAllCount());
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
        // Answered from a process-wide cache of classes that can only be used through an extract,
        // without touching the database.
        return ExtractOnlyDataConnectionCache.getInstance().getIsExtractOnlyDataConnection(dbClass);
    }

    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_dataConnectionSearchService.getConnectionTypeToDataConnectionCountMap(user, filterParams);
    }

    /**
     * The service process user argument is not checked here; removal and search index scheduling
     * happen in the overload that takes the owner type and id.
     */
    @Override
    @Transactional(noRollbackFor = PermissionDeniedException.class, rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public void deleteByOwner(IAuthenticatedUser serviceProcessUser, IDataConnection.OwnerType ownerType, int ownerId)
    {
        // the connections' documents leave the search index with them
        deleteByOwner(ownerType, Integer.valueOf(ownerId));
    }

    /**
     * The result is true only when the connection exists and the caller passes a null or empty
     * error list; the server, port, username and password values do not enter into it.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = PermissionDeniedException.class, propagation = Propagation.REQUIRED)
    public boolean checkConnection(IAuthenticatedUser user, int dataConnectionId, String server, String port,
            String username, Boolean embedPassword, String password, List<String> errors)
    {
        // Embedding a password is only allowed when the server settings or the user's role permit it
        if (Boolean.TRUE.equals(embedPassword))
        {
            verifyUserCanEmbedCredentials(user);
        }
        final IDataConnection dataConnection = getDataConnection(user, dataConnectionId);
        return dataConnection != null && (errors == null || errors.isEmpty());
    }

    /**
     * Dispatches attribute lookup by owner type. Flow rows read the flow keychain, workbook and
     * datasource rows read the stored file; an owner type outside these three throws
     * IllegalArgumentException.
     */
    private Map<String, String> getConnAttrs(IAuthenticatedUser user,
            com.elverel.domain.content.dataconnections.entity.DataConnection dc)
    {
        switch (dc.getOwnerType()) {
            case Flow:
                return getConnAttrsForFlows(dc);
            case Datasource:
            case Workbook:
                return getConnAttrsForDatasourceOrWorkbook(user, dc);
            default:
                throw new IllegalArgumentException("Unexpected resource type: " + dc
                        .getOwnerType());
        }
    }

    /**
     * The flow's embedded keychain is decrypted and split into per-connection attribute maps keyed
     * by identifier. The row's name selects its map, so a name absent from the keychain yields
     * null.
     */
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
	 * Loads the owner's file, finds this connection in it and returns its attributes overlaid with
	 * the matched keychain values, so keychain values replace same-named file attributes. It
	 * returns null when the connection is not in the file or has no attributes.
	 */
	private Map<String, String> getConnAttrsForDatasourceOrWorkbook(IAuthenticatedUser user,
	                                                                com.elverel.domain.content.dataconnections.entity.DataConnection dc) {
		IPublishedResource resource = getResourceForDataConnection(dc);
		com.elverel.nativeapi.connections.ConnectionInfo connectionInfo = getConnectionInfoForDatasourceOrWorkbook(dc, resource);
		Map<String, String> connAttrs;
		if (connectionInfo != null && !connectionInfo.getConnectionAttributes().isEmpty()) {
			String decKeychain = m_encryptedAttributesService.decryptAttribute(resource.getEmbeddedAndAssetKey()).getPlainText();
			connAttrs = connectionInfo.getConnectionAttributes();
			Map<String, String> matchAttrs = getMatchedKeychainAttrs(user, new DataConnection(dc), decKeychain);
			if (!CollectionUtils.isEmpty(matchAttrs)) {
				connAttrs.putAll(matchAttrs);
			}
		} else {
			connAttrs = null;
		}
		return connAttrs;
	}

	/**
	 * Parses the keychain text and asks it for the item matching the row's keychain attributes. An
	 * empty or null match is logged at info and returned as is.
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
			// Items flagged as an embedded user keychain or a managed keychain only point at
			// credentials stored elsewhere, so their real values are fetched from the keychain
			// service for the user's site.
			if (Boolean.valueOf(matchedAttrs.get("embedded-user-keychain"))
					|| Boolean.valueOf(matchedAttrs.get("managed-keychain"))) {
				matchedAttrs = m_keychainService.getOAuthInnerKeychainValuesForSingleConnectionChecking(user.getSiteId(), dcKeychainAttrs, matchedAttrs);
			}
		}
		return matchedAttrs;
	}

	/**
	 * Copies the owner's file to a temp file, parses it and deletes the copy in the finally block,
	 * even when parsing throws. For workbooks the first datasource that contains a matching
	 * connection wins.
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
	 * Returns a local temp copy of the resource's stored file, which the caller must delete.
	 * Datasources with a separated file are read from it first, and an IOException there is logged
	 * at debug before falling back to the regular copies.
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

		// A resource with either reduced id set is read from its reduced copy; otherwise the full
		// copy is read.
		boolean useReduced = isReducedPublishedResource(resource);

		Long repoId = useReduced ? resource.getRepositoryExtractDataId() : resource.getRepositoryDataId();
		String sosId = useReduced ? resource.getReducedDataId() : resource.getDataId();
		String sosType = useReduced ? resource.getReducedSosType() : resource.getSosType();

		// The storage registry is consulted only when a storage id exists. Without one, or without
		// an access object for the type, the repository id is tried next.
		IAccess access = sosId != null ? m_registry.getAccess(sosType) : null;

		if (access != null) {
			File resourceFile = createTempResourceFile();
			boolean hasSosFile = access.copyFile(sosId, resourceFile);

			// A failed copy deletes the empty temp file before throwing, so no temp file is left
			// behind on this path.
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
			// Repository fallback: the file is written to the temp path, and the temp file is
			// removed again if the repository call fails.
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
			// Neither a storage id with a registered access object nor a repository id is
			// available. The IllegalStateException is caught and logged by the repository-editing
			// callers.
			throw new IllegalStateException("File not found in any repository for "
					+ resource.getResourceType() + " with id " + resource.getId());
		}
	}

	/**
	 * Temp names start with "resourceFile" and end with ".tmp". The checked IOException is
	 * rethrown unchecked so callers need no throws clause.
	 */
	private File createTempResourceFile() {
		try {
			return File.createTempFile("resourceFile", ".tmp");
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	/**
	 * Writes an edited file back to every store the resource already uses and records the new ids
	 * on the resource, which the caller persists. Datasources first go to the separated store when
	 * that feature is active for the site, and any failure there is wrapped in a runtime
	 * exception.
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

		// Outside public mode, with the feature that disables monolith saves active for the site,
		// a datasource keeps only the separated copy. All four storage ids are cleared and the
		// method returns before any other store is written.
		if (!m_app.getBool("public.enabled") &&
				resource.getResourceType() == IPublishedResource.Type.Datasource &&
				m_featureActivationService.isFeatureActive("TDSDisableSaveInMonolith", resource.getSiteId())) {
			resource.setDataId(null);
			resource.setRepositoryDataId(null);
			resource.setReducedDataId(null);
			resource.setRepositoryExtractDataId(null);
			return;
		}

		// Full copy: goes to the registry store if that type is enabled and a storage id exists,
		// otherwise to the repository if a repository id exists. Outside public mode this happens
		// only when no reduced copy is recorded. For example, a workbook with a full and a reduced
		// storage id rewrites only its reduced copy, while in public mode both are rewritten.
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

		// Reduced copy: rewritten in the registry store or the repository, whichever already holds
		// it. The other id is cleared so only one location stays recorded.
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

	/**
	 * Inserts the file as a new repository item and returns its id; repository errors are rethrown
	 * unchecked with a status info.
	 */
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
	 * Same test getResourceFile uses to choose between the reduced and full copies.
	 */
	private boolean isReducedPublishedResource(IPublishedResource resource) {
		return resource.getRepositoryExtractDataId() != null || resource.getReducedDataId() != null;
	}

	/**
	 * Adds the entry only for a non-null value, leaving any existing mapping for the key
	 * untouched.
	 */
	private <K, V> void putValueIfNotNull(Map<K, V> map, K key, V value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Builds the user context sent with connection checks. Protocol buffer setters reject null
	 * strings, hence nullToEmpty on every string field taken from user, group and site data.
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
	 * The OAuth client name this server writes for managed keychain connections;
	 * getCommonUserOAuthCredential compares against it.
	 */
	private String getOAuthClientString() {
		if (m_app.getBool("public.enabled"))
			return "public-server";
		return "server";
	}

	/**
	 * Summarises which credential all the given connections share. The ids must be non-empty,
	 * manageable by the user and of one class. Each connection is sorted into custom OAuth,
	 * managed keychain, embedded username or none, and a single shared username is reported only
	 * when one bucket holds exactly one username and the others are empty.
	 */
	public ICommonUserOAuthCredential getCommonUserOAuthCredential(IAuthenticatedUser user, List<Integer> dataConnectionIds) {
		verifyDataConnectionIds(dataConnectionIds);
		verifyCanManageDataConnections(user, dataConnectionIds);
		String dbclass = verifyAndGetAllSameDBClassInfo(dataConnectionIds);
		IKeychainEntry userSetKeychainEntry = null;
		CommonUserOAuthCredential commonOAuthCredential = new CommonUserOAuthCredential();

		Set<String> dataconnectionUsernames = Sets.newHashSet();
		Set<String> customDataconnectionUsernames = Sets.newHashSet();
		Set<String> managedKeychainUsernames = Sets.newHashSet();

		// Groups the user's keychain entries for this class by username, so each connection below
		// is matched against just the entries with its username.
		Map<String, List<IKeychainEntry>> usernameToKeychainEntryMap = Maps.newHashMap();
		List<IKeychainEntry> keychainEntries = m_keychainService.getKeychainEntriesForUserByDBClass(user, dbclass);
		for (IKeychainEntry keychainEntry : keychainEntries) {
			List<IKeychainEntry> entries = usernameToKeychainEntryMap.getOrDefault(keychainEntry.getUsername(), new ArrayList<>());
			entries.add(keychainEntry);
			usernameToKeychainEntryMap.put(keychainEntry.getUsername(), entries);
		}

		// Connections without keychain attributes are skipped and do not count toward any bucket,
		// including none.
		for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : getDataConnectionsByIds(dataConnectionIds)) {
			Map<String, String> keychainAttrs = dc.getKeychainConnectionAttributes();
			if (keychainAttrs == null) {
				continue;
			}
			String oauthClient = keychainAttrs.get("oauth-client");
			String username = keychainAttrs.get("username");
			String serverUserId = keychainAttrs.get("server-userid");
			String serverOAuthClient = getOAuthClientString();
			// Custom OAuth connections are tied to the user's entry with the same username,
			// instance URL and role, compared null-safely. Connections without such an entry add
			// nothing.
			if ("server-custom".equals(oauthClient) && username != null && serverUserId != null) {
				IKeychainEntry resultEntry = null;
				List<IKeychainEntry> entries = usernameToKeychainEntryMap.getOrDefault(username, new ArrayList<>());
				for (IKeychainEntry entry : entries) {
					String instanceUrl = keychainAttrs.get("instanceurl");
					String role = keychainAttrs.get("role");
					if (StringUtils.equals(instanceUrl, entry.getInstanceUrl()) && StringUtils.equals(role, entry.getRole())) {
						resultEntry = entry;
						break;
					}
				}
				if (resultEntry != null) {
					// Remembers the first matched entry. A later different entry leaves it
					// unchanged, but its username still enters the set, so two different usernames
					// give a set size of two and no single entry is reported.
					if (userSetKeychainEntry == null || userSetKeychainEntry.getId() == resultEntry.getId()) {
						userSetKeychainEntry = resultEntry;
					}
					dataconnectionUsernames.add(resultEntry.getUsername());
				}
			} else if (serverOAuthClient.equals(oauthClient) && username != null && dc.getPassword()) {
				managedKeychainUsernames.add(username);
			} else if (!Strings.isNullOrEmpty(username) && dc.getPassword()) {
				customDataconnectionUsernames.add(username);
			} else {
				// Any connection that fits no bucket marks the whole set as having no common
				// credential.
				commonOAuthCredential.setHasNone(true);
			}
		}

		commonOAuthCredential.setHasEmbedded(!customDataconnectionUsernames.isEmpty());
		commonOAuthCredential.setHasManagedKeychain(!managedKeychainUsernames.isEmpty());
		commonOAuthCredential.setHasOAuthCredential(!dataconnectionUsernames.isEmpty());

		// Returns with only the three has-flags set once any connection had no credential, without
		// choosing a username.
		if (commonOAuthCredential.hasNone()) {
			return commonOAuthCredential;
		}
		// Example: three custom OAuth connections all matched to entry 7 for "ana", and no other
		// buckets used, report entry 7 and username "ana". One more connection with an embedded
		// password and any username makes no username get reported.
		if (dataconnectionUsernames.size() == 1 && customDataconnectionUsernames.isEmpty() && managedKeychainUsernames.isEmpty()) {
			commonOAuthCredential.setKeychainEntryId(userSetKeychainEntry.getId());
			commonOAuthCredential.setKeychainEntryUsername(userSetKeychainEntry.getUsername());
		} else if (customDataconnectionUsernames.size() == 1 && dataconnectionUsernames.isEmpty() && managedKeychainUsernames.isEmpty()) {
			commonOAuthCredential.setKeychainEntryUsername(customDataconnectionUsernames.iterator().next());
		} else if (managedKeychainUsernames.size() == 1 && dataconnectionUsernames.isEmpty() && customDataconnectionUsernames.isEmpty()) {
			commonOAuthCredential.setKeychainEntryUsername(managedKeychainUsernames.iterator().next());
		}

		return commonOAuthCredential;
	}

	/**
	 * Gets the data connection entities for the given ids.
	 */
	@Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	private List<com.elverel.domain.content.dataconnections.entity.DataConnection> getDataConnectionsByIds(List<Integer> dataConnectionIds) {

		return m_dataConnectionDao.findByIds(dataConnectionIds);
	}

    /**
     * Collects the distinct classes of the rows. Zero rows, as for ids that all fail to resolve,
     * or two classes such as a mix of two databases, throw InvalidParameterException; exactly one
     * class is returned.
     */
    private String verifyAndGetAllSameDBClassInfo(final List<Integer> dataConnectionIds){
        final Set<String> dbClassSet = new HashSet<>();

        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByIds(dataConnectionIds);
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection: dataConnections) {
            dbClassSet.add(dataConnection.getDBClass());
        }

        if(dbClassSet.size() != 1) {
            throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_OAUTH_NOT_ALL_EQUAL_DBCLASS, "All data connections must be the same data source class");
        }
        return dbClassSet.iterator().next();
    }

    /**
     * Web data connector, cloud file, generic auth and legacy OAuth classes are editable
     * unconditionally. Any other class is editable only when custom OAuth is enabled for it for
     * this user; otherwise it throws with subclass "none".
     */
    @VisibleForTesting
    public void verifyOAuthDBClassIsEditable(final IAuthenticatedUser user, final String dbClass) {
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
            throwNotEditableOAuthClassException(dbClass, "none");
        }
    }

    /**
     * Always throws; the message names the class and subclass.
     */
    private void throwNotEditableOAuthClassException(final String dbClass, final String dbSubClass) {
        final String errorMsgFormat = "dbClass: %s dbSubClass: %s is not editable";
        throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_NOT_EDITABLE_OAUTH_DBCLASS, String.format(errorMsgFormat, dbClass, dbSubClass));
    }

    /**
     * Shared precondition for every bulk edit: a null or empty id list is an invalid parameter.
     */
    private void verifyDataConnectionIds(final Collection<Integer> dataConnectionIds) {
        if(dataConnectionIds == null || dataConnectionIds.isEmpty()) {
            throw new InvalidParameterException(DataConnectionErrorCode.DATA_CONNECTION_NULL_OR_EMPTY_DATA_CONNECTION_IDS, "Empty or null data connection id list to updateConnections");
        }
    }

    private void verifyCanManageResource(final IAuthenticatedUser user, final IPublishedResource resource) {
        // System admins, site admins and the resource owner pass the first test. A site admin
        // acting on a resource of another site is then rejected with not-found rather than
        // permission-denied, so the resource's existence is not confirmed.
        if(!(user.isSystemAdmin() || user.isSiteAdmin() || user.getUserId() == resource.getOwnerId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, String.format("User id '%d' is not a system admin, site admin, or does not own the resource", user.getUserId()));
        } else if (user.isSiteAdmin() && resource.getSiteId() != user.getSiteId()) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Cannot find all data connection ids specified as arguments");
        }
    }

    /**
     * Single-LUID form of the batch lookup. It returns null when the LUID is not a connection of
     * the user's site or its owner has no permission data.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {FeatureNotEnabledException.class, UnsupportedOperationException.class}, propagation = Propagation.REQUIRED)
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID contentLuid, PermissionDataParams parameters) {
        Map<String, PermissionData> resourcePermissions = getPermissionDataByLuids(authenticatedUser, contentType, Lists.newArrayList(contentLuid), parameters);
        return resourcePermissions.get(contentLuid.toString());
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {FeatureNotEnabledException.class}, propagation = Propagation.REQUIRED)
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authenticatedUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams parameters) {
        // Resolves the LUIDs within the user's site, gathers owner ids per owner type, fetches
        // owner permission data in one batch per type, and hands each connection LUID its owner's
        // data.
        List<IDataConnection> dataConnections = findBySiteIdAndLuids(authenticatedUser, contentLuids);
        Map<IDataConnection.OwnerType, Set<Integer>> ownerIds = new LinkedHashMap<>();
        Map<IDataConnection.OwnerType, Map<Integer, PermissionData>> permissionDataMap = new LinkedHashMap<>();
        Map<String, Set<String>> contentOwnerIdMap = new LinkedHashMap<>();

        // findBySiteIdAndLuids returns an empty list rather than null, so unknown LUIDs end up in
        // an empty result through the loops below.
        if (dataConnections == null) {
            return new LinkedHashMap<String, PermissionData>();
        }

        // Every owner type gets empty buckets up front, so constructOwnerData and the lookups
        // below can call get without null checks.
        for (IDataConnection.OwnerType ownerType: IDataConnection.OwnerType.values()) {
            ownerIds.put(ownerType, new LinkedHashSet<>());
            permissionDataMap.put(ownerType, new LinkedHashMap<>());
        }

        // Connections whose owner type is not workbook, datasource or flow throw
        // UnsupportedOperationException there, which is excluded from rollback on the single-LUID
        // entry point.
        constructOwnerData(dataConnections, ownerIds, contentOwnerIdMap);

        // Now, fetch the permission data from the underlying services.
        for (IDataConnection.OwnerType ownerType : ownerIds.keySet()) {
            // Only owner types that have ids are queried, so a request for workbook connections
            // makes no datasource or flow lookup.
            List<Integer> ownerIdsForType = new ArrayList<>(ownerIds.get(ownerType));
            if (!ownerIdsForType.isEmpty()) {
                permissionDataMap.get(ownerType).putAll(
                    getOwnerPermissionData(authenticatedUser, ownerType, ownerIdsForType, parameters)
                );
            }
        }

        Map<String, PermissionData> collectedPermissionData = new LinkedHashMap<>();

        for (String ownerKey : contentOwnerIdMap.keySet()) {
            // Keys have the form "Type:id", for example "Workbook:42". Splitting at the last colon
            // gives the enum name "Workbook" and owner id 42.
            final int separator = ownerKey.lastIndexOf(':');
            Pair<IDataConnection.OwnerType, Integer> ownerMapKey = Pair.of(
                IDataConnection.OwnerType.valueOf(ownerKey.substring(0, separator)), Integer.valueOf(ownerKey.substring(separator + 1)));
            Set<String> contentLuidSet = contentOwnerIdMap.get(ownerKey);

            // A missing entry, for example an owner deleted since the connections were read, drops
            // those LUIDs from the result instead of failing the request.
            PermissionData permData = permissionDataMap.get(ownerMapKey.getLeft()).get(ownerMapKey.getRight());
            // if for some reason the owner was deleted between fetching data connections and getting the permission data, don't fail the request.
            if (permData != null) {
                for (String contentLuid: contentLuidSet) {
                    collectedPermissionData.put(contentLuid, permData);
                }
            }
        }

        return collectedPermissionData;
    }

    /**
     * Permission data of the owning workbooks, datasources or flows, keyed by owner id. It is read
     * through the content permission service by the owners' luids.
     */
    private Map<Integer, PermissionData> getOwnerPermissionData(final IAuthenticatedUser user, final IDataConnection.OwnerType ownerType,
                                                               final List<Integer> ownerIds, final PermissionDataParams parameters) {
        // Maps the connection owner type to the content type the permission service understands;
        // types outside the three known ones throw UnsupportedOperationException.
        final ContentType ownerContentType;
        switch (ownerType) {
            case Workbook:
                ownerContentType = ContentType.WORKBOOK;
                break;
            case Datasource:
                ownerContentType = ContentType.DATASOURCE;
                break;
            case Flow:
                ownerContentType = ContentType.FLOW;
                break;
            default:
                throw new UnsupportedOperationException("fetch permission data is not supported for DataConnection with OwnerType " + ownerType.name());
        }
        // Owners are looked up one at a time to get their LUIDs; owners that no longer exist are
        // left out, and a map from LUID back to owner id is kept for translating the answer.
        final Map<String, Integer> luidToOwnerId = new LinkedHashMap<>();
        for (Integer ownerId : ownerIds) {
            final String ownerLuid;
            switch (ownerType) {
                case Workbook:
                    final com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findById(ownerId);
                    ownerLuid = workbook == null ? null : workbook.getLuid();
                    break;
                case Datasource:
                    final com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceDao.findById(ownerId);
                    ownerLuid = datasource == null ? null : datasource.getLuid();
                    break;
                default:
                    final com.elverel.domain.content.flows.entity.Flow flow = m_flowDao.findById(ownerId);
                    ownerLuid = flow == null ? null : flow.getLuid();
                    break;
            }
            if (ownerLuid != null) {
                luidToOwnerId.put(ownerLuid, ownerId);
            }
        }
        final Map<Integer, PermissionData> result = new LinkedHashMap<>();
        // Returns an empty map without calling the permission service when no owner could be
        // found.
        if (luidToOwnerId.isEmpty()) {
            return result;
        }
        // Role data is included only when parameters are given and ask for it. The answer is
        // re-keyed from LUID to owner id, and LUIDs the service returns but this map lacks are
        // ignored.
        final Map<String, PermissionData> byLuid = m_contentPermissionService.getPermissionDataForContents(user, ownerContentType,
            luidToOwnerId.keySet().stream().map(UUID::fromString).collect(Collectors.toList()), parameters != null && parameters.includeRoleData);
        byLuid.forEach((luid, permissionData) -> {
            final Integer ownerId = luidToOwnerId.get(luid);
            if (ownerId != null) {
                result.put(ownerId, permissionData);
            }
        });
        return result;
    }

    /**
     * The workbook, datasource or flow that owns connections of the given owner type and id, or
     * null when there is none.
     */
    private IPublishedResource findOwningResource(final IDataConnection.OwnerType ownerType, final Integer ownerId) {
        // Null owner type or id, or an owner type outside the three handled, gives null rather
        // than an exception.
        if (ownerType == null || ownerId == null) {
            return null;
        }
        switch (ownerType) {
            case Workbook:
                return (IPublishedResource) m_workbookDao.findById(ownerId);
            case Datasource:
                return (IPublishedResource) m_datasourceDao.findById(ownerId);
            case Flow:
                return (IPublishedResource) m_flowDao.findById(ownerId);
            default:
                return null;
        }
    }

    /**
     * Fills the per-type owner id sets and the "Type:id" to connection-LUID map. Several
     * connections of one owner share a key, so the owner's permission data is fetched once and
     * given to all of them.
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

    /**
     * The permission framework routes DATACONNECTION content requests to this provider.
     */
    public List<ContentType> handledContentTypes() {
        return Lists.newArrayList(ContentType.DATACONNECTION);
    }

    /**
     * Datasource form: embeds the caller's OAuth keychain entry, chosen by class, username,
     * instance URL and role, in every connection of that class in the datasource.
     */
    public void embedOAuthUserKeychainDatasource(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int datasourceId,
            final String username,
            final String dbClass,
            final String instanceUrl,
            final String role) {

        embedOAuthUserKeychain(jobProgressHandler, user, IDataConnection.OwnerType.Datasource, datasourceId, username, dbClass, instanceUrl, role);
    }

    /**
     * The caller's keychain entry must exist, or KEYCHAIN_ENTITY_NOT_FOUND is thrown naming the
     * username. The owner's connections of that class are then rewritten through the OAuth edit
     * path.
     */
    private void embedOAuthUserKeychain(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            IDataConnection.OwnerType ownerType,
            int ownerId,
            final String username,
            final String dbClass,
            final String instanceUrl,
            final String role) {

        final IKeychainEntry keychainEntry = m_keychainService.getKeychainEntryForUserByDBClassAndUsernameAndInstanceUrlAndRole(user, dbClass, username, instanceUrl, role);

        if (keychainEntry == null) {
            throw new NotFoundException(CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND, username);
        }

        // If the owner has no connection of that class, the id list is empty and
        // updateConnectionsOAuth rejects it as an invalid parameter.
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByOwnerAndClass(ownerId, dbClass, ownerType);
        List<Integer> dataConnectionIds = dataConnections.stream().map(com.elverel.domain.content.dataconnections.entity.DataConnection::getId).collect(Collectors.toList());

        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, keychainEntry.getId());
    }

    /**
     * Workbook form of the same embedding; the owner type passed on is Workbook.
     */
    public void embedOAuthUserKeychainWorkbook(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int workbookId,
            final String username,
            final String dbClass,
            final String instanceUrl,
            final String role) {

        embedOAuthUserKeychain(jobProgressHandler, user, IDataConnection.OwnerType.Workbook, workbookId, username, dbClass, instanceUrl, role);

    }

    /**
     * Applies a keychain entry, which must belong to the user, to the subset of given connections
     * whose class and subclass equal the entry's. Objects.equal treats two nulls as equal.
     */
    public void associateCredentialWithConnections(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final Integer oauthCredentialId,
            final Integer resourceId,
            final List<IDataConnection> dataConnections,
            final IKeychainService.ResourceType resourceType) {

        IKeychainEntry keychainEntry = m_keychainService.getKeychainEntryByIdAndUserId(user, oauthCredentialId);
        if (keychainEntry == null) {
            throw new NotFoundException(CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND,
                    "keychainEntry is null for "
                            + (resourceType == IKeychainService.ResourceType.WORKBOOK ? "workbook" : "datasource")
                            + " id: " + resourceId + ", credential id: " + oauthCredentialId);
        }
        List<Integer> dataConnectionIds = dataConnections.stream()
                .filter(c -> Objects.equal(c.getDBClass(), keychainEntry.getDbClass()) &&
                        Objects.equal(c.getDBSubClass(), keychainEntry.getDbSubClass()))
                .map(IDataConnection::getId)
                .collect(Collectors.toList());

        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, keychainEntry.getId());
    }

    /**
     * Datasource form of switching OAuth connections of a class back to prompting. The null
     * keychain id makes the OAuth strategy clear the password flag and the server user id.
     */
    public void setPromptForOAuthDatasource(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int datasourceId,
            final String dbClass) {
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByOwnerAndClass(datasourceId, dbClass, IDataConnection.OwnerType.Datasource);
        List<Integer> dataConnectionIds = dataConnections.stream().map(com.elverel.domain.content.dataconnections.entity.DataConnection::getId).collect(Collectors.toList());

        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, null);
    }

    /**
     * Workbook form of switching OAuth connections back to prompting.
     */
    public void setPromptForOAuthWorkbook(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int workbookId,
            final String dbClass) {

        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByOwnerAndClass(workbookId, dbClass, IDataConnection.OwnerType.Workbook);
        List<Integer> dataConnectionIds = dataConnections.stream().map(com.elverel.domain.content.dataconnections.entity.DataConnection::getId).collect(Collectors.toList());

        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, null);
    }

    /**
     * Checks in order: ids present, keychain entry owned by the user when an id is given, one
     * shared class, and that class editable. Only then does the edit run. The returned map holds
     * the exception for each connection that failed.
     */
    public Map<Integer, Exception> updateConnectionsOAuth(IJobProgressHandler jobProgressHandler, IAuthenticatedUser user, List<Integer> dataConnectionIds, Integer keychainEntryId) {
        verifyDataConnectionIds(dataConnectionIds);

        IKeychainEntry keychainEntry = null;
        if (keychainEntryId != null) {
            keychainEntry = m_keychainService.getKeychainEntryByIdAndUserId(user, keychainEntryId);

            if (keychainEntry == null) {
                throw new NotFoundException(CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND, "Keychain entry not found when editing OAuth connections");
            }
        }

        String dbclass = verifyAndGetAllSameDBClassInfo(dataConnectionIds);
        verifyOAuthDBClassIsEditable(user, dbclass);

        UpdateConnectionsOAuth updateConnections = new UpdateConnectionsOAuth(user, keychainEntry);
        return updateConnectionsImpl(jobProgressHandler, user, updateConnections, dataConnectionIds);
    }

    /**
     * Strategy for updateConnectionsImpl. Per resource it calls beginResource, then
     * updateKeychainAndDataConnection and flushOAuthKeychainUsage for each connection, then
     * updateRepositoryFile once with the names of the connections that succeeded.
     * continueOnFailure is read after all resources to decide whether any failure rolls the
     * transaction back.
     */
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
     * External attribute edit of the given connections. Permission to manage each owner is checked
     * later inside the edit transaction, not here.
     */
    public Map<Integer, Exception> updateConnections(IJobProgressHandler jobProgress,
                                                     IAuthenticatedUser user,
                                                     List<Integer> dataConnectionIds,
                                                     String server, String port, String username, Boolean embedPassword, String password,
                                                     boolean continueOnFailure, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
        verifyDataConnectionIds(dataConnectionIds);
        // verify user can update given connections 
        // delay verification until we process a connection
        
        if( server == null 
         && port == null
         && username == null 
         && password == null 
         && queryTaggingEnabled == null) {
            // Reached when server, port, username, password and query tagging are all null;
            // embedPassword or usingRemoteQueryAgent alone do not count as an edit.
            throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_MISSING_ARGS,
                    "Attempt to update a connection with no valid attributes");
        }

        // Embedding a password requires permission to embed credentials
        if( Boolean.TRUE.equals( embedPassword ) && ( password != null )) {
            // Asking to embed without supplying a password does not trigger the embed-credentials
            // check.
            verifyUserCanEmbedCredentials( user );
        }
        
        // The strategy carries the requested values; null means leave the attribute unchanged.
        DataConnectionService.UpdateConnectionsExternal dcu
            = new DataConnectionService.UpdateConnectionsExternal(
                server, port, username, embedPassword, password, continueOnFailure, usingRemoteQueryAgent, queryTaggingEnabled);
        
        return updateConnectionsImpl( jobProgress, user, dcu, dataConnectionIds );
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
        // Clears the password flag on every connection owned by the user and schedules each for
        // search reindexing; the service process check runs before any row is read.
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();

        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can transfer workbook and view ownership");
        }

        // Rows are changed through the entity loaded in this transaction, with no explicit persist
        // call, and each id is queued as a search index update.
        Set<Integer> dataConnectionIds = m_dataConnectionDao.findIdsOwnedByUser(userId);
        for (int dataConnectionId : dataConnectionIds)
        {
            com.elverel.domain.content.dataconnections.entity.DataConnection dc =
                (com.elverel.domain.content.dataconnections.entity.DataConnection)
                    m_dataConnectionDao.findById(dataConnectionId);
            dc.setPassword(false);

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
        // An empty or null list returns before the permission check, so any user may call it with
        // no ids.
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
            String oauthClient = (ca == null) ? null : ca.get("oauth-client");
            // Connections whose OAuth client is the exact string "server" keep their password flag
            // and attributes.
            if ("server".equals(oauthClient))
            {
                // server-managed oauth connections are left untouched
                continue;
            }

            // other oauth clients lose their server user id
            if (!Strings.isNullOrEmpty(oauthClient))
            {
                ca.remove("server-userid");
                dc.setKeychainConnectionAttributes(ca);
            }
            // Every connection not skipped above loses its password flag, including those with no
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
        // Clears the extract flag on every connection of the datasource and queues each for
        // reindexing. A datasource with no connections is treated as not found.
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        Collection<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs =
                m_dataConnectionDao.findByDatasourceId(targetDsId);
        if (CollectionUtils.isEmpty(dcs))
        {
            throw new NotFoundException(
                    CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                    "DataConnection not found when remove extract entries for DataConnections");
        }
        // Null rows are filtered out before clearExtractFlag, but the count logged afterwards
        // includes them.
        dcs.stream().filter(dc -> dc != null).forEach(
                dc -> clearExtractFlag(tracker, dc));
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
        // Builds a Modified event stamped with the current time, the acting user and the user's
        // site LUID (empty when the user has none).
        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
        .setChangeEventType(DatasourceLifeCycleEventType.Modified)
        .setDatasource( new com.elverel.domain.content.datasources.Datasource( rds ) )
        .setAuthenticatedUser(user)
        .setDatasourceChangedAt( new Date() )
        .setSiteLuid( m_siteService.getSiteLuidOrEmptyStringForUser( user ) )
        .build(); 
        
        // Delivery waits for commit, so observers never see a change that is later rolled back.
        m_datasourceChangeObservers.notifyObserversAfterTransactionCommit( changeMetadata );    
    }

    /**
     * Based on resource type, add workbook Ids that need to be reindexed.
     *
     * @param resource Resource from which to calculate workbook Ids to be reindexed
     * @param workbookIdsForReindexing set that collects workbook Ids to be reindexed
     */
    private void findWorkbookIdsForReindexing(final IPublishedResource resource, Set<Integer> workbookIdsForReindexing) {
        // A datasource change affects every workbook that uses it, found with a cross-site query;
        // a workbook adds only itself, and flows add nothing.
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
        // Returns early so the keychain's string form is built only when debug logging is on.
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
        // Rewrites the resource's stored file so the named connections use custom OAuth, then
        // saves the new file through saveResourceFile. Both temp files are deleted in the finally
        // block, whether or not the edit succeeds.
        File resourceFile = null;
        File resourceFileEdited = null;
        try {
            // The output temp file is created before the input is fetched, so both exist by the
            // time the native edit runs.
            resourceFileEdited = File.createTempFile("resourceFileEdited", ".tmp");
            resourceFile = getResourceFile(resource);
            m_vqlServerService.designateCustomOAuth(resourceFile, resourceFileEdited, resource.getResourceType(),
                connectionNames, embeddedUsername);
            // Saving updates the resource's storage ids in memory; the resource entity must be
            // persisted by the surrounding transaction for them to stick.
            saveResourceFile(resource, resourceFileEdited);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        } finally {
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
        // A non-null login name becomes the row username and the keychain username. A non-null
        // server user id embeds the credential: password flag true and "server-userid" set. A null
        // id clears both. The client is always marked "server-custom". For example, id "15" and
        // login "ana" give username ana, password true, server-userid 15, oauth-client
        // server-custom.
        final Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
        if (oAuthLoginName != null) {
            dc.setUsername(oAuthLoginName);
            dcKeychainAttrs.put("username", oAuthLoginName);
        }
        if( oAuthUsername != null ) {
            dc.setPassword( true );
            dcKeychainAttrs.put( "server-userid", oAuthUsername );
        } else {
            dc.setPassword( false );
            dcKeychainAttrs.remove( "server-userid" );
        }

        dcKeychainAttrs.put("oauth-client", "server-custom");
        dc.setKeychainConnectionAttributes(dcKeychainAttrs);
    }

    /**
     * Builds the attribute edits for the stored file; only non-null arguments appear. Example:
     * server "dbhost", port "5432" and the rest null or false give {server=dbhost, port=5432}. An
     * OAuth connection adds "server-oauth" with an empty value as a marker.
     */
    @VisibleForTesting
    public Map<String, String> getChangedAttrsMap( String server, String port, String username, boolean isOAuth,  Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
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
    	// Instance form that passes the OAuth test of the connection types service into the static
    	// overload.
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
        // Applies the non-null edits to the row and mirrors them into its keychain attributes;
        // flow rows get a throwaway map so their keychain attributes are never written.
        Map<String, String> dcKeychainAttrs;

        // Keychains for flows are not used.
        if ((dc.getOwnerType() == IDataConnection.OwnerType.Flow)) {
            dcKeychainAttrs = new HashMap<>();
        }
        else {
            dcKeychainAttrs = dc.getKeychainConnectionAttributes();
        }
        // The server is replaced only when the row already has one, so connections without a
        // server, such as file connections, are left alone.
        if( server != null && dc.getServer() != null) {
            // if the connection has server field set already
            dc.setServer(server);
            dcKeychainAttrs.put("server", server);
        }
        // The port is replaced only when non-empty and the row already has a port. "0" or "-5"
        // throw invalid port, and "abc" throws NumberFormatException, rethrown as invalid port.
        // The keychain port is written only if the keychain already has a port key.
        if( ( Strings.isNullOrEmpty( port ) == false ) && ( dc.getPort() != null )) {
            // if the connection has port field set already 
            // validate  the requested value
            int portNum = 0;
            try {
                portNum = Integer.parseInt( port );
                if( portNum <= 0 ) {
                    throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_INVALID_PORT, 
                                                         "The given port was negative.");
                 } 
                dc.setPort(portNum);
                if (dcKeychainAttrs.containsKey("port")) {
                    dcKeychainAttrs.put("port", port);
                }
            } catch( NumberFormatException e ) {
                throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_INVALID_PORT,
                                                     "The given port was not a number.");
            } 
        } 
        // A username is applied to the row even if empty; the keychain copy changes only when it
        // already has a username key.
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
            // Embedding needs both a password and embedPassword true. embedPassword false clears
            // the flag, and embedPassword null leaves it as it was even if a password is given.
            dc.setPassword( true );
        // not to embed the password
        } else if( Boolean.FALSE.equals( embedPassword ) ) {
            dc.setPassword( false );
        }
        // As with the other arguments, null means "leave alone" for these two flags.
        if (usingRemoteQueryAgent != null) {
            dc.setUsingRemoteQueryAgent(usingRemoteQueryAgent);
        }
        if (queryTaggingEnabled != null) {
            dc.setQueryTaggingEnabled(queryTaggingEnabled);
        }
        // Connections that are OAuth by class or by an OAuth client in their keychain lose the
        // server user id and client, so the connection no longer refers to an OAuth credential
        // after the edit.
        if(isConnectionOAuthFunctor.apply(dc.getDBClass(), dc.getAuthentication())
            || isLikeOAuthConnectionOfKeychainItem( dc, dcKeychainAttrs ) ) {
            // OAuth connection.  Make sure we don't have the keys in the keychain item.
            dcKeychainAttrs.remove("server-userid");
            dcKeychainAttrs.remove("oauth-client");
        }

        // Flow rows keep their keychain attributes unchanged because the edits went into a
        // throwaway map.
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
        // True when the keychain attributes name a non-empty OAuth client, whatever the connection
        // class says; null attributes give false.
        return entries != null 
          && ( Strings.isNullOrEmpty( entries.get( "oauth-client" ) ) == false );
    }

    /**
     * Log key/value pairs in data connection entity which can be prone to error when changes are being made
     *
     * @param dc data connection to debug
     */
    private void debugLogDataConnection( com.elverel.domain.content.dataconnections.entity.DataConnection dc, final String msg ) {
        // Builds the log line only when debug is on; a null port prints as "null".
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

    /**
     * Returns map of resource to dataconnection ids that correspond to that resource.
     *
     * @param jobProgress
     * @param dataConnectionIds list of data connection ids to be processed
     *
     * @return map of resource to dataconnection ids
     */
    @VisibleForTesting
    public Map<IPublishedResource, Set<Integer>> getResourceToDataConnectionMap(final IJobProgressHandler jobProgress,
                                                                         final List<Integer> dataConnectionIds) {
        // Groups the connections to edit by owning resource, adds same-class workbook duplicates
        // that share identical keychain attributes, and skips connections that cannot be edited,
        // recording notes for them.
        Map<IPublishedResource, Set<Integer>> resourceMap = Maps.newHashMap();
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnectionsEntities
            = getDataConnectionsByIds(dataConnectionIds);
        
        // Any id that does not resolve makes the sizes differ, so the whole request fails before
        // any grouping; a repeated id may also change the count.
        if (dataConnectionsEntities.size() != dataConnectionIds.size()) {
            throw new NotFoundException( CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Cannot find all data connection ids specified as arguments");
        }

        for( com.elverel.domain.content.dataconnections.entity.DataConnection dc : dataConnectionsEntities ) {

            // Skipped connections leave two notes on the job, one naming the connection and one
            // naming its owner type and id to republish.
            if( !connectionIsModifiable(dc)) {
                jobProgress.addNote( "Data connection '%s' has no associated keychain entry or identifier. Skipping.", dc.getCaption() );
                jobProgress.addNote( "Try republishing %s with id: %d", dc.getOwnerType().toString(), dc.getOwnerId() );
                continue;
            }

            // Get the workbook or datasource that this data connection comes from
            IPublishedResource resource = getResourceForDataConnection(dc);
            // Resources are map keys, so connections of one workbook or datasource share a set and
            // the file is edited once per resource.
            Set<Integer> dataConnections = resourceMap.get(resource);

            if (dataConnections == null) {
                dataConnections = Sets.newHashSet(dc.getId());
                resourceMap.put(resource, dataConnections);
            }
            else {
                dataConnections.add(dc.getId());
            }


            // For workbook connections, also edit other connections of the same workbook
            // that have the same keychain attributes

            if (dc.getOwnerType() ==  IDataConnection.OwnerType.Workbook) {
                // Keychain attributes are non-null here because connectionIsModifiable requires
                // them for workbook rows. Duplicates count only with exactly equal attribute maps;
                // for example two sheets' connections to the same server with identical keychain
                // attributes are edited together.
                List<com.elverel.domain.content.dataconnections.entity.DataConnection> duplicateDcs
                    = m_dataConnectionDao.findByOwnerAndClass(dc.getOwnerType(), dc.getOwnerId(), dc.getDBClass());
                for (com.elverel.domain.content.dataconnections.entity.DataConnection matchingDataConnection : duplicateDcs) {
                    if (!dataConnections.contains(matchingDataConnection.getId()) &&
                        (dc.getKeychainConnectionAttributes()).equals(
                            (matchingDataConnection.getKeychainConnectionAttributes()))) {
                        jobProgress.addNote("Editing duplicate %s data connection '%s' in %s '%s'",
                                            dc.getDBClass(), dc.getCaption(), resource.getResourceType().toString(),
                                            resource.getName());
                        dataConnections.add(matchingDataConnection.getId());
                    }
                }
            }

        }
        return resourceMap;
    }

    /**
     * Used as an internal signal inside updateConnectionsImpl to reach the rollback handling after
     * all resources have been processed.
     */
    @SuppressWarnings("serial")
    private static class RollbackFailureException extends RuntimeException {
        public RollbackFailureException() {
            super();
        }
    }

    /**
     * The decrypted keychain embedded in the resource, or null when the resource has none.
     */
    private Keychain getKeychainOfResource(final IPublishedResource resource) {
        // A resource without an embedded key yields null, which updateConnectionsImpl reports as a
        // not-found failure for the connection.
        if (resource == null || resource.getEmbeddedAndAssetKey() == null) {
            return null;
        }
        return new Keychain(m_encryptedAttributesService.decryptAttribute(resource.getEmbeddedAndAssetKey()).getPlainText());
    }

    /**
     * Returns the workbook, datasource or flow that owns the row, or null when the owner no longer
     * exists.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = Exception.class)
    private IPublishedResource getResourceForDataConnection(com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection) {
        return findOwningResource(dataConnection.getOwnerType(), dataConnection.getOwnerId());
    }

    /**
     * Editable when the row has keychain attributes, or when it is a flow row with a non-empty
     * name, the identifier its flow keychain uses.
     */
    private boolean connectionIsModifiable(com.elverel.domain.content.dataconnections.entity.DataConnection connection) {
        return connection.getKeychainConnectionAttributes() != null || (connection.getOwnerType() == IDataConnection.OwnerType.Flow && !Strings.isNullOrEmpty(connection.getName()));
    }

    private void editConnectionInRepositoryExternal(IAuthenticatedUser user, IPublishedResource resource, List<String> connectionIds, Map<String, String> connectionAttrEdits) {
        // Flows are edited inside the flow document store, which returns a new document name; that
        // name replaces the resource's data id.
        if (resource.getResourceType() == IPublishedResource.Type.Flow) {
            int siteId = resource.getSiteId();
            int flowDocumentId = resource.getId();
            String oldDatabaseName = resource.getDataId();
            String newDatabaseName = m_flowDocumentService.editConnections(user, flowDocumentId, oldDatabaseName, connectionIds, connectionAttrEdits, siteId);
            resource.setDataId(newDatabaseName);
            return;
        }
        else {
            File inResourceFile = null;
            File outResourceFile = null;

            try {
                // Other resources go through temp files. Both are deleted in the finally block,
                // and IOException from temp file creation is rethrown unchecked.
                inResourceFile = this.getResourceFile(resource);
                String fileExtension = FilenameUtils.getExtension(inResourceFile.getPath());
                // The suffix is the input file's extension text, passed to createTempFile without
                // a leading dot.
                outResourceFile = File.createTempFile("resourceFileEdited", fileExtension);
                m_vqlServerService.editConnections(inResourceFile, outResourceFile, resource.getResourceType(), connectionIds, connectionAttrEdits);
                this.saveResourceFile(resource, outResourceFile);
            }
            catch (IOException ioe) {
                throw new UncheckedIOException(ioe);
            }
            finally {
                FileUtils.deleteQuietly(inResourceFile);
                FileUtils.deleteQuietly(outResourceFile);
            }
        }
    }

    /**
     * System admin only; the 0 and Integer.MAX_VALUE paging returns every id linked to the given
     * datasources.
     */
    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public Collection<Integer> findIdsByDatasourceIds(IAuthenticatedUser user, Collection<Integer> datasourceIds) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin.");
        }
        // No upper bound: every matching id is returned.
        return m_dataConnectionDao.findIdsByDatasourceIds(datasourceIds, 0, Integer.MAX_VALUE);
    }

    /**
     * Service process users only; start and length page the ids, and the result is copied into a
     * new list.
     */
    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public List<Integer> findIdsByFlowIds(IAuthenticatedUser user, Collection<Integer> flowIds, int start, int length) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }
        return new ArrayList<>(m_dataConnectionDao.findIdsByFlowIds(flowIds, start, length));
    }

    /**
     * Service process users only; the flags are looked up within the caller's site.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, WorkbookConnectionFlags> findConnectionFlagsForWorkbookIds(IAuthenticatedUser user, Collection<Integer> workbookIds) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }
        return m_dataConnectionDao.findConnectionFlagsForWorkbookIds(user.getSiteId(), workbookIds);
    }

    /**
     * Delegates to the native connection info rules for file-based classes.
     */
    public boolean isConnectionTypeFileBased(String className) {
        return com.elverel.nativeapi.connections.ConnectionInfo.isFileBased(className);
    }

    /**
     * Only the class name and the web data connector service decide the answer; the authentication
     * type argument is not consulted.
     */
    public boolean isConnectionTypeEditable(String className, String authenticationType) {
        return com.elverel.nativeapi.connections.ConnectionInfo.isEditable(className, this.m_webDataConnectorService);
    }

    /**
     * The connection types service decides from class and authentication attribute; used for
     * keychain matching and external edits.
     */
    @Override
    public boolean isConnectionOAuth(String className, String authenticationAttr) {
        return this.m_connectionTypesService.isOAuthConnection(className, authenticationAttr);
    }

    /**
     * Classes in the hard-coded credential list count as OAuth, except one listed class that does
     * so only when its authentication attribute is "oauth". Other classes count when
     * authentication is "oauth" or an OAuth client is named. Null attributes give empty values, so
     * an unlisted class with null attributes is not OAuth.
     */
    public boolean isConnectionUsingOAuth(String className, Map<String, String> connectionAttrs) {
        Set<String> knownOAuthDatabaseNames = (Set) ConnectionTypesService.getCredentialTypesHardCoded().stream().map((ct) -> {
            return ct.className;
        }).collect(Collectors.toSet());
        String authenticationAttr = connectionAttrs == null ? "" : connectionAttrs.get("authentication");
        String oauthClientName = connectionAttrs == null ? "" : connectionAttrs.get("oauth-client");
        if (knownOAuthDatabaseNames.contains(className)) {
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

    /**
     * Reads the connection as the service process user and asks the helper whether its web data
     * connector is local, using the keychain "path" and "filename" values; a row without keychain
     * attributes is not local.
     */
    public boolean isDataConnectionLocalWDC(int dataConnectionId) {
        IAuthenticatedUser admin = this.m_authorizationService.getAuthenticatedServiceProcessUser();
        IDataConnection dataConnection = this.getDataConnection(admin, dataConnectionId);
        Map<String, String> keychainAttrs = dataConnection.getKeychainConnectionAttributes();
        if (keychainAttrs == null) {
            return false;
        } else {
            String filename = (String)keychainAttrs.get("path");
            String wdcSourceId = (String)keychainAttrs.get("filename");
            return this.m_webdataConnectorHelper.isWebDataConnectorLocal(filename, wdcSourceId);
        }
    }

    /**
     * Only one web data connector class has its username converted by the connector service; all
     * others return the username unchanged.
     */
    public String formatUsernameIfNeeded(String className, String username) {
        if ("webdata-direct:intuit-quickbooks".equals(className)) {
            return this.m_webDataConnectorService.convertQBOUserName(username);
        }
        return username;
    }

    /**
     * Returns the classes whose custom OAuth is switched on: three class names when the first
     * switch is on and one when the second is; an empty set when neither is.
     */
    public Set<String> getEnabledCustomOAuthTypes() {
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

    /**
     * Admins and service process users only; the DAO filters the ids to those that exist in the
     * caller's site.
     */
    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public List<Integer> getExistingDataConnectionIds(IAuthenticatedUser user, Collection<Integer> dataConnectionIds) {
        if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "the calling user must be a system admin, service process user, or site admin");
        }
        return m_dataConnectionDao.getExistingDataConnectionIds(dataConnectionIds, user.getSiteId());
    }

    /**
     * System admin only; toIntExact throws ArithmeticException if the count exceeds int.
     */
    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public int getDataConnectionsCount(IAuthenticatedUser user, int siteId) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        return Math.toIntExact(m_dataConnectionDao.getCountBySiteId(siteId));
    }

    /**
     * System admin only; a null or empty id list returns an empty map without a DAO call.
     */
    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public Map<Integer, Integer> getDatasourceIdToDataConnectionCountMap(IAuthenticatedUser user, List<Integer> sourceIds) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin.");
        }
        if (sourceIds != null && !sourceIds.isEmpty()) {
            return m_dataConnectionDao.getDatasourceIdToDataConnectionCountMap(sourceIds);
        }
        return new HashMap<>();
    }

    /**
     * Checks the given attribute sets against the editable connections in a workbook file. Each
     * set matches at most one connection and each connection consumes at most one set; leftover
     * sets become not-found errors and matched connections are checked live. The caller's set is
     * emptied of matched entries.
     */
    @Override
    public List<ConnectionException> checkWorkbookFileConnections(IAuthenticatedUser user, File workbook, Set<Map<String, String>> attrsToCheck, String attrsString) {
        Preconditions.checkNotNull(attrsToCheck);
        Preconditions.checkArgument(!attrsToCheck.isEmpty(), "No connections are given");
        List<DatasourceInfo> datasources = this.m_connectionHandler.extractDatasourceInfoFromWorkbookFile(workbook);
        // Duplicate connections across datasources are collapsed first, then non-editable ones are
        // dropped, so asking about a non-editable connection produces a not-found error.
        List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsInWorkbook = (List) DatasourceInfoUtils.getUniqueConnections(datasources).stream().filter((cInfo) -> {
            return cInfo.isEditable(this.m_webDataConnectorService);
        }).collect(Collectors.toList());
        List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsToCheck = new ArrayList();

        for (com.elverel.nativeapi.connections.ConnectionInfo editableConnection : connectionsInWorkbook) {
            if (attrsToCheck.size() == 0) {
                break;
            }

            for (Map<String, String> attrs : attrsToCheck) {
                if (editableConnection.matchToKeychainAttributes(attrs)) {
                    connectionsToCheck.add(editableConnection);
                    // Removing from the set being iterated is followed by break, which leaves the
                    // loop before the iterator is used again.
                    attrsToCheck.remove(attrs);
                    break;
                }
            }
        }

        List<ConnectionException> checkAttrResults = new ArrayList();
        if (!attrsToCheck.isEmpty()) {
            List<ConnectionException> notEditableOrNotFoundResults = (List) attrsToCheck.stream().map((askedConnection) -> {
                return new ConnectionException(DataConnectionErrorCode.CHECK_CONNECTION_WRONG_OR_NOT_EXIST, null, null, askedConnection, "Connection in not editable or not found in file");
            }).collect(Collectors.toList());
            checkAttrResults.addAll(notEditableOrNotFoundResults);
        }

        if (!connectionsToCheck.isEmpty()) {
            // Matched connections are checked together against one keychain built from their
            // keychain attributes for the caller, plus the extra attribute string.
            String mergedKeychain = KeychainFromDataConnectionInfoFactory.createKeychainFromDataConnectionInfo(user.getUserId(), (List) connectionsToCheck.stream().map(com.elverel.nativeapi.connections.ConnectionInfo::getKeychainAttributes).collect(Collectors.toList()), attrsString);
            List<ConnectionException> results = this.checkConnections(user, connectionsToCheck, mergedKeychain);
            checkAttrResults.addAll(results);
        }

        return checkAttrResults;
    }

    /**
     * Builds connection descriptions from an id to attributes map, tagging each with its id and
     * class. Non-editable ones are dropped without any error entry, and the rest are checked.
     */
    @Override
    public List<ConnectionException> checkConnections(IAuthenticatedUser user, Map<String, Map<String, String>> connectionAttrsWithIds, String keychainAttrString) {
        List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsInfo = (List<com.elverel.nativeapi.connections.ConnectionInfo>)connectionAttrsWithIds.entrySet().stream().map((entry) -> {
            return new com.elverel.nativeapi.connections.ConnectionInfo(entry.getKey(), entry.getValue(), ImmutableMap.of("connectionId", entry.getKey(), "class", entry.getValue().get("class")));
        }).filter((cInfo) -> {
            return cInfo.isEditable(this.m_webDataConnectorService);
        }).collect(Collectors.toList());
        return this.checkConnections(user, connectionsInfo, keychainAttrString);
    }

    /**
     * The keychain text is completed for the caller's site before parsing, then the native handler
     * runs the checks with the caller's user context.
     */
    private List<ConnectionException> checkConnections(IAuthenticatedUser user, List<com.elverel.nativeapi.connections.ConnectionInfo> connectionsInfo, String keychainAttrString) {
        Keychain keychain = new Keychain(this.m_keychainService.populateKeychainForConnectionChecking(user.getSiteId(), keychainAttrString));
        return this.m_connectionHandler.checkConnections(this.getContextForUser(user), connectionsInfo, keychain);
    }

    /**
     * Maps each allowed authentication code to its friendly name. When no change is listed, a
     * single default is used: "RDBMS" for one class, the given code for two others, the class name
     * for the rest, and "" for a null class. Collectors.toMap throws on a duplicate code.
     */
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
        if (authCodesList.size() == 0) {
            authCodesList.add(defaultValue);
        }

        return (Map) authCodesList.stream().collect(Collectors.toMap((key) -> {
            return key;
        }, (key) -> {
            return com.elverel.nativeapi.connections.ConnectionInfo.getFriendlyAuthenticationName(dbClass, key);
        }));
    }

    /**
     * Non-native classes take their display name from the localized strings in the given locale;
     * native classes use the native friendly-name lookup.
     */
    @Override
    public String getFriendlyConnectionTypeName(String dbClass, String locale) {
        return ConnectionConstants.NON_NATIVE_CLASSES.containsKey(dbClass) ? this.m_localizedStrings.get(((ConnectionConstants.NonNativeConnectionClass)ConnectionConstants.NON_NATIVE_CLASSES.get(dbClass)).getDisplayNameResourceKey(), new LanguageCode(locale)) : com.elverel.nativeapi.connections.ConnectionInfo.getFriendlyDatasourceName(dbClass, locale);
    }

    /**
     * Non-native classes have no default port, so null is returned; native classes use the native
     * default.
     */
    public Integer getDefaultDatasourcePort(String dbClass) {
        return ConnectionConstants.NON_NATIVE_CLASSES.containsKey(dbClass) ? null : com.elverel.nativeapi.connections.ConnectionInfo.getDefaultDatasourcePort(dbClass);
    }

    /**
     * Finds the description matching a stored row. A datasource-owned row with a one-connection
     * datasource takes that connection regardless of name. Otherwise a named connection must equal
     * the row name, and an unnamed one matches when the datasource is unnamed or its name equals
     * the row name.
     */
    private com.elverel.nativeapi.connections.ConnectionInfo findDatasourceConnection(String connectionName, DatasourceInfo datasourceInfo, IDataConnection.OwnerType ownerType) {
        if (ownerType == IDataConnection.OwnerType.Datasource && datasourceInfo.getConnections().size() == 1) {
            return (com.elverel.nativeapi.connections.ConnectionInfo)datasourceInfo.getConnections().get(0);
        }

        for (com.elverel.nativeapi.connections.ConnectionInfo connInfo : datasourceInfo.getConnections()) {
            if (connInfo.getName() != null) {
                if (connInfo.getName().equals(connectionName)) {
                    return connInfo;
                }
            } else {
                // With an empty datasource name the first unnamed connection is returned even if
                // its name cannot be compared.
                if (Strings.isNullOrEmpty(datasourceInfo.getName())) {
                    return connInfo;
                }

                if (datasourceInfo.getName().equals(connectionName)) {
                    return connInfo;
                }
            }
        }

        return null;
    }

    /**
     * Service process users only; covers every datasource of the caller's site.
     */
    @Transactional(
            propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class}
    )
    public Map<Integer, Set<Integer>> getDatasourceIdToDataConnectionIdMap(IAuthenticatedUser user) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can call this method (getDatasourceIdToDataConnectionIdMap)");
        }
        return m_dataConnectionDao.getDatasourceIdToDataConnectionIdMap(user.getSiteId());
    }

    /**
     * Service process users only; the project is searched within the caller's site.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Set<Integer> getPublishedIdsByProject(IAuthenticatedUser user, int projectId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can call this method (getPublishedIdsByProject)");
        }
        return m_dataConnectionDao.getPublishedIdsByProject(user.getSiteId(), projectId);
    }

    /**
     * Marks every connection of a class in a datasource or workbook as custom OAuth, persists the
     * rows, then rewrites the stored file. IllegalArgumentException and UncheckedIOException are
     * excluded from rollback, so those failures leave the row changes committed.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = {IllegalArgumentException.class,
            UncheckedIOException.class}, propagation = Propagation.REQUIRED)
    public void designateCustomOauth(int resourceId, IDataConnection.OwnerType ownerType, String dbClass,
            String embeddedUsername) {
        final IPublishedResource entity;
        // Only datasources and workbooks are accepted; flows and other types throw before any row
        // is touched.
        switch (ownerType) {
            case Datasource:
                entity = (IPublishedResource) m_datasourceDao.findById(resourceId);
                break;
            case Workbook:
                entity = (IPublishedResource) m_workbookDao.findById(resourceId);
                break;
            default:
                throw new IllegalArgumentException("Unsupported resource type: " + ownerType);
        }
        final List<String> connNames = new ArrayList<>();
        for (com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection : getDataConnectionsByOwnerAndClass(resourceId, dbClass, ownerType)) {
            final Map<String, String> keychainAttrs = dataConnection.getKeychainConnectionAttributes();
            // Rows without keychain attributes are skipped and their names are not passed to the
            // file edit.
            if (keychainAttrs == null) {
                continue;
            }
            // With a username the credential counts as embedded and the username replaces both the
            // row and keychain copies; without one the password flag is cleared but the username
            // is kept.
            dataConnection.setPassword(embeddedUsername != null);
            if (embeddedUsername != null) {
                dataConnection.setUsername(embeddedUsername);
                keychainAttrs.put("username", embeddedUsername);
            }
            keychainAttrs.put("oauth-client", "server-custom");
            dataConnection.setKeychainConnectionAttributes(keychainAttrs);
            m_dataConnectionDao.persist(dataConnection);
            connNames.add(dataConnection.getName());
        }
        // A missing stored file surfaces as IllegalStateException from getResourceFile and is only
        // logged, so the row changes above still commit.
        try {
            editConnectionInRepositoryCustomOAuth(entity, connNames, embeddedUsername);
        } catch (IllegalStateException ise) {
            m_logger.debug("The server was not in the proper state to modify the connection", ise);
        }
    }

    // Marks the workbook's live (non-extract) connections of the given class for custom OAuth.
    // Returns the input file unchanged when no such connection exists, otherwise a new temp file.
    public File designateCustomOAuth(File wbFile, String dbClass) throws IOException {
        List<String> liveOAuthConnections = new ArrayList<>();
        List<DatasourceInfo> datasourceInfoList = m_vqlServerService.extractDatasourceInfoFromWorkbookFile(wbFile);
        for (DatasourceInfo datasourceInfo : datasourceInfoList) {
            // Datasources with an active extract are skipped; only live connections of the class
            // are designated.
            if (!datasourceInfo.hasActiveExtract()) {
                for (com.elverel.nativeapi.connections.ConnectionInfo connectionInfo : datasourceInfo.getConnections()) {
                    if (connectionInfo.getConnectionClass().equals(dbClass)) {
                        // Unnamed connections are addressed by their datasource's name, matching
                        // how findDatasourceConnection treats them.
                        String connectionName = Strings.isNullOrEmpty(connectionInfo.getName())
                                ? datasourceInfo.getName() : connectionInfo.getName();
                        liveOAuthConnections.add(connectionName);
                    }
                }
            }
        }
        // The same File object is returned when nothing needs changing, so callers can tell by
        // identity whether a new temp file was created and must be deleted.
        if (liveOAuthConnections.isEmpty()) {
            return wbFile;
        }
        File outputFile = File.createTempFile("repoItemDCO", ".tmp");
        m_vqlServerService.designateCustomOAuth(wbFile, outputFile, IPublishedResource.Type.Workbook,
                liveOAuthConnections, null);
        return outputFile;
    }

    /**
     * Search index deletions are queued while the rows can still be found; running the delete
     * first would leave nothing to schedule and stale index entries behind.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByOwner(IDataConnection.OwnerType ownerType, Integer ownerId) {
        final IPendingItemsTracker trackerService = m_trackerFactory.getPendingItemsTracker();
        for (com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection : m_dataConnectionDao.findByOwner(ownerType, ownerId)) {
            trackerService.scheduleForIndexing(SearchIndexEntityType.DATA_CONNECTION,
                    IPendingSearchUpdate.IndexOperation.DELETE, dataConnection.getId());
        }
        m_dataConnectionDao.deleteByOwner(ownerType, ownerId);
    }

    /**
     * True only for the exact lowercase class string; no trimming or case folding.
     */
    public boolean isHyperConnection(String dbClass) {
        return "hyper".equals(dbClass);
    }

    public boolean isTDEConnection(String dbClass) {
        return "dataengine".equals(dbClass);
    }

    /**
     * Delegates to the native connection handler.
     */
    @Override
    public boolean needsAuth(Map<String, String> connectionAttrs) {
        return m_connectionHandler.needsAuth(connectionAttrs);
    }

    /**
     * Paged search listing served by the search facade; no DAO access here.
     */
    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(IAuthenticatedUser user,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_dataConnectionSearchService.getDatasourcesAsUnifiedDataConnections(user, filterParams,
                sortOrderClauses, pagingParams);
    }

    public PageOfItems<IUnifiedDataConnection> getDataConnections(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_dataConnectionSearchService.getDataConnections(user, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Maps connection id to owning datasource id for datasource-owned connections only, read as
     * the service process user. A bimap holds each value once, so two connections of one
     * datasource make build() throw.
     */
    public BiMap<Integer, Integer> getUnifiedDataConnectionIdToPublishedDatasourceIdMap(Collection<Integer> unifiedDataConnectionIds) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        Collection<IDataConnection> dcs = getDataConnectionsForIds(actingUser, unifiedDataConnectionIds);

        ImmutableBiMap.Builder<Integer, Integer> builder = new ImmutableBiMap.Builder<Integer, Integer>();
        for (IDataConnection dc : dcs) {
            // only connections owned by a published datasource are mapped
            if (dc.getOwnerType() == IDataConnection.OwnerType.Datasource) {
                builder.put(dc.getId(), dc.getOwnerId()); // UDC id => datasource id
            }
        }
        return builder.build();
    }

    public Collection<Integer> getPublishedDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        return getUnifiedDataConnectionIdToPublishedDatasourceIdMap(unifiedDataConnectionIds).values();
    }

    /**
     * Maps every connection to its datasource id, whatever its owner type; a connection with no
     * datasource id throws not-found. The bimap builder rejects two connections sharing a
     * datasource id.
     */
    public Collection<Integer> getDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        Collection<IDataConnection> dcs = getDataConnectionsForIds(actingUser, unifiedDataConnectionIds);

        ImmutableBiMap.Builder<Integer, Integer> builder = new ImmutableBiMap.Builder<Integer, Integer>();
        for (IDataConnection dc : dcs) {
            if (dc.getDatasourceId() == null) {
                throw new NotFoundException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS);
            }
            builder.put(dc.getId(), dc.getDatasourceId());
        }

        return builder.build().values();
    }

    /**
     * Reads as the service process user, so no caller permission is applied. Missing connections
     * throw not-found, and connections not owned by a published datasource throw invalid
     * parameter.
     */
    public Integer getPublishedDatasourceIdFromUnifiedDataConnectionId(Integer id) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        IDataConnection dcs = getDataConnection(actingUser, id.intValue());
        if (dcs == null) {
            throw new NotFoundException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS);
        }
        // only valid for published datasources
        if (dcs.getOwnerType() != IDataConnection.OwnerType.Datasource) {
            throw new InvalidParameterException(UnifiedDataConnectionErrorCode.OPERATION_ONLY_SUPPORTED_FOR_PUBLISHED_DATASOURCE,
                    "This operation requires that the given id correspond to a published datasource");
        }

        return dcs.getOwnerId();
    }

    /**
     * Returns the first id found for the datasource, in the order the DAO returns them; none found
     * throws DATA_CONNECTION_NOT_FOUND.
     */
    public Integer getUnifiedDataConnectionIdFromPublishedDatasourceId(Integer id) {
        Collection<Integer> ids = getUnifiedDataConnectionIdsFromPublishedDatasourceIds(Lists.newArrayList(id));

        if (ids.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                    "Data connection for published data source with ID " + id + " could not be found.");

        }

        return ids.iterator().next();
    }

    /**
     * Unified connection ids and data connection ids are the same numbers, so these conversions
     * return their input unchanged.
     */
    public List<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(List<Integer> unifiedDataConnectionIds) {
        return unifiedDataConnectionIds;
    }

    public Collection<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        return unifiedDataConnectionIds;
    }

    public int getDataConnectionIdFromUnifiedDataConnectionId(int unifiedDataConnectionId) {
        return unifiedDataConnectionId;
    }

    /**
     * Returns every connection id linked to the given datasources, with no site or permission
     * filter applied.
     */
    public Collection<Integer> getUnifiedDataConnectionIdsFromPublishedDatasourceIds(Collection<Integer> datasourceIds) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        return m_dataConnectionDao.findIdsByDatasourceIds(datasourceIds, 0, Integer.MAX_VALUE);
    }

    /**
     * Delegates to getDatasourceIdToDataConnectionIdMap, which requires a service process user.
     */
    public Map<Integer, Collection<Integer>> getPublishedDatasourceIdToUnifiedDataConnectionIdMap(IAuthenticatedUser user, Collection<Integer> publishedDatasourceIds) {
        return getDatasourceIdToDataConnectionIdMap(user, publishedDatasourceIds);
    }

    public Collection<Integer> getUnifiedDataConnectionIdsFromDataConnectionIds(Collection<Integer> dataConnectionIds) {
        return dataConnectionIds;
    }

    /**
     * Runs as a cross-site query, so datasource ids from several sites resolve in one call; the
     * service process user reads the results.
     */
    public Collection<IUnifiedDataConnection> createUnifiedDataConnectionListByPublishedDatasourceId(final Collection<Integer> datasourceIds) {
        return m_crossSiteQueryHandler.makeCrossSiteQuery("This call accepts datasourceIds across multiple sites", () -> {
            final Collection<Integer> foundDataConnectionIds = getUnifiedDataConnectionIdsFromPublishedDatasourceIds(datasourceIds);
            final IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            return getUnifiedDataConnectionsByIds(actingUser, foundDataConnectionIds);
        });
    }

    /**
     * A null id is an invalid parameter; a missing connection or one not owned by a datasource is
     * not-found. The datasource is read with the caller's permissions, while its parent project is
     * found as the service process user of the caller's site.
     */
    public IUnifiedDataConnection getPublishedDatasourceFromUnifiedDataConnectionId(IAuthenticatedUser user, Integer unifiedDataConnectionId) {
        if (unifiedDataConnectionId == null) {
            throw new InvalidParameterException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS );
        }
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IDataConnection dc = getDataConnection(svcUser, unifiedDataConnectionId.intValue());
        if (dc == null) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Dataconnection with id " + unifiedDataConnectionId + " could not be found.");
        }
        if (dc.getOwnerType() != IDataConnection.OwnerType.Datasource) {
            throw new NotFoundException();
        }
        IDatasource ds = m_datasourceService.getDatasource(user, dc.getOwnerId());
        Integer projectId = null;
        IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), ds);
        if (project != null) {
            projectId = project.getId();
        }
        return new UnifiedDataConnection(ds, dc, dc.getAuthentication(), m_app, projectId);
    }

    /**
     * Every id must resolve to a datasource-owned connection or the whole call fails. Datasources
     * are fetched once each for the caller, and each unified connection pairs its connection with
     * its datasource and project id.
     */
    @Override
    public Collection<IUnifiedDataConnection> getUnifiedDataConnectionsByIds(IAuthenticatedUser user, Collection<Integer> unifiedDataconnectionIds)
    {
        if (unifiedDataconnectionIds == null)
        {
            throw new InvalidParameterException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS);
        }

        Collection<Integer> dataconnectionIds = getDataConnectionIdsFromUnifiedDataConnectionIds(unifiedDataconnectionIds);
        // Connection ids are taken as given; rows the DAO does not return are simply absent from
        // the list.
        Collection<IDataConnection> dataconnections = m_dataConnectionDao.findByIds(dataconnectionIds).stream()
            .map(DataConnection::new).collect(Collectors.toList());
        // A set removes repeats, so connections sharing a datasource cause one datasource lookup.
        Set<Integer> datasourceIdSet = new HashSet<>();
        for (IDataConnection dataConnection : dataconnections)
        {
            if (dataConnection == null)
            {
                throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Corresponding Dataconnection for UnifiedDataConnection list could not be found.");
            }
            if (dataConnection.getOwnerType() != IDataConnection.OwnerType.Datasource)
            {
                throw new NotFoundException();
            }
            datasourceIdSet.add(dataConnection.getOwnerId());
        }

        List<Integer> datasourceIds = new ArrayList<>();
        datasourceIds.addAll(datasourceIdSet);

        Collection<IDatasource> datasources = m_datasourceService.getDatasourcesForIds(user, datasourceIds);
        Map<Integer, IDatasource> datasourceIdsToDatasourceMap = Maps.newHashMap();

        for (IDatasource datasource : datasources)
        {
            datasourceIdsToDatasourceMap.put(datasource.getId(), datasource);
        }

        Collection<IUnifiedDataConnection> unifiedDataConnections = new ArrayList<>();
        // Projects are looked up in one batch keyed by datasource id; a datasource without a
        // project gives a null project id.
        Map<Integer, IProject> projects = m_projectService.getContentIdToProjectMap(user, ContentType.DATASOURCE, datasourceIds);
        for (IDataConnection dataConnection : dataconnections)
        {
            IDatasource datasourcePovidingDataConnAccess = datasourceIdsToDatasourceMap.get(dataConnection.getOwnerId());
            IProject project = projects.getOrDefault(datasourcePovidingDataConnAccess.getId(), null);
            Integer projectId = project != null ? project.getId() : null;
            unifiedDataConnections.add(new UnifiedDataConnection(datasourcePovidingDataConnAccess, dataConnection, dataConnection.getAuthentication(), m_app, projectId));
        }
        return unifiedDataConnections;
    }

    @Override
    public PageOfItems<FacetResult> getUnifiedDataConnectionOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                                                 List<SortOrderClause> sortParams, PagingParams pagingParams)
    {
        return m_dataConnectionSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.DATA_CONNECTION, filterParams, sortParams, pagingParams);
    }

    /**
     * Reads the connection as the service process user, then hides it as not found unless it is in
     * the caller's site. Datasource-owned connections take their datasource's actions; all others
     * get the no-permission action map.
     */
    @Override
    public Map<ContentAction, Boolean> getUnifiedDataConnectionActions(IAuthenticatedUser user, int id)
    {
        IDataConnection dataConnection = getDataConnection(m_authorizationService.getAuthenticatedServiceProcessUser(), id);

        if (dataConnection == null || dataConnection.getSiteId() != user.getSiteId())
        {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found in site " + user.getSiteId() + ".");
        }

        if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Datasource)
        {
            return m_datasourceService.getDatasourceActions(user, dataConnection.getOwnerId());
        }
        else
        {
            return m_datasourceActionsPermissionsHelper.getNoPermissionActionsMap();
        }
    }

    /**
     * Clears the flag, persists the row and queues it for search reindexing, so the search index
     * does not keep showing an extract.
     */
    private void clearExtractFlag(IPendingItemsTracker pendingSearchUpdatesHolder, com.elverel.domain.content.dataconnections.entity.DataConnection dataconnection)
    {
        dataconnection.setHasExtract(false);
        m_dataConnectionDao.persist(dataconnection);
        pendingSearchUpdatesHolder.scheduleForIndexing(SearchIndexEntityType.DATA_CONNECTION, IPendingSearchUpdate.IndexOperation.UPDATE, dataconnection.getId());
        m_logger.debug("Set 'has_extract' to false for '" + dataconnection.getName() + "' data connection.");
    }

    /**
     * External edit strategy. It applies server, port, username, password and flag changes to each
     * keychain item and row, and tracks whether the current resource had an OAuth connection so
     * the file edit can carry the OAuth marker.
     */
    private class UpdateConnectionsExternal implements IUpdateConnections {

        private String m_server;
        private String m_port;
        private String m_username;
        private Boolean m_embedPassword;
        private String m_password;
        private boolean m_continueOnFailure;
        /**
         * Reset by beginResource and set by any OAuth connection of the resource; read when the
         * file edit attributes are built.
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

        /**
         * Caller-chosen; false makes any failure roll back the whole edit.
         */
        public boolean continueOnFailure(){
            return this.m_continueOnFailure;
        }

        public void beginResource(){
            this.m_anyOAuthConnection = false;
        }

        /**
         * Non-editable classes are rejected first. Flow rows address the keychain item by name,
         * which must exist; other rows address it by their keychain attributes. The row is then
         * updated with the same values.
         */
        public void updateKeychainAndDataConnection(Keychain kc,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            if (ConnectionConstants.NON_EDITABLE_CLASSES.contains(dc.getDBClass())) {
                throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_NOT_EDITABLE_DBCLASS, "dbclass: " + dc.getDBClass() + " is not editable");
            }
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
            // The OAuth check runs after the row edit, on the row's class and authentication.
            if(isConnectionOAuth(dc.getDBClass(), dc.getAuthentication()))
                this.m_anyOAuthConnection = true;
        }

        /**
         * Builds the file edits from the requested values; when none are non-null and no OAuth
         * connection was seen, the file is not touched.
         */
        public void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource,
                                         List<String> dataConnectionIdentifiers){
            Map<String, String> changedAttrs = getChangedAttrsMap(
                    m_server, m_port, m_username, m_anyOAuthConnection, m_usingRemoteQueryAgent, m_queryTaggingEnabled);

            if(m_logger.isDebugEnabled()) {
                m_logger.debug(String.format("EditDataConnection repository: %s '%s': %s",
                        resource.getResourceType().toString(), resource.getName(),
                        dataConnectionIdentifiers.toString()));
                m_logger.debug("EditDataConnection changed_attributes: " + changedAttrs.toString());
            }

            if( !changedAttrs.isEmpty() ) {
                try {
                    // A missing stored file surfaces as IllegalStateException and is logged at
                    // debug; the keychain and row edits stay in the transaction.
                    editConnectionInRepositoryExternal(user, resource, dataConnectionIdentifiers, changedAttrs);
                } catch (IllegalStateException ise) {
                    m_logger.debug("The server was not in the proper state to modify the connection", ise);
                }
            }
        }

        /**
         * External edits leave keychain usage records as they are.
         */
        @Override
        public void flushOAuthKeychainUsage(IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc) {
            // Implementation not needed for external data connections
            // no op
        }
    }

    /**
     * Custom OAuth strategy: every connection is pointed at the caller's keychain entry, or at
     * none when the entry is null. continueOnFailure is always true, so failures never roll back
     * the other connections.
     */
    private class UpdateConnectionsOAuth implements IUpdateConnections {

        private String m_serverUserId;
        private String m_username;

        /**
         * The server user id is the calling user's id as text when an entry is given; with no
         * entry both values are null, which clears the embedded credential.
         */
        UpdateConnectionsOAuth(IAuthenticatedUser user, IKeychainEntry keychainEntry){
            this.m_serverUserId = (keychainEntry != null) ? String.valueOf(user.getUserId()) : null;
            this.m_username = (keychainEntry != null) ? keychainEntry.getUsername() : null;
        }

        public boolean continueOnFailure(){
            return true;
        }

        public void beginResource(){ }

        /**
         * Edits the keychain item matched by the row's keychain attributes and then the row, with
         * the same user id and username.
         */
        public void updateKeychainAndDataConnection(Keychain kc,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
            kc.editConnectionCustomOAuth(dcKeychainAttrs, m_serverUserId, m_username);
            updateDataConnectionCustomOAuth(dc, m_serverUserId, m_username);
        }

        /**
         * Rewrites the stored file even when the name list is empty; failures here are not caught
         * by the strategy.
         */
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

        /**
         * Removes the resource's recorded use of OAuth keychain entries after the connection is
         * repointed. Only datasources and workbooks have such usage; other resource types return
         * without change.
         */
        public void flushOAuthKeychainUsage(IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            // in case of oauth, one keychain entry is used by multiple connections,
            // so its usage is removed from the resource
            IKeychainService.ResourceType keychainResourceType;
            IPublishedResource.Type publishedResourceType = resource.getResourceType();
            if (publishedResourceType == IPublishedResource.Type.Datasource) {
                keychainResourceType = IKeychainService.ResourceType.DATASOURCE;
            } else if (publishedResourceType == IPublishedResource.Type.Workbook) {
                keychainResourceType = IKeychainService.ResourceType.WORKBOOK;
            } else {
                // unknown resource type, nothing to do here
                return;
            }

            Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
            String dsClass = dcKeychainAttrs != null ? dcKeychainAttrs.get("class") : "";
            // With a class known, only usage matching class, instance URL and role is removed;
            // with no class every keychain usage of the resource is removed.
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
     * Checks manage rights on each distinct owner of the given connections; owners that no longer
     * exist are skipped without error.
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private void verifyCanManageDataConnections(final IAuthenticatedUser user, final Collection<Integer> dataConnectionIds) {
        for (com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection : m_dataConnectionDao.findByIds(dataConnectionIds)) {
            final IPublishedResource resource = getResourceForDataConnection(dataConnection);
            if (resource != null) {
                verifyCanManageResource(user, resource);
            }
        }
    }

    /**
     * LUIDs are looked up within the caller's site only; LUIDs from other sites or unknown ones
     * are dropped silently.
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private List<IDataConnection> findBySiteIdAndLuids(final IAuthenticatedUser user, final List<UUID> dataConnectionLuids) {
        final List<IDataConnection> dataConnections = new ArrayList<>();
        for (UUID luid : dataConnectionLuids) {
            final com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection = m_dataConnectionDao.findBySiteIdAndLuid(user.getSiteId(), luid);
            if (dataConnection != null) {
                dataConnections.add(new DataConnection(dataConnection));
            }
        }
        return dataConnections;
    }

    /**
     * Despite the parameter names, the owner type and id passed in select the rows; the DAO
     * receives them in owner type, id, class order.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private List<com.elverel.domain.content.dataconnections.entity.DataConnection> getDataConnectionsByOwnerAndClass(int datasourceId, String dbClass, IDataConnection.OwnerType datasource) {
        return m_dataConnectionDao.findByOwnerAndClass(datasource, datasourceId, dbClass);
    }

    /**
     * Runs the whole edit in one transaction and returns the exception for each connection that
     * failed. When the strategy does not continue on failure and any connection failed, the
     * transaction is marked rollback-only while the map is still returned.
     * IllegalArgumentException is excluded from rollback.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = IllegalArgumentException.class, propagation = Propagation.REQUIRED)
    @VisibleForTesting
    public Map<Integer, Exception> updateConnectionsImpl(IJobProgressHandler jobProgress,
                                                 IAuthenticatedUser user,
                                                 IUpdateConnections updateConnections,
                                                 List<Integer> dataConnectionIds) {
        Map<Integer, Exception> responseCodeMap = Maps.newHashMap();

        m_logger.debug( "Starting Update Data Connection Transaction" );
        try {

            // Re-verify that the user has permission to edit connections we
            // are editing in the current transaction
            for( Integer dcId : dataConnectionIds ) {
                // Permission is checked for every requested connection before any change, so one
                // unmanageable owner rejects the whole request.
                IPublishedResource resource = getResourceForDataConnection( m_dataConnectionDao.findById( dcId ) );
                verifyCanManageResource(user, resource);
            }

            // Grouping also adds same-class duplicate workbook connections and skips connections
            // without keychain data.
            Map<IPublishedResource, Set<Integer>> resourceToConnectionMap
                = getResourceToDataConnectionMap(jobProgress, dataConnectionIds);

            for (Map.Entry<IPublishedResource, Set<Integer>> resourceToConnectionsEntry : resourceToConnectionMap.entrySet()) {
                IPublishedResource resource = resourceToConnectionsEntry.getKey();
                Set<Integer> connectionIds = resourceToConnectionsEntry.getValue();
	        // Resets strategy state that is tracked per resource, such as the OAuth marker of the
	        // external edit.
	        updateConnections.beginResource();

                List<String> changeNotesList = new ArrayList<>(connectionIds.size());
                Set<Integer> failedConnections = Sets.newHashSet();
                for (Integer dcId : connectionIds) {
                    // Permission is checked again for each connection, inside the same transaction
                    // that writes the change.
                    com.elverel.domain.content.dataconnections.entity.DataConnection dc = m_dataConnectionDao.findById(dcId);

                    // Re-verify that the user has permission to edit connections we
                    // are editing in the current transaction
                    verifyCanManageResource(user, resource);

                    // Attempting to modify both the DC and KC
                    // Wrap that in a try/catch, so if one fails we can rollback
                    // and add it to the failed list (that is used for response status code)
                    try {
                    	// The keychain is decrypted fresh for each connection, and each successful
                    	// edit is encrypted back onto the resource. The next connection of the
                    	// same resource therefore sees the previous edits.
                    	Keychain keychain = getKeychainOfResource(resource);
                    	if( keychain == null ) {
                          String dcInfo = resource.getResourceType() + " '" + resource.getName() + "', datasource connection " +
                                          dc.getDBClass() + " with id " + dc.getId();
                          jobProgress.addNote("Data connection '%s' has no associated keychain entry or identifier. Skipping.", dcInfo);
                          jobProgress.addNote("Try republishing %s",  dcInfo);
                          responseCodeMap.put(dcId, new NotFoundException( CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                                  "Data connection has no associated keychain entry: " + dcId ));
                          failedConnections.add(dcId);
                          continue;
                    	}

                        debugLogDataConnection( dc, "before update" );
                        debugLogKeychain( keychain, "before update" );

                        // Edits the keychain item and row together; any exception leaves this
                        // connection out of the file edit and records it in the result map.
                        updateConnections.updateKeychainAndDataConnection(keychain, dc);
                        // The edited keychain is stored back, encrypted, on the resource it came from.
                        resource.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));
                        // Runs after the keychain is stored back, so usage removal applies to the
                        // credential the connection now uses.
                        updateConnections.flushOAuthKeychainUsage(user, resource, dc);                        
                        changeNotesList.add(dc.getName());
                    } catch (Exception ex) {
                        m_logger.info("Cannot update connection", ex);
                        // Fail during keychain/data connection update.
                        // Keep track of exception and rollback everything.
                        // Don't do updateRepositoryFile() for this guy
                        failedConnections.add(dcId);
                        // The exception is stored for the caller instead of being rethrown, so the
                        // other connections still run.
                        responseCodeMap.put(dcId, ex);
                        continue;
                    }
                }

                // Failed ids are removed from the resource's set in the map.
                if (!failedConnections.isEmpty()){
                   connectionIds.removeAll(failedConnections);
                }

                // Called once per resource with only the successful connection names, even when
                // that list is empty.
                updateConnections.updateRepositoryFile(user, resource, changeNotesList);                
            }

            // Evaluated after every resource is processed, so all failures are collected before
            // rollback is decided.
            if( !updateConnections.continueOnFailure() &&  !responseCodeMap.isEmpty() ) {
                throw new RollbackFailureException();
            }
        } catch (RollbackFailureException rfe) {
            m_logger.info("Set to rollback on failure.  Continuing, then rolling back transactions.");
            // Rollback is only marked, never thrown, so the caller still receives the failure map
            // while the transaction ends rolled back; outside an active transaction nothing is
            // marked.
            if (TransactionSynchronizationManager.isActualTransactionActive()) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            }
        }

        // An empty map means every connection was edited, or was skipped during grouping, which
        // leaves only a job note.
        return responseCodeMap;
    }
}
