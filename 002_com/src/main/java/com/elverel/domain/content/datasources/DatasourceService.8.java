package com.elverel.domain.content.datasources;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.RefreshOptions;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.IServerRefreshabilityService;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is reached through a delayed-instantiation proxy because of circular dependencies
 * between services.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends
            PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements
            IDatasourceService, IContentPermissionProvider, IContentProvider {

    private final IAppConfig m_app;
    private final IGlobalSettingService m_globalSettingService;
    private final IDatasourceDao m_datasourceDao;
    private final ISchedulingService m_schedulingService;
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;
    private final IDataConnectionService m_dataConnectionService;
    private final IServerRefreshabilityService m_serverRefreshabilityService;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceService.class);

    @Override
    protected String getPrettyContentName() {
        return "Datasource";
    }

    /**
     * Any exception rolls the delete back, except PermissionDeniedException, which leaves the
     * surrounding transaction able to commit.
     */
    @Override
    @Transactional(
            rollbackFor = Exception.class,
            noRollbackFor = PermissionDeniedException.class,
            propagation = Propagation.REQUIRED
    )
    public void deleteEmbeddedDatasources(IAuthenticatedUser serviceProcessUser, int workbookId) {
        // Only embedded datasources referenced by no workbook but this one are selected, so
        // embedded datasources shared with other workbooks survive.
        List<Integer> datasourceIdsToBeDeleted = m_datasourceDao.findEmbeddedDatasourcesIdsOnlyReferencedByWorkbook(workbookId);

        // With nothing to remove, the DAO delete is not called at all.
        if (!datasourceIdsToBeDeleted.isEmpty()) {
            m_datasourceDao.deleteEmbeddedDatasourcesByIds(datasourceIdsToBeDeleted);
        }
    }

    @Override
    public boolean canPerformAction(
            IAuthenticatedUser user,
            Collection<ContentAction> actions,
            int datasourceId)
    {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(actions);

        com.elverel.domain.content.datasources.entity.Datasource datasource = findById(datasourceId);
        // A missing datasource is reported as not permitted rather than thrown.
        if (datasource == null) {
            return false;
        }

        // Every requested action must be allowed; the first denial returns false, and an empty
        // collection of actions returns true.
        for (ContentAction action : actions) {
            if (!m_datasourceActionsPermissionsHelper.canPerformAction(action, user, datasource)) {
                return false;
            }
        }
        return true;
    }

    public List<ContentType> handledContentTypes() {
        // A new mutable list is returned on each call.
        return Lists.newArrayList(ContentType.DATASOURCE);
    }

    public IContentItem getItemById(IAuthenticatedUser authUser, ContentType contentType, int contentId) {
        // Only DATASOURCE is handled, and a missing datasource becomes NotFoundException instead
        // of a null return.
        if (contentType != ContentType.DATASOURCE) {
            throw new IllegalArgumentException("Datasource Service does not handle content type " + contentType);
        }
        IDatasource datasource = getDatasource(authUser, contentId);
        if(datasource == null){
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND);
        }
        return datasource;
    }

    public IContentItem getByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID luid) {
        // The luid must not be null; it is looked up by its string form.
        return getDatasource(authUser, luid.toString());
    }

    public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId,
            int newUserId) {
        transferDatasourceOwnership(authenticatedUser, oldUserId, newUserId);
    }

    public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
        return isUserDatasourceOwner(authUser, userId);
    }

    /**
     * @return <code>true</code> if the new name is free in the datasource's parent project, <code>false</code> if the parent project cannot be found
     * @throws AlreadyExistsException if another datasource in the project already has the new name
     */
    private boolean isDatasourceNameUniqueInExistingProject(IAuthenticatedUser user, Datasource datasource, String newName) {
        // The parent project is looked up as the site's service process user, not as the caller.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, datasource);
        if (project == null) {
            LOGGER.warn("Could not find parent project for datasource " + datasource.getId());
            return false;
        }
        // Look up a datasource in the project that already has the new name.
        com.elverel.domain.content.datasources.entity.Datasource dsWithExistingName =
                (com.elverel.domain.content.datasources.entity.Datasource) m_datasourceDao.findByProjectIdAndName(project.getId(), newName);
        // Comparing ids lets a datasource be renamed to its own current name; only a different
        // datasource holding the name in the same project is a conflict.
        if (dsWithExistingName != null && dsWithExistingName.getId() != datasource.getId()) {
            throw new AlreadyExistsException(DatasourceErrorCode.DATASOURCE_NAME_ALREADY_EXISTS, "Datasource " + newName + " already exists");
        }
        return true;
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    public void setDatasourceName(IAuthenticatedUser user, int datasourceId, String newName) {
        Datasource d = (Datasource) getDatasource(user, datasourceId);
        // The boolean result is ignored, so when the parent project cannot be found the rename
        // still goes ahead; only AlreadyExistsException stops it.
        isDatasourceNameUniqueInExistingProject(user, d, newName);
        m_datasourceDao.setDatasourceName(datasourceId, newName);
    }

    /**
     * This is read-only, and no exception marks the transaction for rollback.
     */
    @Transactional(
            readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    public List<IDatasourceService.ProxyAndPublishedDatasource> getPublishedExtracts(IAuthenticatedUser user,
            int workbookId) {
        return m_datasourceDao.getPublishedExtracts(user, workbookId);
    }

    /**
     * Retrieve the entity and associated extracts for a given repository URL
     * @param repositoryUrl the repository url of the published datasource entity
     * @param siteId the siteId that the published datasource exists for
     * @return a Pair of the datasource entity and optional list of associated extracts
     * @throws NotFoundException if the datasource does not exist
     */
    @Transactional(
            readOnly = true,
            noRollbackFor = Exception.class,
            isolation = Isolation.REPEATABLE_READ
    )
    private Pair<com.elverel.domain.content.datasources.entity.Datasource, Optional<ExtractStorageItemSet>> getEntityAndAssociatedExtracts(String repositoryUrl,
                                                                                                                                                int siteId) {

        com.elverel.domain.content.datasources.entity.Datasource d = m_datasourceDao.findDatasourceByRepositoryUrl(repositoryUrl, siteId);

        if (d == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND);
        }

        // Extracts are only fetched when the entity says it has any; otherwise the pair carries an
        // empty Optional.
        if (!d.hasExtracts()) {
            return Pair.of(d, Optional.empty());
        }

        return Pair.of(d, m_datasourceDao.getExtracts(d));
    }

    public boolean isExtractOnlyDatasource(int siteId, int datasourceId) {
        IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        List<DataConnection> dataConnections = getDataConnectionsForDatasource(authenticatedServiceProcessUser, datasourceId);
        // This is true as soon as any one connection is extract-only, and false when the
        // datasource has no connections.
        return dataConnections.stream()
                .anyMatch(dc -> m_dataConnectionService.isExtractOnlyDataConnection(dc.getDBClass()));
    }

    /***
     * Gets the refresh options for a datasource via the repository Url
     *
     * @param user current user
     * @param datasourceUrl (eg, mydatasource.tds )
     */
    public RefreshOptions getRefreshOptions(IAuthenticatedUser user, String datasourceUrl) {
        IDatasource datasource = getDatasource(user, datasourceUrl);
        return getRefreshOptions(user, datasource);
    }

    /**
     * Updates the datasource with the given extract params.
     *
     * @param extractParams New extract parameters
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    public void updateDatasourceWithExtractParams(IAuthenticatedUser user, Integer datasourceId, ExtractParams extractParams) {
        m_datasourceDao.updateDatasourceWithExtractParams(datasourceId, extractParams);
    }

    /**
     * returns true if the given extract operation is allowed for the given data source
     */
    public boolean isExtractOperationAllowed(IAuthenticatedUser user, int datasourceId, ITask.TaskType type) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = findDatasource(datasourceId);

        // The last argument is true for every task type except CreateExtractsTask, and the
        // scheduling setting is read fresh on each call.
        assertExtractOperationAllowedForUser(user, datasource,  m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING), type != ITask.TaskType.CreateExtractsTask);

        // Each bridge task type gets the same answer as its non-bridge counterpart;
        // CreateExtractsTask depends only on the feature flag, and any other type is refused.
        switch (type) {
        case IncrementExtractTask:
        case IncrementExtractViaBridgeTask:
            return datasource.getIncrementableExtracts();
        case RefreshExtractTask:
        case RefreshExtractViaBridgeTask:
            return datasource.getRefreshableExtracts();
        case CreateExtractsTask:
            return FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb");
        default:
            return false;
        }

    }

    /**
     * Returns whether the server can currently refresh the given datasource.
     */
    @Override
    public boolean checkCanServerRefreshDatasource(IAuthenticatedUser user, IDatasource datasource) {
        // The connections are those visible to the given user, and the refreshability decision is
        // made over all of them together.
        List<DataConnection> dcs = getDataConnectionsForDatasource(user, datasource.getId());
        return m_serverRefreshabilityService.checkCanServerRefreshDataConnection(dcs);
    }

    public PageOfItems<ITask> getExtractTasksForDatasource(IAuthenticatedUser user, Integer datasourceId,
                                                           FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = getDatasourceById(user.getSiteId(), datasourceId);
        // The caller needs read capability on this datasource before any tasks are returned.
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE, datasourceId, Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        // Once the caller's read access is confirmed, the tasks are fetched as the service process
        // user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_schedulingService.getExtractTasks(serviceProcessUser, datasourceId, null, filterParams, sortOrderClauses, pagingParams);
    }

    private RefreshOptions getRefreshOptions(IAuthenticatedUser user, IDatasource datasource) {
        // A datasource without a refreshable extract is reported as a live connection, and its
        // connections are never looked up.
        if (!datasource.hasRefreshableExtract()) {
            return new RefreshOptions(RefreshOptions.SuggestedOption.LIVE_CONNECTION, false, false);
        }

        List<DataConnection> dcs = getDataConnectionsForDatasource(user, datasource.getId());

        // Online sync needs the bridge and no OAuth connections.
        boolean onlineSyncSupported = m_bridgeFeatureConfigService.isBridgeEnabled() &&
                dcs.stream().noneMatch(dc -> m_dataConnectionService.isConnectionOAuth(dc.getDBClass(), dc.getAuthentication()));

        // Prefer a server refresh, then online sync, otherwise not supported.
        if (checkCanServerRefreshDatasource(user, datasource)) {
            // Only the SERVER suggestion sets the last flag to true; it still reports whether
            // online sync would also work.
            return new RefreshOptions(RefreshOptions.SuggestedOption.SERVER, onlineSyncSupported, true);
        } else if (onlineSyncSupported) {
            return new RefreshOptions(RefreshOptions.SuggestedOption.ONLINE_SYNC, true, false);
        } else {
            return new RefreshOptions(RefreshOptions.SuggestedOption.NOT_SUPPORTED, false, false);
        }
    }

}
