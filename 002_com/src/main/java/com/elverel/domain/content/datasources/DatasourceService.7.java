package com.elverel.domain.content.datasources;

import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.AuthorizationAction;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.dao.DatasourceDao;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.datasources.search.IDatasourceSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.reducedresource.IReducedResourceService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshProperties;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.nativeapi.connections.ConnectionInfo;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    private final IDatasourceDao m_datasourceDao;
    private final ISchedulingService m_schedulingService;
    private final ILockService m_lockService;
    private final IFavoritesService m_favoritesService;
    private final ITagService m_tagService;
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;
    private final IKeychainService m_keychainService;
    private final IDataConnectionService m_dataConnectionService;
    private final IExtractRefreshAlertService m_alertService;
    private final IWorkbookDao m_workbookDao;
    private final IRemoteAgentService m_remoteAgentService;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IReducedResourceService m_reducedResourceService;
    private final IFeatureActivationService m_featureActivationService;
    private final IConnectionTypesService m_connectionTypesService;

    /**
     * This is field-injected rather than set in the constructor, so it is not available until
     * injection has finished.
     */
    @Autowired
    private ILocationService m_locationService;

    @Autowired
    @Qualifier("DatasourceSearchServiceFacade")
    private IDatasourceSearchService m_datasourceSearchService;

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceService.class);

    /**
     * Rolling back on Exception means checked exceptions also undo the change, not only runtime
     * ones.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void removeDatasourceTags(final IAuthenticatedUser user, final int datasourceId, final Set<String> tagNames)
    {
        removeTagsByContent(user, datasourceId, tagNames, ContentType.DATASOURCE);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void setDatasourceDescription(final IAuthenticatedUser user, final int datasourceId, final String description)
    {
        setDescription(user, datasourceId, description, ContentType.DATASOURCE);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void deleteDatasource(IAuthenticatedUser user, int datasourceId) {
        deleteResource(user, datasourceId, AuthorizationAction.DELETE);
    }

    /**
     * This variant runs as the service process user. It still uses the DELETE action.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void deleteDatasourceInternal(IAuthenticatedUser serviceProcessUser, int datasourceId) {
        deleteResourceInternal(serviceProcessUser, datasourceId, AuthorizationAction.DELETE);
    }

    /**
     * Connections, permissions, external files, tasks, alert events, taggings and keychain usages
     * are removed first. The datasource record is deleted after them. Notification, reindexing and
     * observers come last.
     */
    private void deleteDatasource(com.elverel.domain.content.datasources.entity.Datasource datasource) {
        int datasourceId = datasource.getId().intValue();
        int siteId = datasource.getSiteId();
        // The referencing workbooks are collected before anything is deleted. The list is used at
        // the end to queue a children reindex for each workbook.
        Collection<Integer> workbookIds = m_workbookDao.findByDatasourceId(datasourceId);

        LOGGER.info("Deleting datasource " + datasourceId);

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The lock is taken before any dependent data is removed. Datasources in a personal space
        // are not locked.
        lockDeletedDatasource(siteId, serviceProcessUser, datasource);

        // Removing the datasource from its container only happens when PersonalSpace is active for
        // the site.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", serviceProcessUser.getSiteId())) {
            ContentParams contentParams = new ContentParams(datasourceId, datasource.getContentType(), datasource.getLuid());
            m_locationService.deleteContentFromContainer(serviceProcessUser, contentParams);
        }

        // delete the connection(s) attached to this datasource
        m_dataConnectionService.deleteByOwner(serviceProcessUser, IDataConnection.OwnerType.Datasource, datasourceId);

        // remove permissions
        m_authorizationService.deletePermissionsForContent(serviceProcessUser, AuthorizableType.DATASOURCE, datasourceId);

        // remove external files
        m_reducedResourceService.dissociateExternalFilesWithContent(ContentType.DATASOURCE, datasourceId);

        // Scheduled tasks are matched by the converted datasource, so the conversion runs while
        // the entity is still intact.
        m_schedulingService.deleteTasksByObject(serviceProcessUser, ITask.TargetType.Datasource, convertToIDatasource(serviceProcessUser, datasource, false, false));

        // remove alert event
        m_alertService.deleteFailedEvent(datasourceId, ITask.TargetType.Datasource);

        // remove existing tag taggings
        m_tagService.removeTaggingByContent(datasourceId, ContentType.DATASOURCE);

        // remove keychain entry usages from this datasource
        m_keychainService.removeKeychainEntryUsageFromDatasource(datasourceId);

        // delete datasource record
        m_datasourceDao.deleteById(datasourceId);

        // publish vizportal delete notification
        m_vizportalNotificationService.publish(Topic.DATASOURCE_DELETED, new DatasourceEventParams(datasourceId, siteId));

        // schedule index updates
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.DELETE, datasourceId);
        for (Integer workbookId : workbookIds) {
            tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
        }

        IDatasourceChangeMetadata metadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
            .setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Delete)
            .setChangeEventType(DatasourceLifeCycleEventType.Delete)
            .setDatasource(convertToIDatasource(serviceProcessUser, datasource, false, false))
            .setAuthenticatedUser(serviceProcessUser)
            .setDatasourceChangedAt(new Date())
            .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(serviceProcessUser))
            .build();
        // Observers are told after the record is deleted. They get a datasource converted from the
        // in-memory entity and a timestamp taken at build time.
        notifyObservers(metadata);
    }

    private void lockDeletedDatasource(int siteId, IAuthenticatedUser serviceProcessUser, com.elverel.domain.content.datasources.entity.Datasource datasource) {
        if (m_featureActivationService.isFeatureActive("PersonalSpace", serviceProcessUser.getSiteId())) {
            ContentParams contentParams = new ContentParams(datasource.getId().intValue(), ContentType.DATASOURCE);
            IContainer container = m_locationService.getContainerForContent(serviceProcessUser, contentParams);

            // Personal-space content returns early and skips the project lock.
            if (container.getContainerType() == ContainerType.PERSONAL_SPACE) {
                return;
            }
        }

        IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new Datasource(datasource));
        // The lock key is the site, the parent project name and the datasource name. The call does
        // not wait for the lock.
        m_lockService.lockOnDatasourceWithoutBlocking(siteId, project.getName(), datasource.getName());
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.DATASOURCE;
    }

    private Set<String> getTags(com.elverel.domain.content.datasources.entity.Datasource datasource) {
        return m_tagService.getTagsForContent(datasource.getId().intValue(), ContentType.DATASOURCE);
    }

    public Set<Integer> getFavoriteDatasourceIds(IAuthenticatedUser user) {
        return m_favoritesService.getTargetIdsByUserAndType(user, ContentType.DATASOURCE);
    }

    @Override
    protected CommonErrorCode getContentNotFoundError() {
        return CommonErrorCode.DATASOURCE_NOT_FOUND;
    }

    public Map<String, Long> getDatasourceMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams,
            Collection<String> statParams) {
        // Every requested stat is checked before the search runs, so a single unknown name fails
        // the whole call. An empty collection goes straight to the search.
        for (String stat : statParams) {
            try {
                // Names must match a DatasourceStatField constant exactly, including case. A null
                // entry throws NullPointerException, which this catch does not turn into
                // InvalidParameterException.
                DatasourceStatField.valueOf(stat);
            } catch (IllegalArgumentException iae) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        ContentType.DATASOURCE + " does not support " + stat + " statistic type");
            }
        }

        return m_datasourceSearchService.getMaxStatsMap(user, filterParams, ContentType.DATASOURCE, statParams);
    }

    /**
     * Move a published datasource into an existing project
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void moveDatasource(final IAuthenticatedUser user, final int datasourceId, final int projectId) {
        moveResource(user, datasourceId, projectId, AuthorizationAction.MOVE_DATASOURCE);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void setDatasourceOwner(final IAuthenticatedUser user, final int datasourceId, final int ownerId) {
        setOwner(user, datasourceId, ownerId, ContentType.DATASOURCE);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void transferDatasourcesOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        transferResourceOwnership(authenticatedUser, oldUserId, newUserId);
    }

    /**
     * Returns true if bridge refresh now is enabled for the user's site
     */
    private boolean isBridgeRefreshNowEnabled(IAuthenticatedUser user) {
        // Users without a site luid are looked up with an empty string.
        String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(user);
        return m_bridgeFeatureConfigService.isRefreshNowEnabled(siteLuid);
    }

    /**
     * Returns true if given datasource is configured for remote refresh.
     */
    private boolean usesRemoteRefreshMode(IAuthenticatedUser authUser, String repoUrl) {
        IDatasourceRemoteRefreshProperties refreshProperties = m_remoteAgentService.getDatasourceRefreshProperties(authUser, repoUrl);
        // A datasource with no refresh properties is treated as not using remote refresh.
        return refreshProperties != null && refreshProperties.getRefreshMode() == DatasourceRefreshMode.REMOTE;
    }

    /**
     * Checks whether the connection type can be edited on the web
     */
    private boolean connectionIsAllowedToEditOnWeb(String dbClass, String authenticationType) {
        List<String> allowedDataConnections = ConnectionInfo.getAllowedClasses(false);
        // Published connections can be edited on the web alongside the allowed classes.
        allowedDataConnections.add("publishedConnection");
        // File-based classes are allowed whether or not they are in the list. An OAuth connection
        // is rejected even when its class is allowed.
        return (ConnectionInfo.isFileBased(dbClass) || allowedDataConnections.contains(dbClass)) &&
               !m_connectionTypesService.isOAuthConnection(dbClass, authenticationType);
    }

    @Override
    public Map<ContentAction, Boolean> getDatasourceActions(IAuthenticatedUser user, int datasourceId)
    {
        // The lookup is scoped to the caller's site.
        com.elverel.domain.content.datasources.entity.Datasource entity = findById(user.getSiteId(), datasourceId);
        Map<ContentAction, Boolean> permissionsMap = m_datasourceActionsPermissionsHelper.getActionsMap(user, entity);

        // A missing MANAGE_EXTRACT entry counts as not granted.
        boolean manageExtracts = permissionsMap.getOrDefault(ContentAction.MANAGE_EXTRACT, false);
        // An embedded datasource (one with a parent workbook) never counts as published, and
        // isPublished is already false when MANAGE_EXTRACT was not granted.
        boolean isPublished = manageExtracts && (entity.getParentWorkbookId() == null);
        boolean hasExtracts = isPublished && entity.getRefreshableExtracts();
        boolean canRefreshThisMode = true;

        // Refresh mode only matters when Bridge is enabled. Otherwise any published datasource
        // with extracts keeps the permission.
        if (hasExtracts && m_bridgeFeatureConfigService.isBridgeEnabled()) {
            boolean isRemoteRefresh = usesRemoteRefreshMode(user, entity.getRepositoryUrl());
            // A remote-refresh datasource can still be refreshed if refresh-now is enabled for the
            // site. A datasource that is not remote can always be refreshed.
            canRefreshThisMode = isBridgeRefreshNowEnabled(user) || !isRemoteRefresh;
        }
        // MANAGE_EXTRACT ends up true only when the permission was granted, the datasource is
        // published, it has refreshable extracts, and its refresh mode can be run. Every other
        // case overwrites it with false.
        permissionsMap.put(ContentAction.MANAGE_EXTRACT, (manageExtracts && isPublished && hasExtracts && canRefreshThisMode));

        return permissionsMap;
    }

    /**
     * This is a read-only transaction, and an exception here does not mark an enclosing
     * transaction for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public boolean isUserOwnerOfAnyDatasources(IAuthenticatedUser authUser, int userId) {
        // True as soon as at least one datasource in the caller's site has this owner.
        return m_datasourceDao.countByColumn(authUser.getSiteId(), DatasourceDao.COLUMN_OWNER, userId) > 0;
    }

    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public int getDatasourcesInProjectsCount(IAuthenticatedUser user, List<Integer> projectIds) {
        return m_datasourceDao.countDatasourcesWithinProjects(user.getSiteId(), projectIds);
    }
}
