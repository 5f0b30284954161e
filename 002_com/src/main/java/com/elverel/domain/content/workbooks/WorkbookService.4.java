package com.elverel.domain.content.workbooks;
import com.google.common.base.Verify;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.ImageData;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This Spring bean, named "VizPortalWorkbookService", serves workbook and view operations through
 * four interfaces. Writes go through the DAO and the SOS action processor.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(justification = "TFS 1198521", value = "NP_NULL_ON_SOME_PATH")
public class WorkbookService implements IWorkbookService,
                                        IContentPermissionProvider,
                                        IContentProvider,
                                        ISiteImportProcessor {

    private final IAppConfig                                    m_app;
    private final IAuthorizationService                         m_authorizationService;
    private final IWorkbookDao                                  m_workbookDao;
    private final ITagService                                   m_tagService;
    private final ILocationService                              m_locationService;
    private final IFeatureActivationService                     m_featureActivationService;

    @Autowired
    private IFavoritesService m_favoritesService;

    @Autowired
    IRegistry                                                   m_registry;
    @Autowired
    protected IProjectService                                   m_projectService;


    private void checkForNameUniqueness(final IAuthenticatedUser user,
                                        final String newWorkbookName,
                                        final com.elverel.domain.content.workbooks.entity.Workbook workbook,
                                        final String originalName) {
        // With PersonalSpace active, the location service decides uniqueness and originalName is
        // not consulted.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
            ContentParams params = new ContentParams(workbook.getId(), ContentType.WORKBOOK);
            if (!m_locationService.isContentNameUnique(user, params, newWorkbookName)) {
                throw new AlreadyExistsException(WorkbookErrorCode.WORKBOOK_NAME_ALREADY_EXISTS, "Workbook " + newWorkbookName + " already exists");
            }
        } else {
            // The parent project is looked up as the site's service process user rather than as
            // the caller. A workbook with no project searches with a null projectId.
            final IAuthenticatedUser systemUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            final IProject project = m_projectService.getParentProjectForContentItem(systemUser, new Workbook(workbook));
            final Integer projectId = project != null ? project.getId() : null;
            // check if a workbook of the same name already exists in the project
            if (!originalName.equalsIgnoreCase(newWorkbookName) && m_workbookDao.findByProjectIdAndName(projectId, newWorkbookName) != null) {
                throw new AlreadyExistsException(WorkbookErrorCode.WORKBOOK_NAME_ALREADY_EXISTS, "Workbook " + newWorkbookName + " already exists");
            }
        }
    }

    /**
     * With REQUIRED propagation, the listed exceptions do not mark the shared transaction
     * rollback-only, so an outer caller can catch them and still commit. Any other exception rolls
     * back.
     */
    @Override
    @Transactional(readOnly = false,
                   rollbackFor = Exception.class,
                   noRollbackFor = {NotFoundException.class, PermissionDeniedException.class},
                   propagation = Propagation.REQUIRED)
    public void setViewName(final IAuthenticatedUser authenticatedUser, final int viewId, final String name) {
        // The view lookup runs before the feature check, so a missing view or denied access is
        // reported ahead of a disabled feature.
        final View view = getViewIfUserCanChange(authenticatedUser, viewId,
                                                 ExceptionSuppression.NONE,
                                                 IllegalStateExceptionSuppression.NONE,
                                                 InvalidArgExceptionSuppression.NONE,
                                                 null);
        verifyRenameViewsEnabled();
        view.setName(name);

        addViewHistoryEvent(authenticatedUser, view, WorkbookEventType.UPDATE_VIEW, null);
    }

    private void verifyRenameViewsEnabled() {
        if (!FeatureFlags.isFeatureFlagSet(m_app, "RenameViews")) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Feature 'Rename Views' is not enabled");
        }
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
                   noRollbackFor = { NotFoundException.class, FeatureNotEnabledException.class, ChangeOwnerPermissionDeniedException.class, GuestCannotBeOwnerException.class },
                   propagation = Propagation.REQUIRED)
    public void setWorkbookOwner(final IAuthenticatedUser authenticatedUser,
                                 final int workbookId,
                                 final int ownerId) throws ContentNotFoundException, PermissionDeniedException {
        final Workbook workbook = getWorkbookIfUserIsOwnerOrAdmin(authenticatedUser, workbookId, ExceptionSuppression.CONTENT_SYSTEM);
        // Assigning the current owner again is a no-op and records no history event.
        if (workbook.getOwnerId() != ownerId) {
            // The guest check runs before the new owner is loaded and checked, so a guest is
            // rejected first.
            checkNewOwnerIsNotGuest(ownerId, workbookId);
            final User newOwner = getAndCheckUserCanChangeOwner(ownerId, authenticatedUser, workbook);
            workbook.setOwner(newOwner);
            addWorkbookHistoryEvent(authenticatedUser, workbook, SET_WORKBOOK_OWNER, newOwner.getId());
        }
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
            noRollbackFor = { PermissionDeniedException.class },
            propagation = Propagation.REQUIRED)
    public void transferWorkbooksAndViewsOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {

        // First get workbooks before the ownership has been updated
        List<IWorkbook> workbooks = this.getWorkbooks(oldUserId);
        // Views owned by the old user may sit in workbooks owned by someone else. Those parent
        // workbooks are added so they also get history events. The filter only checks against the
        // owned workbooks collected before it and relies on equals between the Workbook wrappers.
        List<IWorkbook> workbookIdsIncludingViewChildren = new ArrayList<>(workbooks);
        workbookIdsIncludingViewChildren.addAll(m_workbookDao.findViewsByOwner(oldUserId).stream()
                .map(View::getWorkbook)
                .filter(w -> !workbookIdsIncludingViewChildren.contains(w))
                .map(Workbook::new)
                .collect(Collectors.toList()));

        // Now do the user update
        m_workbookDao.updateWorkbookAndViewOwnership(oldUserId, newUserId);
        // Favorites move in the same transaction as the ownership change and roll back with it.
        m_favoritesService.transferFavoriteOwnership(oldUserId, newUserId);

        // Now, add the history event
        for (IWorkbook w : workbookIdsIncludingViewChildren) {
            // The cast runs only when there is at least one workbook, so with an empty list any
            // caller type passes. Otherwise a non-system caller gets a ClassCastException, and
            // rollbackFor = Exception undoes the ownership update above.
            ISystemUser sysUser = (ISystemUser) authenticatedUser;
            // The workbook is read again after the ownership update, so a workbook deleted in the
            // meantime is logged and skipped instead of failing the whole transfer.
            com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findById(w.getId());
            if (workbook != null) {
                addWorkbookHistoryEvent(
                        new UpdateWorkbookInternalInput(sysUser.getRealUser(), workbook),
                        new UpdateWorkbookInternalOutput(sysUser.getRealUser()));
                // Add a history event for each view of the workbook as well
                List<View> views = m_workbookDao.findViews(w.getId());
                for (View v : views) {
                    addViewHistoryEvent(new UpdateWorkbookInternalInput(sysUser.getRealUser(), workbook), v, UPDATE_VIEW, new UpdateWorkbookInternalOutput(sysUser.getRealUser()));
                }
            } else {
                m_logger.warn("Workbook " + w.getId() + " has been deleted for ownership transfer for user with ID " + oldUserId);
            }
        }
    }

    @Override
    public Set<Integer> getFavoriteWorkbookIds(final IAuthenticatedUser authUser) {
        return m_favoritesService.getTargetIdsByUserAndType(authUser, ContentType.WORKBOOK);
    }

    @Override
    public Set<Integer> getFavoriteViewIds(final IAuthenticatedUser authUser) {
        return m_favoritesService.getTargetIdsByUserAndType(authUser, ContentType.VIEW);
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
                   noRollbackFor = { NotFoundException.class, MoveResourceNoResourcePermissionsException.class, ResourceWithNameExistsException.class },
                   propagation = Propagation.REQUIRED)
    public void moveWorkbook(final IAuthenticatedUser authenticatedUser,
                             final int workbookId,
                             final Integer projectId,
                             String name) {
        // Zero and negative ids are rejected before any lookup.
        if (workbookId <= 0) {
            throw new InvalidArgException(WORKBOOK_NOT_FOUND, String.format("Invalid workbookId (%d).", workbookId));
        }

        String FORMAT_ERROR_MESSAGE = "Can't move workbook with Id = %s to %s. There are some cases in which workbook cannot be moved. Please check workbook's content and target project.";
        // validate projectId is within the current user's site
        Project destProject = null;
        // A null projectId means no destination project. The move action below then receives a
        // null destination.
        if (projectId != null) {
            destProject = m_projectService.getProjectById(projectId);
            if (destProject == null) {
                throw new NotFoundException(WORKBOOK_NOT_FOUND, String.format(FORMAT_ERROR_MESSAGE, workbookId, projectId));
            }
        }
        WorkbookInfo workbook = getWorkbookInfo(workbookId);
        // The stored error message uses the workbook name and the destination project name, or 0
        // when there is no destination.
        UpdateWorkbookOptions options = new UpdateWorkbookOptions(String.format(FORMAT_ERROR_MESSAGE, workbook.getName(), destProject != null ? destProject.getName() : 0));


        final IAuthenticatedUser systemUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        final Project currentProject = workbook.getProject();
        if (destProject != null && destProject.getId() == currentProject.getId()) {
            // The name comparison ignores case, so renaming "Sales" to "sales" in the same project
            // returns here and changes nothing.
            if (name == null || workbook.getName().equalsIgnoreCase(name)) { // Nothing to do! Current project = dest project, and current name = new name
                return;
            }
        } else {
            // Moving to a different project requires an extra user permission check
            options.setCheckUserPermissions(true);
            // Check project_write permission on the destination project
            if (destProject != null && !m_authorizationService.hasProjectCapabilityForUser(destProject, Cap.PROJECT_WRITE)) {
                throw new MoveResourceNoResourcePermissionsException(CANT_MOVE_RESOURCE, "No write permission for the destination project");
            } else {
                // Check content_move permission on the workbook's existing project
                if (!m_authorizationService.hasProjectCapabilityForUser(currentProject, Cap.CONTENT_MOVE)) {
                    throw new MoveResourceNoResourcePermissionsException(CANT_MOVE_RESOURCE, "No move permission for the workbook's current project");
                }
            }
            if (name == null) { // Keep the workbook's current name
                name = workbook.getName();
            }
        }

        // Reject names that would leave the target directory
        if (Paths.get("", name.replace("\\", "/")).normalize().toString().contains("..")) {
            // The name is normalized with backslashes turned into forward slashes, so both
            // separators count. Inner steps collapse: "a/../b" becomes "b" and passes. A leading
            // ".." survives: "../x" stays "../x" and is rejected. Any name with two dots in a row,
            // such as "a..b", is rejected as well. At this point name is never null, because every
            // path that leaves it null has already returned.
            throw new ResourceWithNameExistsException(CONTENT_NAME_CONTAINS_INVALID_CHAR, "The name " + name + " is invalid.");
        }

        // Check write workbook permission on the workbook
        if (!m_authorizationService.hasWorkbookCapabilityForUser(workbook, Cap.WORKBOOK_WRITE)) {
            throw new MoveResourceNoResourcePermissionsException(CANT_MOVE_RESOURCE, "No write permission for the workbook.");
        }

        // Rename first, as the service process user
        if (name != null) {
            options.setName(new Filename(name));
            // The processor is closed even when execute throws. The null check covers a
            // constructor that threw before assignment.
            SOSActionProcessorSingleThreaded sos = null;
            try {
                sos = new SOSActionProcessorSingleThreaded(systemUser);
                OrganizeContentAction organizeContentAction = new OrganizeContentAction(authenticatedUser, new Workbook(workbook), options);
                ActionModification mod = new ActionModification();
                organizeContentAction.getModification(mod);
                sos.setModification(mod);
                sos.execute();
            } finally {
                if (sos != null) {
                    sos.close();
                }
            }
            // The same options object feeds the move action below, so the name is cleared here to
            // keep the second action from renaming again.
            options.setName(null);
        }

        // Now the content move, again using the service process
        SOSActionProcessorSingleThreaded sos = null;
        try {
            sos = new SOSActionProcessorSingleThreaded(systemUser);
            OrganizeContentAction organizeContentAction = new OrganizeContentAction(authenticatedUser, new Workbook(workbook), destProject, options);
            ActionModification mod = new ActionModification();
            organizeContentAction.getModification(mod);
            sos.setModification(mod);
            sos.execute();
        } finally {
            if (sos != null) {
                sos.close();
            }
        }
    }

    /**
     * The transaction is read-only and no exception triggers a rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser authenticatedUser, Integer id, List<Cap> capabilitiesToFilterBy) {
        return m_authorizationService.getWorkbooksForAuthorizedProject(authenticatedUser, id, capabilitiesToFilterBy);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser authenticatedUser, Integer id, int startIndex, int maxItems) {
        return m_authorizationService.getWorkbooksForAuthorizedProject(authenticatedUser, id, startIndex, maxItems);
    }

    @Override
    public int getWorkbooksInProjectCount(IAuthenticatedUser authenticatedUser, Integer id) {
        // This delegates to the multi-project count with a one-element list.
        return getWorkbooksInProjectsCount(authenticatedUser, Collections.singletonList(id));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getWorkbooksInProjectsCount(IAuthenticatedUser authenticatedUser, List<Integer> ids) {
        int hits = m_authorizationService.getNumberOfAuthorizedWorkbooks( authenticatedUser, ids, null, null, false );
        return hits;
    }

    protected int getProjectIdForPublishedResource( IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook w ) {
        final IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), new Workbook(w));
        // Unlike the name check above, there is no null check, so a workbook without a parent
        // project throws NullPointerException here.
        return project.getId();
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
                   noRollbackFor = { NotFoundException.class, PermissionDeniedException.class },
                   propagation = Propagation.REQUIRED)
    public void addWorkbookTags(final IAuthenticatedUser authenticatedUser, final int workbookId, final Set<String> tags) {
        Workbook workbook = getWorkbookIfUserCanChange(authenticatedUser, workbookId, ExceptionSuppression.NONE, null);
        m_tagService.addTagsToWorkbook(authenticatedUser, workbook, tags);
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
                   noRollbackFor = { NotFoundException.class, PermissionDeniedException.class },
                   propagation = Propagation.REQUIRED)
    public void removeWorkbookTags(final IAuthenticatedUser authenticatedUser, final int workbookId, final Set<String> tags) {
        Workbook workbook = getWorkbookIfUserCanChange(authenticatedUser, workbookId, ExceptionSuppression.NONE, null);
        m_tagService.removeTagsFromWorkbook(authenticatedUser, workbook, tags);
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
                   noRollbackFor = { PermissionDeniedException.class },
                   propagation = Propagation.REQUIRED)
    public void addViewTags(final IAuthenticatedUser authenticatedUser, final int viewId, final Set<String> tags) {
        View view = getViewIfUserCanChange(authenticatedUser, viewId,
                                           ExceptionSuppression.WORKBOOK_SYSTEM,
                                           IllegalStateExceptionSuppression.GUEST_HIDDEN,
                                           InvalidArgExceptionSuppression.NONE,
                                           "add tags to");
        // Tags are applied to the view's parent workbook, not to the view itself.
        m_tagService.addTagsToWorkbook(authenticatedUser, view.getWorkbook(), tags);
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeViewTags(final IAuthenticatedUser authenticatedUser, final int viewId, final Set<String> tags) {
        View view = getViewIfUserCanChange(authenticatedUser, viewId,
                                           ExceptionSuppression.WORKBOOK_SYSTEM,
                                           IllegalStateExceptionSuppression.NONE,
                                           InvalidArgExceptionSuppression.NONE,
                                           "remove tags from");
        // Tags are removed from the view's parent workbook. With no noRollbackFor set, any
        // exception rolls back.
        m_tagService.removeTagsFromWorkbook(authenticatedUser, view.getWorkbook(), tags);
    }

    private Set<String> getViewTags(final Map<Integer, Set<String>> allTagsMap, final View vw) {
        final Set<String> result = allTagsMap.get(vw.getId());
        // A view with no entry gets a new empty sorted set, so callers can add to it without
        // touching the map.
        return result != null ? result : new TreeSet<>();
    }

    private Set<String> getWorkbookTags(final Integer workbookId) {
        final Set<String> result = m_tagService.getTagsForContent(workbookId, ContentType.WORKBOOK);
        // A null from the tag service becomes a new empty sorted set.
        return result != null ? result : new TreeSet<>();
    }

    private Set<String> getWorkbookTags(final com.elverel.domain.content.workbooks.entity.Workbook workbook) {
        return getWorkbookTags(workbook.getId());
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ImageData getWorkbookThumbnail(final IAuthenticatedUser authenticatedUser, final Integer workbookId, final String ifModifiedSince) {
        Workbook workbook = getWorkbookIfModifiedSince(authenticatedUser,
                                                       workbookId,
                                                       ifModifiedSince,
                                                       ImageAsset.WORKBOOK_THUMBNAIL);
        // A null from the lookup is returned as null, while an existing workbook without a
        // thumbnail throws.
        if (workbook == null) {
            return null;
        }

        ImageData imageData = null;
        IAccess thumbnailImportAccess = m_registry.getAccess(ImageAccessConstants.workbookThumbnailAccess);
        // A plain assert is checked only when assertions are enabled. Without them, a null access
        // fails at getBytes, and only when the thumbnail id is non-blank. The view variant below
        // uses Verify, which always throws.
        assert thumbnailImportAccess != null;
        // A blank thumbnail id and missing bytes both leave imageData null and end in the
        // NotFoundException below.
        if (StringUtils.isNotBlank(workbook.getThumbnailId())) {
            byte[] bytes = thumbnailImportAccess.getBytes(workbook.getThumbnailId());
            if (bytes != null) {
                imageData = new ImageData(workbook.getUpdatedAt(), bytes, workbook.getThumbnailId());
            }
        }
        if (imageData == null) {
            throw new NotFoundException(WORKBOOK_THUMBNAIL_NOT_FOUND, "Thumbnail for workbook with Id " + workbookId + " could not be found.");
        }
        return imageData;
    }

    @Override
    public ImageData getWorkbookThumbnail(final IAuthenticatedUser authenticatedUser, final String repositoryUrl) {
        // The third argument is passed as null.
        return getWorkbookPreviewImage(authenticatedUser, repositoryUrl, null);
    }

    @Override
    public ImageData getViewThumbnail(final IAuthenticatedUser authenticatedUser, final Integer viewId, final String ifModifiedSince) {
        View view = getViewIfModified(authenticatedUser, viewId, ifModifiedSince);
        if (view == null) {
            return null;
        }
        ImageData imageData = null;
        IAccess thumbnailImportAccess = m_registry.getAccess("view_thumbnail");
        Verify.verifyNotNull(thumbnailImportAccess);
        if (StringUtils.isNotBlank(view.getThumbnailId())) {
            byte[] bytes = thumbnailImportAccess.getBytes(view.getThumbnailId());
            if (bytes != null) {
                imageData = new ImageData(view.getUpdatedAt(), bytes, view.getThumbnailId());
            }
        }
        if (imageData == null) {
            // A missing thumbnail for an existing view is reported with the view-not-found code,
            // the same as a missing view.
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "View with id " + viewId + " could not be found.");
        }
        return imageData;
    }

}
