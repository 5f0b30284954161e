package com.elverel.domain.content.dataconnections;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.IContentPermissionService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Iterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider {

    private final IDataConnectionDao m_dataConnectionDao;
    private final IWorkbookDao m_workbookDao;
    private final IDatasourceDao m_datasourceDao;
    private final ConnectionHandler m_connectionHandler;
    private final IFlowDao m_flowDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IContentPermissionService m_contentPermissionService;
    private final IFeatureFlagService m_featureFlagService;

    private Logger m_logger = LoggerFactory.getLogger(DataConnectionService.class);

    @Override
    @Transactional(transactionManager = "readTransactionManager")
    public int getAllDataConnectionsCount(IAuthenticatedUser systemAdminUser) {
        // Non-admins are rejected before the count query runs.
        if (!systemAdminUser.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + systemAdminUser.getUserId() + " is not a system admin."
            );
        } else {
            // toIntExact throws ArithmeticException rather than wrapping when the stored count
            // exceeds the int range.
            return Math.toIntExact(this.m_dataConnectionDao.getAllCount());
        }
    }

    @Override
    @Transactional
    public void deleteByOwner(IAuthenticatedUser serviceProcessUser, IDataConnection.OwnerType ownerType, int ownerId) {
        // The tracker is obtained before the permission check, so it is fetched even when the call
        // is then rejected.
        IPendingItemsTracker pendingItemsTracker = this.m_trackerFactory.getPendingItemsTracker();
        // Only the service process user may bulk-delete by owner; any other caller gets
        // PermissionDeniedException before anything is read.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can delete data connections by owner"
            );
        } else {
            // An owner with no data connections makes this a no-op.
            Iterator datasources
                    = this.m_dataConnectionDao.findByOwner(ownerType, ownerId).iterator();

            while (datasources.hasNext()) {
                com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection =
                        (com.elverel.domain.content.dataconnections.entity.DataConnection) datasources.next();
                // The search index DELETE is scheduled per connection id, one entry per row, in
                // the same transaction that removes the row, so the index and the table drop the
                // same set of ids.
                pendingItemsTracker.scheduleForIndexing(
                        SearchIndexEntityType.DATA_CONNECTION,
                        IPendingSearchUpdate.IndexOperation.DELETE,
                        dataConnection.getId()
                );
                this.m_dataConnectionDao.deleteById(dataConnection.getId());
            }
        }
    }
}
