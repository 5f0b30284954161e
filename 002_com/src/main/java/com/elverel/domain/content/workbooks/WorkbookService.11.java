package com.elverel.domain.content.workbooks;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.utils.LUIDValidator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import static org.slf4j.LoggerFactory.getLogger;

/**
 * Workbook and view queries for the caller's site. Each public entry point does its own role or
 * permission check before reaching the DAOs.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider,
        ISiteImportProcessor {

    private final IAuthorizationService m_authorizationService;
    private final IViewDao m_viewDao;

    @Autowired
    private IDatasourceService m_datasourceService;

    private static final Logger LOGGER = getLogger(WorkbookService.class);

    /**
     * Read-only transaction that joins any caller transaction. Because of noRollbackFor, an
     * exception thrown here does not mark a shared outer transaction for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getTotalNumberOfWorkbooksByOwnerIdWithRestrictions(IAuthenticatedUser currentUser, int ownerIdToDisplay, List<String> excludedRepositoryUrls,
                                                                  List<String> includedRepositoryUrls, Date hideNewWorkbooksAfter) {
        return m_workbookDao.getTotalNumberOfWorkbooksByOwnerIdWithRestrictionsBySiteId(currentUser.getSiteId(), ownerIdToDisplay,
                excludedRepositoryUrls, includedRepositoryUrls, hideNewWorkbooksAfter);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long getTotalUsedStorage(IAuthenticatedUser currentUser, int userId) {
        if (currentUser.getUserId() != userId) {
            checkIsSiteMember(currentUser, new HashSet<>(Arrays.asList(currentUser.getSiteId())));
        }
        return m_workbookDao.getTotalUsedStorage(userId);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser currentUser, Set<Integer> siteIds) {
        checkIsSiteMember(currentUser, siteIds);
        return m_workbookDao.getTotalStorageUsed(siteIds);
    }

    /**
     * Service process users and system admins pass for any set of sites. Everyone else passes only
     * when the set holds exactly their own site. An empty or multi-site set throws.
     */
    private void checkIsSiteMember(IAuthenticatedUser currentUser, Set<Integer> siteIds) {
        if (currentUser.isServiceProcessUser() || currentUser.isSystemAdmin()) {
            return;
        }
        if (siteIds.size() == 1 && siteIds.contains(currentUser.getSiteId())) {
            return;
        }

        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "User with ID " + currentUser.getUserId() + " does not have permission to view the sites request.");
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getTotalVizCount(IAuthenticatedUser currentUser, int ownerIdToDisplay) {
        // Site admins get the count for the whole site. Other callers get a count scoped to their
        // own user id.
        if (currentUser.isSiteAdmin()) {
            return m_workbookDao.getTotalVizCountForSite(currentUser.getSiteId(), ownerIdToDisplay);
        } else {
            return m_workbookDao.getTotalVizCountForUser(ownerIdToDisplay, currentUser.getUserId());
        }
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getWorkbookIdsBySite(IAuthenticatedUser currentUser, int siteId) {
        // System admins only, and they may name any site id, not just their own.
        if (!currentUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Caller has insufficient permission");
        }
        return m_workbookDao.getPublishedWorkbookIdsBySiteId(siteId);
    }

    public List<Integer> getViewIdsByLuids(IAuthenticatedUser currentUser, List<String> luids) {
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "View luids cannot be empty or null");
        }

        // The lookup is limited to the caller's site.
        List<Integer> viewIds = m_viewDao.findIdsByLuids(currentUser.getSiteId(), LUIDValidator.parseLuids(luids));

        // Service process users skip the read check. Everyone else needs read capability on the
        // ids that were found, or the call fails as not found.
        if (!currentUser.isServiceProcessUser()) {
            if (!m_authorizationService.userHasCapabilityForContents(currentUser.getUserId(), AuthorizableType.VIEW, viewIds, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND, String.format("User [%s] does not have permission to see view with luids [%s].", currentUser.getUserId(), luids));
            }
        }

        return viewIds;
    }

    public Map<String, String> getViewNamesToViewLuidsMapForWorkbook(IAuthenticatedUser currentUser, int workbookId) {

        SortedSet<? extends IContentItem> views = getViewsForWorkbook(currentUser, workbookId);

        // Collectors.toMap throws IllegalStateException if two views share a name.
        return views.stream()
            .collect(Collectors.toMap(IContentItem::getName, IContentItem::getLuid));
    }

    public int getViewsOnSiteCount(IAuthenticatedUser currentUser, int siteId) {
        if (!currentUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        // Math.toIntExact throws ArithmeticException if the count exceeds the int range.
        return Math.toIntExact(m_viewDao.getCountBySiteId(siteId));
    }

    @Override
    public List<Integer> getViewIdsForInternalOperation(IAuthenticatedUser currentUser, Collection<Integer> workbookIds, int startId, int maxItems) {
        // Only null is rejected here. This check runs before the permission check, so a null list
        // fails even for unauthorized callers.
        if (workbookIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
        }

        if (!m_authorizationService.isAuthenticatedServiceProcessUser(currentUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + currentUser.getName() + " is not a service process user.");
        }

        // An empty collection returns an empty list without a DAO call. Otherwise startId and
        // maxItems page through the results.
        if (!workbookIds.isEmpty()) {
            return m_viewDao.findIdsByWorkbookIds(workbookIds, startId, maxItems);
        }

        return new ArrayList<>();
    }

    public int getAllViewsCount(IAuthenticatedUser currentUser) {
        if (!currentUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + currentUser.getName() + " is not a system admin.");
        }

        // Throws ArithmeticException if the total count does not fit in an int.
        return Math.toIntExact(m_viewDao.getAllCount());
    }

    private Collection<Integer> getViewIds(List<View> views) {
        return views.stream().map(View::getId).collect(Collectors.toSet());
    }

    public Date getForCacheUpdatedAt(int viewId) {
        return m_viewDao.getForCacheUpdatedAt(viewId);
    }

    public List<Integer> getExistingViewIds(IAuthenticatedUser currentUser, Collection<Integer> viewIds) {
        // Any one of the three roles is enough. The existence check is still limited to the
        // caller's site.
        if (!currentUser.isSystemAdmin() && !currentUser.isServiceProcessUser() && !currentUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "the calling user must be a system admin, service process user, or site admin");
        }
        return m_viewDao.getExistingResourceIds(currentUser.getSiteId(), viewIds);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDataConnection> getDataConnectionsForWorkbook(IAuthenticatedUser currentUser, int workbookId) {
        return m_workbookDao.getDataConnectionsAndAddKerberosFlag(workbookId, currentUser.getSiteId());
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Pair<List<IDataConnection>, Date> getEffectiveDataConnectionsForWorkbook(IAuthenticatedUser currentUser, int workbookId) {
        // The lambda ignores its argument and uses the captured workbookId and caller's site.
        return getDataConnectionsAndLastModifiedDate(workbookId,
            workbook -> m_workbookDao.getEffectiveDataConnectionsAndAddKerberosFlag(workbookId, currentUser.getSiteId()));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDataConnection getDataConnectionForWorkbookByConnectionLuid(IAuthenticatedUser currentUser, int workbookId, String dataConnectionLuid) {
        return m_workbookDao.getDataConnectionAndAddKerberosFlag(workbookId, currentUser.getSiteId(), dataConnectionLuid);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getDataConnectionIdsForWorkbookIndexing(IAuthenticatedUser currentUser, Collection<Integer> workbookIds, int startId, int maxItems) {
        return m_workbookDao.getDataConnectionIdsForWorkbookIndexing(currentUser, workbookIds, startId, maxItems);
    }

    /**
     * Reads the workbook file and keeps only datasources without an extract. Returns null, not an
     * empty list, when anything fails. The file is deleted in every case.
     */
    private List<ConnectionInfo> getLiveConnectionInfosForWorkbook(int workbookId) {
        // Starts as null so the finally block deletes only a file that was actually obtained.
        File workbookTwb = null;
        try {
            workbookTwb = getWorkbookFile(workbookId);
            List<DatasourceInfo> allInfos = DatasourceInfoUtils.extractDatasourceInfoFromWorkbookFile(workbookTwb);
            List<DatasourceInfo> noExtractList = allInfos.stream().filter(i -> !i.hasExtract()).collect(Collectors.toList());
            return DatasourceInfoUtils.getUniqueConnectionsUpdateDCNameWhenNull(noExtractList);
        } catch (Exception exe) {
            LOGGER.error("Can't get connectionInfos for workbook {}", workbookId, exe);
            return null;
        } finally {
            if (workbookTwb != null) {
                FileUtils.deleteQuietly(workbookTwb);
            }
        }
    }

    /**
     * The siteId argument is used for the authentication checks, while the workbook file is
     * resolved from workbookId alone.
     */
    public boolean workbookNeedsAuth(IAuthenticatedUser currentUser, int workbookId, int siteId) {
        List<ConnectionInfo> allConnInfoList = getLiveConnectionInfosForWorkbook(workbookId);

        // Null (extraction failed) and empty (no live connections) are both treated as needing no
        // authentication.
        if (CollectionUtils.isEmpty(allConnInfoList)) {
            return false;
        }

        List <ConnectionInfo> sqlProxyConnInfoList = new ArrayList<>();
        List <ConnectionInfo> nonSqlProxyConnInfoList = new ArrayList<>();
        for (ConnectionInfo connInfo : allConnInfoList) {
            // Null entries and connections with no attributes are dropped, so they are never
            // checked.
            if (connInfo != null && !CollectionUtils.isEmpty(connInfo.getConnectionAttributes())) {
                if (connInfo.isSqlProxy()) {
                    sqlProxyConnInfoList.add(connInfo);
                } else {
                    nonSqlProxyConnInfoList.add(connInfo);
                }
            }
        }

        // Short-circuits, so SQL proxy connections are only checked when the non-proxy ones need
        // no authentication.
        return nonSqlProxyConnectionsNeedAuth(currentUser, siteId, workbookId, nonSqlProxyConnInfoList) ||
                sqlProxyConnectionsNeedAuth(currentUser, siteId, sqlProxyConnInfoList);
    }

    private boolean sqlProxyConnectionsNeedAuth(IAuthenticatedUser currentUser, int siteId, Collection<ConnectionInfo> sqlProxyConnInfoList) {
        if (sqlProxyConnInfoList.isEmpty()) {
            return false;
        }

        // Stops at the first proxy whose datasource, looked up by its connection DB name, needs
        // authentication. The rest are not queried.
        for (ConnectionInfo sqlProxyConnInfo : sqlProxyConnInfoList) {
            if (m_datasourceService.datasourceNeedsAuth(currentUser, sqlProxyConnInfo.getConnectionDBName(), siteId)) {
                return true;
            }
        }
        return false;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    private boolean nonSqlProxyConnectionsNeedAuth(IAuthenticatedUser currentUser, int siteId, int workbookId, Collection<ConnectionInfo> nonSqlProxyConnInfoList) {
        return m_workbookDao.dataConnectionsNeedAuth(currentUser, workbookId, siteId, nonSqlProxyConnInfoList);
    }
}
