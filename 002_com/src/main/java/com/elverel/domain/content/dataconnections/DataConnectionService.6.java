package com.elverel.domain.content.dataconnections;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.elverel.connectors.WebDataConnectorHelper;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ConnectionTypesService;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.content.KeychainFromDataConnectionInfoFactory;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.flows.FlowDocumentService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.WorkbookConnectionFlags;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/// Implementation of IDataConnectionService
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider {
    @Autowired
    private IDataConnectionRepository m_dataConnectionRepository;

    // Collaborators
    private final IConnectionTypesService m_connectionTypesService;
    private final VqlServerService m_vqlServerService;
    private final ConnectionHandler m_connectionHandler;
    private final IKeychainService m_keychainService;
    private final IWebDataConnectorService m_webDataConnectorService;
    private final WebDataConnectorHelper m_webdataConnectorHelper;
    private final ILocalizedStrings m_localizedStrings;
    private final IAuthorizationService m_authorizationService;

    // Services
    @Autowired
    private FlowDocumentService m_flowDocumentService;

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
}
