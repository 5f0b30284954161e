package com.elverel.domain.content.workbooks;

import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentManagementService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean registered under the name "VizPortalWorkbookService". It also serves as the
 * permission provider, content provider and site import processor for workbooks.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider,
        ISiteImportProcessor {
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookDao m_workbookDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    /**
     * Set by field injection, unlike the final fields above.
     */
    @Autowired
    private IContentManagementService m_contentManagementService;

    @Transactional
    public void updateWorkbook(IAuthenticatedUser user, String repositoryUrl, String name, String shareDescription,
            String encodeSheetname, String encodeView, boolean isTabbed, boolean showToolbar) {
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                getValidWorkbookEntityByRepositoryUrl(repositoryUrl, user.getSiteId());
        // Missing write capability is reported as WORKBOOK_NOT_FOUND, so callers cannot tell a
        // workbook they may not edit from one that does not exist.
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK,
                workbook.getId(), Cap.write)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String.format(
                    "User [%s] does not have permission to edit workbook with url [%s].", user.getUserId(), repositoryUrl));
        }
        new ContentParams(workbook.getId(), ContentType.WORKBOOK);
        workbook.setName(name);
        workbook.setShareDescription(shareDescription);
        workbook.setPrimaryContentUrl(encodeSheetname);
        workbook.setShowToolbar(showToolbar);
        // Only a non-tabbed update calls assignPermissionsToContents, and its callback does
        // nothing. Tabbed updates leave permissions alone.
        if (!isTabbed) {
            this.m_contentManagementService.assignPermissionsToContents(user, workbook.getId(), ContentType.WORKBOOK,
                    false, c -> {
                    });
        }
        workbook.setDisplayTabs(isTabbed);
        List<View> views = workbook.getViews();
        if (!views.isEmpty()) {
            // Picks the first view whose repository URL equals encodeView. A null or unmatched
            // encodeView leaves the default view index unchanged.
            View match = views.stream().filter(v -> v.getRepositoryUrl().equals(encodeView)).findFirst().orElse(null);
            if (match != null) {
                workbook.setDefaultViewIndex(match.getIndex());
            }
        }
        m_workbookDao.merge(workbook);
        // Scheduled after the merge so the search index picks up the new name, description and
        // settings.
        m_trackerFactory.getPendingItemsTracker()
                .scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                        IPendingSearchUpdate.IndexOperation.UPDATE, workbook.getId());
    }

    @Transactional
    public void updateWorkbookWithExtractParams(IWorkbook workbookInput, ExtractParams extractParams) {
        // Every extract-related field is overwritten from extractParams, including the repository
        // URL.
        com.elverel.domain.content.workbooks.entity.Workbook workbook = getEntity(workbookInput);
        workbook.setSize(extractParams.getSize());
        workbook.setDocumentVersion(extractParams.getDocumentVersion());
        workbook.setExtractsRefreshedAt(extractParams.getExtractsRefreshedAt());
        workbook.setExtractsIncrementedAt(extractParams.getExtractsIncrementedAt());
        workbook.setUpdatedAt(extractParams.getUpdatedAt());
        workbook.setDataId(extractParams.getDataId());
        workbook.setRepositoryDataId(extractParams.getRepositoryDataId());
        workbook.setReducedDataId(extractParams.getReducedDataId());
        workbook.setRepositoryExtractDataId(extractParams.getRepositoryExtractDataId());
        workbook.setChecksum(extractParams.getChecksum());
        workbook.setRepositoryUrl(extractParams.getRepositoryUrl());
        workbook.setExtractEncryptionState(extractParams.getExtractEncryptionState());
        workbook.setRefreshableExtracts(extractParams.getRefreshableExtracts());
        workbook.setExtractCreationPending(extractParams.getExtractCreationPending());
        workbook.setDataEngineExtracts(extractParams.hasEncryptableExtracts());
        workbook.setIncrementableExtracts(extractParams.getIncrementableExtracts());
        workbook.setExtractStorageFormat(extractParams.getExtractStorageFormat());
        m_workbookDao.persist(workbook);
        // Called after persist so the notification sees the new size.
        notifyWorkbookSizeChange(workbook);
    }

    @Transactional
    public void updateWorkbookWithReducedData(IWorkbook workbookInput, long size, String reducedDataId,
            Date updatedAt) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = getEntity(workbookInput);
        workbook.setSize(size);
        workbook.setReducedDataId(reducedDataId);
        // Storing reduced data clears the repository extract data id, so the two are never both
        // left set by this method.
        workbook.setRepositoryExtractDataId(null);
        workbook.setUpdatedAt(updatedAt);
        m_workbookDao.persist(workbook);
        notifyWorkbookSizeChange(workbook);
    }

    @Transactional
    public void setWorkbookUpdatedAt(IAuthenticatedUser user, int workbookId, Date updatedAt)
            throws UserCannotSeeException {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Read capability is the only check before updatedAt changes.
        validateUserCapabilityOnResource(user, workbook.getId(), Cap.read);
        workbook.setUpdatedAt(updatedAt);
    }

    @Transactional
    public IView getDefaultViewWithSystemUser(IAuthenticatedUser user, int workbookId) throws PermissionDeniedException {
        // The caller must be a service process user. Other users get PermissionDeniedException
        // before any lookup.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can get the total number of workbooks.");
        }
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) m_workbookDao.findById(workbookId);
        List<View> views = workbook.getViews();
        // A workbook without views has no default view, so this returns null rather than throwing.
        if (views.isEmpty()) {
            return null;
        }
        Integer defaultViewIndex = workbook.getDefaultViewIndex();
        View defaultView = null;
        if (defaultViewIndex != null) {
            defaultView = views.stream().filter(view -> view.getIndex().equals(defaultViewIndex)).findFirst()
                    .orElse(null);
        }
        // Used when the workbook has no default index or no view carries it. Collections.min
        // cannot see an empty list here because the empty case returned earlier. For indexes 2, 0
        // and 5 it picks the view with index 0.
        if (defaultView == null) {
            // Fall back to the view with the lowest index
            defaultView = Collections.min(views, Comparator.comparing(View::getIndex));
        }
        return new com.elverel.domain.content.views.View(defaultView, null);
    }

    @Transactional
    public List<View> getViewsForWorkbook(com.elverel.domain.content.workbooks.entity.Workbook workbook) {
        return m_workbookDao.getViewInfo(workbook);
    }

    @Transactional
    public List<Integer> getWorkbookIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds,
            int minId, int maxCount) throws PermissionDeniedException {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a service process user.");
        }
        // An empty projectIds returns a fresh empty list without calling the DAO. minId and
        // maxCount are passed to the DAO unchanged.
        return projectIds.isEmpty() ? new ArrayList() : m_workbookDao.findIdsByProjectIds(projectIds, minId, maxCount);
    }

    @Transactional
    public List<Integer> getWorkbookIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> userIds,
            int minId, int maxCount) throws PermissionDeniedException {
        // A null collection is rejected before the permission check. An empty one passes and
        // yields an empty list.
        if (userIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_USER_IDS);
        }
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a service process user.");
        }
        return userIds.isEmpty() ? new ArrayList() : m_workbookDao.findIdsOwnedByUserIds(userIds, minId, maxCount);
    }

    @Transactional
    public int getAllWorkbooksCount(IAuthenticatedUser user) throws PermissionDeniedException {
        // Either a system admin or a service process user may count workbooks. Every other user is
        // refused.
        if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a system admin.");
        }
        // Math.toIntExact throws ArithmeticException if the DAO count exceeds Integer.MAX_VALUE,
        // rather than wrapping to a negative number.
        return Math.toIntExact(m_workbookDao.getAllCount());
    }
}
