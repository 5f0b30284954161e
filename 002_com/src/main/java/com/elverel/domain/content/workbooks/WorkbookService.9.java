package com.elverel.domain.content.workbooks;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.aspects.search.TrackLongRunningTransaction;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean named "VizPortalWorkbookService". Looks up workbook views, checks the caller's read
 * capability and attaches tags to each returned view. Service process users skip the per-user
 * checks in most methods.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH",
        justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider,
        ISiteImportProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

    private final IViewDao m_viewDao;
    private final ISiteSettingsService m_siteSettingsService;
    private final IAuthorizationService m_authorizationService;
    private final ITagService m_tagService;

    /**
     * Field-injected, unlike the final collaborators; used only for the guest check in
     * getViewByPath.
     */
    @Autowired
    private IUserService m_userService;

    public IView getViewByCustomizedViewId(IAuthenticatedUser user, final int customizedViewId) {
        int baseViewId =  getBaseViewId(user, customizedViewId);
        return getView(user, baseViewId);
    }

    private List<View> getViewEntitiesBySite(int siteId, Collection<Integer> viewIds) {
        List<View> views = m_viewDao.findBySiteIdAndIds(siteId, viewIds);
        // Compares counts only, so duplicate ids in viewIds also trip this. For example ids [5, 5]
        // with one view found gives 2 != 1, an empty difference and the message "Views with ids ()
        // could not be found".
        if (views.size() != viewIds.size()) {
            Set<Integer> resultViewIdSet = views
                .stream()
                .map(v -> v.getId())
                .collect(Collectors.toCollection(HashSet::new));
            Set<Integer> requestedViewIdSet = new HashSet<>(viewIds);
            Collection<Integer> missingViews = Sets.difference(requestedViewIdSet, resultViewIdSet);
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "Views with ids (" + missingViews.stream().map(String::valueOf).collect(Collectors.joining(", "))
                    + ") could not be found for site " + siteId + ".");
        }
        return views;
    }

    /**
     * noRollbackFor covers every Exception, so the not-found and cannot-see exceptions thrown here
     * do not mark a surrounding transaction, joined through REQUIRED, as rollback-only.
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @TrackLongRunningTransaction(value = "WorkbookService.getDefaultView")
    public IView getDefaultView(IAuthenticatedUser user, int workbookId) {
        // Requires read permission to the workbook; the returned view is resolved from the workbook's views.
        final int siteId = user.getSiteId();
        // The read check runs before the lookup, so a user without read gets
        // UserCannotSeeException even for a workbook id that does not exist; service process users
        // skip the check.
        if (!user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()),
                AuthorizableType.WORKBOOK, workbookId, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.USERS_CANNOT_SEE_WORKBOOKS,
                String.format("User [%s] does not have permission to see workbook with id [%s].",
                    Integer.valueOf(user.getUserId()), Integer.valueOf(workbookId)));
        }

        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = m_workbookDao.findBySiteIdAndId(siteId, workbookId);
        if (workbookEntity == null) {
            throw new WorkbookNotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook does not exist.");
        }
        View viewEntity = getDefaultView(user, workbookEntity);
        // Null only when the workbook yields no view at all; the caller then gets null and no tags
        // are fetched.
        if (viewEntity == null) {
            // Unable to return a view...  Return a null view
            return null;
        } else {
            Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
            return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
        }
    }

    /**
     * Prefers the view at the workbook's default index and falls back to the lowest index in the
     * map when that index is absent; returns null when the map is empty, since firstEntry() is
     * then null.
     */
    private View getDefaultView(IAuthenticatedUser user,
            final com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
        NavigableMap<Integer, View> viewEntityMap = getIndexToViewMap(user, workbookEntity.getId());
        Integer defaultViewIndex = workbookEntity.getDefaultViewIndex();
        // Attempt to use the default view index
        if (defaultViewIndex != null) {
            View result = viewEntityMap.get(defaultViewIndex);
            if (result != null) {
                return result;
            }
            LOGGER.warn("Could not find default view index {} for workbook {}.  Using first available view.",
                defaultViewIndex, workbookEntity.getId());
        }
        // Otherwise return the view with the lowest index
        // If the workbook does not have any views, we return null
        return Optional.ofNullable(viewEntityMap.firstEntry()).map(Map.Entry::getValue).orElse(null);
    }


    @Override
    public IView findViewById(IAuthenticatedUser user, int viewId) {
        // Read is checked before the lookup; a view id from another site then yields null, not an
        // exception. getViewFromEntity checks read again.
        boolean hasReadCap = user.isServiceProcessUser()
            || m_authorizationService.userHasCapabilityForContents(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW,
                                                      Lists.newArrayList(Integer.valueOf(viewId)), Cap.read);
        if (!hasReadCap) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        View viewEntity = m_viewDao.findBySiteIdAndId(user.getSiteId(), viewId);
        IView view = viewEntity == null ? null : getViewFromEntity(user, viewEntity);
        return view;
    }

    /**
     * findByIds is not scoped to a site, and only service process users get past the check above.
     * Ids with no view are left out of the result without error.
     */
    public Collection<IView> findViewsById(IAuthenticatedUser serviceProcessUser, Collection<Integer> viewIds) {
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        Collection<View> viewEntities = m_viewDao.findByIds(viewIds);
        return viewEntities
                .stream()
                .map(view -> getViewFromEntity(serviceProcessUser, view))
                .collect(Collectors.toList());
    }

    /**
     * Not scoped to the caller's site; the read check happens in getViewFromEntity, so a found
     * view the user cannot read throws rather than returning null.
     */
    public IView findViewByNameAndWorkbook(IAuthenticatedUser user, String viewName, Integer workbookId) {
        View viewEntity = m_viewDao.findByNameAndWorkbook(viewName, workbookId);
        if (viewEntity == null) {
            return null;
        }
        return getViewFromEntity(user, viewEntity);
    }

    /**
     * Calls getDefaultView on this instance, so with proxy-based Spring transactions the inner
     * method's annotations are not applied again; this method's own transaction covers the whole
     * call.
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @TrackLongRunningTransaction(value = "WorkbookService.getDefaultViewWithSystemUser")
    public IView getDefaultViewWithSystemUser(IAuthenticatedUser authenticatedUser, int workbookId) {

        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get default views.");
        }
        return getDefaultView(authenticatedUser, workbookId);
    }


    private View getViewEntityBySite(int siteId, int viewId) {
        View viewEntity = m_viewDao.findBySiteIdAndId(siteId, viewId);
        if (viewEntity == null) {
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with id " + viewId + " could not be found"
                    + " in site " + siteId + ".");
        }
        return viewEntity;
    }

    /**
     * Checks each capability in list order and throws on the first one missing; an empty list
     * checks nothing. Service process users get no bypass here.
     */
    private IView getViewFromEntity(IAuthenticatedUser user, View viewEntity, List<Cap> capabilities) {
        for (Cap capability : capabilities) {
            if (!m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), capability)) {
                throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User [%s] does not have [%s] permission to perform operation on view with id [%s].",
                        Integer.valueOf(user.getUserId()), capability.toString(), viewEntity.getId()));
            }
        }
        Set<String> tags = m_tagService.getTagsForContent(viewEntity.getId(), ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, tags);
    }

    public IView getViewById(IAuthenticatedUser user, int viewId) {
        // Existence is checked before permission here, so a missing view raises
        // ViewNotFoundException even for a user who has no read.
        View viewEntity = getViewEntityBySite(user.getSiteId(), viewId);
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContents(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, Lists.newArrayList(Integer.valueOf(viewId)), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                String.format("User [%s] does not have permission to see view with id [%s].",
                    Integer.valueOf(user.getUserId()), Integer.valueOf(viewId)));
        }
        Set<String> tags = m_tagService.getTagsForContent(viewEntity.getId(), ContentType.VIEW);
        // A null tag set becomes empty so the built View never carries null tags.
        if (tags == null) {
            tags = new HashSet<>();
        }

        return new com.elverel.domain.content.views.View(viewEntity, tags);
    }

    private IView getViewFromEntity(IAuthenticatedUser user, View viewEntity) {
        // Check that the user is authorized to read this view
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            // A read denial is reported under VIEW_NOT_FOUND, so callers matching on the code
            // cannot tell it from a missing view.
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with id [%s].",
                            Integer.valueOf(user.getUserId()), viewEntity.getId()));

        }
        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView getView(IAuthenticatedUser user, String url) {
        View viewEntity = m_viewDao.findByRepositoryUrl(url, user.getSiteId());
        if (viewEntity == null) {
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with URL " + url + " could not be found.");
        }

        // Check that the user is authorized to read this view
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContent(user, AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with url [%s].",
                            Integer.valueOf(user.getUserId()), url));
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView getViewByLuid(IAuthenticatedUser user, String luid) {
        View viewEntity = m_viewDao.findByLuid(user.getSiteId(), luid);
        if (viewEntity == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with luid " + luid + " could not be found.");
        }

        // Check that the user is authorized to read this view
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            // Same message as the not-found case above, so the text does not tell a denied caller
            // apart from a missing view either.
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with luid " + luid + " could not be found.");
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView getViewByPath(IAuthenticatedUser user, String path) {
        // Accepts project/workbook or project/workbook/customizedview/urlid
        String[] pathParts = path.split("/");
        if (pathParts.length != 2 && pathParts.length != 4) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_INVALID_VIEW_PATH, "Invalid path: " + path);
        }

        View viewEntity = m_viewDao.findByPath(pathParts[0], pathParts[1], user.getSiteId());
        if (viewEntity == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with path " + path + " could not be found.");
        }

        // System admins pass here. The guest lookup runs only for a denied caller and only picks
        // the error code; it never grants access.
        if (!m_authorizationService.userSystemAdminOrHasCapabilityForContent(user, AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            // Report separately when a guest user would be allowed to see the view
            if (m_siteSettingsService.isGuestEnabledOnSite(user.getSiteId())
                && m_authorizationService.userHasCapabilityForContent(
                    Integer.valueOf(m_userService.getGuestUser(Integer.valueOf(user.getSiteId())).getId()),
                    AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.GUEST_PERMITTED_VIEW_NOT_FOUND,
                    "Authenticated User does not have access to a view with a path " + path
                        + " , however a guest or unauthenticated user would have access to the view.");
            }
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have access to a view with a path " + path + " ");
        }

        // The customized view named by parts 2 and 3 is verified only after the read check on the
        // base view has passed.
        if (pathParts.length == 4) {
            verifyCustomizedViewExistsAtPath(user, path, viewEntity, pathParts[2], pathParts[3]);
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView findViewBySheetId(IAuthenticatedUser authUser, int workbookId, String sheetId) {

        // Guava throws NullPointerException here; workbookId is a primitive and needs no check.
        Preconditions.checkNotNull(authUser);
        Preconditions.checkNotNull(sheetId);

        // A missing view returns null, whereas a view the user cannot read throws.
        View viewEntity = m_viewDao.findBySheetIdWorkbookIdAndSiteId(sheetId, workbookId, authUser.getSiteId());
        if (viewEntity == null) {
            return null;
        }

        // Check that the user is authorized to read this view
        if (!authUser.isServiceProcessUser() &&
                !m_authorizationService.userHasCapabilityForContent(Integer.valueOf(authUser.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with workbook id [%s] and sheet id [%s].",
                            Integer.valueOf(authUser.getUserId()), Integer.valueOf(workbookId), sheetId));
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    /**
     * Maps each workbook id to its default view, falling back to the view with the lowest index.
     */
    public Map<Integer, IView> getDefaultViewsForWorkbooks(IAuthenticatedUser user, Collection<Integer> workbookIds, boolean useDefaultViewIndex){
       // Null is rejected before the permission check, while an empty collection passes both
       // checks and returns an empty map.
       if  (workbookIds==null){
         throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
       }
       if (!user.isServiceProcessUser()){
           throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get default views for collection of workbooks");
       }

        // Copied so ids found by the default-index query can be removed without touching the
        // caller's collection; what remains is exactly what the lowest-index fallback is asked
        // for.
        Collection<Integer> workbookIdCopy = new ArrayList<>(workbookIds);

        Map<Integer, IView> workbookIdToViewsMap = Maps.newHashMap();
        if(!workbookIdCopy.isEmpty()) {
            if (useDefaultViewIndex) {
                List<View> defaultViews = m_viewDao.findDefaultIndexedViewsByWorkbookIds(workbookIdCopy);
                for (View entity : defaultViews) {
                    // Built with null tags; this path never loads tags.
                    IView view = new com.elverel.domain.content.views.View(entity, null);
                    Integer workbookId = entity.getWorkbook().getId();
                    workbookIdToViewsMap.put(workbookId, view);
                    // workbookId is an Integer, so this calls remove(Object) and drops the id by
                    // value; an int here would remove by position instead. Only the first
                    // occurrence goes, so an id passed twice stays in the copy, is looked up again
                    // by the lowest-index query, and that result overwrites the map entry.
                    workbookIdCopy.remove(workbookId);
                }
            }
        }
        // Workbooks still without a view get their lowest-indexed view
        if(!workbookIdCopy.isEmpty()){
            List<View> defaultViews = m_viewDao.findLowestIndexedViewsByWorkbookIds(workbookIdCopy);
            for (View entity : defaultViews) {
                IView view = new com.elverel.domain.content.views.View(entity, null);
                Integer workbookId = entity.getWorkbook().getId();
                workbookIdToViewsMap.put(workbookId, view);
            }
        }
       return workbookIdToViewsMap;

    }

    /**
     * The site comes from the parameter rather than from the user, so a system admin can page any
     * site; startId and maxItems go to findPaged as given.
     */
    public List<IView> getViews(IAuthenticatedUser user, int siteId, int startId, int maxItems) throws PermissionDeniedException {
        if (!user.isSystemAdmin()) {
            // Only a system admin may use this service
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " is not a system admin.");
        }

        List<View> viewList = m_viewDao.findPaged(siteId, startId, maxItems);
        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(getViewIds(viewList),
                ContentType.VIEW);

        return viewList.stream()
                .map(view -> new com.elverel.domain.content.views.View(view, getViewTags(tagsForViews, view)))
                .collect(Collectors.toList());
    }

    @Override
    public SortedSet<IView> getViewsForWorkbook(IAuthenticatedUser user, int workbookId) {
        List<Integer> workbookIds = new ArrayList<>();
        workbookIds.add(workbookId);
        // The TreeSet treats views with equal getIndex() as the same element, so when two views
        // share an index only the first one added from viewList is kept.
        Comparator<IView> comparator = (v1, v2) -> v1.getIndex() - v2.getIndex();
        SortedSet<IView> views = new TreeSet<>(comparator);
        List<View> viewList = m_viewDao.findBySiteIdAndWorkbookIds(user.getSiteId(), workbookIds);
        List<Integer> viewIdList = Lists.newArrayListWithExpectedSize(viewList.size());
        viewIdList.addAll(viewList.stream().map(View::getId).collect(Collectors.toList()));

        if (viewIdList.isEmpty()) { // nothing to return
            return views;
        }

        IEffectivePermissionsMatrix viewsPermissions = null;
        // The effective-permission query runs as the site's service process user and asks about
        // the caller's read on all views in one call.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        if (!user.isServiceProcessUser()) {
            List<Integer> userIdList = Collections.singletonList(Integer.valueOf(user.getUserId()));
            List<Cap> readCap = Collections.singletonList(Cap.read);
            viewsPermissions = m_authorizationService
                .getEffectivePermissions(serviceUser, userIdList, AuthorizableType.VIEW, viewIdList, readCap);
        }

        // One batched tag query for all views, including those later skipped for lack of read.
        Map<Integer, Set<String>> tags = m_tagService.getTagsForContent(getViewIds(viewList), ContentType.VIEW);

        for (View view : viewList) {
            // skip the view if the user does not have read permissions to it
            if (!user.isServiceProcessUser()) {
                // A missing matrix hides every view rather than showing them; service process
                // users never consult it and see every view of the workbook.
                if (viewsPermissions == null ||
                    !viewsPermissions.getEffectivePermission(user.getUserId(), view.getId(), Cap.read).getPermissionReason().isAllowed()) {
                    continue;
                }
            }
            com.elverel.domain.content.views.View.ViewBuilder viewBuilder  = new com.elverel.domain.content.views.View.ViewBuilder().withView(view).withTags(getViewTags(tags, view));
            views.add(viewBuilder.build());
        }
        return views;
    }


    @Override
    public Collection<IView> getViewsForIds(IAuthenticatedUser user, Collection<Integer> viewIds)
        throws PermissionDeniedException {

        if (viewIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_VIEW_IDS);
        }

        // Service status is checked through the authorization service here, not through
        // user.isServiceProcessUser(). Null ids are rejected before this; an empty collection
        // returns an empty list without querying.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " is not a service process user.");
        }

        List<IView> views = new ArrayList<>();

        if (!viewIds.isEmpty()) {
            List<View> viewList = m_viewDao.findByIds(viewIds);
            // Tags are requested for the ids asked for, not the ids found; entries for ids with no
            // view are never read.
            Map<Integer, Set<String>> tags = m_tagService.getTagsForContent(viewIds, ContentType.VIEW);
            views = viewList.stream().map(view -> new com.elverel.domain.content.views.View(view, getViewTags(tags, view))).collect(Collectors.toList());
        }
        return views;
    }

    public List<IView> getViewsForWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser,
                                                         final int workbookId) {

        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can get the total number of workbooks.");
        }

        List<Integer> workbookIdList = new ArrayList<>(1);
        workbookIdList.add(workbookId);

        // Not scoped to a site, and returned in DAO order rather than sorted by index.
        List<View> viewList = m_viewDao.findByWorkbookIds(workbookIdList);
        Map<Integer, Set<String>> tags = m_tagService.getTagsForContent(getViewIds(viewList), ContentType.VIEW);

        return viewList
                .stream()
                .map(v -> new com.elverel.domain.content.views.View(v, getViewTags(tags, v)))
                .collect(Collectors.toList());
    }
}
