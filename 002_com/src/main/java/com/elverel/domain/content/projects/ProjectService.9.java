package com.elverel.domain.content.projects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.primitives.Ints;
import com.vallalor.core.config.IAppConfig;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.FeatureFlags;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.ProjectContentContentTypeConverter;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.metadata.IProjectChangeMetadata;
import com.elverel.domain.content.projects.observers.LocationChangeObservationSupport;
import com.elverel.domain.content.projects.observers.ProjectChangesObservationSupport;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider
{

    /**
     * Simple class name "Project", used as the type key for owner-change notifications.
     */
    private static final String PROJECT_TYPE = Project.class.getSimpleName();

    private static final ProjectContentContentTypeConverter PROJECT_CONTENT_CONTENT_TYPE_CONVERTER = new ProjectContentContentTypeConverter();

    private final IAppConfig m_app;
    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final IGroupService m_groupService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IProjectContentDao m_projectContentDao;
    private final IFeatureActivationService m_featureActivationService;
    private final ProjectChangesObservationSupport m_projectChangeObservers;
    private final LocationChangeObservationSupport m_locationChangeObservers;
    private final IDatabaseService m_databaseService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    IFlowService m_flowService;

    /**
     * Lazy injection resolves the target bean on first call rather than when this service is
     * constructed; the same applies to the data role and lens services below.
     */
    @Autowired
    @Lazy
    IFlowDraftService m_flowDraftService;

    @Autowired
    @Lazy
    IDataRoleService m_dataRoleService;

    @Autowired
    @Lazy
    ILensService m_lensService;

    @Autowired
    IWorkbookService m_workbookService;
    
    /**
     * Empty when no IMetricService bean is present; callers must not assume metrics are available.
     */
    @Autowired
    Optional<IMetricService> m_metricService;

    /**
     * Get a collection of projects that contains given contents.
     * If the RefactorProject feature is active -> project content table will be used
     *
     * @param user        User requesting the content
     * @param contentType The type of the contents being searched
     * @param contentIds  A collection of content ids
     * @return a mapping of projects and ids of contents contained in that project
     */
    public Map<IProject, List<Integer>> getProjectToContentIdsMap(IAuthenticatedUser user,
                                                                  ContentType contentType,
                                                                  Collection<Integer> contentIds)
    {
        // Two paths depending on the per-site "RefactorProject" feature. When it is off, content
        // is loaded through each content service and grouped by its legacy parent project id. When
        // it is on, mappings come from the project content table.
        if (!m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()))
        {
            // Items are fetched as the site's service process user, so the caller's own
            // permissions do not filter them. The site check below is the only restriction applied
            // to the caller on this path.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

            // Get all contents based on contentType
            Collection<IContentItem> contentItems;
            switch (contentType)
            {
                case WORKBOOK:
                    contentItems = new HashSet<>(m_workbookService.getWorkbooksForIds
                            (serviceProcessUser, contentIds));
                    break;
                case DATASOURCE:
                    contentItems = new HashSet<>(m_datasourceService.getDatasourcesForIds(serviceProcessUser, contentIds));
                    break;
                case FLOW:
                    contentItems = new HashSet<>(m_flowService.getFlowsForIds(serviceProcessUser, contentIds));
                    break;
                case DATAROLE:
                    contentItems = new HashSet<>(m_dataRoleService.getDataRolesForIds(serviceProcessUser, contentIds));
                    break;
                case LENS:
                    contentItems = new HashSet<>(m_lensService.getLensesForIdsForInternalOperations(serviceProcessUser, contentIds));
                    break;
                case PROJECT:
                    contentItems = new HashSet<>(getProjectsForIds(serviceProcessUser, contentIds));
                    break;
                default:
                    // On the legacy path only these six types are supported; any other type, such
                    // as METRIC, DATABASE or TABLE, is rejected as a disabled feature.
                    throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor project is not enabled");
            }

            // Make sure passed by content ids are part of the given site
            boolean allContentsBelongToSameSite = contentItems.stream()
                    .allMatch(c -> c.getSiteId() == user.getSiteId());

            // Service process users and system admins may query content from any site; other
            // callers are rejected if any item belongs to another site. An empty result passes,
            // because allMatch is true on an empty stream.
            if (!user.isServiceProcessUser() && !user.isSystemAdmin() && !allContentsBelongToSameSite)
            {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " cannot get content items from multiple sites.");
            }

            // Every item returned by the services above must implement IContentItemWithProjectId,
            // or this cast throws ClassCastException. Items with a null legacy parent id are
            // dropped here.
            Collection<Integer> parentProjectIds = contentItems.stream()
                    .map(c -> (IContentItemWithProjectId) c)
                    .map(IContentItemWithProjectId::getParentProjectIdLegacy)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            // projectId to project map
            final Map<Integer, IProject> parentProjectIdsToProjectsMap = this.getProjectsForIds(serviceProcessUser, parentProjectIds)
                    .stream()
                    .collect(Collectors.toMap(IProject::getId, projectItem -> projectItem));

            Map<IProject, List<Integer>> projectToContentIdsMap = new HashMap<>();

            // Group project and contents
            for (IContentItem item : contentItems)
            {
                // Items whose parent project was not returned are left out of the result rather
                // than raising an error.
                IProject project = parentProjectIdsToProjectsMap.getOrDefault(getParentProjectIdLegacy(item), null);
                if (project != null)
                {
                    if (!projectToContentIdsMap.containsKey(project))
                    {
                        projectToContentIdsMap.put(project, new ArrayList<>());
                    }
                    // The map is keyed by the IProject instances from
                    // parentProjectIdsToProjectsMap, so all items of one project share a single
                    // key.
                    projectToContentIdsMap.get(project).add(item.getId());
                }
            }
            return projectToContentIdsMap;
        }
        // Denies access to external content
        if (isExternalContentDenied(contentType, user))
        {
            return Collections.emptyMap();
        }
        else
        {
            // Gets project contents entities that contentType equals to contentType param and site id is equal to user's site id, and its content id
            // included in the contentIds list.
            List<ProjectContentEntity> projectContents = this.m_projectContentDao.
                    getProjectsContentsByContentIdsAndContentType(user.getSiteId(), contentType, contentIds);

            // Separate project contents by project ids
            Map<Integer, IProject> projectIdToProjectMap = new HashMap<>();
            Map<Integer, List<Integer>> projectIdToContentIdsMap = new HashMap<>();
            for (ProjectContentEntity projectContent : projectContents)
            {
                // One Project wrapper is built per project id; later rows for the same project
                // only append their content id. For example, rows (p1,c5), (p1,c7), (p2,c9) give
                // p1 -> [5,7] and p2 -> [9].
                if (!projectIdToProjectMap.containsKey(projectContent.getProjectId()))
                {
                    IProject project = new Project(projectContent.getProject());
                    projectIdToProjectMap.put(project.getId(), project);
                    projectIdToContentIdsMap.put(project.getId(), new ArrayList<>());
                }
                projectIdToContentIdsMap.get(projectContent.getProjectId()).add(projectContent.getContentId());
            }

            // Make project to content ids map
            Map<IProject, List<Integer>> projectToContentIdsMap = new HashMap<>();
            for (int projectId : projectIdToProjectMap.keySet())
            {
                projectToContentIdsMap.put(projectIdToProjectMap.get(projectId), projectIdToContentIdsMap.get(projectId));
            }

            return projectToContentIdsMap;
        }
    }

    /**
     * Returns true if external content is denied for given user
     * Denies access when content type is external (Database or Table) and the databases-in-projects feature is disabled
     *
     * @param contentType
     *            valid content type
     * @param user
     *            authenticated user
     * @return true if external is denied, otherwise returns false
     */
    private boolean isExternalContentDenied(ContentType contentType, IAuthenticatedUser user)
    {
        // Denied only when both hold: the type is external (database or table) and the
        // databases-in-projects feature is off for this user.
        return IDatabaseService.isExternalContent(contentType) && !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user);
    }

    /**
     * Converts List of ContentType to List of valid query String to be used in PgSQL.
     */
    private List<String> convertToPostgresColumn(List<ContentType> contentTypes)
    {
        // Output keeps the input order, one column value per content type.
        List<String> types = new ArrayList<String>();
        for (ContentType type : contentTypes)
        {
            types.add(PROJECT_CONTENT_CONTENT_TYPE_CONVERTER.convertToDatabaseColumn(type));
        }
        return types;
    }

    @Override
    public IContentItem createContent(IAuthenticatedUser authUser, String name, IContentItem container, UUID contentLuid)
    {
        throw new NotImplementedException("createContent method is not implemented");
    }

    @Override
    public Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, Collection<UUID> luids)
    {
        throw new NotImplementedException("getContentItems method is not implemented");
    }

    @Override
    public void deleteContent(IAuthenticatedUser user, UUID contentLuid)
    {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    @Override
    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId,
                                                  int startId, int numResults)
    {
        throw new NotImplementedException("getContentIdsForProjects method is not implemented");
    }

    @Override
    public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId)
    {
        transferProjectOwnership(authenticatedUser, oldUserId, newUserId);
    }

    @Override
    public boolean isUserOwner(IAuthenticatedUser authUser, int userId)
    {
        // Ownership here means owning at least one project.
        return ProjectService.this.isUserOwnerOfAnyProject(authUser, userId);
    }

    @Override
    public IContentItem updateContent(IAuthenticatedUser user, UUID contentLuid, UpdateContentParams updateParams)
    {
        throw new NotImplementedException("updateContent not implemented");
    }

    public List<IContentItem> getSupportedContentForInternalOperation(
            IAuthenticatedUser serviceProcessUser,
            ContentType type,
            List<Integer> projectIds,
            int startId,
            int maxResults)
    {
        switch (type)
        {
        case WORKBOOK:
            return m_workbookService.getWorkbooksForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        case DATASOURCE:
            return m_datasourceService.getDatasourcesForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        case FLOW:
            return m_flowService.getFlowsForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        case DATAROLE:
            return m_dataRoleService.getDataRolesForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        case LENS:
            return m_lensService.getLensesByProjectIdsForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        case METRIC:
            // m_metricService is an Optional; get() throws NoSuchElementException when no
            // IMetricService bean exists.
            return m_metricService.get().getMetricsForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        case DATABASE:
        case TABLE:
            int siteId = serviceProcessUser.getSiteId();
            // Databases and tables are listed only when RefactorProject is active and
            // databases-in-projects is enabled; otherwise an empty list is returned. startId and
            // maxResults are not applied to these two types.
            if (!m_featureActivationService.isFeatureActive("RefactorProject", siteId)
                    || !IDatabaseService.isExternalContent(type)
                    || !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceProcessUser))
            {
                return Collections.emptyList();
            }
            // projectIds is copied into a HashSet, so duplicate project ids do not repeat rows.
            List<ProjectContentEntity> projectContentEntities = this.m_projectContentDao.getProjectContentsForProjectIdsAndContentType(new HashSet<>(projectIds),
                    siteId, type);
            // Rows are filtered again by content type, so only the requested type reaches the id
            // lookup.
            List<Integer> ids = projectContentEntities.stream().filter(pc -> pc.getContentType().equals(type))
                    .map(pc -> pc.getContentId())
                    .collect(Collectors.toList());
            if (type.equals(ContentType.DATABASE))
            {
                return new ArrayList<>(m_databaseService.getDatabasesForIds(serviceProcessUser, ids));
            }

            return new ArrayList<>(m_databaseService.getTablesForIds(serviceProcessUser, ids));
        case FLOW_DRAFT:
            return m_flowDraftService.getFlowDraftsForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        default:
            // Any type not listed above throws, including PROJECT.
            throw new NotImplementedException("getSupportedContentForInternalOperation is not supported for " + type.toString());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addContentToProject(IAuthenticatedUser user, ContentParams contentOfInterest, int projectId)
    {
        throw new NotImplementedException("addContentToProject not implemented");
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void moveContentToNewProject(IAuthenticatedUser user,
                                        ContentParams contentOfInterest,
                                        int newProjectId)
    {
        throw new NotImplementedException("moveContentToNewProject not implemented");
    }

    private void notifyObservers(IContentLocationChangeMetadata changeMetadata)
    {
        // Observers run only after the surrounding transaction commits, so a rolled-back move
        // notifies no one. registerSynchronization throws IllegalStateException if no transaction
        // synchronization is active.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter()
        {
            @Override
            public void afterCommit()
            {
                m_locationChangeObservers.notifyObservers(changeMetadata);
            }
        });
    }

    private void notifyObservers(IProjectChangeMetadata changeMetadata)
    {
        // Same after-commit rule as for location changes: project observers never see uncommitted
        // or rolled-back changes.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter()
        {
            @Override
            public void afterCommit()
            {
                m_projectChangeObservers.notifyObservers(changeMetadata);
            }
        });
    }

    private boolean isLockingSPFeatureEnabled()
    {
        // Read from application config, not per-site feature activation like "RefactorProject".
        return FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects");
    }

    private Multimap<ContentType, Integer> filterExternalContents(Multimap<ContentType, Integer> contentTypeIdMap, IAuthenticatedUser user)
    {
        // With databases-in-projects off, a filtered copy without DATABASE and TABLE entries is
        // returned and the input is left unchanged. With the feature on, the same instance is
        // returned.
        if (!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user))
        {
            Multimap<ContentType, Integer> contentTypeIdFilteredMap = ArrayListMultimap.create();
            contentTypeIdFilteredMap.putAll(contentTypeIdMap);
            contentTypeIdFilteredMap.removeAll(ContentType.DATABASE);
            contentTypeIdFilteredMap.removeAll(ContentType.TABLE);
            return contentTypeIdFilteredMap;
        }
        return contentTypeIdMap;
    }

    private Object transferOwnedProjects(final IAuthenticatedUser authenticatedUser, final int oldUserId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int newUserId)
    {
        // Ownership transfer is restricted to the service process user; all other callers get
        // PermissionDeniedException.
        if (authenticatedUser.isServiceProcessUser() == false)
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can transfer project ownership");
        }

        // Offset 0 and a limit of Integer.MAX_VALUE load every project the old user owns in one
        // call.
        List<Integer> projectIds = this.m_projectDao.findIdsOwnedByUserIds(Ints.asList(oldUserId), 0, Integer.MAX_VALUE);
        // The audit event receives the ids before any owner is changed; an empty list is passed
        // as-is when the user owns nothing.
        auditEventDataBuilder.withContentIds(projectIds);

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        for (int projectId : projectIds)
        {
            // This loads the persistence entity, not the domain Project wrapper used elsewhere in
            // this class.
            com.elverel.domain.content.projects.entity.Project project = m_projectDao.findById(projectId);

            project.setOwnerId(newUserId);

            // Each changed project is queued for an owner-change notification keyed by
            // PROJECT_TYPE ("Project") and for a search index update, so notifications and search
            // results follow the new owner.
            tracker.scheduleOwnerChangeNotification(ProjectService.PROJECT_TYPE, projectId);
            tracker.scheduleForIndexing(
                    SearchIndexEntityType.PROJECT,
                    IPendingSearchUpdate.IndexOperation.UPDATE,
                    projectId);
        }
        // Always returns null.
        return null;
    }

    private IGroup findAllUsersGroup(IAuthenticatedUser user, int siteId) throws Exception
    {
        return this.m_groupService.getAllUsersGroup(user, siteId);
    }
}
