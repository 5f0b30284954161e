package com.elverel.domain.content.workbooks;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.search.IWorkbookSearchService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.IExportedToImportedIdMapping;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {

    private final ICustomizedViewDao m_customizedViewDao;
    private final IDatasourceDao m_datasourceDao;
    private final IAuthorizationService m_authorizationService;
    private final IFeatureActivationService m_featureActivationService;
    private final ILocationService m_locationService;
    private final ISchedulingService m_schedulingService;
    private final IAppConfig m_app;
    /**
     * These fields are set by Spring field injection after construction, so they are null until
     * the container wires the bean.
     */
    @Autowired
    private IDatasourceService m_datasourceService;
    @Autowired
    private IKeychainService m_keychainService;
    @Autowired
    private IUserService m_userService;
    @Autowired
    @Qualifier("WorkbookSearchServiceFacade")
    private IWorkbookSearchService m_workbookSearchService;
    @Autowired
    public IFeatureFlagService m_featureFlagService;

    /**
     * Rewrites the embedded keychain of every workbook on the imported site, mapping ids from the
     * export to the ids assigned on import. It only sets the new value on the workbook entity and
     * does not save it here.
     */
    @Override
    public void onSiteImportComplete(IAuthenticatedUser serviceProcessUser, int importedSiteId, IExportedToImportedIdMapping sharedImportedObjectsIdsMapping) {
        List<Integer> allImportedWorkbookIds = getAllWorkbookIdsForSite(serviceProcessUser, importedSiteId);

        for (int workbookId : allImportedWorkbookIds) {
            IWorkbook workbook = getWorkbook(serviceProcessUser, workbookId);
            EncryptedAttribute embeddedKeychain = workbook.getEmbeddedAndAssetKey();
            EncryptedAttribute updatedEmbeddedKeychain = m_keychainService.updateUserIdsInKeychain(embeddedKeychain, sharedImportedObjectsIdsMapping);

            // The cast assumes the structural object is the workbook entity class; any other
            // implementation throws ClassCastException.
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                    (com.elverel.domain.content.workbooks.entity.Workbook) workbook.getStructuralObject();
            workbookEntity.setEmbeddedAndAssetKey(updatedEmbeddedKeychain);
        }
    }

    private boolean isPublic() {
        return m_app.getBool("public.enabled");
    }

    @Override
    public PageOfItems<IWorkbook> getWorkbooksForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderList, PagingParams pagingParams) {
        return m_workbookSearchService.getWorkbooks(user, filterParams, sortOrderList, pagingParams);
    }

    @Override
    public Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_workbookSearchService.getTagToWorkbookCountMap(user, filterParams);
    }

    @Override
    public Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_workbookSearchService.getTagToViewCountMap(user, filterParams);
    }

    @Override
    public PageOfItems<Integer> getWorkbookPublisherIds(IAuthenticatedUser user, PagingParams pagingParams) {
        // The order is fixed to ownerName; callers choose only the paging.
        List<SortOrderClause> sortOrderClause = new ArrayList<SortOrderClause>();
        sortOrderClause.add(new SortOrderClause("ownerName", true));

        return m_workbookSearchService.getDistinctWorkbookPublishers(user, sortOrderClause, pagingParams);
    }

    @Override
    public PageOfItems<IView> getViewsForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderList, PagingParams pagingParams) {
        return m_workbookSearchService.getViews(user, filterParams, sortOrderList, pagingParams);
    }

    /**
     * This is the same search call as getViewsForUser; any site restriction comes from the user
     * and filter passed in.
     */
    @Override
    public PageOfItems<IView> getViewsForUserSite(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderList, PagingParams pagingParams) {
        return m_workbookSearchService.getViews(user, filterParams, sortOrderList, pagingParams);
    }

    @Override
    public PageOfItems<FacetResult> getWorkbookOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrders, PagingParams pagingParams) {
        return m_workbookSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.WORKBOOK, filterParams, sortOrders, pagingParams);
    }

    @Override
    public PageOfItems<FacetResult> getViewOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrders, PagingParams pagingParams) {
        return m_workbookSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.VIEW, filterParams, sortOrders, pagingParams);
    }

    /**
     * Every requested stat name must equal a ViewStatField constant exactly, including case. The
     * first unknown name aborts with InvalidParameterException before any search runs. An empty
     * collection goes straight to the search service, and a null entry makes valueOf throw
     * NullPointerException, which is not caught.
     */
    @Override
    public Map<String, Long> getViewMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> statParams) {
        for (String stat : statParams) {
            try {
                ViewStatField.valueOf(stat);
            } catch (IllegalArgumentException iae) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, ContentType.VIEW + " does not support " + stat + " statistic type");
            }
        }
        return m_workbookSearchService.getMaxStatsMap(user, filterParams, ContentType.VIEW, statParams);
    }

    /**
     * Same check as for views, but against WorkbookStatField. Names that are valid for views can
     * be rejected here.
     */
    @Override
    public Map<String, Long> getWorkbookMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> statParams) {
        for (String stat : statParams) {
            try {
                WorkbookStatField.valueOf(stat);
            } catch (IllegalArgumentException iae) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, ContentType.WORKBOOK + " does not support " + stat + " statistic type");
            }
        }
        return m_workbookSearchService.getMaxStatsMap(user, filterParams, ContentType.WORKBOOK, statParams);
    }

    /**
     * The customized view is fetched twice: once to find its base view and once to build the
     * result. The READ permission check runs on the built view, so a caller without access still
     * causes both lookups before being refused.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ICustomizedView getCustomizedView(IAuthenticatedUser user, int customizedViewId) {
        int baseViewId = getBaseViewId(user, customizedViewId);

        View viewEntity = (View) getView(user, baseViewId).getStructuralObject();
        // The owner is the base view's owner, not the creator of the customized view.
        IUser owner = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, viewEntity.getOwnerId()));

        // ViewService is created with new on each call rather than injected.
        IViewService viewService = new ViewService();
        CustomizedViewEntity cvStruct = m_customizedViewDao.findBySiteIdAndId(user.getSiteId(), customizedViewId);
        ICustomizedView view = viewService.createCustomizedView(cvStruct, viewEntity, owner, user);

        verifyPermissions(user, Collections.singletonList(view), ContentPermissions.READ);
        return view;
    }

    /**
     * Returns an empty list when no entity matches, otherwise exactly one view. READ permission is
     * checked only in the found case.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ICustomizedView> getCustomizedViewsForWorkbookByCreatorAndName(IAuthenticatedUser user, int creatorId, int workbookId, String name) {
        int baseViewId = getBaseViewId(user, creatorId);
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findByViewIdCreatorIdAndUrlId(baseViewId, creatorId, name);
        ArrayList<ICustomizedView> results = new ArrayList<>();
        if (customizedViewEntity != null) {
            View viewEntity = (View) getView(user, baseViewId).getStructuralObject();
            IUser owner = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, viewEntity.getOwnerId()));
            IViewService viewService = new ViewService();
            ICustomizedView view = viewService.createCustomizedView(customizedViewEntity, viewEntity, owner, user);
            results.add(view);

            verifyPermissions(user, Collections.singletonList(view), ContentPermissions.READ);
        }
        return results;
    }

    private int getBaseViewId(IAuthenticatedUser user, int customizedViewId) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findBySiteIdAndId(user.getSiteId(), customizedViewId);
        if (customizedViewEntity == null) {
            throw new NotFoundException(CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND, "Customized view id " + customizedViewId + " could not be found.");
        }
        int baseViewId = customizedViewEntity.getViewId();
        return baseViewId;
    }

    /**
     * With RemoveUsernamesFromCVURL on, the creatorName segment is first looked up as a customized
     * view LUID, and a match ends the check. On a miss, the username lookup is tried only if
     * RedirectToCVUrlWithLuid is also on; otherwise the path is not found. With the first flag
     * off, only the username lookup is used. The method returns normally on success and throws
     * NotFoundException otherwise.
     */
    private void verifyCustomizedViewExistsAtPath(IAuthenticatedUser user, String path, View viewEntity, String creatorName, String name) {
        CustomizedViewEntity customizedViewEntity = null;

        if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)) {
            customizedViewEntity = m_customizedViewDao.findBySiteIdAndLuid(user.getSiteId(), creatorName);
            if (customizedViewEntity != null) {
                return;
            }

            if (m_featureFlagService.isEnabled("RedirectToCVUrlWithLuid", null)) {
                verifyCustomViewWithUsernameExists(user, creatorName, path, viewEntity, name);
            } else {
                throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Customized view with path " + path + " could not be found.");
            }
        } else {
            verifyCustomViewWithUsernameExists(user, creatorName, path, viewEntity, name);
        }
    }

    /**
     * The creator is resolved as the site's service process user rather than as the caller.
     */
    private void verifyCustomViewWithUsernameExists(IAuthenticatedUser user, String creatorName, String path, View viewEntity, String name) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IUser creator = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserByCustomizedViewUserNameAndSiteId(serviceProcessUser, creatorName, user.getSiteId()));
        if (creator == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Customized view with path " + path + " could not be found because its creator is missing.");
        }

        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findByViewIdCreatorIdAndUrlId(viewEntity.getId(), creator.getId(), name);
        if (customizedViewEntity == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Customized view with path " + path + " could not be found.");
        }

        // This records something only when both flags are on. That means the LUID lookup already
        // missed and the path matched the username form.
        addMonitoringForRedirection(creatorName, name);
    }

    private void addMonitoringForRedirection(String creatorName, String name) {
        if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null) &&
                m_featureFlagService.isEnabled("RedirectToCVUrlWithLuid", null)) {
            Monitoring.updateName("/redirectToCVUrlWithLuid");
            Monitoring.setAttribute("CustomViewUrl", creatorName + "/" + name);
        }
    }

    @VisibleForTesting
    protected void notifyWorkbookSizeChange(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
        // Size changes are reported only on sites where PersonalSpace is active, and the report is
        // sent as the site's service process user.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", workbookEntity.getSiteId().intValue())) {
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbookEntity.getSiteId().intValue());
            ContentParams contentParams = new ContentParams(workbookEntity.getId().intValue(), ContentType.WORKBOOK);
            m_locationService.notifyOfSizeChange(serviceProcessUser, contentParams, workbookEntity.getSize());
        }
    }

    /**
     * Only jobs still cancellable are touched. When the job names sub-datasource ids, cancellation
     * is limited to the workbook's embedded datasources among them. Otherwise null is passed and
     * no list of datasources is given.
     */
    private void cancelExtractCreationJob(IWorkbook workbook, IBackgroundJob job) {
        // A progress of -1 marks a job that can still be cancelled
        if (job.getProgress().intValue() == -1) {
            ExtractTaskArguments extractParams = ExtractTaskArguments.createFromArguments(job.getArgs());
            String subIdsOption = extractParams.getSubIdsOption();
            if (subIdsOption != null) {
                // Example: with "12", "15" and "99" joined by the scheduler's delimiter and
                // embedded datasources 12, 15 and 20, the map becomes {12: name, 15: name}. 99 is
                // dropped because it is not embedded in this workbook, and 20 because the job did
                // not name it.
                List<String> dsIdsForExtract = Arrays.stream(subIdsOption.split(m_schedulingService.getFieldDelimiter())).collect(Collectors.toList());
                List<Datasource> embeddedDSs = m_datasourceDao.findByParentWorkbookId(workbook.getId());
                // Matching compares the id's decimal string with each split piece exactly, so a
                // piece with surrounding spaces matches nothing. Collectors.toMap throws
                // IllegalStateException if two datasources share an id.
                Map<Integer, String> dsIdNames = embeddedDSs.stream()
                        .filter(ds -> dsIdsForExtract.contains("" + ds.getId()))
                        .collect(Collectors.toMap(Datasource::getId, Datasource::getName));
                cancelEmbeddedDatasourcesExtractCreationJob(workbook.getId(), dsIdNames, false);
            } else {
                cancelEmbeddedDatasourcesExtractCreationJob(workbook.getId(), null, false);
            }
        }
    }

    private IUser fetchUserForThumbnails(IAuthenticatedUser user, Integer id) throws Exception {
        return m_userService.getUserForId(user, id);
    }

    private boolean checkCanServerRefreshDatasource(IAuthenticatedUser user, IDatasource datasource) {
        return m_datasourceService.checkCanServerRefreshDatasource(user, datasource);
    }

    private List fetchUsersById(IAuthenticatedUser user, int userId) throws Exception {
        return m_userService.getUsers(user, Lists.newArrayList(userId));
    }
}
