package com.elverel.domain.content.dataconnections;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Edits OAuth credentials on data connections and answers permission queries for them. Permissions
 * come from each connection's owning workbook, datasource or flow.
 */
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider {
    private final IConnectionTypesService m_connectionTypesService;

    private final IKeychainService m_keychainService;

    private String verifyAndGetAllSameDBClassInfo(final List<Integer> dataConnectionIds){
        final Set<String> dbClassSet = new HashSet<>();

        // The class of each returned connection is collected. Ids with no stored connection add
        // nothing.
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByDataConnectionIds(dataConnectionIds);
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection: dataConnections) {
            dbClassSet.add(dataConnection.getDBClass());
        }

        // Fails on zero distinct classes as well as on several, so an id list that matches no
        // stored connection is rejected here too. A null class counts as one value.
        if(dbClassSet.size() != 1) {
            throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_OAUTH_NOT_ALL_EQUAL_DBCLASS, "All data connections must be the same data source class");
        }
        return dbClassSet.iterator().next();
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

    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private void verifyCanManageDataConnections(final IAuthenticatedUser user, final Collection<Integer> dataConnectionIds) {
        // One entry per connection. Checking stops at the first workbook the user may not manage.
        Map<Integer, String> dataConnectionIdToWorkbookLuidMap = getWorkbookLuidsForDataConnections(dataConnectionIds);
        for(Map.Entry<Integer, String> entry : dataConnectionIdToWorkbookLuidMap.entrySet()) {
            final IPublishedResource workbook = m_workbookService.getWorkbookIdByLuid(user, entry.getValue());
            verifyCanManageResource(user, workbook);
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

    @Override
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {FeatureNotEnabledException.class, UnsupportedOperationException.class}, propagation = Propagation.REQUIRED)
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID contentLuid, PermissionDataParams parameters) {
        Map<String, PermissionData> resourcePermissions = getPermissionDataByLuids(authenticatedUser, contentType, Lists.newArrayList(contentLuid), parameters);
        // Returns null when the luid matches no connection on the user's site or its owner had no
        // permission data.
        return resourcePermissions.get(contentLuid.toString());
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {FeatureNotEnabledException.class}, propagation = Propagation.REQUIRED)
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authenticatedUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams parameters) {
        List<IDataConnection> dataConnections = findBySiteIdAndLuids(authenticatedUser, contentLuids);
        Map<IDataConnection.OwnerType, Set<Integer>> ownerIds = new LinkedHashMap<>();
        Map<IDataConnection.OwnerType, Map<Integer, PermissionData>> permissionDataMap = new LinkedHashMap<>();
        Map<String, Set<String>> contentOwnerIdMap = new LinkedHashMap<>();

        // Only a null result short-circuits. An empty list also ends with an empty map through the
        // loops below.
        if (dataConnections == null) {
            return new LinkedHashMap<String, PermissionData>();
        }

        // Every owner type gets an empty set and map up front, so the get(ownerType) calls in
        // constructOwnerData and below never return null.
        for (IDataConnection.OwnerType ownerType: IDataConnection.OwnerType.values()) {
            ownerIds.put(ownerType, new LinkedHashSet<>());
            permissionDataMap.put(ownerType, new LinkedHashMap<>());
        }

        // Throws UnsupportedOperationException for any owner type other than Workbook, Datasource
        // or Flow.
        constructOwnerData(dataConnections, ownerIds, contentOwnerIdMap);

        // Now, fetch the permission data from the underlying services.
        for (IDataConnection.OwnerType ownerType : ownerIds.keySet()) {
            List<Integer> ownerIdsForType = new ArrayList<>(ownerIds.get(ownerType));
            if (!ownerIdsForType.isEmpty()) {
                permissionDataMap.get(ownerType).putAll(
                    getOwningResourcePermissionProviderForDataConnection(authenticatedUser, ownerType)
                        .getPermissionData(authenticatedUser, ContentType.getContentType(ownerType), ownerIdsForType, parameters)
                );
            }
        }

        Map<String, PermissionData> collectedPermissionData = new LinkedHashMap<>();

        for (String ownerKey : contentOwnerIdMap.keySet()) {
            // Keys are built in constructOwnerData as type name, colon, owner id, e.g.
            // "Workbook:42" for owner 42. They must split back into (Workbook, 42) to match
            // permissionDataMap.
            Pair<IDataConnection.OwnerType, Integer> ownerMapKey = IDataConnection.OwnerType.decomposeKey(ownerKey);
            Set<String> contentLuidSet = contentOwnerIdMap.get(ownerKey);

            PermissionData permData = permissionDataMap.get(ownerMapKey.getLeft()).get(ownerMapKey.getRight());
            // if for some reason the owner was deleted between fetching data connections and getting the permission data, don't fail the request.
            if (permData != null) {
                for (String contentLuid: contentLuidSet) {
                    // All connections under one owner share that owner's PermissionData. Three
                    // connections in workbook 42 give three luid entries with the same object.
                    collectedPermissionData.put(contentLuid, permData);
                }
            }
        }

        return collectedPermissionData;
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

    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private List<IDataConnection> findBySiteIdAndLuids(final IAuthenticatedUser user, final List<UUID> dataConnectionLuids) {
        return dataConnectionDao.findBySiteIdAndLuids(user.getSiteId(), dataConnectionLuids);
    }

    public List<ContentType> handledContentTypes() {
        return Lists.newArrayList(ContentType.DATACONNECTION);
    }

    public void embedOAuthUserKeychainDatasource(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int datasourceId,
            final String username,
            final String dbClass,
            final String instanceUrl,
            final String role) {

        // Datasource-owned variant of embedOAuthUserKeychain.
        embedOAuthUserKeychain(jobProgressHandler, user, IDataConnection.OwnerType.Datasource, datasourceId, username, dbClass, instanceUrl, role);
    }

    private void embedOAuthUserKeychain(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            IDataConnection.OwnerType ownerType,
            int ownerId,
            final String username,
            final String dbClass,
            final String instanceUrl,
            final String role) {

        // The entry must match class, username, instance URL and role together. The not-found
        // error carries only the username.
        final IKeychainEntry keychainEntry = m_keychainService.getKeychainEntryForUserByDBClassAndUsernameAndInstanceUrlAndRole(user, dbClass, username, instanceUrl, role);

        if (keychainEntry == null) {
            throw new NotFoundException(CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND, username);
        }

        // Only connections of this owner and class are updated. If there are none, the id list is
        // empty and updateConnectionsOAuth rejects it.
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByOwnerAndClass(ownerId, dbClass, ownerType);
        List<Integer> dataConnectionIds = dataConnections.stream().map(com.elverel.domain.content.dataconnections.entity.DataConnection::getId).collect(Collectors.toList());

        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, keychainEntry.getId());
    }

    public void embedOAuthUserKeychainWorkbook(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int workbookId,
            final String username,
            final String dbClass,
            final String instanceUrl,
            final String role) {

        // Workbook-owned variant of embedOAuthUserKeychain.
        embedOAuthUserKeychain(jobProgressHandler, user, IDataConnection.OwnerType.Workbook, workbookId, username, dbClass, instanceUrl, role);

    }

    public void associateCredentialWithConnections(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final Integer oauthCredentialId,
            final Integer resourceId,
            final List<IDataConnection> dataConnections,
            final IKeychainService.ResourceType resourceType) {

        // The credential is looked up for this user only. The error names the resource kind; any
        // type other than WORKBOOK is reported as datasource.
        IKeychainEntry keychainEntry = m_keychainService.getKeychainEntryByIdAndUserId(user, oauthCredentialId);
        if (keychainEntry == null) {
            throw new NotFoundException(CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND,
                    "keychainEntry is null for "
                            + (resourceType == IKeychainService.ResourceType.WORKBOOK ? "workbook" : "datasource")
                            + " id: " + resourceId + ", credential id: " + oauthCredentialId);
        }
        // Keeps only connections whose class and subclass both equal the entry's, with null-safe
        // comparison so two nulls match. If nothing matches, the call fails on the empty id list.
        List<Integer> dataConnectionIds = dataConnections.stream()
                .filter(c -> Objects.equal(c.getDBClass(), keychainEntry.getDbClass()) &&
                        Objects.equal(c.getDBSubClass(), keychainEntry.getDbSubClass()))
                .map(IDataConnection::getId)
                .collect(Collectors.toList());

        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, keychainEntry.getId());
    }

    public void setPromptForOAuthDatasource(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int datasourceId,
            final String dbClass) {
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByOwnerAndClass(datasourceId, dbClass, IDataConnection.OwnerType.Datasource);
        List<Integer> dataConnectionIds = dataConnections.stream().map(com.elverel.domain.content.dataconnections.entity.DataConnection::getId).collect(Collectors.toList());

        // A null keychain id skips the lookup and applies the update with no entry.
        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, null);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private List<com.elverel.domain.content.dataconnections.entity.DataConnection> getDataConnectionsByOwnerAndClass(int datasourceId, String dbClass, IDataConnection.OwnerType datasource) {
        return dataConnectionDao.findByOwnerIdAndDBClassAndOwnerType(datasourceId, dbClass, datasource);
    }

    public void setPromptForOAuthWorkbook(final IJobProgressHandler jobProgressHandler,
            final IAuthenticatedUser user,
            final int workbookId,
            final String dbClass) {

        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections = getDataConnectionsByOwnerAndClass(workbookId, dbClass, IDataConnection.OwnerType.Workbook);
        List<Integer> dataConnectionIds = dataConnections.stream().map(com.elverel.domain.content.dataconnections.entity.DataConnection::getId).collect(Collectors.toList());

        // Same as the datasource variant, but selects workbook-owned connections.
        updateConnectionsOAuth(jobProgressHandler, user, dataConnectionIds, null);
    }

    /**
     * Check order: ids present, keychain entry resolvable, one shared class, class editable; only
     * then are updates applied. Every embed and prompt path ends here, so an empty id list from
     * their filters always throws.
     */
    public Map<Integer, Exception> updateConnectionsOAuth(IJobProgressHandler jobProgressHandler, IAuthenticatedUser user, List<Integer> dataConnectionIds, Integer keychainEntryId) {
        verifyDataConnectionIds(dataConnectionIds);

        IKeychainEntry keychainEntry = null;
        // A null id is allowed and leaves keychainEntry null for the update, as the prompt paths
        // do. A non-null id must resolve for this user or the call fails.
        if (keychainEntryId != null) {
            keychainEntry = m_keychainService.getKeychainEntryByIdAndUserId(user, keychainEntryId);

            if (keychainEntry == null) {
                throw new NotFoundException(CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND, "Keychain entry not found when editing OAuth connections");
            }
        }

        // Runs after the keychain lookup, so a missing keychain entry is reported before any
        // mixed-class or not-editable error.
        String dbclass = verifyAndGetAllSameDBClassInfo(dataConnectionIds);
        verifyOAuthDBClassIsEditable(user, dbclass);

        UpdateConnectionsOAuth updateConnections = new UpdateConnectionsOAuth(user, keychainEntry);
        return applyUpdates(jobProgressHandler, user, updateConnections, dataConnectionIds);
    }
}
