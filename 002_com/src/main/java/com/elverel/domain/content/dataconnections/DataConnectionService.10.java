package com.elverel.domain.content.dataconnections;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Normal operations for Data Connections.  These are:
 * 1) Find data connections by data source id
 * 2) Update the passwords of the underlying data connections
 * 3) Find data connections by id
 */
@Component( "VizPortalDataConnectionService" )
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider
{
    private final IDataConnectionDao m_dataConnectionDao;
    private final IWorkbookDao m_workbookDao;
    private final IDatasourceDao m_datasourceDao;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IFlowDao m_flowDao;
    private final IFlowService m_flowService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private Logger m_logger = LoggerFactory.getLogger(DataConnectionService.class);
    private final IAppConfig m_app;

    /**
     * The callback interface to perform the update on a particular resource
     */
    public interface IUpdateConnections
    {
        /**
         * Whether we should continue to keep updating other resources if one of them fails
         * @return Whether we should continue
         */
        public boolean continueOnFailure();

        /**
         * Called at the beginning of each resource. Clear any state related to a particular
         * resource.
         */
        public void beginResource();

        /**
         * Update the given keychain and data connection models.
         * @param keychain the keychain to update
         * @param dc the data connection to update
         */
        public void updateKeychainAndDataConnection(Keychain keychain,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc);

        /**
         * Save the given keychain to the repository.
         * @param user the current user
         * @param resource the resource to save to. May be modified by this function.
         * @param dataConnectionNames the names of data connections updated
         */
        public void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource,
                List<String> dataConnectionNames);

        /**
         * If the given dc is using an OAuth credential for its workbook, flush it
         * @param user the current user
         * @param resource the resource whose credential is being saved
         * @param dc the data connection being updated
         */
        public void flushOAuthKeychainUsage(IAuthenticatedUser user,
                                          IPublishedResource resource,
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
} // class DataConnectionService
