package com.elverel.domain.content.workbooks;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for obtaining and working with workbook entities on behalf of VizPortal.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH",
        justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService,
        IContentPermissionProvider, IContentProvider, ISiteImportProcessor {

    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;

    private final IViewDao m_viewDao;
    private final IWorkbookDao m_workbookDao;

    private final ISiteService m_siteService;

    // Views of the workbook that have an index, keyed and sorted by that index; the first view wins on duplicates.
    private NavigableMap<Integer, View> getIndexToViewMap(final IAuthenticatedUser user, final int workbookId) {
        // The query is scoped to the user's site, so a workbook id from another site yields an
        // empty map.
        return m_viewDao.findBySiteIdAndWorkbookIds(user.getSiteId(), Collections.singletonList(workbookId))
                .stream()
                .filter(view -> view.getIndex() != null)
                .collect(Collectors.toMap(View::getIndex, Function.identity(), (v1, v2) -> v1, TreeMap::new));
    }

    /**
     * Returns the view entity behind the given view facade.
     *
     * @param view Facade to be used
     * @return the view entity, or null if the view is null
     */
    private View getEntity(final IView view) {
        if (view == null) {
            return null;
        }
        // The cast throws ClassCastException if the facade wraps something other than a View
        // entity.
        return (View) view.getStructuralObject();
    }

    /**
     * Obtains all views for the referenced workbook.
     *
     * @param workbookEntity the workbook
     * @return List of views obtained
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private List<View> getViewsForWorkbook(
            final com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
        return m_viewDao.findByWorkbook(workbookEntity);
    }

    private com.elverel.domain.content.workbooks.entity.Workbook getEntity(
            final IWorkbook workbook) {
        if (workbook == null) {
            return null;
        }
        return (com.elverel.domain.content.workbooks.entity.Workbook)
                workbook.getStructuralObject();
    }

    /**
     * Attempts to retrieve a workbook entity.
     *
     * @param workbookId ID of the workbook being looked up
     * @param siteId ID of the site that this workbook belongs to
     * @return The resulting workbook
     */
    private com.elverel.domain.content.workbooks.entity.Workbook getValidWorkbookEntityByIdAndSiteId(
            final int workbookId,
            final int siteId) {
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                m_workbookDao.findBySiteIdAndId(siteId, workbookId);
        // Throws instead of returning null, so callers can use the result without a null check.
        // The lookup requires both the site and the id to match.
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook with id " + workbookId + " could not be found.");
        }
        return workbook;
    }

    /**
     * Retrieve a workbook entity.
     *
     * @param workbookId the ID of the workbook to retrieve
     * @return the workbook
     */
    private com.elverel.domain.content.workbooks.entity.Workbook getValidWorkbookEntityById(
            final int workbookId) {
        // Unlike the site-scoped lookup, this one matches on id alone, so it can return a workbook
        // from any site.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) m_workbookDao.findById(workbookId);
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook with id " + workbookId + " could not be found.");
        }
        return workbook;
    }

    /**
     * Retrieve a workbook entity using Repository URL.
     *
     * @param workbookUrl the repository URL of the workbook to retrieve
     * @param siteId ID of the site that this workbook belongs to
     * @return the workbook
     */
    private com.elverel.domain.content.workbooks.entity.Workbook getValidWorkbookEntityByRepositoryUrl(
            final String workbookUrl,
            final int siteId) {
        // The repository URL is looked up within the given site, so the same URL on another site
        // is not found.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook)
                        m_workbookDao.findByRepositoryUrl(workbookUrl, siteId);
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook with url " + workbookUrl + " could not be found.");
        }
        return workbook;
    }

    /**
     * Read-only, and exceptions do not mark the surrounding transaction for rollback. The same
     * pattern applies to the other read-only queries below.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getWorkbookIdsForInternalOperation(final IAuthenticatedUser user,
                                                            final Collection<Integer> projectIds,
                                                            final int startId,
                                                            final int maxItems) {
        return m_workbookDao.getWorkbookIdsForInternalOperation(user.getSiteId(), projectIds, startId, maxItems);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getWorkbookIdsOwnedByUserIdsForIndexing(final IAuthenticatedUser user,
                                                                 final Collection<Integer> userIds,
                                                                 final int startId,
                                                                 final int maxItems) {
        return m_workbookDao.getWorkbookIdSetBySiteIdAndUserIdForIndexing(user.getSiteId(), userIds, startId, maxItems);
    }

    /**
     * Performs a transaction that returns count of workbooks.
     *
     * @param user the user retrieving the information
     *
     * @return the resulting count
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getAllWorkbooksCount(final IAuthenticatedUser user) {
        return m_workbookDao.getAllCount(user.getSiteId());
    }

    /**
     * Performs a transaction that checks whether the given workbooks use live data sources.
     *
     * @param workbookIds the workbook IDs to check
     * @return true if any of the workbooks uses a live data source
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean workbooksUseLiveDatasources(final List<Integer> workbookIds) {
        return m_workbookDao.workbooksUseLiveDatasources(workbookIds);
    }

    /**
     * Retrieve a count of private workbooks by parent workbook id.
     *
     * @param parentWorkbookId the ID of the parent workbook
     * @return long count of workbooks
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long countPrivateWorkbookByParentId(final int parentWorkbookId) {
        return m_workbookDao.countPrivateWorkbookByParentId(parentWorkbookId);
    }

    /**
     * Performs a transaction that returns workbook ids that use a data server connection with the given database name.
     *
     * @param user the user retrieving the information
     * @param dbName the database name of the data server connection
     * @return a list of workbook IDs
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> findWorkbooksByDataServerConnectionDBName(final IAuthenticatedUser user, final String dbName) {
        return m_workbookDao.findWorkbooksByDataServerConnectionDBName(user.getSiteId(), dbName);
    }

    /**
     * Builds the URL of the views page of a workbook on the user's site.
     *
     * @param user IAuthenticatedUser
     * @param workbookId an int representing a workbook id
     * @param baseUrl the base site URL
     *
     * @return the workbook URL
     */
    public String getWorkbookUrl(final IAuthenticatedUser user, final int workbookId, final String baseUrl) {
        // The site comes from the user's session, so the URL always points at the caller's own
        // site and never at the workbook's site.
        final ISite site = m_siteService.getSite(user);
        final String siteName = site.getUrlNamespace();
        String prefix = m_app.getString("gateway.prefix");

        // With a site namespace, the prefix is nested under "/site/<namespace>/", which already
        // starts with a slash. Only the default-site branch needs a leading slash added. For
        // example, namespace "finance" and prefix "app" give "/site/finance/app"; no namespace and
        // prefix "app" give "/app".
        if (!Strings.isNullOrEmpty(siteName)) {
            prefix = String.format("/site/%s/%s", siteName, prefix);
        } else if (!prefix.startsWith("/")) {
            prefix = "/" + prefix;
        }

        // A trailing slash is added so "workbooks/" can be appended directly. For example,
        // "/site/finance/app" becomes "/site/finance/app/", and the result is
        // "<baseUrl>/#/site/finance/app/workbooks/42/views". An empty prefix on a named site
        // yields "/site/finance/", which already ends with a slash.
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }

        return String.format("%s/#%sworkbooks/%d/views", baseUrl, prefix, workbookId);
    }

    /**
     * Gets the ids for workbooks that match the given LUIDs.
     *
     * @param user IAuthenticatedUser
     * @param luids the list of the workbook LUIDs
     * @return a list of workbook IDs
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getWorkbookIdsByLuids(final IAuthenticatedUser user, final List<String> luids) {
        return m_workbookDao.getWorkbookIdsByLuids(user.getSiteId(), luids);
    }

    /**
     * Retrieves set of workbooks that correspond to the given set of view ids.
     * A user without read permission for all of the views gets a UserCannotSeeException.
     *
     * @param user IAuthenticatedUser
     * @param viewIds the list of the view IDs
     * @return a list of LimitedWorkbook objects
     */
    public List<ILimitedWorkbook> getLimitedWorkbooksForViewIds(final IAuthenticatedUser user, final List<Integer> viewIds) {
        // An empty list is rejected before the authorization call, so the capability check never
        // runs on an empty set of views.
        if (viewIds == null || viewIds.size() == 0) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_VIEW_IDS);
        }

        // The check is all-or-nothing: lacking read on any single view rejects the whole request,
        // and no partial list is returned.
        if (!m_authorizationService.userHasCapabilityForContents(user.getUserId(), AuthorizableType.VIEW, viewIds, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see views with ids [%s].", user.getUserId(), Arrays.toString(viewIds.toArray())));
        }

        Set<Integer> workbookIds = Sets.newHashSet();
        List<ILimitedWorkbook> workbooks = new ArrayList<>();

        // Ids with no matching view are simply absent from the result, so the returned list can be
        // shorter than the number of distinct workbooks implied by viewIds.
        final List<View> views = m_viewDao.findByIds(viewIds);
        for (View v : views) {
            com.elverel.domain.content.workbooks.entity.Workbook workbook = v.getWorkbook();
            // Views of the same workbook are collapsed to one entry. The set is keyed by workbook
            // id, and the list keeps the order in which each workbook was first seen among the
            // returned views.
            if (!workbookIds.contains(workbook.getId())) {
                workbookIds.add(workbook.getId());
                workbooks.add(new LimitedWorkbook(workbook));
            }
        }

        return workbooks;
    }

    /**
     * Returns the number of workbooks on the specified site.
     * Only system admins, or service process users of that site, may call this.
     *
     * @param siteId the site ID
     * @return the workbook count
     */
    public int getWorkbooksCount(final IAuthenticatedUser user, final int siteId) {
        // A system admin may count any site. A service process user may count only its own site.
        // Every other user is refused, even for its own site.
        if (!user.isSystemAdmin()
                && (!user.isServiceProcessUser() || user.getSiteId() != siteId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // Math.toIntExact throws ArithmeticException rather than truncating if the count exceeds
        // the int range.
        return Math.toIntExact(m_workbookDao.getCountBySiteId(siteId));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getWorkbookCountsForDatasourceIds(final IAuthenticatedUser user,
                                                                final Collection<Integer> datasourceIds) {
        return m_workbookDao.getWorkbookCountsForDatasourceIds(user.getSiteId(), datasourceIds);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getExistingWorkbookIds(final IAuthenticatedUser user,
                                                                final Collection<Integer> workbookIds) {
        return m_workbookDao.getExistingWorkbookIds(user.getSiteId(), workbookIds);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getConnectedWorkbookIdsForDatasourceIds(final IAuthenticatedUser user,
                                                                 final Integer datasourceId) {
        // The single datasource id is wrapped in a one-element list for the DAO. A null id becomes
        // a list holding null rather than an empty list.
        return m_workbookDao.getConnectedWorkbookIdLatestVersionsForDatasourceId(user.getSiteId(), Arrays.asList(datasourceId));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getConnectedWorkbookOwnersCount(final IAuthenticatedUser user,
                                               final int datasourceId) {
        return m_workbookDao.getConnectedWorkbookOwnersCount(datasourceId, user.getSiteId());
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getNumberOfUniqueOwnerIds(final IAuthenticatedUser authenticatedUser) {
        return m_workbookDao.getNumberOfUniqueOwnerIds(authenticatedUser.getSiteId());
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getUniqueOwnerIds(final IAuthenticatedUser authenticatedUser,
                                           final int start,
                                           final int count) {
        return m_workbookDao.getUniqueOwnerIds(authenticatedUser.getSiteId(), start, count);
    }
}
