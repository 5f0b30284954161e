/*
 * Manages customized views, which are saved per-user variants of a view: it creates, looks up,
 * lists, pages, re-owns and deletes their repository entities, stores their text and thumbnails in
 * stores obtained from the registry, and keeps per-user default views. A caller first stores the
 * text with saveCustomizedViewText and passes the returned data id to saveCustomizedView, which
 * records it along with the text length. Lookups apply a site setting that limits users to their
 * own views and clears the shared flag. Customized views with the same creator and URL id on the
 * views of a tabbed workbook are linked, and deletion and owner changes act on all of them.
 * Deletion also removes defaults, sheet exports and subscriptions, then reports the deletion to
 * observers.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.customizedviews.dao.IUserDefaultCustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.customizedviews.entity.UserDefaultCustomizedView;
import com.elverel.domain.content.customizedviews.metadata.CustomizedViewChangeMetadata;
import com.elverel.domain.content.customizedviews.metadata.CustomizedViewLifeCycleEventType;
import com.elverel.domain.content.customizedviews.metadata.ICustomizedViewChangeMetadata;
import com.elverel.domain.content.customizedviews.observers.CustomizedViewChangesObservationSupport;
import com.elverel.domain.content.dataalerts.IDataAlertCustomizedViewUsageService;
import com.elverel.domain.content.metrics.service.IMetricCustomizedViewUsageService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.vizexport.ISheetExportDeletionService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.SortedSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. Most dependencies come through the constructor; the workbook and site
 * services are field-injected.
 */
@Service
public class CustomizedViewDataService implements ICustomizedViewDataService {

    private Logger m_logger = LoggerFactory.getLogger(CustomizedViewDataService.class);
    private final IAuthorizationService m_authorizationService;
    private final ICustomizedViewDao m_customizedViewDao;
    private final IUserDefaultCustomizedViewDao m_userDefaultCustomizedViewDao;
    private final ISubscriptionService m_subscriptionService;
    private final ISheetExportDeletionService m_sheetExportDeletionService;
    private final IRegistry m_registry;
    private final IViewDao m_viewDao;
    private final ISiteSettingsService m_siteSettingsService;
    private final IUserService m_userService;
    private final IDataAlertCustomizedViewUsageService m_dataAlertCustomizedViewUsageService;
    private final IMetricCustomizedViewUsageService m_metricCustomizedViewUsageService;
    private final CustomizedViewChangesObservationSupport m_customizedViewChangesObservationSupport;

    /**
     * Field-injected, so it is set only after the constructor has run and must not be used from
     * it.
     */
    @Autowired
    private IWorkbookService m_workbookService;
    @Autowired
    private ISiteService m_siteService;

    /**
     * Matches each run of characters other than word characters (letters, digits, underscore) and
     * hyphen; generateUrlId deletes these runs to build a URL id.
     */
    private static final Pattern VALID_NAMESPACE_REGEX = Pattern.compile("[^\\w-]+");

    @Autowired
    public CustomizedViewDataService(
        IAuthorizationService authorizationService,
        ICustomizedViewDao customizedViewDao,
        IUserDefaultCustomizedViewDao userDefaultCustomizedViewDao,
        ISubscriptionService subscriptionService,
        ISheetExportDeletionService sheetExportDeletionService,
        IRegistry registry, IViewDao viewDao,
        ISiteSettingsService siteSettingsService,
        IUserService userService, 
        IDataAlertCustomizedViewUsageService dataAlertCustomizedViewUsageService,
        IMetricCustomizedViewUsageService metricCustomizedViewUsageService,
        @Lazy CustomizedViewChangesObservationSupport customizedViewChangesObservationSupport) {
        m_authorizationService = authorizationService;
        m_customizedViewDao = customizedViewDao;
        m_userDefaultCustomizedViewDao = userDefaultCustomizedViewDao;
        m_subscriptionService = subscriptionService;
        m_sheetExportDeletionService = sheetExportDeletionService;
        m_registry = registry;
        m_viewDao = viewDao;
        m_siteSettingsService = siteSettingsService;
        m_userService = userService;
        m_dataAlertCustomizedViewUsageService = dataAlertCustomizedViewUsageService;
        m_metricCustomizedViewUsageService = metricCustomizedViewUsageService;
        m_customizedViewChangesObservationSupport = customizedViewChangesObservationSupport;

    }

    /**
     * Builds a URL id that no other customized view by this user on this view already has. The
     * name is stripped with VALID_NAMESPACE_REGEX. The bare base is tried first, then base_0,
     * base_1 and so on. Example: "My View!" becomes "MyView"; if "MyView" and "MyView_0" are
     * taken, the result is "MyView_1".
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = { Exception.class})
    public String generateUrlId(IView view, Integer userId, String name) {

        String baseName = VALID_NAMESPACE_REGEX.matcher(name).replaceAll("");
        int nextIdSuffix = 0;
        String urlId = baseName;
        // A name made only of stripped characters leaves an empty base. Candidates then start at
        // "_0" and continue with "_1", "_2", because the suffix counter is already at 1.
        if (baseName.isEmpty()) {
            nextIdSuffix = 1;
            urlId = "_0";
        }

        // Each candidate costs one DAO lookup. The loop ends on the first id for which the view,
        // creator and URL id lookup finds no entity.
        while (m_customizedViewDao.findByViewIdCreatorIdAndUrlId(view.getId(), userId, urlId) != null) {
            urlId = baseName + "_" + nextIdSuffix;
            nextIdSuffix++;
        }

        return urlId;
    }

    /**
     * Reads the stored text through the data id. Returns null when the "customized_view" store
     * cannot be obtained or the customized view has no data id.
     */
    @Override
    public String getCustomizedViewText(ICustomizedView cv) {
        IAccess dataAccess = m_registry.getAccess("customized_view");
        if (dataAccess != null && cv.getDataId() != null) {
            return dataAccess.getString(cv.getDataId());
        }
        return null;
    }

    /**
     * Creates a new entity when the params carry no id, otherwise loads and overwrites the
     * existing one. Runs in one transaction that rolls back on any exception.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public ICustomizedView saveCustomizedView(CustomizedViewParams customizedViewParams, String customizedViewText, String dataId) {
        CustomizedViewEntity customizedViewEntity = null;
        if (customizedViewParams.getId() != null) {
            customizedViewEntity = m_customizedViewDao.findById(customizedViewParams.getId());
        } else {
            customizedViewEntity = new CustomizedViewEntity();
        }

        // Parameters are applied before the try block, so a failure here, such as a view lookup
        // inside applyParameters, is not wrapped in the repository error below.
        applyParameters(customizedViewEntity, customizedViewParams);

        try {
            customizedViewEntity.setDataId(dataId);
            // Size is the text's character count, so a null text fails here and is reported as a
            // save error.
            customizedViewEntity.setSize(customizedViewText.length());
            customizedViewEntity = m_customizedViewDao.mergeModifiedCustomizedView(customizedViewEntity);

            // Only an update removes sheet exports for the id, so exports made from the earlier
            // state of the customized view are dropped. A new entity has none.
            if (customizedViewParams.getId() != null) {
                m_sheetExportDeletionService.deleteByCustomizedViewId(customizedViewParams.getId());
            }
        } catch(Exception ex) {
            // Every failure in the save block becomes a runtime exception that names the entity's
            // repository URL and keeps the original exception as its cause.
            throw new TableauRuntimeException("Error saving view to repo: " +
                customizedViewEntity.getRepositoryUrl(),
                new ServerStatusInfo(new TableauErrorCode(-1927864088), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                ex);
        }

        return fromEntity(customizedViewEntity);
    }

    /**
     * Stores the text in the "customized_view" store and returns the store's id for it.
     * saveCustomizedView later records that id as the data id. Throws an unavailable-status
     * runtime exception when the store cannot be obtained.
     */
    @Override
    public String saveCustomizedViewText(String customizedViewText) {
        IAccess dataAccess = m_registry.getAccess("customized_view");
        if (dataAccess == null) {
            throw new TableauRuntimeException("Error connecting to SOS -customized_view",
                new ServerStatusInfo(new TableauErrorCode(-1927864087), TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));
        }

        return dataAccess.putString(customizedViewText);
    }

    /**
     * Stores the thumbnail file in the store registered under the thumbnail type name and returns
     * the id the store assigns.
     */
    @Override
    public String saveCustomizedViewThumbnail(File thumbnailFile) {
        return m_registry.getAccess(CustomizedViewThumbnailType.TYPENAME).putFile(thumbnailFile);
    }

    /**
     * Looks up by site and id, so a view from another site is never returned. When the site limits
     * access to shared custom views, a non-service-process user gets only their own views, with
     * the shared flag cleared. Example: on a limited site, user 5 asking for a view created by
     * user 7 gets null; asking for their own view gets it with shared set to false.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public ICustomizedView findCustomizedView(IAuthenticatedUser authUser, int cvId) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findBySiteIdAndId(authUser.getSiteId(), cvId);
        // users without access to shared custom views only get their own custom views, marked as not shared
        if(customizedViewEntity != null && !(authUser.isServiceProcessUser()) && !m_siteSettingsService.usersHaveAccessToSharedCustomViews(authUser)){
            if(customizedViewEntity.getCreatorId() != authUser.getUserId()){
                m_logger.info("User {} can't access custom view {}. User visibility on site is LIMITED", authUser.getUserId(), cvId);
                return null;
            }
            else{
                customizedViewEntity.setShared(false);
            }
        }
        return fromEntity(customizedViewEntity);
    }

    /**
     * Scoped only by site. Unlike findCustomizedView, it applies no shared-visibility filtering.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public ICustomizedView findCustomizedViewByLuid(IAuthenticatedUser authUser, String cvLuid) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findBySiteIdAndLuid(authUser.getSiteId(), cvLuid);
        return fromEntity(customizedViewEntity);
    }

    /**
     * The namespace here is matched as the URL id produced by generateUrlId. Together with the
     * view and creator, it identifies at most the one entity this lookup returns.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public ICustomizedView findCustomizedViewByUrlId(Integer viewId, Integer creatorId, String namespace) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findByViewIdCreatorIdAndUrlId(viewId, creatorId, namespace);
        return fromEntity(customizedViewEntity);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = { Exception.class})
    public ICustomizedView findCustomizedViewByName(IView view, Integer creatorId, String name) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findByViewIdCreatorIdAndName(view.getId(), creatorId, name);
        return fromEntity(customizedViewEntity);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = { Exception.class})
    public List<ICustomizedView> getVisibleCustomizedViews(IAuthenticatedUser authUser, Integer viewId) {
        List<CustomizedViewEntity> customizedViewEntities;
        if(m_siteSettingsService.usersHaveAccessToSharedCustomViews(authUser)){
            customizedViewEntities = m_customizedViewDao.findByViewAndCreatorOrShared(viewId, authUser.getUserId());
        }
        else{
            customizedViewEntities = m_customizedViewDao.findByViewAndCreator(viewId, authUser.getUserId());
            customizedViewEntities.forEach(customizedViewEntity->customizedViewEntity.setShared(false));
        }
        return customizedViewEntities
            .stream()
            .map(customizedViewEntity -> fromEntity(customizedViewEntity))
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = { Exception.class})
    public PageOfItems<ICustomizedView> getVisibleCustomizedViews(IAuthenticatedUser authUser, int workbookId,
                                                                  List<SortOrderClause> sortOrderClauses, PagingParams pagingParams,
                                                                  List<String> statParams) {
        SortedSet<IView> views = m_workbookService.getViewsForWorkbook(authUser, workbookId);
        List<Integer> viewIds = views.stream().map(view -> 
        {
            // Any view of the workbook that lies outside the caller's site aborts the whole
            // request with an invalid-parameter error, instead of being skipped.
            if(view.getSiteId() == authUser.getSiteId()) {
                return view.getId();
            } else {
                throw new InvalidParameterException(CommonErrorCode.INVALID_VIEW_ID, "Found a view with viewId : " + view.getId() + "that doesn't belong to same site as user");     
            }
        }).collect(Collectors.toList());
        List<ICustomizedView> customizedViewEntities;
        int totalCount = 0;
        // Users with both write and web authoring capability on the workbook see every customized
        // view on its views, whoever created them. Both checks must pass.
        if (m_authorizationService.userHasCapabilityForContents(authUser.getUserId(), AuthorizableType.WORKBOOK, Collections.singletonList(workbookId), Cap.write) 
            && m_authorizationService.userHasCapabilityForContents(authUser.getUserId(), AuthorizableType.WORKBOOK, Collections.singletonList(workbookId), Cap.web_authoring))
        {
            customizedViewEntities = m_customizedViewDao.findByViews(viewIds, sortOrderClauses, pagingParams.startIndex, pagingParams.maxItems);
            totalCount = m_customizedViewDao.getCountByViews(viewIds);
        } else if (m_siteSettingsService.usersHaveAccessToSharedCustomViews(authUser)) {
            customizedViewEntities = m_customizedViewDao.findByViewsAndCreatorOrShared(viewIds, authUser.getUserId(), sortOrderClauses, pagingParams.startIndex, pagingParams.maxItems);
            totalCount =  m_customizedViewDao.getCountByViewsAndCreatorOrShared(viewIds, authUser.getUserId());
        } else {
            customizedViewEntities = m_customizedViewDao.findByViewsAndCreator(viewIds, authUser.getUserId(), sortOrderClauses, pagingParams.startIndex, pagingParams.maxItems);
            totalCount =  m_customizedViewDao.getCountByViewsAndCreator(viewIds, authUser.getUserId());
        }
        // The page and its count come from separate queries, so the more-items flag is derived
        // from the start index, the total and the rows actually returned.
        boolean moreItems = hasMoreItems(pagingParams.startIndex, totalCount, customizedViewEntities.size());
        return new PageOfItems(customizedViewEntities, totalCount, moreItems);
    }

    /**
     * Tests if there are more items available, i.e. if there is more pages to be retrieved.
     * 
     * @param startIndex The start index used during pagination.
     * @param totalCount The total matching count.
     * @param pageSize   The number of items in the page.
     * 
     * @return <tt>true</tt> if there are more items to be retrieved, <tt>false</tt> otherwise.
     */
    private static boolean hasMoreItems(int startIndex, long totalCount, int pageSize) {
        // Example: start 20 with 10 rows returned and a total of 35 gives 30 < 35, so true. With a
        // total of 30 it gives false.
        return startIndex + pageSize < totalCount;
    }

    /**
     * Goes through findCustomizedView, so a user on a limited site cannot reach another user's
     * view. After the permission check, it destroys the base view and every linked view. This
     * method has no transaction of its own.
     */
    @Override
    public void validateUserPermissionsAndDeleteCustomizedView(IAuthenticatedUser authUser, int customizedViewId) {
        ICustomizedView baseCv = findAndVerifyCustomizedView(authUser, customizedViewId);

        List<CustomizedViewEntity> linkedCVs = verifyPermissionsToManageAndGetLinkedCustomizedViews(authUser, baseCv);

        for (CustomizedViewEntity cv : linkedCVs) {
            int cvId = cv.getId();
            // call the transactional method so the transaction aspect applies
            this.destroyCustomizedView(cvId);
        }
    }

    @Override
    public void validateUserPermissionsToManageCustomizedView(IAuthenticatedUser authUser, ICustomizedView baseCv, IView baseView) {
        // Site admins, system admins, service process users, the customized view's creator and the
        // owner of the underlying view may manage it. Everyone else gets a permission-denied
        // error.
        if (isUserAdminAuthUser(authUser) || baseCv.getCreatorId() == authUser.getUserId() || baseView.getOwnerId() == authUser.getUserId()) {
            return;
        }

        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "Only custom view owner, view owner or admins can manage the customized view.");
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void deleteCustomizedViewsByUser(IAuthenticatedUser user, int userId) {
        verifyAdminAuthUser(user);

        List<CustomizedViewEntity> customizedViews = m_customizedViewDao.findByUser(userId);
        for (CustomizedViewEntity customizedView : customizedViews) {
            int id = customizedView.getId();
            // call the transactional method so the transaction aspect applies
            this.destroyCustomizedView(id);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void destroyCustomizedView(int customizedViewId) {
        m_logger.debug("Deleting customized view {}.", customizedViewId);

        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findById(customizedViewId);
        // A null entity maps to a null view, which the check below treats as already deleted.
        ICustomizedView customizedView = fromEntity(customizedViewEntity);
        if (customizedView == null) {
            // Already deleted, so nothing to do.
            m_logger.debug("Customized view {} has already been deleted.", customizedViewId);
            return;
        }

        // Default-view rows refer to the entity, and sheet exports to its id. Both are removed
        // before the entity itself.
        m_userDefaultCustomizedViewDao.deleteByCustomizedView(customizedViewEntity);
        m_sheetExportDeletionService.deleteByCustomizedViewId(customizedViewEntity.getId());

        // Subscriptions are removed as the site's service process user, so the removal does not
        // depend on who asked for the delete.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(customizedView.getSiteId());

        m_subscriptionService.deleteAllSubscriptionsForCustomizedView(serviceProcessUser, customizedViewId);
        m_customizedViewDao.deleteById(customizedView.getId());
        // The view object was built before the row was deleted, so observers still get its full
        // data.
        createChangeMetadataAndNotifyObservers(customizedView);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void destroyHiddenCustomizedViewsIfOrphaned(int siteId, int customizedViewId) {
        List<CustomizedViewEntity> linkedCustomizedViewEntities = m_customizedViewDao.findHiddenLinkedByCvId(customizedViewId);
        for (CustomizedViewEntity cv : linkedCustomizedViewEntities) {
            if (cv.getCreatedByFeature() == ICustomizedView.CreatedByFeature.ByNamedSharing) {
                // views created by named sharing are kept, do nothing
                return;
            }
        }
        List<Integer> linkedCustomizedViewIds = linkedCustomizedViewEntities.stream().map(cve -> cve.getId()).collect(Collectors.toList());
        boolean allLinkedCustomizedViewsAreUnused = m_dataAlertCustomizedViewUsageService.areCustomizedViewsUnusedByDataAlerts(siteId, linkedCustomizedViewIds);
        // The metrics check runs only when the data-alert check already reported the views unused.
        allLinkedCustomizedViewsAreUnused = allLinkedCustomizedViewsAreUnused && m_metricCustomizedViewUsageService.areCustomizedViewsUnusedByMetrics(siteId, linkedCustomizedViewIds);
        if (allLinkedCustomizedViewsAreUnused) {
            // call the transactional method so the transaction aspect applies
            linkedCustomizedViewIds.forEach(id -> {
                    int cvId = id.intValue();
                    this.destroyCustomizedView(cvId);
                }
            );
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void updateCustomizedView(CustomizedViewParams customizedViewParams) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findById(customizedViewParams.getId());
        applyParameters(customizedViewEntity, customizedViewParams);
        m_customizedViewDao.mergeModifiedCustomizedView(customizedViewEntity);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private void updateCustomizedViewOwner(CustomizedViewEntity cve, int newOwnerId) {
        cve.setCreatorId(new Integer(newOwnerId));
        m_customizedViewDao.mergeModifiedCustomizedView(cve);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void updateAccessedAt(int cvId) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findById(cvId);
        customizedViewEntity.setAccessedAt(new Date());
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void setDefault(Integer userId, ICustomizedView cv) {
        UserDefaultCustomizedView dcv = m_userDefaultCustomizedViewDao.findByViewAndUser(cv.getViewId(), userId);
        // toEntity reuses the attached entity when the view carries one. Otherwise it builds a
        // fresh entity from the view's fields.
        CustomizedViewEntity customizedViewEntity = toEntity(cv);
        if (dcv == null) {
            dcv = new UserDefaultCustomizedView(customizedViewEntity.getViewId(), userId, customizedViewEntity);
            m_userDefaultCustomizedViewDao.persist(dcv);
        } else {
            dcv.setCustomizedView(customizedViewEntity);
            m_userDefaultCustomizedViewDao.merge(dcv);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void clearDefault(int viewId, Integer userId) {
        m_userDefaultCustomizedViewDao.deleteByViewAndUser(viewId, userId);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public ICustomizedView getDefault(Integer viewId, Integer user) {
        UserDefaultCustomizedView dcv = m_userDefaultCustomizedViewDao.findByViewAndUser(viewId, user);
        if (dcv == null) {
            return null;
        }
        return fromEntity(dcv.getCustomizedView());
    }

    @Override
    public ICustomizedView getDefault(String repoUrl, Integer siteId, Integer wgUserId) {
        UserDefaultCustomizedView dcv = m_userDefaultCustomizedViewDao.findByRepoUrlSiteAndUser(repoUrl, siteId, wgUserId);
        if (dcv == null) {
            return null;
        }
        return fromEntity(dcv.getCustomizedView());
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public ICustomizedView getDefaultICustomizedView(Integer viewId, Integer userId) {
        return getDefault(viewId, userId);
    }

    @Override
    public void transferOwnership(IAuthenticatedUser authUser, int oldOwnerId, int newOwnerId) {
        verifyAdminAuthUser(authUser);
        List<CustomizedViewEntity> cvs = m_customizedViewDao.findByUser(oldOwnerId);
        m_logger.info("Transferring ownership of {} custom views from user {} to user {}.",
            new Object[]{cvs.size(), oldOwnerId, newOwnerId});
        for (CustomizedViewEntity cv : cvs) {
            this.updateCustomizedViewOwner(cv, newOwnerId);
        }
    }

    @Override
    public void validateUserPermissionsAndSetCustomizedViewOwner(IAuthenticatedUser authUser, int cvId, int newOwnerId) {
        // The lookup is scoped by site only, so, unlike the delete path, the shared-visibility
        // setting does not block finding another user's view here. The permission check further
        // down still applies.
        CustomizedViewEntity cve = m_customizedViewDao.findBySiteIdAndId(authUser.getSiteId(), cvId);
        if (cve == null) {
            throw new NotFoundException(CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND, "Customized View with id " 
                + cvId + " and site ID" + authUser.getSiteId() + " could not be found");
        }

        ICustomizedView baseCv = fromEntity(cve);

        // verify new user exists on site
        IUser newOwner = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserForId(authUser, newOwnerId));

        if (newOwner.getSiteId() != baseCv.getSiteId()) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "New owner with ID " + newOwnerId
                + " is member of site: " + newOwner.getSiteId() + "; Must be member of CV site: " + baseCv.getSiteId());
        }

        // Linked views are collected by the current creator and URL id before any update. Changing
        // owners first would stop the lookup from finding them.
        List<CustomizedViewEntity> linkedCVs = verifyPermissionsToManageAndGetLinkedCustomizedViews(authUser, baseCv);

        for (CustomizedViewEntity cv : linkedCVs) {
            this.updateCustomizedViewOwner(cv, newOwnerId);
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteCustomizedViewsByIds(IAuthenticatedUser user, List<Integer> customizedViewIds) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + ": no permission to deleteCustomizedViewById");
        }
        m_customizedViewDao.deleteByIds(customizedViewIds);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = PermissionDeniedException.class,
        propagation = Propagation.REQUIRED)
    public void deleteUserDefaultCustomizedViewsByUser(IAuthenticatedUser user, int userId) {
        // Unlike the other admin checks here, only system admins pass; site admins do not.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator can delete user default customized views by user");
        }
        m_userDefaultCustomizedViewDao.deleteByUser(userId);
    }

    @Override
    public List<Integer> getIdsOfHiddenCustomizedViews(IAuthenticatedUser user, int siteId, int startId, int maxItems,
                                                       EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures)
    {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + ": no permission to getCustomizedViewIds");
        }
        return m_customizedViewDao.getIdsOfHiddenCustomizedViews(siteId, startId, maxItems, createdByFeatures);
    }

    @Override
    public List<Integer> getIdsOfExpiredCustomizedViews(IAuthenticatedUser authUser, int siteId, int startId,
                                                        int maxItems,
                                                        Date accessedAtUTCMinLimit,
                                                        EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures)
    {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authUser))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The user is not permitted to call this method");
        }

        return m_customizedViewDao.getIdsOfExpiredCustomizedViews(siteId, startId, maxItems, accessedAtUTCMinLimit, createdByFeatures);
    }

    @Override
    public List<ICustomizedView> getCustomizedViewsForViewId(IAuthenticatedUser user, int viewId) {
        List<CustomizedViewEntity> customizedViews = m_customizedViewDao.findByViewId(viewId);
        return customizedViews.stream().map(CustomizedView::toICustomizedView).collect(Collectors.toList());
    }

    /**
     * Treats site admins, system admins and service process users alike as administrators.
     */
    private boolean isUserAdminAuthUser(IAuthenticatedUser authUser) {
        return authUser.isSiteAdmin() || authUser.isSystemAdmin() || authUser.isServiceProcessUser();
    }

    private void verifyAdminAuthUser(IAuthenticatedUser authUser) {
        if (!isUserAdminAuthUser(authUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only service process users and admins are allowed to execute this api.");
        }
    }

    @Override
    public List<ICustomizedView> getCustomizedViewsAccessedAfter(IAuthenticatedUser authUser, int siteId, int viewId,
                                                                  Date timestamp, int numOfCustomizedViewsLimit)
    {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authUser))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The user is not permitted to call this method");
        }
        List<CustomizedViewEntity> customizedViews = m_customizedViewDao.findByViewIdAccessedAfter(siteId, viewId, timestamp, numOfCustomizedViewsLimit);
        return customizedViews.stream().map(CustomizedView::toICustomizedView).collect(Collectors.toList());
    }

    @Override
    public boolean isUserCVOwner(int userId, ICustomizedView cv) {
        if (cv == null) {
            return false;
        }
        return cv.getCreatorId() == userId;
    }

    /**
     * Finds the base view with the caller's permissions, throwing not-found if the caller cannot
     * see it, and checks the right to manage. It then collects, for each view in scope, the entity
     * with the same creator and URL id. The base view is in scope, so the base customized view is
     * always part of the result. Example: in a tabbed workbook with views 1, 2 and 3, where "Q1"
     * by user 9 exists on views 1 and 3, two entities are returned.
     */
    private List<CustomizedViewEntity> verifyPermissionsToManageAndGetLinkedCustomizedViews(IAuthenticatedUser authUser,
        ICustomizedView baseCv)
    {
        IView baseView = findAndVerifyView(authUser, baseCv);

        validateUserPermissionsToManageCustomizedView(authUser, baseCv, baseView);

        List<CustomizedViewEntity> linkedCVs = new ArrayList<>();
        Collection<Integer> allViews = getViewsForCustomizedView(baseView);
        for (int viewId : allViews) {
            CustomizedViewEntity cv = m_customizedViewDao.findByViewIdCreatorIdAndUrlId(viewId, baseCv.getCreatorId(),
                baseCv.getUrlId());
            if (cv != null) {
                linkedCVs.add(cv);
            }
        }
        return linkedCVs;
    }

    private Collection<Integer> getViewsForCustomizedView(IView baseView) {
        Collection<Integer> allViews;
        // The workbook is read as the site's service process user, so the set of linked views does
        // not depend on what the caller may see.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(baseView.getSiteId());
        IWorkbook workbook = m_workbookService.getWorkbook(authUser, baseView.getWorkbookId());
        if (workbook.getDisplayTabs()) {
            // linked customized views exist on all views in the workbook
            allViews = m_workbookService.getViewIdsForInternalOperation(authUser, Arrays.asList(workbook.getId()),
                -1, Integer.MAX_VALUE);
        } else {
            // Without tabs, only the base view is in scope, so only the base customized view is
            // linked.
            allViews = new ArrayList<>();
            allViews.add(baseView.getId());
        }
        return allViews;
    }

    /**
     * Goes through findCustomizedView, so its site and shared-visibility rules apply. A hidden or
     * missing view becomes a not-found error instead of null.
     */
    private ICustomizedView findAndVerifyCustomizedView(IAuthenticatedUser authUser, int cvId) {
        ICustomizedView cv = findCustomizedView(authUser, cvId);
        if (cv == null) {
            throw new NotFoundException(CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND, "Customized View with id " 
                + cvId + " and site ID" + authUser.getSiteId() + " could not be found");
        }
        return cv;
    }

    private IView findAndVerifyView(IAuthenticatedUser authUser, ICustomizedView baseCv) {
        // Resolved with the caller's own permissions, unlike getViewsForCustomizedView.
        IView view = m_workbookService.findViewById(authUser, baseCv.getViewId());
        if (view == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Could not find the original view of customized view " + baseCv.getId());
        }
        return view;
    }

    /**
     * Rebuilds an entity from the interface when no attached entity is carried. Fields not copied
     * here, such as the created-by feature and access time, keep the new entity's defaults.
     */
    private CustomizedViewEntity toEntity(ICustomizedView customizedView) {
        if (customizedView.getStructuralObject() != null) {
            return (CustomizedViewEntity)customizedView.getStructuralObject();
        }

        CustomizedViewEntity customizedViewEntity = new CustomizedViewEntity();
        customizedViewEntity.setId(customizedView.getId());
        customizedViewEntity.setName(customizedView.getName());
        customizedViewEntity.setCreatorId(customizedView.getCreatorId());
        customizedViewEntity.setUrlId(customizedView.getUrlId());
        customizedViewEntity.setHidden(customizedView.isHidden());
        customizedViewEntity.setShared(customizedView.isShared());
        customizedViewEntity.setSiteId(customizedView.getSiteId());
        customizedViewEntity.setSize(customizedView.getSize());
        customizedViewEntity.setDataId(customizedView.getDataId());
        customizedViewEntity.setRepositoryUrl(customizedView.getRepositoryUrl());
        customizedViewEntity.setRepositoryDataId(customizedView.getRepositoryDataId());
        customizedViewEntity.setThumbnailId(customizedView.getThumbnailId());
        customizedViewEntity.setRepositoryThumbnailDataId(customizedView.getRepositoryThumbnailDataId());
        customizedViewEntity.setUpdatedAt(customizedView.getUpdatedAt());
        customizedViewEntity.setLuid(customizedView.getLuid());

        // View ids are resolved through the view DAO, and the stored id is read back from the
        // loaded view.
        View view = m_viewDao.findById(customizedView.getViewId());
        customizedViewEntity.setViewId(view.getId());

        if (customizedView.getStartViewId() != null) {
            View startView = m_viewDao.findById(customizedView.getStartViewId());
            customizedViewEntity.setStartViewId(startView.getId());
        }

        return customizedViewEntity;
    }

    /**
     * Copies the params onto the entity. saveCustomizedView and updateCustomizedView both use it.
     */
    private void applyParameters(CustomizedViewEntity customizedViewEntity, CustomizedViewParams customizedViewParams) {
        customizedViewEntity.setName(customizedViewParams.getName());
        customizedViewEntity.setCreatorId(customizedViewParams.getCreatorId());
        customizedViewEntity.setUrlId(customizedViewParams.getUrlId());
        customizedViewEntity.setHidden(customizedViewParams.isHidden());
        customizedViewEntity.setCreatedByFeature(customizedViewParams.getCreatedByFeature());
        customizedViewEntity.setShared(customizedViewParams.isShared());
        customizedViewEntity.setSiteId(customizedViewParams.getSiteId());
        customizedViewEntity.setLuid(customizedViewParams.getLuid());

        // A null view id, start view id or thumbnail id leaves the entity's current value. All
        // other fields are overwritten, with null when the parameter is null.
        if (customizedViewParams.getViewId() != null) {
            View view = m_viewDao.findById(customizedViewParams.getViewId());
            customizedViewEntity.setViewId(view.getId());
        }

        if (customizedViewParams.getStartViewId() != null) {
            View startView = m_viewDao.findById(customizedViewParams.getStartViewId());
            customizedViewEntity.setStartViewId(startView.getId());
        }

        // A new thumbnail id also clears the repository thumbnail data id, so the entity no longer
        // points at the earlier thumbnail's repository copy.
        if (customizedViewParams.getThumbnailId() != null) {
            customizedViewEntity.setThumbnailId(customizedViewParams.getThumbnailId());
            customizedViewEntity.setRepositoryThumbnailDataId(null);
        }
    }

    /**
     * Every lookup in this service converts entities to views through this one helper.
     */
    private ICustomizedView fromEntity(CustomizedViewEntity customizedViewEntity) {
        return CustomizedView.toICustomizedView(customizedViewEntity);
    }

    /**
     * Builds a delete event recorded as done by the site's service process user. If that user has
     * no site LUID, an empty string is used. The event is passed to the observation support's
     * after-commit notification.
     */
    private void createChangeMetadataAndNotifyObservers(ICustomizedView customizedView) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(customizedView.getSiteId());
        ICustomizedViewChangeMetadata changeMetadata = new CustomizedViewChangeMetadata.CustomizedViewChangeMetadataBuilder()
                .setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Delete)
                .setChangeEventType(CustomizedViewLifeCycleEventType.Delete)
                .setCustomizedView(customizedView)
                .setChangeDateTime(new Date())
                .setUser(serviceProcessUser)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(serviceProcessUser))
                .build();
        m_customizedViewChangesObservationSupport.notifyObserversAfterTransactionCommit(changeMetadata);
    }
}
