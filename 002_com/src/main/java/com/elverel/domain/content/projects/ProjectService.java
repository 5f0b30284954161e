/*
 * Manages a site's tree of projects: creating, finding, renaming, locking, moving and deleting
 * projects, and finding which project holds a content item. Many operations first check the
 * caller's role or capabilities through the authorization service, then work on project entities
 * through the project DAO and on project-content rows, which record each item's parent project.
 * Permission changes flow from a source or lock-root project onto a tree of descendants, after
 * which reindexing is scheduled and observers are told after commit. The per-site RefactorProject
 * feature and the LockingSubProjects flag choose between project-content and legacy lookups, and
 * between the flags that mark a locked tree.
 */
package com.elverel.domain.content.projects;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.permissions.IContentActionsPermissionsService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.auditevent.ContainerChangeAuditEventHelpers;
import com.elverel.domain.content.projects.auditevent.ProjectOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.ProjectContentContentTypeConverter;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.content.projects.exceptions.ProjectNameExistsException;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.observers.LocationChangeObservationSupport;
import com.elverel.domain.content.projects.observers.ProjectChangesObservationSupport;
import com.elverel.domain.content.projects.permissions.ProjectActionsPermissionsHelper;
import com.elverel.domain.content.projects.search.IProjectSearchService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.IAuditService;
import java.util.Optional;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.NestedContent;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.instrumentation.Instrumented;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IProgressUpdateCallback;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.google.common.collect.Lists;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.projects.entity.Project;
import java.util.ArrayList;
import java.util.Arrays;
import com.elverel.domain.FacetResult;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IPermissionTemplate.TemplateType;
import com.elverel.domain.content.projects.exceptions.ProjectNameLengthExceededException;
import com.elverel.domain.search.IPendingSearchUpdate.IndexOperation;
import com.elverel.utils.UnicodeUtils;
import java.util.HashSet;
import org.apache.commons.lang.StringUtils;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.exceptions.BadRequestException;
import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.vallalor.utils.preconditions.IterablePreconditions;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.projects.exceptions.ProjectDescriptionLengthExceededException;
import com.elverel.domain.content.projects.util.ProjectPathParser;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Multimap;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.exceptions.FeatureDisabledException;
import java.util.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.projects.metadata.ContentLocationChangeMetadata;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.metadata.IProjectChangeMetadata;
import com.elverel.domain.user.IGroup;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import com.google.common.collect.ImmutableMap;
import com.elverel.auditing.events.BaseContentMovedAuditEventDataBuilder;
import com.elverel.domain.content.ContentTypeAuditConverter;
import com.elverel.domain.observation.Topic;

@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider
{
  /**
   * Configuration key, not a length: checkDescriptionLength reads the integer limit from
   * application config on every call, so the description limit comes from settings while the name
   * limit is a fixed constant.
   */
  private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";

  /**
   * Type string passed to scheduleOwnerChangeNotification; it is the name of the PROJECT enum
   * constant, so it follows that constant's name.
   */
  private static final String PROJECT_TYPE = com.elverel.domain.content.ContentType.PROJECT.name();

  private static final int MAX_NAME_LENGTH = 255;

  /**
   * Page size for deleteObjectsWithPaging; a page that returns fewer items than this ends the
   * deletion loop for that content type.
   */
  private static final int MAX_DELETE_PAGE_SIZE = 100;

  private static final Logger LOGGER = LoggerFactory.getLogger(ProjectService.class);

  /**
   * Shared converter that maps a ContentType to the value stored in the project-content type
   * column; convertToPostgresColumn uses it to build the type filter for the bulk deletion of
   * database and table rows.
   */
  private static final ProjectContentContentTypeConverter PROJECT_CONTENT_CONTENT_TYPE_CONVERTER =
      new ProjectContentContentTypeConverter();

  private final IAppConfig m_app;

  private final IProjectDao m_projectDao;

  private final IAuthorizationService m_authorizationService;

  private final IPersistenceContextDao m_persistenceContextDao;

  private final IViewOptionService m_viewOptionService;

  private final IDatasourceService m_datasourceService;

  private final IGroupService m_groupService;

  private final ISiteService m_siteService;

  private final ILockService m_lockService;

  /**
   * Source of a fresh pending-items tracker for each write call, and of the bulk tracker that
   * addProjectsToTrackerForIndexing opens for whole trees.
   */
  private final IPendingItemsTrackerFactory m_trackerFactory;

  private final IVizportalNotificationService m_vizportalNotificationService;

  /**
   * Supplies the child-project lookups of the recursive deletion and the subtree id sets sent with
   * owner and ancestor change events.
   */
  private final ProjectServiceHelper m_projectServiceHelper;

  private final IProjectContentDao m_projectContentDao;

  private final IFeatureActivationService m_featureActivationService;

  /**
   * Told of project changes through the IProjectChangeMetadata overload of notifyObservers, only
   * after the transaction commits.
   */
  private final ProjectChangesObservationSupport m_projectChangeObservers;

  private final ISiteSettingsService m_siteSettingsService;

  private final IPublishedConnectionService m_publishedConnectionService;

  /**
   * Told of content moving between projects through notifyObservers, only after the transaction
   * commits.
   */
  private final LocationChangeObservationSupport m_locationChangeObservers;

  private final ProjectOwnerChangeAuditEventHelpers m_projectOwnerChangeAuditEventHelpers;

  private final ContainerChangeAuditEventHelpers m_containerChangeAuditEventHelpers;

  private final IDatabaseService m_databaseService;

  /**
   * Provider registered under the "databaseService" qualifier; setPermissionsAndTemplates asks it
   * for the database ids inside a project so that a database template can also be written as the
   * table template of those databases.
   */
  private final IContentProvider m_databaseContentProvider;

  private final IDatabaseServiceFeatures m_databaseServiceFeatures;

  /**
   * Search-backed service behind the listing, counting and facet queries; those methods return
   * what the search index holds rather than reading the project DAO.
   */
  @Autowired()
  @Qualifier("ProjectSearchServiceFacade")
  private IProjectSearchService m_projectSearchService;

  @Autowired
  IUserService m_userService;

  @Autowired
  IFavoritesService m_favoritesService;

  @Autowired
  ProjectActionsPermissionsHelper m_projectActionsPermissionsHelper;

  @Autowired
  IFlowService m_flowService;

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
   * Optional because the metric service bean may be absent; get() throws NoSuchElementException
   * when it is empty, and getProjectSize and deleteChildProjects call it only when the
   * MetricsProxy flag is set.
   */
  @Autowired
  Optional<IMetricService> m_metricService;

  @Autowired
  IAuditService m_auditService;

  @Autowired
  IContentActionsPermissionsService m_contentActionsPermissionsService;

    /**
     * Limit used by checkNameLength, counted with UnicodeUtils.getUnicodeCharacterCount rather
     * than String.length(); a 255-character name passes and a 256-character one is rejected with
     * PROJECT_NAME_TOO_LONG.
     */
    private static final int    PROJECT_NAME_MAX_SIZE = 255;

    /**
     * Field-injected tracker used only by the batch setPermissionsAndTemplates; the other write
     * paths take a fresh tracker from m_trackerFactory on each call.
     */
    @Autowired
    private IPendingItemsTracker m_pendingItemsTracker;

  // Lazy: every collaborator is a proxy resolved on first use, as many of them use the project
  // service in turn, and constructor injection can't build such a cycle.
  @Autowired
  @Lazy
  public ProjectService(final IAppConfig app, final IProjectDao projectDao,
      final IAuthorizationService authorizationService,
      final IPersistenceContextDao persistenceContextDao,
      final @Lazy IViewOptionService viewOptionService,
      final @Lazy IDatasourceService datasourceService,
      final @Lazy IPublishedConnectionService publishedConnectionService,
      final IGroupService groupService,
      final ISiteService siteService,
      final ILockService lockService,
      final IPendingItemsTrackerFactory trackerFactory,
      final IVizportalNotificationService vizportalNotificationService,
      final ProjectServiceHelper projectServiceHelper,
      final IProjectContentDao projectContentDao,
      final IFeatureActivationService featureActivationService,
      final @Lazy ProjectChangesObservationSupport projectChangeObservers,
      final ISiteSettingsService siteSettingService,
      final @Lazy LocationChangeObservationSupport locationChangeObservers,
      final ProjectOwnerChangeAuditEventHelpers projectOwnerChangeAuditEventHelpers,
      final ContainerChangeAuditEventHelpers containerChangeAuditEventHelpers,
      final @Lazy IDatabaseService databaseService,
      final IDatabaseServiceFeatures databaseServiceFeatures,
      @Lazy @Qualifier("databaseService") final IContentProvider databaseContentProvider)
  {
    // Plain assignments only; the constructor calls no collaborator, so the lazily injected
    // proxies stay unresolved until some method first uses them.
    m_app = app;
    m_projectDao = projectDao;
    m_authorizationService = authorizationService;
    m_persistenceContextDao = persistenceContextDao;
    m_viewOptionService = viewOptionService;
    m_datasourceService = datasourceService;
    m_publishedConnectionService = publishedConnectionService;
    m_siteService = siteService;
    m_groupService = groupService;
    m_lockService = lockService;
    m_trackerFactory = trackerFactory;
    m_vizportalNotificationService = vizportalNotificationService;
    m_projectServiceHelper = projectServiceHelper;
    m_projectContentDao = projectContentDao;
    m_featureActivationService = featureActivationService;
    m_projectChangeObservers = projectChangeObservers;
    m_siteSettingsService = siteSettingService;
    m_locationChangeObservers = locationChangeObservers;
    m_projectOwnerChangeAuditEventHelpers = projectOwnerChangeAuditEventHelpers;
    m_containerChangeAuditEventHelpers = containerChangeAuditEventHelpers;
    m_databaseService = databaseService;
    m_databaseContentProvider = databaseContentProvider;
    m_databaseServiceFeatures = databaseServiceFeatures;
  }

  /**
   * Gives an existing project the permissions and templates of the site's default project, through
   * the same path a new top-level project takes. Any exception, including a permission failure, is
   * rethrown wrapped in InternalServerErrorException, so callers see a server error rather than
   * the original exception type.
   */
  @Override
  public void assignDefaultCapabilities(final IAuthenticatedUser user, final int projectId)
  {
    try {
      // A null parent selects the default project (special id 1) as the source and skips the
      // inherited-leader update, which runs only when a parent entity is given.
      this.populatePermissionsForNewProject(user, projectId, null);
    } catch (Exception ex) {
      throw new InternalServerErrorException(ex);
    }
  }

  /**
   * Resolves the parent by LUID within the caller's site before any lock or write, so an unknown
   * LUID fails with NotFound and nothing is created. A null LUID creates a top-level project,
   * which the private createProject allows only for system or site admins; under a parent the
   * caller must be an effective owner of it.
   */
  @Override
  @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
  public IProject createProjectWithParentLuid(final IAuthenticatedUser user, final String name,
      final String description, final boolean controlledPermissionsEnabled,
      final boolean nestedProjectsPermissionsIncluded, final String parentProjectLuid)
  {
    com.elverel.domain.content.projects.entity.Project parentProject = null;

    if (parentProjectLuid != null) {
      parentProject = m_projectDao.findBySiteIdAndLuid(user.getSiteId(), parentProjectLuid);

      if (parentProject == null) {
        throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
            "Parent project with LUID " + parentProjectLuid + " could not be found.");
      }
    }

    // Each call takes its own tracker from the factory; the private createProject schedules an
    // owner-change notification and an index update on it.
    final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
    return this.createProject(tracker, user, name, description, controlledPermissionsEnabled,
        nestedProjectsPermissionsIncluded, parentProject);
  }

  /**
   * Returns the IDs of all projects in the subtree under the given project. This is an internal
   * usage only function. The user MUST be the service process user.
   */
  @Override
  public Set<Integer> getAllProjectsIdsInSubtreeForInternalOperation(final IAuthenticatedUser user,
      int siteId, final int rootProjectId)
  {
    // Ensure this "internal use only" function is only called by the Service Process User.
    if (!user.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a service process user may retrieve all descendant project IDs");
    }

    // siteId is handed to the helper as given; it is not compared with the caller's site, since
    // the only check here is the service-process-user role.
    return m_projectServiceHelper.getAllProjectsIdsInSubtree(siteId, rootProjectId);
  }

  /**
   * Unlike the LUID variant, the parent is read through getProject, which also requires read
   * capability on the parent or ownership of content in it; an id missing from the caller's site
   * fails there with NotFound.
   */
  @Override
  @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
  public IProject createProject(final IAuthenticatedUser user, final String name,
      final String description, final boolean controlledPermissionsEnabled,
      final boolean nestedProjectsPermissionsIncluded, final Integer parentProjectId)
  {
    IProject iProject;

    if (parentProjectId != null) {
      iProject = this.getProject(user, parentProjectId);

      if (iProject == null) {
        throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
            "Parent project with ID " + parentProjectId + " could not be found.");
      }
    } else {
      iProject = null;
    }

    // getProject returns a domain wrapper, so the entity is loaded again by id to give the private
    // createProject the lock flags and controlling project id it reads.
    com.elverel.domain.content.projects.entity.Project parentProject = (iProject == null)
        ? null
        : m_projectDao.findById(iProject.getId());

    final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
    return this.createProject(tracker, user, name, description, controlledPermissionsEnabled,
        nestedProjectsPermissionsIncluded, parentProject);
  }

  /**
   * Creates a top-level project named by the USERS constant with both lock flags true, then hands
   * it to ownerId. It is created under the given user, so that user must pass the
   * system-or-site-admin check for top-level creation, and a second call on a site that already
   * has such a top-level project fails with ProjectNameExistsException.
   */
  @Override
  @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
  public IProject createTopLevelProjectForUser(final IAuthenticatedUser serviceProcessUser,
      final int ownerId)
  {
    final IProject project = this.createProject(serviceProcessUser,
        com.vallalor.core.Constants.ProjectConstants.USERS, "", true, true, null);
    // Needed because createProjectEntity always records the creating user as owner; the owner is
    // changed afterwards and the entity is reloaded so the returned project shows ownerId.
    setProjectOwner(serviceProcessUser, project.getId(), ownerId);
    return new com.elverel.domain.content.projects.Project(m_projectDao.findById(project.getId()));
  }

  /**
   * Order matters: permission check, trimming and length checks, then the site's hierarchy lock,
   * then the per-level name check, then the insert and permission copy. name and description must
   * be non-null, since both are trimmed before any validation runs.
   */
  private IProject createProject(final IPendingItemsTracker tracker, final IAuthenticatedUser user,
      String name, String description, boolean controlledPermissionsEnabled,
      boolean nestedProjectsPermissionsIncluded,
      final com.elverel.domain.content.projects.entity.Project parentProject)
  {
    // Top level needs a system or site admin; under a parent the caller must be an effective owner
    // of that parent.
    if (parentProject == null) {
      // Only server admins or content admins can create TOP-LEVEL projects.
      verifyUserIsServerOrSiteAdmin(user);
    } else {
      verifyUserHasCreateOrMovePermission(user, parentProject.getId());
    }

    // Trimming comes first, so "  Sales  " is stored as "Sales" and a name of only spaces fails
    // checkNameLength as blank.
    name = name.trim();
    description = description.trim();

    checkNameLength(name);
    checkDescriptionLength(description, ProjectErrorCode.PROJECT_DESCRIPTION_GREATER_THAN_MAX_LENGTH);

    // null stands for top level both in the name lookup and in the project-content row written for
    // the new project.
    final Integer parentProjectId = (parentProject == null ? null : parentProject.getId());

    // Before we attempt to create the project, acquire the project hierarchy lock for that site
    // since all updates to the project hierarchy (including creating new projects) operate on
    // the same data.
    acquireProjectHierarchyLock(user.getSiteId());

    // Names are unique per site and parent after trimming: "Sales" may exist under two different
    // parents but not twice at the same level.
    if (m_projectDao.findBySiteIdAndParentIdAndName(user.getSiteId(), parentProjectId,
        name) != null) {
      throw new ProjectNameExistsException(ProjectErrorCode.PROJECT_NAME_ALREADY_EXISTS,
          "Project with name " + name + " already exists at this level, cannot create.");
    }

    // Stays null unless the parent cascades its lock, so the new project is either unlocked or its
    // own lock root.
    Integer controllingPermissionsProjectId = null;

    // Nested projects logic.
    if (parentProject != null) {
      boolean parentControlledPermissionsEnabled = parentProject.isControlledPermissionsEnabled();
      boolean parentNestedProjectsPermissionsIncluded =
          parentProject.isNestedProjectsPermissionsIncluded();

      // If the parent project passes its permissions down to nested projects, cascade the parent
      // project values. Otherwise, the values passed in are kept.
      if (parentControlledPermissionsEnabled && parentNestedProjectsPermissionsIncluded) {
        // Overrides the caller's flags: under a parent with both flags true the child is always
        // locked and cascading, whatever was requested.
        controlledPermissionsEnabled = parentControlledPermissionsEnabled;
        // Worked case: parent 7 with both flags true and no controlling id makes the child
        // controlled by 7; if parent 7 is itself controlled by 3, the child is controlled by 3, so
        // every member of a locked tree points at one root.
        nestedProjectsPermissionsIncluded = parentNestedProjectsPermissionsIncluded;

        // If the parent project has no controlling permissions project of its own, it is the
        // 'controlling' permissions project. Otherwise, its controlling project is inherited.
        controllingPermissionsProjectId =
            (parentProject.getControllingPermissionsProjectId() != null
                ? parentProject.getControllingPermissionsProjectId() : parentProject.getId());
      }
    }

    // Persists the entity with the caller as owner and links its project-content row to the
    // parent; the returned entity carries the database-assigned id.
    final com.elverel.domain.content.projects.entity.Project newProjectEntity =
        this.createProjectEntity(user, name, description, controlledPermissionsEnabled,
            nestedProjectsPermissionsIncluded, parentProjectId, controllingPermissionsProjectId);

    // Runs after the insert because it builds a permission tree around the new project's id.
    this.populatePermissionsForNewProject(user, newProjectEntity.getId(), parentProject);

    final IProject iProject = new com.elverel.domain.content.projects.Project(newProjectEntity);
    // Audited as the calling user, whoever owns the project later.
    m_auditService.auditCreateProject(user.getUserId(), iProject);

    // Schedule owner change notification.
    tracker.scheduleOwnerChangeNotification(PROJECT_TYPE, newProjectEntity.getId());

    // Schedule for (re)indexing or updating.
    tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE,
        newProjectEntity.getId());

    return new com.elverel.domain.content.projects.Project(newProjectEntity);
  }

  /**
   * Checks roles only; the admin's own site is not compared with any project's site here.
   */
  private void verifyUserIsServerOrSiteAdmin(final IAuthenticatedUser user)
  {
    if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          String.format("User %s is not a system admin or content admin.", user.getName()));
    }
  }

  /**
   * null stands for top level and falls back to the admin check; a parent id requires the caller
   * to be an effective owner of that project, which the message calls project leader.
   */
  private void verifyUserHasCreateOrMovePermission(final IAuthenticatedUser user,
      final Integer parentProjectId)
  {
    if (parentProjectId == null) {
      verifyUserIsServerOrSiteAdmin(user);
    } else {
      if (!m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT,
          parentProjectId)) {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            String.format("User %s is not a project leader for project '%s'", user.getName(),
                parentProjectId));
      }
    }
  }

  /**
   * Builds and inserts the entity, flushes so the database assigns the id, then refreshes to load
   * the values the database set. The parent link is written to the project-content row afterwards,
   * and setParentProjectIdForProject throws NotFound if no such row exists after the flush.
   */
  private com.elverel.domain.content.projects.entity.Project createProjectEntity(
      final IAuthenticatedUser user, final String name, final String description,
      final boolean controlledPermissionsEnabled,
      final boolean nestedProjectsPermissionsIncluded, final Integer parentProjectId,
      final Integer controllingPermissionsProjectId)
  {
    final com.elverel.domain.content.projects.entity.Project project =
        new com.elverel.domain.content.projects.entity.Project();
    project.setName(name);
    project.setDescription(description);
    project.setSiteId(user.getSiteId());
    project.setOwnerId(user.getUserId());
    project.setControlledPermissionsEnabled(controlledPermissionsEnabled);
    project.setNestedProjectsPermissionsIncluded(nestedProjectsPermissionsIncluded);
    project.setControllingPermissionsProjectId(controllingPermissionsProjectId);
    project.setParentProjectId(parentProjectId);

    m_projectDao.persist(project);

    // We need to flush synchronously here so that the database assigns the ID to the
    // project entity.
    m_persistenceContextDao.flush();

    // Actually read the object back from the database
    // so we have a properly configured entity.
    m_projectDao.refresh(project);

    // Record the parent project on the new project's project content row.
    setParentProjectIdForProject(project.getId(), parentProjectId, user.getSiteId());

    // Makes sure the creating user is recorded as a member of the site.
    this.m_userService.ensureSiteMembership(user);

    return project;
  }

  /**
   * Writes the parent link on the project's project-content row (null for top level) and flushes
   * at once; throws NotFound when the site has no such row for the project. Used by creation and
   * by applyProjectMove.
   */
  private void setParentProjectIdForProject(final int projectId, final Integer parentProjectId,
      final int siteId)
  {
    final ProjectContentEntity projectContentEntity =
        m_projectContentDao.getProjectContentByContentIdAndContentType(siteId, projectId,
            com.elverel.domain.content.ContentType.PROJECT);

    if (projectContentEntity != null) {
      projectContentEntity.setProjectId(parentProjectId);
      m_persistenceContextDao.flush();
    } else {
      throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
          "Project with id " + projectId + " could not be found.");
    }
  }

    /**
     * Copies permissions and templates onto a new project from the default project when it is top
     * level, or from its parent otherwise. A two-node tree is built with the source on top and the
     * new project nested under it, so the clone targets only the new project and the source keeps
     * its own permissions.
     */
    private void populatePermissionsForNewProject(IAuthenticatedUser user, int newProjectId,
            com.elverel.domain.content.projects.entity.Project parentProject) {

        // a new top-level project copies its permissions from the default project (special id 1)
        int sourceProjectId;
        if (parentProject == null) {
            // Dereferenced without a null check, so the site must already have a project with
            // special id 1.
            sourceProjectId = m_projectDao.findBySiteAndSpecialId(user.getSiteId(), 1).getId();
        } else {
            sourceProjectId = parentProject.getId();
        }

        // The parent entity is reused when given; only the top-level case loads the default
        // project from the DAO.
        com.elverel.domain.content.projects.entity.Project sourceProject = parentProject;
        if (sourceProject == null) {
            sourceProject = m_projectDao.findBySiteIdAndId(user.getSiteId(), sourceProjectId);
        }

        IContentNode partialTree = NestedContent.startNewTree()
                .addTopLevelContent(sourceProject.getId(), sourceProject.getName(), sourceProject.getOwnerId())
                .addNestedContent(sourceProject.getId(), newProjectId)
                .build();

        cloneProjectPermissionsAndTemplates(user, sourceProject.getSiteId(), sourceProjectId,
                partialTree.descendants(), true);

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Applies only with a parent: when the parent does not cascade its permissions, leaders
        // from above are pushed down onto the new project. An unlocked parent gives this update; a
        // cascading parent does not, because its permissions were cloned already.
        if (projectShouldInheritLeadersAndOwners(sourceProject) && parentProject != null) {
            m_authorizationService.updateInheritedProjectLeaders(serviceUser, partialTree, true);
        }
    }

    /**
     * True when the project does not cascade its permissions. With LockingSubProjects on the
     * nested flag decides, otherwise the controlled flag: a project with controlled true and
     * nested false gives true with the flag on and false with it off.
     */
    private boolean projectShouldInheritLeadersAndOwners(
            com.elverel.domain.content.projects.entity.Project project) {
        return isLockingSPFeatureEnabled()
                ? !project.isNestedProjectsPermissionsIncluded()
                : !project.isControlledPermissionsEnabled();
    }

    /**
     * Turns template rows into explicit permissions with the same grantee, grantee type,
     * capability and permission, collected into a HashSet; the clone paths pass the result as the
     * specified set with an empty unspecified set.
     */
    private Set<ExplicitPermission> generateExplicitPermissions(List<IPermissionTemplate> template) {
        Set<ExplicitPermission> explicitPermissions = Sets.newHashSet();
        for (IPermissionTemplate permission : template) {
            explicitPermissions.add(new ExplicitPermission(permission.getGranteeId(), permission.getGranteeType(),
                    permission.getCapability(), permission.getPermission()));
        }
        return explicitPermissions;
    }

    /**
     * A missing default project is treated as a server fault (InternalServerErrorException), not a
     * not-found. System and site admins skip the read check; others need read capability on the
     * default project. The given siteId is not compared with the caller's site.
     */
    @Override
    public IProject getDefaultProject(IAuthenticatedUser user, int siteId) {

        // the default project has special id 1
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteAndSpecialId(siteId, 1);

        if (entity == null) {
            throw new InternalServerErrorException("Default Project for site " + siteId + " could not be found.");
        }

        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            final boolean hasReadCap =
                    m_authorizationService.userHasCapabilityForContents(
                            user.getUserId(), AuthorizableType.PROJECT,
                            Ints.asList(entity.getId()), Cap.read);
            if (!hasReadCap) {
                String errMessage =
                    "User " + user.getUserId() + " does not have 'view' permissions for default project " + entity.getId();
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
            }
        }

        return new com.elverel.domain.content.projects.Project(entity);
    }

    /**
     * Service process users only, and the lookup ignores site; a missing id returns null instead
     * of throwing.
     */
    @Override
    public IProject findById(IAuthenticatedUser user, int projectId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                (com.elverel.domain.content.projects.entity.Project) m_projectDao.findById(projectId);
        return entity == null ? null : new com.elverel.domain.content.projects.Project(entity);
    }

    /**
     * Read capability is checked before the site, and a site mismatch is reported as NotFound
     * rather than a permission error. Service process users skip the capability check but not the
     * site check. Returns null when the project is missing.
     */
    @Override
    public IProject findBySiteIdAndId(IAuthenticatedUser user, int siteId, int projectId) {
        boolean hasReadCap =
            user.isServiceProcessUser() ||
            m_authorizationService.userHasCapabilityForContents(
                    user.getUserId(), AuthorizableType.PROJECT,
                    Ints.asList(projectId), Cap.read);
        if (!hasReadCap) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        if (user.getSiteId() != siteId) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteIdAndId(siteId, projectId);
        return entity == null ? null : new com.elverel.domain.content.projects.Project(entity);
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed LUID before any lookup. The
     * lookup is scoped to the caller's site and returns null when nothing matches.
     */
    @Override
    public IProject findByUserAndLuid(IAuthenticatedUser user, String luid) {
        boolean hasReadCap =
            user.isServiceProcessUser() ||
            m_authorizationService.userHasCapabilityForContentByLuid(
                    user, AuthorizableType.PROJECT, UUID.fromString(luid), Cap.read);
        if (!hasReadCap) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                (com.elverel.domain.content.projects.entity.Project) m_projectDao.findByLuid(user.getSiteId(), luid);
        return entity == null ? null : new com.elverel.domain.content.projects.Project(entity);
    }

    /**
     * Service process users only; returns null when the site has no project with that special id.
     */
    @Override
    public IProject findBySiteAndSpecialId(IAuthenticatedUser user, int siteId, int specialId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteAndSpecialId(siteId, specialId);
        return entity == null ? null : new com.elverel.domain.content.projects.Project(entity);
    }

    /**
     * Scopes the lookup to the caller's own site.
     */
    @Override
    @Instrumented("service.project.getProject")
    public IProject getProject(IAuthenticatedUser user, int id) {
        return getProject(user, user.getSiteId(), id);
    }

    /**
     * A system admin may read a project in any site, a site admin only in their own site. After
     * that the common getProject checks still run.
     */
    @Override
    public IProject getProjectForAdmins(IAuthenticatedUser user, int siteId, int projectId) {

        final boolean isServerAdmin = user.isSystemAdmin();
        final boolean isCurrentSiteAdmin = user.isSiteAdmin() && user.getSiteId() == siteId;

        if (!isServerAdmin && !isCurrentSiteAdmin) {
            String errMessage = "User " + user.getUserId() + " is not an admin for site " + siteId;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
        }

        return getProject(user, siteId, projectId);
    }

    /**
     * Existence is checked before permission, so a missing project gives NotFound to any caller.
     * Non-service users pass with either read capability on the project or ownership of some
     * content inside it.
     */
    private IProject getProject(IAuthenticatedUser user, int siteId, int projectId) {

        // get project
        com.elverel.domain.content.projects.entity.Project project =
            m_projectDao.findBySiteIdAndIdAndLoadAssociations(siteId, projectId);

        if (project == null) {
            String errMessage = "Project with id " + projectId + " could not be found.";
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        if (!user.isServiceProcessUser()) {
            final boolean hasReadCapOnProject =
                        m_authorizationService.userHasCapabilityForContents(
                                user.getUserId(), AuthorizableType.PROJECT,
                                Ints.asList(projectId), Cap.read);

            final boolean ownsResourceInProject = m_authorizationService.doesUserOwnContentInProject(user, projectId);

            // owning content in the project is enough to see it, even without the view cap
            if (!hasReadCapOnProject && !ownsResourceInProject) {
                String errMessage =
                    "User " + user.getUserId() + " does not have 'view' permissions for project " + projectId;
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
            }
        }

        return new com.elverel.domain.content.projects.Project(project);
    }

    @Override
    public IProject getTopLevelProjectByName(
        IAuthenticatedUser user,
        String projectName
    ) {
        return getProjectByNameAndParentId(user, projectName, null);
    }

    /**
     * Looks up by exact parent and name in the caller's site; a null name or no match gives
     * NotFound, and a match without read capability gives PermissionDenied.
     */
    @Override
    public IProject getProjectByNameAndParentId(
            IAuthenticatedUser user,
            String projectName,
            Integer parentProjectId
    ) {

        // NOTE: null parentProjectId means that the project should be a top-level
        // project. A parent id of 0 is treated the same way.
        if (parentProjectId != null && parentProjectId == 0) {
            // Normalised so that parent ids 0 and null both mean top level.
            parentProjectId = null;
        }

        if (projectName == null) {
            String errMessage = "Project name must be specified.";
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        // get project
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteIdAndParentIdAndName(user.getSiteId(), parentProjectId, projectName);

        if (entity == null) {
            String errMessage = "Project with name " + projectName + " could not be found.";
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        if (!user.isServiceProcessUser() &&
                !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT,
                entity.getId(), Cap.read)) {
            String errMessage = "User " + user.getUserId() + " does not have 'view' permissions for project " + projectName;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
        }

        return new com.elverel.domain.content.projects.Project(entity);
    }

    /**
     * Reports a missing project with ContentNotFoundException, unlike the NotFoundException of the
     * id lookups, and uses the given siteId without comparing it with the caller's site.
     */
    @Override
    public IProject getProjectBySiteIdAndLuid(IAuthenticatedUser user, int siteId, String projectLuid) {

        com.elverel.domain.content.projects.entity.Project entity = m_projectDao.findBySiteIdAndLuid(siteId, projectLuid);

        if (entity == null) {
            throw new ContentNotFoundException(com.elverel.domain.content.projects.entity.Project.class, projectLuid);
        }

        // if user is a service process user, then user can see any project in the site
        if (!user.isServiceProcessUser() &&
            !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT,
                entity.getId(), Cap.read)) {
            String errMessage = "User " + user.getUserId() + " does not have 'view' permissions for project " + projectLuid;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
        }

        return new com.elverel.domain.content.projects.Project(entity);
    }

    /**
     * All or nothing: the caller must read every requested project, or UserCannotSeeException is
     * thrown with a not-found code. LUIDs that match no project in the caller's site are left out
     * of the result without error.
     */
    @Override
    public List<IProject> getProjectsByLuids(IAuthenticatedUser user, List<UUID> luids) {
        if (luids == null || luids.isEmpty()){
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "project luids cannot be empty");
        }

        // Ensure that the user is only granted the opportunity to see the list of projects if
        // they also have permission to see all of them
        boolean hasReadCapOnAllProjects =
            user.isServiceProcessUser() ||
            m_authorizationService.userHasCapabilityForContentsByLuid(
                    user,
                    AuthorizableType.PROJECT,
                    luids,
                    Cap.read);
        if (!hasReadCapOnAllProjects) {
            String errMessage = String.format("User [%s] does not have permission to see project with luids [%s].",
                user.getUserId(), luids);
            throw new UserCannotSeeException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        // The result follows the DAO's order, not the order of luids.
        return m_projectDao.findByLuids(user.getSiteId(), luids)
                           .stream()
                           .map(p -> new com.elverel.domain.content.projects.Project(p))
                           .collect(Collectors.toList());
    }

    /**
     * Service process users only; passes straight to the DAO, keyed by datasource id.
     */
    @Override
    public Map<Integer, String> findProjectNamesByDatasourceIds(
            IAuthenticatedUser user,
            int siteId,
            Collection<Integer> datasourceIds
    ) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        return m_projectDao.findProjectNamesByDatasourceIds(siteId, datasourceIds);
    }

    /**
     * Retrieve project sizes for every project in the site.
     * Including top level and embedded ones.
     *
     * @param user domain object that represents an authenticated user
     * @param siteId ID of the site owning the projects
     *
     * @return Map of project id to size
     */
    public Map<Integer, Integer> getProjectSizes(IAuthenticatedUser user, int siteId) {
        // No role check here; the overload it calls requires a system admin.
        List<Integer> projectIds = m_projectDao.findIdsBySiteId(siteId);
        return getProjectSizes(user, projectIds);
    }

    /**
     * Retrieve project sizes for the projects
     */
    public Map<Integer, Integer> getProjectSizes(
            IAuthenticatedUser user,
            List<Integer> projectIds
    ) {
        // System admins only. The editing-flows setting is read once for the caller's site and
        // reused for every project in the list.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system admin can call this method.");
        }

        Map<Integer, Integer> projectSizes = Maps.newHashMap();
        boolean isEditingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(user, user.getSiteId());
        for (int projectId : projectIds) {
            projectSizes.put(projectId, getProjectSize(user, projectId, isEditingFlowsEnabled));
        }
        return projectSizes;
    }

    /**
     * Counts every item in a project and its descendants; the same total sizes the progress of a
     * deletion. getProjectDescendants requires the caller to be an effective owner of the project.
     * With RefactorProject one query counts project-content rows; otherwise each content type is
     * counted by its own service, flows and metrics only behind their flags.
     */
    private int getProjectSize(IAuthenticatedUser user, int projectId, boolean isEditingFlowsEnabled) {

        int totalItems = 0;

        List<Integer> projectDescendants = getProjectDescendants(user, projectId);

        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {

            // 1. get all content in the project
            totalItems += m_projectContentDao.getCountByProjects(projectDescendants, user.getSiteId());

        } else {

            // 1. numProjects
            totalItems += projectDescendants.size();

            // 2. numWorkbooks
            totalItems += m_workbookService.getWorkbooksInProjectsCount(user, projectDescendants);

            // 3. numDatasources
            totalItems += m_datasourceService.getDatasourcesInProjectsCount(user, projectDescendants);

            // 4. numDataRoles
            totalItems += m_dataRoleService.getDataRolesCountInProjects(user, projectDescendants);

            // 5. numLenses
            totalItems += m_lensService.getLensesCountInProjects(user, projectDescendants);

            // 6. numFlows
            if (m_app.getBool("features.MaestroServerV1")) {
                totalItems += m_flowService.getFlowsInProjectsCount(user, projectDescendants);
            }

            // 7. numMetrics
            if (FeatureFlags.isFeatureFlagSet(m_app, "MetricsProxy")) {
                totalItems += m_metricService.get().getMetricsCountInProject(user, projectDescendants);
            }
        }

        if (isEditingFlowsEnabled) {
            // 8. numFlowDrafts
            totalItems += m_flowDraftService.getFlowDraftsCountForProjects(user, projectDescendants);
        }

        // Worked case in legacy mode with the flow and metric flags off: a project with one child
        // holding 3 workbooks and 2 datasources gives the tree's id count plus 3 plus 2, plus data
        // roles, lenses and, when editing flows is enabled, flow drafts.
        return totalItems;
    }

    /**
     * With RefactorProject the ids come from the project-content rows of this one project, and
     * database or table types give an empty list when databases in projects is off. Otherwise each
     * type has its own service call, where startId -1 and Integer.MAX_VALUE ask for the whole
     * range; a type with no case here gives an empty list.
     */
    @Override
    public List<Integer> getProjectContentIds(IAuthenticatedUser serviceProcessUser,
            int projectId, ContentType type) {

        int siteId = serviceProcessUser.getSiteId();

        if (m_featureActivationService.isFeatureActive("RefactorProject", siteId)) {

            // if external content is denied, return empty list
            if (isExternalContentDenied(type, serviceProcessUser)) {
                return Collections.emptyList();
            }

            return m_projectContentDao.getProjectContentsForProjectIdAndContentType(
                    projectId, siteId, type).stream().map(ProjectContentEntity::getContentId).collect(Collectors.toList());
        }

        switch (type) {
            case WORKBOOK:
                return m_workbookService.getWorkbookIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId), -1, Integer.MAX_VALUE);
            case DATASOURCE:
                return m_datasourceService.getDatasourceIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId),  -1, Integer.MAX_VALUE);
            case FLOW:
                return m_flowService.getFlowIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId), -1, Integer.MAX_VALUE);
            case DATAROLE:
                return m_dataRoleService.getDataRolesForProject(
                        serviceProcessUser, projectId, -1, Integer.MAX_VALUE)
                        .stream()
                        .map(ISearchServiceItem::getId)
                        .collect(Collectors.toList());
            case LENS:
                return m_lensService.getLensesForProjectForInternalOperation(
                        serviceProcessUser, projectId, -1, Integer.MAX_VALUE)
                        .stream()
                        .map(ISearchServiceItem::getId)
                        .collect(Collectors.toList());
            case METRIC:
                return m_metricService.get().getMetricIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId), -1, Integer.MAX_VALUE);
            default:
                return Collections.emptyList();
        }
    }

    /**
     * Service process users only; returns every project-content row of the project in the caller's
     * site, one ProjectContent each.
     */
    @Override
    @Instrumented("service.project.getProjectContent")
    public List<IProjectContent> getProjectContents(IAuthenticatedUser authUser, int projectId) {
        if (!authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can call this method");
        }
        List<ProjectContentEntity> entities = m_projectContentDao
                .getProjectContents(authUser.getSiteId(), projectId);

        return entities.stream().map(ProjectContent::new).collect(Collectors.toList());
    }

    /**
     * Moves a project by writing the parent id on the project entity. Checks run in order: the
     * moving project (existence, CHANGE_PROJECT right, not the default project), the destination
     * (existence, ownership, not the default project while LockingSubProjects is on), the
     * locked-tree rule, then cycles and name clashes; the audit records the old parent before it
     * is replaced.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public IProject moveProject(final IAuthenticatedUser user, final int projectId, final Integer newParentId) {
        final com.elverel.domain.content.projects.entity.Project movingProject = getMovingProjectAndValidate(user, projectId);

        // The service user belongs to the caller's site, so the final reload stays in that site.
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        final com.elverel.domain.content.projects.entity.Project newParentProject = newParentId == null ? null
                : m_projectDao.findBySiteIdAndId(user.getSiteId(), newParentId);

        // verify new Parent project exists if needed
        if (newParentId != null && newParentProject == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + newParentId + " could not be found.");
        }

        // A top-level destination skips this check; then the CHANGE_PROJECT check on the moving
        // project is the only one applied to the caller.
        if (newParentProject != null) {
            verifyUserHasCreateOrMovePermission(user, newParentId);
        }

        // Blocked move to Default project when locking ON
        if (newParentProject != null && isLockingSPFeatureEnabled() && new com.elverel.domain.content.projects.Project(newParentProject).isDefaultProject()) {
            throw new ForbiddenOperationException(ProjectErrorCode.PERMISSIONS_OR_LOCKING_CANNOT_BE_ENABLED_ON_DEFAULT_PROJECTS,
                    "Locking or permissioning on the Default project in a site is forbidden.");
        }

        // verify that the project being moved and the target parent are not in the same locked tree
        if (projectsWithinSameLockedTree(movingProject, newParentProject)) {
            throw new ForbiddenOperationException(ProjectErrorCode.MOVING_BETWEEN_PROJECTS_IN_SAME_PERMISSION_TREE);
        }

        // find the entire subtree under the moving project so we can validate the ancestry chain
        final IContentNode projectTree = m_projectDao.findDescendantsById(projectId);

        validateNewLocation(projectTree, user.getSiteId(), movingProject, newParentProject);

        // audit before assigning to null if moving to root
        auditMoveOperation(user, movingProject.getId(), movingProject.getParentProjectId(), newParentId);

        movingProject.setParentProjectId(newParentId);

        // Moving to top level leaves lock flags and permissions as they are on this path.
        if (newParentProject != null) {
            setProjectPermissions(movingProject, newParentProject, user, serviceUser, projectId, newParentId, projectTree);
        }

        m_projectDao.save(movingProject);

        return new com.elverel.domain.content.projects.Project(m_projectDao.findBySiteIdAndId(serviceUser.getSiteId(), projectId));
    }

    /**
     * Decides whether a moved subtree joins the destination's lock or stands on its own. The
     * subtree becomes its own lock root only when LockingSubProjects is on, the destination does
     * not cascade and the moving project does; otherwise it is grafted under the destination and
     * either takes its lock state and permissions or just re-inherits leaders.
     */
    private void setProjectPermissions(
            final com.elverel.domain.content.projects.entity.Project project,
            final com.elverel.domain.content.projects.entity.Project newParentEntity,
            final IAuthenticatedUser user,
            final IAuthenticatedUser serviceUser,
            final int projectId,
            final int newParentId,
            final IContentNode projectTree) {
        // Which flag means "cascades" depends on LockingSubProjects: the nested flag when on, the
        // controlled flag when off.
        final boolean nestedProjectsPermissionsIncluded = isLockingSPFeatureEnabled()
                ? newParentEntity.isNestedProjectsPermissionsIncluded()
                : newParentEntity.isControlledPermissionsEnabled();
        // Worked case with the flag on: destination nested false, moving project nested true. The
        // moving project gets controlling id null, and its descendants get controlling id
        // projectId together with the moving project's own lock flags.
        if (isLockingSPFeatureEnabled() && !nestedProjectsPermissionsIncluded
                && project.isNestedProjectsPermissionsIncluded()) {
            // The new parent does not lock its nested projects, so the moved project becomes its own lock root
            setProjectControlledForRootProject(user, projectId, null, project.isControlledPermissionsEnabled(),
                    project.isNestedProjectsPermissionsIncluded());
            setLockStateForDescendents(user, projectId, projectTree.toDescendantIdList(),
                    project.isControlledPermissionsEnabled(), project.isNestedProjectsPermissionsIncluded());
        } else {
            // The destination is the root of this tree and the moved subtree hangs under it, so
            // descendants() covers the moved project and everything below it; the root's name is
            // not read here and is passed as null.
            final IContentNode partialFamilyTree = NestedContent.startNewTree()
                    .addTopLevelContent(newParentId, null, newParentEntity.getOwnerId())
                    .addNestedContent(newParentId, projectTree).build();
            // With the flag off this always runs; with it on, only when the destination cascades.
            // Every moved project takes the destination's controlled flag, and, when cascading,
            // the destination's lock root as controlling id, else null.
            if (!isLockingSPFeatureEnabled() || nestedProjectsPermissionsIncluded) {
                setLockStateForDescendents(user, serviceUser, partialFamilyTree,
                        newParentEntity.isControlledPermissionsEnabled(), nestedProjectsPermissionsIncluded);
            }
            // Clones the destination's permissions onto the whole moved subtree when it cascades,
            // else only recomputes inherited leaders.
            updateProjectPermissions(user, serviceUser, partialFamilyTree, nestedProjectsPermissionsIncluded, true);
        }
    }

    /**
     * A null controlling id means the project is its own lock root, so its own id is returned:
     * project 5 with null gives 5, project 8 controlled by 5 gives 5.
     */
    private Integer getControllingPermissionsProjectId(
            final com.elverel.domain.content.projects.entity.Project project) {
        return project.getControllingPermissionsProjectId() == null ? project.getId()
                : project.getControllingPermissionsProjectId();
    }

    /**
     * True when both projects sit in the same locked tree, which moveProject forbids. With
     * LockingSubProjects both must cascade and share a lock root; without it both must be
     * controlled and share the first entry of their ancestor lists, the top-level project. Example
     * with the flag on: root 5 cascading with children 8 and 9 controlled by 5; moving 9 under 8
     * compares 5 with 5 and returns true.
     */
    private boolean projectsWithinSameLockedTree(
            final com.elverel.domain.content.projects.entity.Project movingProject,
            final com.elverel.domain.content.projects.entity.Project newParentProject) {
        if (movingProject != null && newParentProject != null) {
            if (movingProject.getId().equals(newParentProject.getId())) {
                return true;
            }
            if (isLockingSPFeatureEnabled()) {
                if (newParentProject.isNestedProjectsPermissionsIncluded()
                        && movingProject.isNestedProjectsPermissionsIncluded()) {
                    final Integer newParentControllingProjectId = getControllingPermissionsProjectId(newParentProject);
                    final Integer movingProjectControllingProjectId = getControllingPermissionsProjectId(movingProject);
                    return newParentControllingProjectId.equals(movingProjectControllingProjectId);
                }
                return false;
            }
            if (movingProject.isControlledPermissionsEnabled() && newParentProject.isControlledPermissionsEnabled()) {
                // Both projects are in the same locked tree when they share the same top-level ancestor
                final List<Integer> movingProjectAncestors = m_projectDao.findAncestorsById(movingProject.getSiteId(),
                        movingProject.getId());
                final List<Integer> newParentProjectAncestors = m_projectDao.findAncestorsById(newParentProject.getSiteId(),
                        newParentProject.getId());
                return movingProjectAncestors.get(0).equals(newParentProjectAncestors.get(0));
            }
            return false;
        }
        return false;
    }

    /**
     * Loads the moving project from the caller's site and checks, in order, that it exists, that
     * the caller may change its project, and that it is not the default project.
     */
    private com.elverel.domain.content.projects.entity.Project getMovingProjectAndValidate(
            final IAuthenticatedUser user, final int projectId) {
        final com.elverel.domain.content.projects.entity.Project movingProjectEntity =
                m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        if (movingProjectEntity == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, user, movingProjectEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have 'leader' permissions for project ID " + projectId);
        }
        if (new com.elverel.domain.content.projects.Project(movingProjectEntity).isDefaultProject()) {
            throw new ForbiddenOperationException(ProjectErrorCode.DEFAULT_PROJECT_CANNOT_BE_MOVED);
        }
        return movingProjectEntity;
    }

    /**
     * Rejects a destination inside the moving subtree and a destination that already holds a
     * project with the moving project's name. Example: moving "Sales" under project 12 fails when
     * 12 already has a child named "Sales"; for a top-level destination the message names the
     * level "top level".
     */
    private void validateNewLocation(
            final IContentNode projectTree,
            final int siteId,
            final com.elverel.domain.content.projects.entity.Project movingEntity,
            final com.elverel.domain.content.projects.entity.Project newParentEntity) {
        final String movingProjectName = movingEntity.getName();
        final Integer newParentId = newParentEntity == null ? null : newParentEntity.getId();
        if (projectTree.contains(newParentId)) {
            throw new ForbiddenOperationException(ProjectErrorCode.MOVE_DESTINATION_IS_DESCENDANT,
                    "The target project " + newParentId + " is a descendant of the moving project "
                            + projectTree.getName());
        }
        if (m_projectDao.findBySiteIdAndParentIdAndName(siteId, newParentId, movingProjectName) != null) {
            final String newParentName = newParentEntity == null ? "top level" : newParentEntity.getName();
            throw new ResourceWithNameExistsException(ProjectErrorCode.PROJECT_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT,
                    "A project named '" + movingProjectName + "' already exists in project '" + newParentName + "'");
        }
    }

    /**
     * A null parent on either side stands for top level, both in the log line and in the audit
     * record.
     */
    private void auditMoveOperation(
            final IAuthenticatedUser user,
            final Integer movingProjectId,
            final Integer currentParentId,
            final Integer newParentId) {
        final String currentParentDescription = currentParentId == null ? "top level" : currentParentId.toString();
        final String newParentDescription = newParentId == null ? "top level" : newParentId.toString();
        LOGGER.info("Moving project '" + movingProjectId + "' from project: " + currentParentDescription
                + " to project: " + newParentDescription + ".");
        m_auditService.auditMoveProject(user.getUserId(), movingProjectId, currentParentId, newParentId);
    }

    /**
     * Public entry for deletion: the project must exist in the caller's site, the caller must hold
     * the DELETE action right, and the DELETE action must be enabled for the project, which for
     * the default project fails with an InvalidParameterException.
     */
    public void deleteProject(final IAuthenticatedUser user, final int projectId, final IProgressUpdateCallback deleteProjectProgressCallback) {
        final com.elverel.domain.content.projects.entity.Project project = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        if (project == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, project)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have delete permissions"
                            + " for project " + projectId);
        }
        if (!m_projectActionsPermissionsHelper.isActionEnabled(ContentAction.DELETE, project)) {
            throw new InvalidParameterException(ProjectErrorCode.DELETING_DEFAULT_PROJECT,
                    "User " + user.getUserId() + " attempted to delete the default project "
                            + projectId);
        }
        deleteProjectImpl(user, project, deleteProjectProgressCallback);
    }

    /**
     * Deletion for service process users, with the project found by id across sites. The existence
     * check comes before the role check, so a missing id gives NotFound to any caller.
     */
    public void deleteProjectInternal(
            final IAuthenticatedUser serviceProcessUser,
            final int projectId,
            final IProgressUpdateCallback deleteProjectProgressCallback) {
        final com.elverel.domain.content.projects.entity.Project project =
            m_projectDao.findById(projectId);
        if (project == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can delete a project internally");
        }
        deleteProjectImpl(serviceProcessUser, project, deleteProjectProgressCallback);
    }

    /**
     * Counts the whole subtree first, as the service process user, so that progress is reported
     * against a fixed total. Deletion then starts at the given project and works down.
     */
    private void deleteProjectImpl(
            final IAuthenticatedUser currentUser,
            final com.elverel.domain.content.projects.entity.Project project,
            final IProgressUpdateCallback deleteProjectProgressCallback) {
        LOGGER.info("Deleting project " + project.getId());
        final IAuthenticatedUser serviceProcessUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(currentUser.getSiteId());
        boolean isEditingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(
            serviceProcessUser, serviceProcessUser.getSiteId());
        final int totalNumberOfItemsToDelete = getProjectSize(serviceProcessUser, project.getId(), isEditingFlowsEnabled);
        // Records the item count as the monitoring attribute "cardinality".
        Monitoring.setAttribute("cardinality", totalNumberOfItemsToDelete);
        final DeleteProjectProgress deleteProjectProgress =
            new DeleteProjectProgress(totalNumberOfItemsToDelete, deleteProjectProgressCallback);
        deleteChildProjects(currentUser, serviceProcessUser, project, deleteProjectProgress);
    }

    /**
     * Post-order walk: each child subtree is removed before this project's own content, and the
     * project row goes last. Content types are removed in a fixed order, with metrics, flows, flow
     * drafts and databases only behind their switches; each project adds one to the progress after
     * its row is deleted.
     */
    private void deleteChildProjects(
        final IAuthenticatedUser user,
        final IAuthenticatedUser serviceProcessUser,
        final com.elverel.domain.content.projects.entity.Project project,
        final DeleteProjectProgress deleteProjectProgress) {
        // First recurse to our children, delete the children and all their content, then delete ourselves.
        final Collection<com.elverel.domain.content.projects.entity.Project> childProjects =
                m_projectServiceHelper.findChildProjects(
                user.getSiteId(), project.getId());
        for (final com.elverel.domain.content.projects.entity.Project childProject : childProjects) {
            deleteChildProjects(user, serviceProcessUser, childProject, deleteProjectProgress);
        }
        // Workbooks go first; the order of these calls is the order in which the content types
        // leave the project.
        deleteProjectDeleteWorkbooks(serviceProcessUser, project, deleteProjectProgress);
        if (FeatureFlags.isFeatureFlagSet(m_app, "MetricsProxy")) {
            deleteProjectDeleteMetrics(serviceProcessUser, project, deleteProjectProgress);
        }
        deleteProjectDeleteDatasources(serviceProcessUser, project, deleteProjectProgress);
        if (m_app.getBool("features.MaestroServerV1")) {
            deleteProjectDeleteFlows(serviceProcessUser, project, deleteProjectProgress);
        }
        // Checked with the calling user rather than the service process user, once per project in
        // the walk.
        if (m_siteSettingsService.isEditingFlowsEnabled(user, user.getSiteId())) {
            deleteProjectDeleteFlowDrafts(serviceProcessUser, project, deleteProjectProgress);
        }
        deleteProjectDeleteDataRoles(serviceProcessUser, project, deleteProjectProgress);
        deleteProjectDeleteLenses(serviceProcessUser, project, deleteProjectProgress);
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
            deleteProjectDatabasesAndTables(project.getId(), serviceProcessUser, deleteProjectProgress);
        }
        // Runs only after every content deletion for this project has returned.
        deleteProjectDeleteProject(user, serviceProcessUser, project.getId());
        deleteProjectProgress.incrementDeletedItems(1);
    }

    /**
     * Each page loads metric ids as the service process user, then the metrics themselves, deletes
     * them, adds the count to progress and returns it so the paging loop knows when to stop.
     */
    private void deleteProjectDeleteMetrics(
            final IAuthenticatedUser serviceProcessUser,
            final com.elverel.domain.content.projects.entity.Project project,
            final DeleteProjectProgress deleteProjectProgress) {
        deleteObjectsWithPaging((user, page, objectId) -> {
            final List<Integer> metricIds = m_metricService.get().getMetricIdsForInternalOperation(serviceProcessUser,
                    Collections.singletonList(objectId),
                    page.startIndex, page.maxItems);
            final List<IMetric> metrics = m_metricService.get().getMetricsForIds(serviceProcessUser, metricIds);
            deletePageOfMetrics(user, metrics);
            deleteProjectProgress.incrementDeletedItems(metrics.size());
            return metrics.size();
        }, serviceProcessUser, project.getId());
    }

    /**
     * Deletes each metric of the page in list order; an exception stops the page and propagates
     * out of the paging loop.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    private void deletePageOfMetrics(IAuthenticatedUser user, List<IMetric> metrics) {
        metrics.forEach(metric -> m_metricService.get().deleteMetric(user, metric.getId()));
    }

    /**
     * Deletes each workbook of the page in list order through the internal delete; an exception
     * ends the whole project deletion.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    void deletePageOfWorkbooks(IAuthenticatedUser user, List<IWorkbook> workbooks) {
        workbooks.forEach(workbook -> m_workbookService.deleteWorkbookInternal(user, workbook.getId()));
    }

    private void deleteProjectDeleteWorkbooks(
            final IAuthenticatedUser serviceProcessUser,
            final com.elverel.domain.content.projects.entity.Project project,
            final DeleteProjectProgress deleteProjectProgress) {
        // Workbooks are listed with the captured service process user; the lambda's own user
        // argument is used only for the deletes.
        deleteObjectsWithPaging((serviceUser, page , objectId) -> {
            final List<IWorkbook> workbooks = m_workbookService.getWorkbooksForProject(
                    serviceProcessUser, objectId, page.startIndex, page.maxItems);
            deletePageOfWorkbooks(serviceUser, workbooks);
            deleteProjectProgress.incrementDeletedItems(workbooks.size());
            return workbooks.size();
        }, serviceProcessUser, project.getId());
    }

    /**
     * Deletes each datasource of the page in list order through the internal delete; an exception
     * ends the deletion.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    void deletePageOfDatasources(IAuthenticatedUser user, List<IDatasource> datasources) {
        datasources.forEach(datasource -> m_datasourceService.deleteDatasourceInternal(user, datasource.getId()));
    }


    /**
     * Contract for one step of deleteObjectsWithPaging: the returned count is compared with the
     * page size, and a count below it is taken as the last page.
     */
    private interface IDeletePage {

        /**
         * Retrieve a 'page' of items and delete them.
         * If more items need be retrieved a page with maxItems items is expected to be returned.
         *
         * @param pagingParams
         * @return The number of items retrieved.
         */
        int retrieveAndDeletePage(IAuthenticatedUser serviceUser, PagingParams pagingParams, int projectId);
    }

    /**
     * Lists datasources with the captured service process user and deletes them with the user
     * handed in by the loop, which is the same service user here.
     */
    private void deleteProjectDeleteDatasources(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deletePageDatasources = (systemProcessUser, pagingParams, projectId) -> {

            List<IDatasource> datasources = m_datasourceService.getDatasourcesForProject(serviceProcessUser, projectId, pagingParams.startIndex, pagingParams.maxItems);
            deletePageOfDatasources(systemProcessUser, datasources);
            deleteProjectProgress.incrementDeletedItems(datasources.size());
            return datasources.size();
        };

        deleteObjectsWithPaging(deletePageDatasources, serviceProcessUser, project.getId());
    }

    /**
     * Deletes each flow of the page in order; an exception stops the loop.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deletePageOfFlows(IAuthenticatedUser systemProcessUser, List<IFlow> flows) {
        for (IFlow flow : flows) {
            m_flowService.deleteFlowInternal(systemProcessUser, flow.getId());
        }
    }

    /**
     * Deletes flow drafts by id in list order; an exception stops the loop.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deletePageOfFlowDrafts(IAuthenticatedUser systemProcessUser, List<Integer> flowDraftIds) {
        for (int flowDraftId : flowDraftIds) {
            m_flowDraftService.deleteDraftById(systemProcessUser, flowDraftId);
        }
    }

    /**
     * Returns only the number actually deleted: a failing deletion is logged and skipped rather
     * than thrown. A null service gives 0, which the paging loop reads as the last page.
     */
    int deletePageOfDataRoles(IAuthenticatedUser systemProcessUser, List<IDataRole> dataRoles) {
        if (m_dataRoleService == null) {
            LOGGER.error("dataRole service cannot be NULL");
            return 0;
        }

        int numberOfDataRolesDeleted = 0;
        for (IDataRole dr : dataRoles) {
            try {
                m_dataRoleService.deleteDataRoleById(systemProcessUser, dr.getId());
                numberOfDataRolesDeleted++;
            } catch (Exception e) {
                LOGGER.error("failed to delete data role by ID " + e.toString());
            }
        }

        return numberOfDataRolesDeleted;
    }

    /**
     * Flow version of the paged deletion; deleteChildProjects calls it only when the
     * MaestroServerV1 setting is on.
     */
    private void deleteProjectDeleteFlows(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deletePageFlows = (systemProcessUser, pagingParams, projectId) -> {

            List<IFlow> flows = m_flowService.getFlowsForProject(serviceProcessUser, projectId, pagingParams.startIndex, pagingParams.maxItems);
            deletePageOfFlows(systemProcessUser, flows);
            deleteProjectProgress.incrementDeletedItems(flows.size());
            return flows.size();
        };

        deleteObjectsWithPaging(deletePageFlows, serviceProcessUser, project.getId());
    }

    /**
     * Only drafts without a parent flow are listed for the project, fetched with a one-element set
     * of project ids.
     */
    private void deleteProjectDeleteFlowDrafts(IAuthenticatedUser serviceProcessUer, Project project, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deletePageFlowDrafts = (systemProcessUser, pagingParams, projectId) -> {

            List<Integer> flowDraftIds = m_flowDraftService.getUnparentedFlowDraftIdsForProjects(serviceProcessUer, Collections.singleton(projectId), pagingParams.startIndex, pagingParams.maxItems);
            deletePageOfFlowDrafts(systemProcessUser, flowDraftIds);
            deleteProjectProgress.incrementDeletedItems(flowDraftIds.size());
            return flowDraftIds.size();
        };

        deleteObjectsWithPaging(deletePageFlowDrafts, serviceProcessUer, project.getId());
    }

    /**
     * A null page gives 0 and ends paging. Failed deletions are not counted, so a page of 100 with
     * one failure returns 99, which the loop reads as the last page; an exception from the whole
     * page is logged and also gives 0.
     */
    private void deleteProjectDeleteDataRoles(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deletePageDataRoles = (systemProcessUser, pagingParams, projectId) -> {
            int numberOfDeletedDataRole = 0;

            List<IDataRole> dataRoles = m_dataRoleService.getDataRolesForProject(serviceProcessUser, projectId, pagingParams.startIndex, pagingParams.maxItems);

            if (dataRoles == null) {
                return numberOfDeletedDataRole;
            }

            try {
                numberOfDeletedDataRole = deletePageOfDataRoles(systemProcessUser, dataRoles);
            } catch (Exception e) {
                LOGGER.error("deletePageOfDataRoles Exception: " + e.toString());
            }

            deleteProjectProgress.incrementDeletedItems(numberOfDeletedDataRole);
            return numberOfDeletedDataRole;
        };

        deleteObjectsWithPaging(deletePageDataRoles, serviceProcessUser, project.getId());
    }

    /**
     * Lenses go in a single call for the whole project, not in pages; a failure is logged,
     * progress stays as it was, and deletion goes on.
     */
    private void deleteProjectDeleteLenses(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {

        int numberOfDeletedLens = 0;
        try {
            numberOfDeletedLens = m_lensService.deleteLensesByProjectId(serviceProcessUser, project.getId());
        } catch (Exception e) {
            LOGGER.error("deletePageOfLenses Exception: " + e.toString());
        }

        deleteProjectProgress.incrementDeletedItems(numberOfDeletedLens);
    }

    /**
     * Removes project-content rows of type DATABASE and TABLE for the project, up to maxItems per
     * call; the paging start index is not read, because each call deletes from what remains.
     */
    private void deleteProjectDatabasesAndTables(int projectId, IAuthenticatedUser serviceProcessUser, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deleteProjectTables = (systemProcessUser, pagingParams, projId) -> {

            List<String> columnTypes = convertToPostgresColumn(Arrays.asList(ContentType.DATABASE, ContentType.TABLE));
            int count = m_projectContentDao.deleteProjectContentsByContentTypePagination(projId, columnTypes, serviceProcessUser.getSiteId(), pagingParams.maxItems);

            deleteProjectProgress.incrementDeletedItems(count);
            return count;
        };

        deleteObjectsWithPaging(deleteProjectTables, serviceProcessUser, projectId);
    }

    /**
     * The project's own project-content row is removed before the project row.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deleteProjectDeleteProject(IAuthenticatedUser callingUser, IAuthenticatedUser serviceUser, int id) {
        m_projectContentDao.deleteProjectContent(id, ContentType.PROJECT, serviceUser.getSiteId());
        m_projectDao.deleteById(id);
    }

    /**
     * Blocks until this site's project-hierarchy lock is held; creation and applyProjectMove take
     * the same per-site key.
     */
    private void acquireProjectHierarchyLock(int siteId) {
        m_lockService.lockOnStringsWithBlocking(IProjectService.getSiteProjectLockKey(siteId));
    }

    /**
     * Worked case: 250 items give pages of 100, 100 and 50, stopping after the third call; exactly
     * 200 items need a third call that returns 0.
     */
    private void deleteObjectsWithPaging(IDeletePage deletePage, IAuthenticatedUser systemProcessUser,
                                         int projectId) {
        // Each pass asks for at most 100 items, always starting at index 0, because the items of
        // earlier pages have been deleted and the remaining ones shift to the front.
        final PagingParams pagingParams = new PagingParams(0, MAX_DELETE_PAGE_SIZE);
        while (true) {
            int size = deletePage.retrieveAndDeletePage(systemProcessUser, pagingParams, projectId);

            // If the number of items deleted is less than the maximum, we are done, otherwise, we need to
            // read more objects.
            if (size < pagingParams.maxItems) {
                break;
            }
        }
    }

    /**
     * Served from the search index with the caller's filters, sorting and paging.
     */
    @Override
    public PageOfItems<IProject> getProjectsForUserSite(IAuthenticatedUser user,
                                                        FilterParams filterParams,
                                                        List<SortOrderClause> sortOrderClauses,
                                                        PagingParams pagingParams) {
        return m_projectSearchService.getProjects(user, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Produces a map of contents counts keyed by the project id.
     *
     * @param user       - the authenticated user making the request
     * @param projectIds - the list of project ids to include
     * @return a map keyed by project id
     */
    @Override
    public Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser user, List<Integer> projectIds) {
        return m_projectSearchService.getProjectsContentsCounts(user, projectIds);
    }

    /**
     * Produces a map of immediate children counts keyed by the project id.
     *
     * @param user       - the authenticated user making the request
     * @param projectIds - list of project ids to include
     * @return a map keyed by project id
     */
    @Override
    public Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user, List<Integer> projectIds) {
        return m_projectSearchService.getProjectsImmediateChildProjectsCounts(user, projectIds);
    }

    /**
     * Without mustAllowWrite this is the search-backed count. With it, children come from the
     * DAO's parent-to-children map and only those the caller may both read and write are counted:
     * parent 4 with children 10, 11 and 12, of which 10 and 12 pass, maps 4 to 2. Parents missing
     * from the DAO's map are missing from the result.
     */
    @Override
    public Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user, List<Integer> projectIds, boolean mustAllowWrite) {

        if (!mustAllowWrite) {
            return getProjectsImmediateChildProjectsCounts(user, projectIds);
        }

        List<Cap> capabilityList = Lists.newArrayList(Cap.read, Cap.write);
        IAuthorizationFilter authorizationFilter = m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.PROJECT, capabilityList);
        Map<Integer, List<Integer>> parentIdToChildIdMap = m_projectDao.findChildIdsMappedByParentIds(user.getSiteId(), projectIds);
        Map<Integer, Integer> parentIdToCountMap = Maps.newHashMap();

        for (Integer parentId : parentIdToChildIdMap.keySet()) {
            // A child counts only if the filter built for both read and write permits it.
            long count = parentIdToChildIdMap.get(parentId).stream().filter(x -> authorizationFilter.isPermissible(x)).count();
            parentIdToCountMap.put(parentId, (int) count);
        }

        return parentIdToCountMap;
    }

    /**
     * Service process users only and not scoped to a site; null ids are rejected, and an empty
     * collection returns an empty list without a query.
     */
    @Override
    public Collection<IProject> getProjectsForIds(IAuthenticatedUser authUser, Collection<Integer> ids) {

        // Basic param checks
        if (ids == null) {
            throw new InvalidParameterException(ProjectErrorCode.PROJECT_NULL_OR_EMPTY_PROJECT_IDS);
        }
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " is not a service process user.");
        }

        // Fetch projects and translate to domain objects
        Collection<IProject> domainProjects = new ArrayList<>();
        if (!ids.isEmpty()) {
            Collection<Project> entityProjects = m_projectDao.findByIdsAndLoadAssociations(ids);
            for (Project project : entityProjects) {
                domainProjects.add(new com.elverel.domain.content.projects.Project(project));
            }
        }
        return domainProjects;
    }


    /**
     * System admins only; startId and maxItems are handed to the DAO for paging.
     */
    @Override
    public List<IProject> getProjects(IAuthenticatedUser user, int siteId, int startId, int maxItems) {

        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin.");
        }

        List<IProject> domainProjects = new ArrayList<>();
        List<Project> projects = m_projectDao.findBySitePagedAndLoadAssociations(siteId, startId, maxItems);
        for (Project project : projects) {
            domainProjects.add(new com.elverel.domain.content.projects.Project(project));
        }

        return domainProjects;
    }

    /**
     * Top-level projects are the project-content rows of type PROJECT with no parent, paged in the
     * caller's site; their entities are then loaded from the given siteId.
     */
    @Override
    public List<IProject> getTopLevelProjects(IAuthenticatedUser user, int siteId, int startId, int maxItems) {

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        List<ProjectContentEntity> projectContentEntities =
                m_projectContentDao.getProjectContentsForProjectIdAndContentTypePaged(
                        null, user.getSiteId(), ContentType.PROJECT, startId, maxItems);

        final List<Integer> projectIds = projectContentEntities.stream()
                .map(ProjectContentEntity::getContentId)
                .collect(Collectors.toList());


        List<Project> projectEntities = m_projectDao.findBySiteIdAndIds(siteId, projectIds);
        List<IProject> projects = new ArrayList<>();
        for (Project project : projectEntities) {
            projects.add(new com.elverel.domain.content.projects.Project(project));
        }

        return projects;
    }

    /**
     * A null parent id returns the ids of top-level projects.
     */
    @Override
    public List<Integer> getImmediateChildProjectIds(IAuthenticatedUser user, Integer parentProjectId) {

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        List<ProjectContentEntity> projectContentEntities =
                m_projectContentDao.getProjectContentsForProjectIdAndContentType(
                        parentProjectId, user.getSiteId(), ContentType.PROJECT);

        return projectContentEntities.stream()
                .map(ProjectContentEntity::getContentId)
                .collect(Collectors.toList());
    }

    /**
     * Map of each action to whether the caller may perform it on the project, as the permissions
     * helper decides.
     */
    @Override
    public Map<ContentAction, Boolean> getActionPermissions(IAuthenticatedUser user, int projectId) {
        Project entity = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        if (entity == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                                        "Project with id " + projectId + " could not be found.");

        }
        return m_projectActionsPermissionsHelper.getActionsMap(user, entity);
    }

    /**
     * Service process users only; null ids are rejected and an empty collection returns an empty
     * list without a query.
     */
    @Override
    public List<Integer> getProjectIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> userIds,
                                                                int startId,
                                                                int maxItems) {

        // Check params
        if (userIds == null) {
            throw new InvalidParameterException(ProjectErrorCode.PROJECT_NULL_OR_EMPTY_USER_IDS);
        }
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getUserId() + " is not a service process user.");
        }

        // Fetch project ids and return
        if (!userIds.isEmpty()) {
            return m_projectDao.findIdsOwnedByUserIds(userIds, startId, maxItems);
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * The name is checked as given, without trimming, and the rename is neither audited nor
     * scheduled for reindexing here, unlike updateProject. The entity is loaded a second time by
     * id for the save.
     */
    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void setProjectName( IAuthenticatedUser user, int projectId, String name ) {
        checkNameLength( name );

        Project project = m_projectDao.findBySiteIdAndId( user.getSiteId(), projectId );
        if ( !m_authorizationService.userCanUpdateContent( user, AuthorizableType.PROJECT, project ) ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " doesn't have 'editContainers' permission for default project." );
        }

        Project projectToUpdate = m_projectDao.findById( projectId );
        projectToUpdate.setName( name );
        m_projectDao.save( projectToUpdate );
    }

    /**
     * Blank covers null, empty and whitespace-only names.
     */
    private void checkNameLength( String name ) {
        if ( StringUtils.isBlank( name ) ) {
            throw new InvalidParameterException( ProjectErrorCode.PROJECT_NAME_EMPTY, "name cannot be empty" );
        }
        if ( UnicodeUtils.getUnicodeCharacterCount( name ) > PROJECT_NAME_MAX_SIZE ) {
            throw new ProjectNameLengthExceededException( ProjectErrorCode.PROJECT_NAME_TOO_LONG,
                                    "name cannot have more than " + PROJECT_NAME_MAX_SIZE + " characters", PROJECT_NAME_MAX_SIZE );
        }
    }

    /**
     * Unlike updateProject, the description is neither trimmed nor length-checked here, and the
     * change is not audited or reindexed.
     */
    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void setProjectDescription(IAuthenticatedUser user, int projectId, String description) {
        Project project = m_projectDao.findBySiteIdAndId( user.getSiteId(), projectId );
        if ( !m_authorizationService.userCanUpdateContent( user, AuthorizableType.PROJECT, project ) ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " doesn't have 'editContainers' permission for default project." );
        }

        Project projectToUpdate = m_projectDao.findById( projectId );
        projectToUpdate.setDescription( description );
        m_projectDao.save( projectToUpdate );
    }

    /**
     * Applies the given permission and permission template changes to each project, keyed by project id.
     */
    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void setPermissionsAndTemplates(IAuthenticatedUser user, Map<Integer, ProjectPermissionsChanges> changes) {
        // Applied project by project in the map's iteration order with the shared injected
        // tracker; an exception for one project stops the rest, and when called through the Spring
        // proxy rollbackFor rolls back the whole call.
        changes.forEach((projectId, projectChanges) -> {
            setPermissionsAndTemplates(m_pendingItemsTracker, user, projectId, projectChanges);
        });
    }

    /**
     * Each permission category is written only when the request specifies or unspecifies something
     * for it, so an empty change set writes nothing but still goes through the reindexing step.
     */
    private void setPermissionsAndTemplates(IPendingItemsTracker tracker, IAuthenticatedUser user, int projectId,
        ProjectPermissionsChanges changes) {
        Project projectEntity = m_projectDao.findBySiteIdAndId( user.getSiteId(), projectId );
        checkForProjectErrors(projectEntity, user, projectId);

        if (changes.getPermissions().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionsForContent(user, AuthorizableType.PROJECT, projectId,
                changes.getPermissions().getSpecified(), changes.getPermissions().getUnspecified());
        }

        if (changes.getDatasourceTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Datasource,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getDatasourceTemplate().getSpecified(), changes.getDatasourceTemplate().getUnspecified());
        }
        if (changes.getWorkbookTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Workbook,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getWorkbookTemplate().getSpecified(), changes.getWorkbookTemplate().getUnspecified());
        }
        if (changes.getFlowTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Flow,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getFlowTemplate().getSpecified(), changes.getFlowTemplate().getUnspecified());
        }
        if (changes.getMetricTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Metric,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getMetricTemplate().getSpecified(), changes.getMetricTemplate().getUnspecified());
        }
        if (changes.getDataRoleTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.DataRole,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getDataRoleTemplate().getSpecified(), changes.getDataRoleTemplate().getUnspecified());
        }
        if (changes.getLensTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Lens,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getLensTemplate().getSpecified(), changes.getLensTemplate().getUnspecified());
        }
        if (changes.getDatabaseTemplate().isAnythingSpecifiedOrUnspecified()) {
            // When databases in projects is enabled and the project is controlled, the same
            // database template is also written as the table template of every database in the
            // project, as the service process user.
            if(m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user) && projectEntity.isControlledPermissionsEnabled()){
                IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(user);
                List<Integer> dbContentIds = m_databaseContentProvider.getContentIdsForProjects(spUser, Collections.singletonList(projectId), user.getSiteId(), -1, Integer.MAX_VALUE);
                m_authorizationService.setPermissionTemplates(spUser, TemplateType.Table,
                    dbContentIds, ContainerType.Database,
                    changes.getDatabaseTemplate().getSpecified(), changes.getDatabaseTemplate().getUnspecified());
            }
            m_authorizationService.setPermissionTemplates(user, TemplateType.Database,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getDatabaseTemplate().getSpecified(), changes.getDatabaseTemplate().getUnspecified());
        }
        if (changes.getPublishedConnectionTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.PConn,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getPublishedConnectionTemplate().getSpecified(), changes.getPublishedConnectionTemplate().getUnspecified());
        }
        if (changes.getPredictiveModelTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.PredictiveModel,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getPredictiveModelTemplate().getSpecified(), changes.getPredictiveModelTemplate().getUnspecified());
        }

        reIndexProjectForPemissionChanges(tracker, projectEntity, user, changes, projectId);
    }

    /**
     * Three gates: the project must exist, the caller must lead it, and with LockingSubProjects
     * off a controlled project that has a parent cannot be edited directly, leaving only top-level
     * locked projects editable in that mode.
     */
    private void checkForProjectErrors(Project projectEntity, IAuthenticatedUser user, int projectId) {
        if ( projectEntity == null ) {
            throw new NotFoundException( CommonErrorCode.PROJECT_NOT_FOUND,
                    String.format( "Project with id %d could not be found.", projectId ) );
        }

        if ( !m_authorizationService.userIsProjectLeaderOfProjects( user, Collections.singletonList( projectId ) ) ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have 'leader' permissions for project ID " + projectId );
        }

        if ( !isLockingSPFeatureEnabled() && projectEntity.isControlledPermissionsEnabled() &&
                 getParentProjectForContentItem( m_authorizationService.getAuthenticatedServiceProcessUser( user.getSiteId() ),
                                                 new com.elverel.domain.content.projects.Project( projectEntity ) ) != null ) {
            throw new ForbiddenOperationException( CommonErrorCode.LOCKED_CHILD_PROJECT_CANNOT_BE_CHANGED,
                                                   "locked child projects cannot be explicitly modified (id: " + projectEntity.getId() + ")" );
        }
    }

    /**
     * Chooses how far a permission change spreads. A cascading project clones its permissions onto
     * every descendant and reindexes the tree; otherwise a leader change re-inherits leaders
     * across the tree; otherwise only a controlled project schedules UPDATE_CHILDREN on itself,
     * and an unlocked one schedules nothing.
     */
    private void reIndexProjectForPemissionChanges(IPendingItemsTracker tracker, Project projectEntity, IAuthenticatedUser user,
        ProjectPermissionsChanges changes, int projectId) {

        IContentNode projectTree = m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ?
                                                                        m_projectContentDao.findDescendantsByIdUsingProjectsContents( projectId ) :
                                                                        m_projectDao.findDescendantsById(projectId);
        boolean clonePermissions = checkClonePermissions(projectEntity);
        if (clonePermissions) {
            cloneProjectPermissionsAndTemplates(user, projectEntity.getSiteId(), projectId, projectTree.descendants(), true);
            addProjectsToTrackerForIndexing(projectTree);
        }
        else if (changes.hasProjectLeaderChanged()) {
            IAuthenticatedUser su = m_authorizationService.getAuthenticatedServiceProcessUser( user.getSiteId() );
            m_authorizationService.updateInheritedProjectLeaders( su, projectTree, true );

            addProjectsToTrackerForIndexing(projectTree);
        }
        else {
            if (projectEntity.isControlledPermissionsEnabled()) {
                tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IndexOperation.UPDATE_CHILDREN, projectId);
            }
        }
    }

    /**
     * The inverse of projectShouldInheritLeadersAndOwners: true when the project cascades under
     * the active flag rule.
     */
    private boolean checkClonePermissions(Project projectEntity) {
        return isLockingSPFeatureEnabled() ? projectEntity.isNestedProjectsPermissionsIncluded() :
                                                        projectEntity.isControlledPermissionsEnabled();
    }

    /**
     * One search-backed count per content type; any other type throws RuntimeException.
     */
    @Override
    public Map<Integer, Integer> getProjectIdToContentCountMap(IAuthenticatedUser user, ContentType contentType,
                                                               FilterParams filterParams) {
        switch ( contentType ) {
            case WORKBOOK: return m_projectSearchService.getProjectIdToWorkbookCountMap( user, filterParams );
            case DATASOURCE: return m_projectSearchService.getProjectIdToDatasourceCountMap( user, filterParams );
            case FLOW: return m_projectSearchService.getProjectIdToFlowCountMap( user, filterParams );
            case DATAROLE: return m_projectSearchService.getProjectIdToDataRoleCountMap( user, filterParams );
            case LENS: return m_projectSearchService.getProjectIdToLensCountMap( user, filterParams );
            case METRIC: return m_projectSearchService.getProjectIdToMetricCountMap( user, filterParams );
            case VIEW: return m_projectSearchService.getProjectIdToViewCountMap( user, filterParams );
            case DATACONNECTION: return m_projectSearchService.getProjectIdToDataConnectionCountMap( user, filterParams );
            case DATABASE: return m_projectSearchService.getProjectIdToDatabaseCountMap( user, filterParams );
            case TABLE: return m_projectSearchService.getProjectIdToTableCountMap( user, filterParams );
            default:
                throw new RuntimeException("Operation not supported for contentType: " + contentType);
        }
    }

    @Override
    public PageOfItems<IProjectName> getProjectNames(IAuthenticatedUser user,
                                                     FilterParams filterParams,
                                                     List<SortOrderClause> sortOrderClauses,
                                                     PagingParams pagingParams) {
        return m_projectSearchService.getProjectsNames(user, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Builds a page of move destinations: each project in the search page gets its parent id,
     * immediate child count, a status and whether it is the default project. Source ids matter
     * only when the content type is PROJECT, where they rule out the subtrees of the projects
     * being moved.
     */
    @Override
    public PageOfItems<IDestinationProject> getDestinationProjects( IAuthenticatedUser user, ContentType contentType, List<Integer> sourceIds,
        FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        PageOfItems<IProject> projects = m_projectSearchService.getProjects(user, filterParams, sortOrderClauses, pagingParams);
        // An empty page returns at once with the original totals, skipping the permission and tree
        // queries.
        if(projects.itemsInPage.size() == 0) {
            return new PageOfItems<>(Collections.emptyList(), projects.totalCount, projects.moreItems);
        }

        List<Integer> projectIds = projects.itemsInPage.stream().map(ISearchServiceItem::getId).collect( Collectors.toList());

        Map<Integer, Integer> projectIdToChildCountMap = getProjectsImmediateChildProjectsCounts(user, projectIds);

        Set<Integer> projectsIdsInSubtree = contentType != ContentType.PROJECT ?
        Collections.emptySet() : getDescendantsForAllSourceIds(user, sourceIds);

        // A caller who cannot see the default project gets a null id, so no project is marked as
        // default.
        IProject defaultProject = null;
        try {
            defaultProject = getDefaultProject(user, user.getSiteId());
        } catch(PermissionDeniedException e) {
            LOGGER.debug( "User does not have view permission on default project, so the default project will not be selected by default." );
        }
        Integer defaultProjectId = defaultProject != null ? defaultProject.getId() : null;

        // Write capability on a candidate is what makes it a permitted target.
        Set<Integer> validDestinationProjects = m_authorizationService.filterResourceIdsByCapsForUser( user, user.getUserId(),
                AuthorizableType.PROJECT, projectIds, Collections.singletonList(Cap.write ));

        List<IDestinationProject> destinationProjects;
        if ( m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ) {
            // Parent ids come from project-content rows in one query; a project whose row has no
            // parent gets a null parent id.
            Map<Integer, IProject> projectIdToParentProject = getContentIdToProjectMap( user, ContentType.PROJECT, projectIds );

            destinationProjects = projects.itemsInPage.stream().map(project ->
                                                                       new DestinationProject(
                                                                           project,
                                                                           projectIdToParentProject.get( project.getId() ) == null ? null : projectIdToParentProject.get( project.getId() ).getId(),
                                                                           projectIdToChildCountMap.get( project.getId() ),
                                                                           getDestinationProjectStatus( project,
                                                                                                        validDestinationProjects,
                                                                                                        projectsIdsInSubtree ),
                                                                           new Integer(project.getId()).equals(defaultProjectId)
                                                                       )).collect( Collectors.toList() );
        }
        else {
            destinationProjects = projects.itemsInPage.stream().map(project ->
                                                                       new DestinationProject(
                                                                           project,
                                                                           getParentProjectIdLegacy(project),
                                                                           projectIdToChildCountMap.get( project.getId() ),
                                                                           getDestinationProjectStatus( project,
                                                                                                        validDestinationProjects,
                                                                                                        projectsIdsInSubtree ),
                                                                           new Integer(project.getId()).equals(defaultProjectId)
                                                                       )).collect( Collectors.toList() );
        }


        return new PageOfItems<>( destinationProjects, projects.totalCount, projects.moreItems );
    }

    /**
     * Union of the trees of all source projects; getProjectDescendants requires the caller to be
     * an effective owner of each source and throws otherwise.
     */
    private Set<Integer> getDescendantsForAllSourceIds( IAuthenticatedUser user, List<Integer> sourceIds ) {
        if ( sourceIds == null || sourceIds.isEmpty() ) {
            return Collections.emptySet();
        }

        Set<Integer> descendantIds = new HashSet<>();
        for ( Integer sourceId : sourceIds ) {
            descendantIds.addAll( getProjectDescendants( user, sourceId  ) );
        }

        return descendantIds;
    }

    /**
     * Structural problems win over permissions: a project inside a source's tree is
     * STRUCTURALLY_INVALID even when writable; a writable one outside is VALID.
     */
    private IDestinationProject.Status getDestinationProjectStatus( IProject project,
                                                                    Set<Integer> validDestinationProjects,
                                                                    Set<Integer> projectsIdsInSubtree ) {
        boolean hasPermissionToMoveTo = validDestinationProjects.contains( project.getId() );

        boolean isDescendantOfSource = projectsIdsInSubtree.contains( project.getId() );

        if ( isDescendantOfSource ) {
            return IDestinationProject.Status.STRUCTURALLY_INVALID;
        }
        else if ( ! hasPermissionToMoveTo ) {
            return IDestinationProject.Status.INSUFFICIENT_PERMISSIONS;
        }
        else {
            return IDestinationProject.Status.VALID;
        }
    }


    @Override
    public PageOfItems<FacetResult> getProjectOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        return m_projectSearchService.getOwnerNamesWithCounts( user, SearchIndexEntityType.PROJECT, filterParams, sortOrderClauses, pagingParams );
    }

    /**
     * Returns count of all projects. Only system admins may call this.
     * @param user
     * @return number of projects.
     */
    @Override
    public int getAllProjectsCount(IAuthenticatedUser user) {
        // System admins only; counts projects across all sites, and Math.toIntExact throws
        // ArithmeticException if the count exceeds Integer.MAX_VALUE.
        if(!user.isSystemAdmin()){
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin.");
        }
        Long projectCount = m_projectDao.getAllCount();
        return Math.toIntExact(projectCount);
    }

    /**
     * Returns count of all projects in a site.
     * @param user
     * @return number of projects in the site.
     */
    @Override
    public int getCountInUsersSite(IAuthenticatedUser user) {
        // System or site admins; counts only the caller's site.
        if(!(user.isSystemAdmin() || user.isSiteAdmin())){
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not an admin.");
        }
        Long projectCount = m_projectDao.getCountBySiteId(user.getSiteId());
        return Math.toIntExact(projectCount);
    }

    /**
     * Sets one template type on one project directly; no lock-state check, reindexing or cascade
     * to descendants happens here.
     */
    @Override
    @Transactional(rollbackFor =
            {
                    Exception.class
            }, propagation = Propagation.REQUIRED)
    public void setPermissionTemplates(IAuthenticatedUser user,
                                       IPermissionTemplate.TemplateType templateType,
                                       int projectId,
                                       Set<ExplicitPermission> explicitPermissions,
                                       Set<ExplicitPermission> unspecifiedPermissions) throws PermissionDeniedException, ContentNotFoundException
    {
        m_authorizationService.setPermissionTemplates(
                user,
                templateType,
                ImmutableList.of(projectId),
                ContainerType.Project,
                explicitPermissions,
                unspecifiedPermissions);
    }

    /**
     * Locks or unlocks each listed project and its subtree. For each root its own flags are
     * written first, which rejects callers who are not effective owners; descendants' lock state
     * and controlling id then follow from the root, and permissions are cloned or leaders
     * re-inherited. With LockingSubProjects on, cached views are invalidated and the tree
     * scheduled for reindexing.
     */
    @Override
    @Transactional(rollbackFor =
            {
                    Exception.class
            }, propagation = Propagation.REQUIRED)
    public void setProjectControlledPermissionsEnabled(IAuthenticatedUser user, List<Integer> projectIds, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {
        IAuthenticatedUser serviceUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // All trees are loaded before any change, so an unknown id fails with NotFound before
        // anything is written.
        List<IContentNode> projectTreeList = getFamilyTrees(user, projectIds);

        for (IContentNode projectTree : projectTreeList)
        {

            Integer rootId = projectTree.getId();
            // Reads the controlling project as the calling user, so the caller also needs read
            // capability on the root.
            IProject controllingPermissionsProject = getControllingPermissionsProject(user, rootId);
            // The controlling id is null when no controlling project is found or the root controls itself.
            Integer controllingProjectId = controllingPermissionsProject!=null && !rootId.equals(controllingPermissionsProject.getId()) ? controllingPermissionsProject.getId(): null;

            // Worked case: root 9 with no controlling project resolves to itself, so
            // controllingProjectId is null and 9 stays a lock root; root 9 controlled by 3 keeps
            // 3.
            setProjectControlledForRootProject(user, rootId, controllingProjectId, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded);

            setLockStateForDescendents(user, serviceUser, projectTree, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded);

            updateProjectPermissions(user, serviceUser, projectTree, nestedProjectsPermissionsIncluded, true);

            if (isLockingSPFeatureEnabled())
            {
                invalidateViewsForProjectTree(serviceUser, projectTree);
                addProjectsToTrackerForIndexing(projectTree);
            }

        }


    }

    /**
     * Opens a bulk tracker and schedules UPDATE_CHILDREN for each node from projectTree.all();
     * try-with-resources closes the tracker when the loop ends or throws.
     */
    private void addProjectsToTrackerForIndexing(IContentNode projectTree)
    {
        try(IBulkIndexingPendingItemsTracker pendingItemsTracker = m_trackerFactory.getBulkIndexingPendingItemsTracker())
        {
            for(IContentNode tree : projectTree.all())
            {
                pendingItemsTracker.scheduleForIndexing(
                        SearchIndexEntityType.PROJECT,
                        IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                        tree.getId());
            }

        }
    }

    /**
     * Writes the given controlling id and lock flags onto the listed projects in one bulk update;
     * the caller decides which projects are listed.
     */
    private void setLockStateForDescendents(IAuthenticatedUser user, Integer controllingPermissionsProjectId, List<Integer> projectIds, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {

        m_projectDao.setProjectControlledPermissionsBulk(user.getSiteId(), projectIds, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded, controllingPermissionsProjectId);
    }

    /**
     * Writes lock state onto the root's descendants, not the root. When cascading, descendants
     * take the root's lock root as controlling id: root 9 with none gives 9, root 9 controlled by
     * 3 gives 3; when not cascading they get null.
     */
    private void setLockStateForDescendents(IAuthenticatedUser user, IAuthenticatedUser serviceUser, IContentNode projectTree, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {

        List<Integer> projectIds = projectTree.toDescendantIdList();
        Integer rootProjectId = projectTree.getId();
        Integer controllingPermissionsProjectId = nestedProjectsPermissionsIncluded ? getControllingPermissionsProject(serviceUser, rootProjectId).getId() : null;

        m_projectDao.setProjectControlledPermissionsBulk(user.getSiteId(), projectIds, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded, controllingPermissionsProjectId);
    }

    /**
     * Cascading roots clone their permissions and templates onto all descendants; other roots only
     * recompute inherited leaders over the tree.
     */
    private void updateProjectPermissions(IAuthenticatedUser user, IAuthenticatedUser serviceUser, IContentNode projectTree, boolean nestedProjectsPermissionsIncluded, boolean invalidateCache)
    {
        Integer rootProjectId = projectTree.getId();

        if (nestedProjectsPermissionsIncluded)
        {
            cloneProjectPermissionsAndTemplates(user, user.getSiteId(), rootProjectId, projectTree.descendants(), invalidateCache);
        }
        else
        {
            m_authorizationService.updateInheritedProjectLeaders(serviceUser, projectTree, invalidateCache);
        }
    }

    /**
     * Makes every target project mirror the source: nine template types are read from the source
     * as the calling user, the targets' project permissions are deleted and replaced by a copy of
     * the source's, and each template type the source has is written to all targets as explicit
     * permissions.
     */
    private void cloneProjectPermissionsAndTemplates(IAuthenticatedUser user, int siteId, int sourceProjectId, Collection<IContentNode> targetProjectNodes, boolean invalidateCache)
    {
        // An empty target collection returns before any template is read.
        if (targetProjectNodes == null || targetProjectNodes.isEmpty())
        {
            return;
        }

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Passed as the unspecified set for every template type, so no permission is marked
        // unspecified.
        final Set<ExplicitPermission> unspecifiedPermissions = Sets.newHashSet();

        List<IPermissionTemplate> workbookPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Workbook, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> dataSourcePermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Datasource, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> flowPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Flow, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> metricPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Metric, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> dataRolePermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.DataRole, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> lensPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Lens, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> databasePermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Database, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> pconnPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.PConn, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> predictiveModelPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.PredictiveModel, sourceProjectId, ContainerType.Project);

        List<Integer> targetProjectIds = targetProjectNodes.stream().map(IContentNode::getId).collect(Collectors.toList());

        // Deleting first means the permissions the targets held before are dropped rather than
        // merged with the source's.
        m_authorizationService.deletePermissionsForContents(serviceProcessUser, AuthorizableType.PROJECT, targetProjectIds);

        m_authorizationService.copyPermissions(serviceProcessUser, targetProjectIds, AuthorizableType.PROJECT, sourceProjectId, invalidateCache);

        // A type for which the source has no template rows is skipped, so the targets keep
        // whatever template of that type they had.
        if (!workbookPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Workbook, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(workbookPermissionTemplate),unspecifiedPermissions);
        }

        if (!dataSourcePermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Datasource, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(dataSourcePermissionTemplate),unspecifiedPermissions);
        }

        if (!flowPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Flow, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(flowPermissionTemplate),unspecifiedPermissions);
        }

        if (!metricPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Metric, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(metricPermissionTemplate),unspecifiedPermissions);
        }

        if (!dataRolePermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.DataRole, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(dataRolePermissionTemplate),unspecifiedPermissions);
        }

        if (!lensPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Lens, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(lensPermissionTemplate),unspecifiedPermissions);
        }

        if (!databasePermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Database, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(databasePermissionTemplate),unspecifiedPermissions);
        }

        if (!pconnPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.PConn, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(pconnPermissionTemplate),unspecifiedPermissions);
        }

        if (!predictiveModelPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.PredictiveModel, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(predictiveModelPermissionTemplate),unspecifiedPermissions);
        }
    }

    /**
     * Invalidates cached views of the workbooks in every project of the tree, as listed by
     * toIdList.
     */
    private void invalidateViewsForProjectTree(IAuthenticatedUser serviceUser, IContentNode projectTree)
    {
        Collection<Integer> familyIds = projectTree.toIdList();
        m_workbookService.invalidateCacheForAllViewsInProjects(serviceUser, familyIds);
    }

    /**
     * Writes lock settings onto a single root project. With LockingSubProjects off a project with
     * a parent is rejected, so only top-level projects can be locked in that mode; the caller must
     * also be an effective owner. The fields are set on the loaded entity with no explicit save
     * call.
     */
    private void setProjectControlledForRootProject(IAuthenticatedUser user, Integer rootId, Integer controllingProjectId, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {
        com.elverel.domain.content.projects.entity.Project rootProject = m_projectDao.findBySiteIdAndId(user.getSiteId(), rootId);

        // The parent lookup runs as the service process user, so it is not limited by the caller's
        // read rights.
        if(!isLockingSPFeatureEnabled() && getParentProjectForContentItem(
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), new com.elverel.domain.content.projects.Project(rootProject)) != null)
        {
            throw new ForbiddenOperationException(ProjectErrorCode.CHILD_PROJECT_CANNOT_BE_LOCKED,
                    "child projects cannot be explicitly locked/unlocked (id: " + rootId + ")");
        }

        if (!m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT, rootId))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not authorized to change permissions for project: " + rootId);
        }

        // A null controlling id marks the root as its own lock root.
        rootProject.setControllingPermissionsProjectId(controllingProjectId);
        rootProject.setControlledPermissionsEnabled(controlledPermissionsEnabled);
        rootProject.setNestedProjectsPermissionsIncluded(nestedProjectsPermissionsIncluded);
    }

    /**
     * Uses project-content rows for the tree when RefactorProject is active, else the project DAO;
     * trees are returned in input order.
     */
    private List<IContentNode> getFamilyTrees(IAuthenticatedUser user, List<Integer> projectIds)
    {
        List<IContentNode> projectTreeList = Lists.newArrayList();

        for (Integer id : projectIds)
        {
            IContentNode projectTree = m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()) ?
                    m_projectContentDao.findDescendantsByIdUsingProjectsContents(id) :
                    m_projectDao.findDescendantsById(id);

            if (projectTree == null)
            {
                throw new com.elverel.domain.exceptions.NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                        "Project with id " + id + " could not be found.");
            }
            projectTreeList.add(projectTree);
        }

        return projectTreeList;
    }

    /**
     * Applies only the parts that change: a null, blank or equal name skips renaming, a null or
     * equal description skips it, and lock flags change only when isLockPermissionsUpdated says
     * so. Name and description are trimmed before comparing, so " Sales " against "Sales" is no
     * change. Returns the project reread with the caller's read rights.
     */
    @Transactional
    public IProject updateProject(IAuthenticatedUser authenticatedUser, int projectId,
                                  String name, String description,
                                  Boolean controlledPermissionsEnabled,
                                  Boolean nestedProjectsPermissionsIncluded) {

        com.elverel.domain.content.projects.entity.Project projectEntity =
                m_projectDao.findBySiteIdAndId(authenticatedUser.getSiteId(), projectId);
        if (projectEntity == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project with id " + projectId + " could not be found.");
        }

        if (name != null) {
            name = name.trim();
        }
        if (description != null) {
            description = description.trim();
        }

        // One tracker serves both the name and the description update.
        IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
        if (!StringUtils.isBlank(name) && !projectEntity.getName().equals(name)) {
            LOGGER.debug(String.format("Updating the project name from %s to %s", projectEntity.getName(), name));
            checkNameLength(name);

            setProjectNameImpl(pendingItemsTracker, authenticatedUser, projectEntity, name);
        } else {
            LOGGER.debug("No project name given or the name is unchanged, skipping project name update");
        }

        if (description != null && !projectEntity.getDescription().equals(description)) {
            LOGGER.debug(String.format("Updating the project description from %s to %s", projectEntity.getDescription(), description));
            checkDescriptionLength(description, ProjectErrorCode.PROJECT_DESCRIPTION_GREATER_THAN_MAX_LENGTH);

            setProjectDescriptionImpl(pendingItemsTracker, authenticatedUser, projectEntity, description);
        } else {
            LOGGER.debug("No project description given or the description is unchanged, skipping project description update");
        }

        // A null nested flag keeps the project's current value; a request for controlled true with
        // nested null on a project whose nested flag is false locks it with nested false.
        if (isLockPermissionsUpdated(projectEntity, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded)) {
            setProjectControlledPermissionsEnabled(authenticatedUser, com.google.common.collect.Lists.newArrayList(projectEntity.getId()),
                    controlledPermissionsEnabled, nestedProjectsPermissionsIncluded != null
                            ? nestedProjectsPermissionsIncluded : projectEntity.isNestedProjectsPermissionsIncluded());
        } else {
            LOGGER.debug("No project lock permissions given or the value is unchanged, skipping project lock permissions update");
        }

        return getProject(authenticatedUser, projectId);
    }

    /**
     * Only a lock root can change lock settings: a project with a controlling project id is never
     * updated, and a null controlled flag means no change at all, even if a nested flag is given.
     * With LockingSubProjects off only the controlled flag is compared; with it on, a nested-flag
     * change counts too.
     */
    private boolean isLockPermissionsUpdated(com.elverel.domain.content.projects.entity.Project projectEntity, Boolean controlledPermissionsUpdated, Boolean nestedProjectsPermissionsUpdated)
    {
        if (controlledPermissionsUpdated == null)
        {
            return false;
        }

        if (projectEntity.getControllingPermissionsProjectId() != null)
        {
            // If locking config is from a nested project its not editable
            return false;
        }

        boolean isControlledPermissionsUpdated = projectEntity.isControlledPermissionsEnabled() != controlledPermissionsUpdated;
        if (isControlledPermissionsUpdated)
        {
            LOGGER.debug(String.format("Updating the project controlled permissions from %b to %b",
                    projectEntity.isControlledPermissionsEnabled(),
                    controlledPermissionsUpdated));
        }

        if(!isLockingSPFeatureEnabled())
        {
            return isControlledPermissionsUpdated;
        }

        return isControlledPermissionsUpdated || isNestedProjectsPermissionsUpdated(projectEntity, controlledPermissionsUpdated, nestedProjectsPermissionsUpdated);
    }

    /**
     * A nested change counts only when the request also asks for controlled true. Example: project
     * controlled true, nested false; a request of true and true gives true, a request of false and
     * true gives false.
     */
    private boolean isNestedProjectsPermissionsUpdated(com.elverel.domain.content.projects.entity.Project projectEntity, Boolean controlledPermissionsUpdated, Boolean nestedProjectsPermissionsUpdated)
    {
        if(controlledPermissionsUpdated == null || nestedProjectsPermissionsUpdated == null)
        {
            return false;
        }

        boolean isNestedProjectsPermissionsUpdated = controlledPermissionsUpdated
                && projectEntity.isNestedProjectsPermissionsIncluded() != nestedProjectsPermissionsUpdated;

        if (isNestedProjectsPermissionsUpdated)
        {
            LOGGER.debug(String.format("Updating the nested project permissions from %b to %b",
                    projectEntity.isNestedProjectsPermissionsIncluded(),
                    nestedProjectsPermissionsUpdated));
        }

        return isNestedProjectsPermissionsUpdated;
    }

    /**
     * Requires the CHANGE_DESCRIPTION action right, sets the description on the loaded entity,
     * audits, and schedules an index update of this project.
     */
    private void setProjectDescriptionImpl(IPendingItemsTracker tracker, IAuthenticatedUser user, com.elverel.domain.content.projects.entity.Project project, String description)
    {
        final int projectId = project.getId();
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, project))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not admin, project leader, nor project owner for project: " + projectId);
        }
        project.setDescription(description);
        m_auditService.auditUpdateProject(user.getUserId(), new com.elverel.domain.content.projects.Project(project));
        tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE, projectId);
    }

    /**
     * Requires the CHANGE_NAME action right and a non-blank name, writes the name through the DAO,
     * audits, then schedules an index update. With LockingSubProjects on the update is scheduled
     * only when the project or an ancestor locks permissions; with it off, always.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private void setProjectNameImpl(IPendingItemsTracker tracker, IAuthenticatedUser user, com.elverel.domain.content.projects.entity.Project project, String name)
    {
        final int projectId = project.getId();
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_NAME, user, project))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not admin, project leader, nor project owner for project: " + projectId);
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(name))
        {
            throw new BadRequestException(ProjectErrorCode.PROJECT_CANNOT_BE_NULL, "The name provided must not be blank");
        }
        m_projectDao.setName(user.getSiteId(), projectId, name);
        m_auditService.auditUpdateProject(user.getUserId(), new com.elverel.domain.content.projects.Project(project));

        // Example: with the flag on, an unlocked project under unlocked ancestors is renamed
        // without an index update.
        boolean isTracked = isLockingSPFeatureEnabled() ? project.isOrHasAncestorLockingPermissions() : true;
        if(isTracked)
        {
            tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE, projectId);
        }
    }

    /**
     * The limit is read from config at each call; errorCode is the code carried by the thrown
     * exception.
     */
    private void checkDescriptionLength(String description, IErrorCode errorCode) {
        int maxDescriptionLength = this.m_app.getInt(MAX_DESCRIPTION_LENGTH);
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new ProjectDescriptionLengthExceededException(errorCode, "Description cannot have more than " + maxDescriptionLength + " characters.", maxDescriptionLength);
        }
    }

    /**
     * Sets the owner on the entity loaded from the caller's site with no permission check, audit
     * or notification, all of which applyProjectOwnerChange performs.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Override
    public void setProjectOwner(IAuthenticatedUser user, int projectId, int ownerId) {
        com.elverel.domain.content.projects.entity.Project projectEntity = this.m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        projectEntity.setOwnerId(ownerId);
    }

    /**
     * Creates a site's default project by copying the name and description of an existing default
     * project, marked with special id 1 and owned by ownerId. Permissions, parent and lock flags
     * are not copied, and both timestamps use the same instant.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Override
    public IProject createDefaultProject(IAuthenticatedUser user, int siteId, int ownerId) {
        com.elverel.domain.content.projects.entity.Project sourceProject = this.getDefaultProjectFromDefaultSite();
        if (sourceProject == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "No default project exists to create a default project from.");
        }
        Date now = new Date();
        com.elverel.domain.content.projects.entity.Project defaultProjectEntity = new com.elverel.domain.content.projects.entity.Project();
        defaultProjectEntity.setOwnerId(ownerId);
        defaultProjectEntity.setSiteId(siteId);
        defaultProjectEntity.setSpecial(1);
        defaultProjectEntity.setDescription(sourceProject.getDescription());
        defaultProjectEntity.setName(sourceProject.getName());
        defaultProjectEntity.setCreatedAt(now);
        defaultProjectEntity.setUpdatedAt(now);
        this.m_projectDao.save(defaultProjectEntity);
        LOGGER.info("Default project created from project: {}, in site: {}", sourceProject.getName(), siteId);
        return new com.elverel.domain.content.projects.Project(defaultProjectEntity);
    }

    /**
     * If the site lookup throws ContentNotFoundException or returns null, the source is a project
     * with special id 1 found in any site.
     */
    private com.elverel.domain.content.projects.entity.Project getDefaultProjectFromDefaultSite() {
        ISite defaultSite = null;

        try {
            defaultSite = this.m_siteService.getSiteByUrlNamespace("");
        } catch (ContentNotFoundException e) {
            LOGGER.debug("Failed to find a default site, trying to find a default project across sites");
        }

        return defaultSite == null ? this.m_projectDao.findBySpecialId(1) : this.m_projectDao.findBySiteAndSpecialId(defaultSite.getId(), 1);
    }

    /**
     * System admins and service process users must be able to see the target user or get NotFound;
     * site admins who cannot see the user get false. Other callers are refused.
     */
    public boolean isUserOwnerOfAnyProject(IAuthenticatedUser authUser, int userId) {
        if (!authUser.isSystemAdmin() && !authUser.isServiceProcessUser() && !authUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        } else {
            if (authUser.isSystemAdmin() || authUser.isServiceProcessUser()) {
                IUser user = (IUser)CheckedExceptionHandler.wrapUserVisibilityException(() -> {
                    return this.m_userService.getUserForId(authUser, userId);
                });
                if (user == null) {
                    throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
                }
            } else {
                List<IUser> users = (List)CheckedExceptionHandler.wrapUserVisibilityException(() -> {
                    return this.m_userService.getUsers(authUser, Lists.newArrayList(new Integer[]{userId}));
                });
                if (users.isEmpty()) {
                    return false;
                }
            }

            // startId -1 and maxItems 1: one owned id is enough to answer.
            List<Integer> foundProjectIdsOwnedByUserId = this.m_projectDao.findIdsOwnedByUserIds(Lists.newArrayList(new Integer[]{userId}), -1, 1);
            return !foundProjectIdsOwnedByUserId.isEmpty();
        }
    }

    /**
     * Moves every project owned by oldUserId in the caller's site to newUserId, except special
     * projects such as the default one, which keep their owner. No permission check is made here,
     * and the change rests on the loaded entities.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void transferProjectOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        List<com.elverel.domain.content.projects.entity.Project> ownedProjects = this.m_projectDao.findByOwnerId(authenticatedUser.getSiteId(), oldUserId);

        for (com.elverel.domain.content.projects.entity.Project ownedProject : ownedProjects) {
            if (ownedProject.getSpecial() == null) {
                ownedProject.setOwnerId(newUserId);
            } else {
                LOGGER.debug("Not transferring ownership of special project ID {}.", ownedProject.getId());
            }
        }
    }

    /**
     * Null or empty ids are rejected with a workbook error code; the caller must read every view,
     * else UserCannotSeeException.
     */
    public Collection<IProjectName> getProjectNamesForViewIds(IAuthenticatedUser user, List<Integer> viewIds) {
        if (viewIds != null && viewIds.size() != 0) {
            if (!this.m_authorizationService.userHasCapabilityForContents(user.getUserId(), AuthorizableType.VIEW, viewIds, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND, String.format("User [%s] does not have permission to see views with ids [%s].", user.getUserId(), Arrays.toString(viewIds.toArray())));
            } else {
                List<IProjectName> projectNames = new ArrayList<>();
                List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByViewIds(viewIds);

                for (com.elverel.domain.content.projects.entity.Project projectEntity : projectEntities) {
                    projectNames.add(new ProjectName(projectEntity));
                }

                return projectNames;
            }
        } else {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_VIEW_IDS);
        }
    }

    /**
     * Same shape as the view variant: all workbooks must be readable, and null or empty ids are
     * rejected.
     */
    public Collection<IProjectName> getProjectNamesForWorkbookIds(IAuthenticatedUser user, List<Integer> workbookIds) {
        if (workbookIds != null && workbookIds.size() != 0) {
            if (!this.m_authorizationService.userHasCapabilityForContents(user.getUserId(), AuthorizableType.WORKBOOK, workbookIds, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String.format("User [%s] does not have permission to see workbooks with ids [%s].", user.getUserId(), Arrays.toString(workbookIds.toArray())));
            } else {
                List<IProjectName> projectNames = new ArrayList<>();
                List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByWorkbookIds(workbookIds);

                for (com.elverel.domain.content.projects.entity.Project projectEntity : projectEntities) {
                    projectNames.add(new ProjectName(projectEntity));
                }

                return projectNames;
            }
        } else {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
        }
    }

    /**
     * Only with the MaestroServerV1 setting; no read check on the flows is made, and null or empty
     * ids raise a runtime exception.
     */
    public Collection<IProjectName> getProjectNamesForFlowIds(IAuthenticatedUser user, List<Integer> flowIds) {
        if (!this.m_app.getBool("features.MaestroServerV1")) {
            throw new TableauRuntimeException("not implemented", new ServerStatusInfo(new TableauErrorCode(-685192421), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        } else if (flowIds != null && flowIds.size() != 0) {
            List<IProjectName> projectNames = new ArrayList<>();
            List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByFlowIds(flowIds);

            for (com.elverel.domain.content.projects.entity.Project projectEntity : projectEntities) {
                projectNames.add(new ProjectName(projectEntity));
            }

            return projectNames;
        } else {
            throw new TableauRuntimeException("no ids found", new ServerStatusInfo(new TableauErrorCode(2024956993), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * No feature or read check; null or empty ids raise a runtime exception.
     */
    public Collection<IProjectName> getProjectNamesForDataRoleIds(IAuthenticatedUser user, List<Integer> dataRoleIds) {
        if (dataRoleIds != null && dataRoleIds.size() != 0) {
            List<IProjectName> projectNames = new ArrayList<>();
            List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByDataRoleIds(dataRoleIds);

            for (com.elverel.domain.content.projects.entity.Project projectEntity : projectEntities) {
                projectNames.add(new ProjectName(projectEntity));
            }

            return projectNames;
        } else {
            throw new TableauRuntimeException("no ids found", new ServerStatusInfo(new TableauErrorCode(-1591186322), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Lenses are loaded as the service process user, their parent project ids deduplicated in a
     * set, and one name returned per distinct project, in DAO order.
     */
    public Collection<IProjectName> getProjectNamesForLensIds(IAuthenticatedUser user, List<Integer> lensIds) {
        if (lensIds != null && lensIds.size() != 0) {
            IAuthenticatedUser authUser = this.m_authorizationService.getAuthenticatedServiceProcessUser();
            List<ILens> lenses = this.m_lensService.getLensesForIdsForInternalOperations(authUser, lensIds);
            HashSet projectIds = new HashSet<>();
            Iterator itr = lenses.iterator();

            while(itr.hasNext()) {
                ILens lens = (ILens)itr.next();
                projectIds.add(lens.getParentProjectId());
            }

            List<IProjectName> projectNames = new ArrayList<>();
            List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByIds(new ArrayList<>(projectIds));

            for (com.elverel.domain.content.projects.entity.Project projectEntity : projectEntities) {
                projectNames.add(new ProjectName(projectEntity));
            }

            return projectNames;
        } else {
            throw new TableauRuntimeException("no ids found", new ServerStatusInfo(new TableauErrorCode(-1628626656), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Needs the MetricsProxy flag and a non-empty id list, both checked before the query.
     */
    public Collection<IProjectName> getProjectNamesForMetricIds(IAuthenticatedUser user, List<Integer> metricIds) {
        FeatureFlags.verifyFeatureFlagSet(this.m_app, "MetricsProxy");
        IterablePreconditions.requireNotNullOrEmpty(metricIds);
        List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByMetricIds(metricIds);
        return (Collection)projectEntities.stream().map(ProjectName::new).collect(Collectors.toList());
    }

    /**
     * Needs the PublishedConnectionContentManagementEnabled setting; the ids are passed to the DAO
     * as given.
     */
    public Collection<IProjectName> getProjectNamesForPublishedConnectionIds(IAuthenticatedUser user, List<Integer> publishedConnectionIds) {
        if (!this.m_app.getBool("features.PublishedConnectionContentManagementEnabled")) {
            throw new TableauRuntimeException("not implemented", new ServerStatusInfo(new TableauErrorCode(-1264588113), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        } else {
            List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByPublishedConnectionIds(publishedConnectionIds);
            return (Collection)projectEntities.stream().map(ProjectName::new).collect(Collectors.toList());
        }
    }

    /**
     * Admins or service process users; returns which of the given ids exist in the caller's site.
     */
    public List<Integer> getExistingProjectIds(IAuthenticatedUser user, Collection<Integer> projectIds) {
        if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "the calling user must be a system admin, service process user, or site admin");
        } else {
            return this.m_projectDao.getExistingResourceIds(user.getSiteId(), projectIds);
        }
    }

    /**
     * The read capability is computed for every caller but only enforced for non-service users.
     * Names come back in the order of the ancestor ids the DAO returns, and an empty ancestor list
     * is reported as a missing project.
     */
    public List<IProjectName> getProjectAncestors(IAuthenticatedUser user, int projectId) {
        boolean hasReadCapability = this.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT, projectId, Cap.read);
        if (!user.isServiceProcessUser() && !hasReadCapability) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have 'view' permissions for project ID " + projectId);
        } else {
            // RefactorProject decides whether ancestors are read from project-content rows or from
            // the legacy project columns.
            List<Integer> projectIdsHierarchy = this.m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()) ? this.m_projectDao.findAncestorsByIdUsingProjectsContents(user.getSiteId(), projectId) : this.m_projectDao.findAncestorsById(user.getSiteId(), projectId);
            if (projectIdsHierarchy.size() < 1) {
                throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project with id " + projectId + " could not be found.");
            } else {
                return this.getProjectNames(projectIdsHierarchy);
            }
        }
    }

    /**
     * Always uses the legacy ancestor query, whatever RefactorProject says.
     */
    public IProject getTopLevelProject(IAuthenticatedUser user, int projectId) {
        if (!user.isServiceProcessUser()) {
            boolean hasReadCapability = this.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT, projectId, Cap.read);
            if (!hasReadCapability) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have 'view' permissions for project ID " + projectId);
            }
        }

        List<Integer> projectIdsHierarchy = this.m_projectDao.findAncestorsById(user.getSiteId(), projectId);
        if (projectIdsHierarchy.size() < 1) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project with id " + projectId + " could not be found.");
        } else {
            // The first ancestor in the hierarchy is the top-level project.
            com.elverel.domain.content.projects.entity.Project entity = this.m_projectDao.findBySiteIdAndId(user.getSiteId(), projectIdsHierarchy.get(0));
            return new com.elverel.domain.content.projects.Project(entity);
        }
    }

    /**
     * Returns the project's lock root: its controlling project when set, else the project itself.
     * The project must exist in the caller's site, as it is dereferenced without a null check.
     */
    public IProject getControllingPermissionsProject(IAuthenticatedUser user, int projectId) {
        if (!user.isServiceProcessUser()) {
            boolean hasReadCapability = this.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT, projectId, Cap.read);
            if (!hasReadCapability) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have 'view' permissions for project ID " + projectId);
            }
        }

        com.elverel.domain.content.projects.entity.Project project = this.m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        Integer controllingProjectId = project.getControllingPermissionsProjectId();

        com.elverel.domain.content.projects.entity.Project controllingProjectEntity;
        if (controllingProjectId != null) {
            controllingProjectEntity = this.m_projectDao.findBySiteIdAndId(user.getSiteId(), controllingProjectId);
            return new com.elverel.domain.content.projects.Project(controllingProjectEntity);
        } else {
            return new com.elverel.domain.content.projects.Project(project);
        }
    }

    /**
     * Splits the path with ProjectPathParser and asks the DAO for the project at that path in the
     * caller's site; no permission check is made.
     */
    public Integer getProjectIdByProjectPath(IAuthenticatedUser user, String projectPath) {
        List<String> projectPathList = ProjectPathParser.parseProjectPath(projectPath);
        Integer projectId = this.m_projectDao.findProjectIdBySiteIdAndPath(user.getSiteId(), projectPathList);
        return projectId;
    }

    /**
     * Keeps the order of projectIds: the map puts each entity back in its requested position, and
     * a repeated id yields a repeated name.
     */
    private List<IProjectName> getProjectNames(List<Integer> projectIds) {
        List<com.elverel.domain.content.projects.entity.Project> projects = this.m_projectDao.findByIds(projectIds);
        HashMap<Integer, com.elverel.domain.content.projects.entity.Project> projectIdToProjectMap = new HashMap<>();

        for (com.elverel.domain.content.projects.entity.Project project : projects) {
            projectIdToProjectMap.put(project.getId(), project);
        }

        // Keep the order of the requested ids.
        List<IProjectName> projectNames = new ArrayList<>();

        for (Integer projectId : projectIds) {
            projectNames.add(new ProjectName(projectIdToProjectMap.get(projectId)));
        }

        return projectNames;
    }

    /**
     * The caller must be an effective owner of the top project; the tree comes from
     * project-content rows under RefactorProject, else from the project DAO.
     */
    public List<Integer> getProjectDescendants(IAuthenticatedUser user, int topProjectId) {
        boolean isUserOwner = this.m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT, topProjectId);
        if (!isUserOwner) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have 'leader' permissions for project ID " + topProjectId);
        } else {
            IContentNode tree = this.m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()) ? this.m_projectContentDao.findDescendantsByIdUsingProjectsContents(topProjectId) : this.m_projectDao.findDescendantsById(topProjectId);
            return tree.toIdList();
        }
    }

    /**
     * Favourites of type PROJECT for the caller.
     */
    public Set<Integer> getFavoriteProjectIds(IAuthenticatedUser user) {
        return this.m_favoritesService.getTargetIdsByUserAndType(user, ContentType.PROJECT);
    }

    /**
     * Admins only; the LUID lookup also requires read capability unless the caller is a service
     * process user.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setAdminInsightsFlag(IAuthenticatedUser authenticatedUser, String luid, boolean isAdminInsightsFlag)
    {
        verifyUserIsServerOrSiteAdmin(authenticatedUser);
        IProject project = findByUserAndLuid(authenticatedUser, luid);
        if (project == null) throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project not found: luid=" + luid);

        // Simply update the is_admin_insights_flag.
        m_projectDao.setAdminInsightsFlag(project.getId(), project.getSiteId(), isAdminInsightsFlag);
    }

    /**
     * No permission check; lists the flagged projects of the caller's site.
     */
    public List<IProject> getAdminInsightsProjects(IAuthenticatedUser authenticatedUser)
    {
        final List<com.elverel.domain.content.projects.entity.Project> adminInsightsProjects =
            m_projectDao.findAdminInsightsProjectsBySiteId(authenticatedUser.getSiteId());
        final List<IProject> convertedProjects = new ArrayList<>();
        for (com.elverel.domain.content.projects.entity.Project project : adminInsightsProjects)
        {
            convertedProjects.add(new com.elverel.domain.content.projects.Project(project));
        }
        return convertedProjects;
    }

    /**
     * Deletes each flagged project of the caller's site through deleteProject with a null progress
     * callback, and stops at the first failure: NotFound returns true, PermissionDenied or
     * InvalidParameter return false, without trying the rest. Other exceptions propagate.
     */
    @SuppressWarnings("unused")
    public boolean deleteAdminInsightsProject(IAuthenticatedUser authenticatedUser)
    {
        verifyUserIsServerOrSiteAdmin(authenticatedUser);
        final List<com.elverel.domain.content.projects.entity.Project> adminInsightsProjects =
            m_projectDao.findAdminInsightsProjectsBySiteId(authenticatedUser.getSiteId());
        for (com.elverel.domain.content.projects.entity.Project project : adminInsightsProjects)
        {
            try
            {
                deleteProject(authenticatedUser, project.getId(), null);
            }
            catch (NotFoundException e)
            {
                LOGGER.debug("The project was deleted by a different process right before this attempt to delete it.");
                LOGGER.error("Project not found: " + e.getMessage() + ", projectLuid: " + project.getLuid());
                return true;
            }
            catch (PermissionDeniedException e)
            {
                LOGGER.error("Errors.forbidden.detail.project.delete: " + e.getMessage() + ", user: " + authenticatedUser.getName() +
                  ", projectLuid: " + project.getLuid() + ", user.getSiteId().getLuid(): " + authenticatedUser.getSiteId());
                return false;
            }
            catch (InvalidParameterException e)
            {
                LOGGER.error("Errors.forbidden.detail.project.delete_default: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Declares PROJECT as the only content type this provider handles.
     */
    @Override
    public List<ContentType> handledContentTypes()
    {
        return Lists.newArrayList(ContentType.PROJECT);
    }

    /**
     * contentType is not read; the LUID must name a project the caller can read. Direct permission
     * sets are those of the project as its own container, and the owner id is returned as role
     * data when asked for.
     */
    @Override
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser,
                                                  ContentType contentType,
                                                  UUID contentLuid,
                                                  PermissionDataParams optionalParams)
    {
        IContentItem contentItem = findByUserAndLuid(authUser, contentLuid.toString());
        if (contentItem == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
        }

        Set<Integer> directPermissionSetIds =
            m_authorizationService.getPermissionSetIdsForAuthorizables(
                authUser, PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.PROJECT,
                                                                                        contentItem.getId(),
                                                                                        contentItem.getId(),
                                                                                        ContainerType.Project));

        PermissionData permissionData = new PermissionData();
        permissionData.setDirectPermissionIds(directPermissionSetIds);
        if (optionalParams != null && optionalParams.includeRoleData)
        {
            permissionData.setDirectRoleIds(Sets.newHashSet(contentItem.getOwnerId()));
        }
        return permissionData;
    }

    /**
     * Only PROJECT is accepted; a null list gives an empty map, while an empty list fails in
     * getProjectsByLuids. Each project becomes a permission-set request keyed by its id, and
     * PermissionsUtils turns the results back into LUID keys.
     */
    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser,
                                                                ContentType contentType,
                                                                List<UUID> contentLuids,
                                                                PermissionDataParams optionalParams)
    {
        if (contentType != ContentType.PROJECT)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                "Cannot handle content type :" + contentType.toString());
        }

        if (null == contentLuids)
        {
            return new HashMap<>();
        }

        AuthorizableType authorizableType = AuthorizableType.PROJECT;
        Map<Integer, String> idToLuidMap = new HashMap<>();
        Map permissionSetsParams = new HashMap<>();
        Map<Integer, Set<Integer>> contentToRoleIdMap = new HashMap<>();
        boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;

        Collection<IProject> projects = getProjectsByLuids(authUser, contentLuids);
        for (IProject project : projects)
        {
            int projectId = project.getId();
            idToLuidMap.put(projectId, project.getLuid());
            permissionSetsParams.put(projectId,
                                     PermissionsUtils.getPermissionSetParamsForContentAndContainer(
                                         authorizableType, projectId, projectId, ContainerType.Project));
            if (includeRoleData)
            {
                contentToRoleIdMap.put(projectId, Sets.newHashSet(project.getOwnerId()));
            }
        }

        Map<Integer, Set<Integer>> permissionSetIds =
            m_authorizationService.getPermissionSetsForAuthorizables(authUser,
                                                                     authorizableType,
                                                                     permissionSetsParams);

        return PermissionsUtils.constructPermissionDataForContent(idToLuidMap, permissionSetIds, contentToRoleIdMap);
    }

    /**
     * Other content types throw IllegalArgumentException; a project in the caller's site that the
     * caller cannot read raises PermissionDenied, a missing one NotFound.
     */
    @Override
    public IContentItem getItemById(IAuthenticatedUser authenticatedUser, ContentType contentType, int id)
    {
        if (contentType != ContentType.PROJECT)
        {
            throw new IllegalArgumentException("Project Service does not handle content type " + contentType);
        }
        IContentItem contentItem = findBySiteIdAndId(authenticatedUser, authenticatedUser.getSiteId(), id);
        if (contentItem == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
        }

        return contentItem;
    }

    /**
     * contentType is not read; lookup and read check go through findByUserAndLuid.
     */
    @Override
    public IContentItem getByLuid(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID luid)
    {
        IContentItem contentItem = findByUserAndLuid(authenticatedUser, luid.toString());

        if (contentItem == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
        }
        return contentItem;
    }

    /**
     * Requires RefactorProject, refuses database or table items when databases in projects is off,
     * and reads the parent from the item's project-content row. No read check on the returned
     * project is made here.
     */
    @Override
    @Instrumented("service.project.getParentProject")
    public IProject getParentProject(IAuthenticatedUser authenticatedUser, ContentType contentType, int id)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor projct is not enabled");
        }

        if (isExternalContentDenied(contentType, authenticatedUser))
        {
            throw new PermissionDeniedException(CommonErrorCode.PROJECT_EXTERNAL_CONTENT_NOT_ALLOWED,
                                                "Denied to access external container " + contentType);
        }

        return m_projectContentDao.getProjectByContentIdAndType(authenticatedUser.getSiteId(), id, contentType);
    }

    /**
     * Returns the projects holding the given items without saying which item sits in which;
     * external types give an empty list when databases in projects is off.
     */
    public List<IProject> getParentProjectsForContentIds(IAuthenticatedUser authenticatedUser,
                                                         ContentType contentType,
                                                         Collection<Integer> contentIds)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor projct is not enabled");
        }

        if (isExternalContentDenied(contentType, authenticatedUser))
        {
            return Collections.emptyList();
        }

        List<Integer> projectIds =
            m_projectContentDao.getProjectIdsByContentIdsAndType(authenticatedUser.getSiteId(), contentType, contentIds);

        final List<IProject> convertedProjects = new ArrayList<>();

        if (!projectIds.isEmpty())
        {
            final Collection<com.elverel.domain.content.projects.entity.Project> projectList =
                m_projectDao.findByIdsAndLoadAssociations(projectIds);
            for (com.elverel.domain.content.projects.entity.Project project : projectList)
            {
                convertedProjects.add(new com.elverel.domain.content.projects.Project(project));
            }
        }

        return convertedProjects;
    }

    /**
     * Database and table ids are dropped from the request when databases in projects is off,
     * rather than failing.
     */
    public List<IProject> getParentProjectsForContentIdsAndTypes(IAuthenticatedUser authenticatedUser,
                                                                 Multimap<ContentType, Integer> contentTypeIdMap)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor project is not enabled");
        }

        List<Integer> projectIds = m_projectContentDao.getProjectIdsByContentIdsAndTypes(authenticatedUser.getSiteId(),
                                                                                         filterExternalContents(contentTypeIdMap, authenticatedUser));

        final List<IProject> convertedProjects = new ArrayList<>();

        if (!projectIds.isEmpty())
        {
            final Collection<com.elverel.domain.content.projects.entity.Project> projectList =
                m_projectDao.findByIdsAndLoadAssociations(projectIds);
            for (com.elverel.domain.content.projects.entity.Project project : projectList)
            {
                convertedProjects.add(new com.elverel.domain.content.projects.Project(project));
            }
        }

        return convertedProjects;
    }

    /**
     * The result has an inner map for every requested type, even types later filtered out or with
     * no rows; each content id maps to its project, and rows without a project id are skipped. No
     * RefactorProject check is made here.
     */
    public Map<ContentType, Map<Integer, IProject>> getContentTypeIdProjectMap(
        IAuthenticatedUser authenticatedUser, Multimap<ContentType, Integer> contentTypeIdMap)
    {
        Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap = new HashMap<>();
        if (contentTypeIdMap.isEmpty())
        {
            return contentTypeIdProjectMap;
        }

        // prepare return object
        for (ContentType contentType : contentTypeIdMap.keys())
        {
            contentTypeIdProjectMap.put(contentType, new HashMap<>());
        }

        List<ProjectContentEntity> projectsContents =
            m_projectContentDao.getProjectsContentsByContentIdsAndTypes(authenticatedUser.getSiteId(),
                                                                        filterExternalContents(contentTypeIdMap, authenticatedUser));
        if (projectsContents == null || projectsContents.isEmpty())
        {
            return contentTypeIdProjectMap;
        }

        Set<Integer> projectIds = projectsContents.stream().map(ProjectContentEntity::getProjectId)
            .filter(Objects::nonNull).collect(Collectors.toSet());

        // There is no projectId in this set.  Shouldn't occur but handle it just in case.
        if (projectIds.isEmpty())
        {
            return contentTypeIdProjectMap;
        }
        List<com.elverel.domain.content.projects.entity.Project> projectEntities =
            m_projectDao.findByIdsAndLoadAssociations(projectIds);
        Map<Integer, IProject> projectIdToProjectMap = new HashMap<>();
        for (com.elverel.domain.content.projects.entity.Project p : projectEntities)
        {
            projectIdToProjectMap.put(p.getId(), new com.elverel.domain.content.projects.Project(p));
        }

        // Each row is filed under its own content type.
        for (ProjectContentEntity projectContent : projectsContents)
        {
            Integer projectId = projectContent.getProjectId();

            // Entries without a project id are skipped.
            if (projectId == null)
            {
                continue;
            }

            ContentType contentType = projectContent.getContentType();
            int contentId = projectContent.getContentId();
            Map<Integer, IProject> contentIdToProject = contentTypeIdProjectMap.get(contentType);
            contentIdToProject.put(contentId, projectIdToProjectMap.get(projectId));
        }

        return contentTypeIdProjectMap;
    }

    /**
     * Legacy path when RefactorProject is off and the item is not a database or table: the parent
     * id is read from the item and loaded with the caller's read check. Otherwise the
     * project-content route is taken, and with RefactorProject off it throws
     * FeatureDisabledException for database or table items.
     */
    @Override
    public IProject getParentProjectForContentItem(IAuthenticatedUser authenticatedUser, IContentItem contentItem)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()) &&
            !IDatabaseService.isExternalContent(contentItem.getType()))
        {
            Integer parentProjectId = getParentProjectIdLegacy(contentItem);
            if (parentProjectId == null)
            {
                return null;
            }
            return getProject(authenticatedUser, parentProjectId.intValue());
        }
        else
        {
            return getParentProject(authenticatedUser, contentItem.getType(), contentItem.getId());
        }
    }

    /**
     * The item must implement IContentItemWithProjectId, otherwise the cast throws
     * ClassCastException.
     */
    @VisibleForTesting
    Integer getParentProjectIdLegacy(IContentItem contentItem)
    {
        return ((IContentItemWithProjectId)contentItem).getParentProjectIdLegacy();
    }

    /**
     * Legacy path loads the items as the service process user by type, rejects cross-site items
     * for callers who are neither service process users nor system admins, then maps each item id
     * to its parent project or null. Types without a case throw FeatureDisabledException. The
     * RefactorProject path reads project-content rows and builds each project once.
     */
    @Override
    public Map<Integer, IProject> getContentIdToProjectMap(IAuthenticatedUser authenticatedUser,
                                                                    ContentType contentType,
                                                                    Collection<Integer> contentIds)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                authenticatedUser.getSiteId());

            Collection<? extends IContentItem> contentItems = null;

            switch (contentType)
            {
            case WORKBOOK:
                contentItems = new HashSet<>(m_workbookService.getWorkbooksForIds(serviceProcessUser, contentIds));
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
            case VIRTUALCONNECTION:
                contentItems = new HashSet<>(m_publishedConnectionService.getPublishedConnectionByIds(serviceProcessUser, contentIds));
                break;
            default:
                throw new FeatureDisabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED,
                    "Content Type support not implemented :" + contentType);
            }

            // Example: a site admin in site 2 asking for workbooks from sites 2 and 3 is refused;
            // a system admin gets both.
            boolean allContentsBelongToSameSite = contentItems.stream().allMatch(contentItem -> contentItem.getSiteId() == authenticatedUser.getSiteId());
            if (!authenticatedUser.isServiceProcessUser() &&
                !authenticatedUser.isSystemAdmin() &&
                !allContentsBelongToSameSite)
            {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authenticatedUser.getUserId() +
                    " cannot get content items from multiple sites.");
            }

            Collection<Integer> parentProjectIds = contentItems.stream()
                .map(contentItem -> (IContentItemWithProjectId) contentItem).map(IContentItemWithProjectId::getParentProjectIdLegacy).filter(Objects::nonNull)
                .collect(Collectors.toSet());

            Map<Integer, IProject> parentProjectIdsToProjectsMap = getProjectsForIds(serviceProcessUser, parentProjectIds)
                            .stream().collect(Collectors.toMap(ISearchServiceItem::getId, item -> item));
            // Items whose parent id is null or not found map to null rather than being left out.
            Map<Integer, IProject> contentIdToProject = new HashMap<>();
            for (IContentItem contentItem : contentItems)
            {
                contentIdToProject.put(contentItem.getId(), parentProjectIdsToProjectsMap.getOrDefault(getParentProjectIdLegacy(contentItem), null));
            }
            return contentIdToProject;
        }

        if (isExternalContentDenied(contentType, authenticatedUser))
        {
            return Collections.emptyMap();
        }

        List<ProjectContentEntity> projectContents = m_projectContentDao.getProjectsContentsByContentIdsAndContentType(
            authenticatedUser.getSiteId(), contentType, contentIds);

        Map<Integer, IProject> contentIdToProjectMap = new HashMap<>();
        Map<Integer, IProject> projectIdToProjectMap = new HashMap<>();

        for (ProjectContentEntity projectContent : projectContents)
        {
            // Projects already built are reused, so ten rows in one project create a single
            // IProject.
            if (projectIdToProjectMap.containsKey(projectContent.getProjectId()))
            {
                contentIdToProjectMap.put(projectContent.getContentId(), projectIdToProjectMap.get(projectContent.getProjectId()));
            }
            else
            {
                if (projectContent.getProject() == null)
                {
                    // A row with no project belongs to the top level and maps to null.
                    contentIdToProjectMap.put(projectContent.getContentId(), null);
                }
                else
                {
                    IProject project = new com.elverel.domain.content.projects.Project(projectContent.getProject());
                    contentIdToProjectMap.put(projectContent.getContentId(), project);
                    projectIdToProjectMap.put(project.getId(), project);
                }
            }
        }

        return contentIdToProjectMap;
    }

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
        // Groups content ids under the project holding them. The legacy path loads the items as
        // the service process user and drops those whose parent project was not found; the
        // RefactorProject path groups project-content rows by project id, building each project
        // once.
        if (!m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()))
        {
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
                    throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor project is not enabled");
            }

            // Make sure passed by content ids are part of the given site
            boolean allContentsBelongToSameSite = contentItems.stream()
                    .allMatch(c -> c.getSiteId() == user.getSiteId());

            if (!user.isServiceProcessUser() && !user.isSystemAdmin() && !allContentsBelongToSameSite)
            {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " cannot get content items from multiple sites.");
            }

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
                // An item whose parent project was not found is left out of the result.
                IProject project = parentProjectIdsToProjectsMap.getOrDefault(getParentProjectIdLegacy(item), null);
                if (project != null)
                {
                    if (!projectToContentIdsMap.containsKey(project))
                    {
                        projectToContentIdsMap.put(project, new ArrayList<>());
                    }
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
                // The first row of each project creates its IProject and an empty id list; later
                // rows only append.
                if (!projectIdToProjectMap.containsKey(projectContent.getProjectId()))
                {
                    IProject project = new com.elverel.domain.content.projects.Project(projectContent.getProject());
                    projectIdToProjectMap.put(project.getId(), project);
                    projectIdToContentIdsMap.put(project.getId(), new ArrayList<>());
                }
                // Content ids are appended under their project's id, in row order.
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
        // True only for database and table types while the databases-in-projects feature is off
        // for the user.
        return IDatabaseService.isExternalContent(contentType) && !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user);
    }

    /**
     * Converts List of ContentType to List of valid query String to be used in PgSQL.
     */
    private List<String> convertToPostgresColumn(List<ContentType> contentTypes)
    {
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
        // Content-provider entry that reuses transferProjectOwnership unchanged.
        transferProjectOwnership(authenticatedUser, oldUserId, newUserId);
    }

    @Override
    public boolean isUserOwner(IAuthenticatedUser authUser, int userId)
    {
        // Content-provider entry with the same checks as isUserOwnerOfAnyProject.
        return ProjectService.this.isUserOwnerOfAnyProject(authUser, userId);
    }

    @Override
    public IContentItem updateContent(IAuthenticatedUser user, UUID contentLuid, UpdateContentParams updateParams)
    {
        throw new NotImplementedException("updateContent not implemented");
    }

    /**
     * Lists content of one type in the given projects for internal use. Most types go to their own
     * service with startId and maxResults; database and table need RefactorProject and databases
     * in projects, read their ids from project-content rows without paging, and load the items
     * from the database service. Unsupported types throw NotImplementedException.
     */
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
            return m_metricService.get().getMetricsForInternalOperation(serviceProcessUser, projectIds, startId, maxResults);
        case DATABASE:
        case TABLE:
            int siteId = serviceProcessUser.getSiteId();
            if (!m_featureActivationService.isFeatureActive("RefactorProject", siteId)
                    || !IDatabaseService.isExternalContent(type)
                    || !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceProcessUser))
            {
                return Collections.emptyList();
            }
            List<ProjectContentEntity> projectContentEntities = this.m_projectContentDao.getProjectContentsForProjectIdsAndContentType(new HashSet<>(projectIds),
                    siteId, type);
            // The rows are filtered by type again before the ids are sent to the database or table
            // loader.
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
            throw new NotImplementedException("getSupportedContentForInternalOperation is not supported for " + type.toString());
        }
    }

    /**
     * Links a content item to a project. The project must exist and the caller needs write
     * capability on it or system admin. A row already pointing at this project makes the call a
     * no-op; otherwise a new row is persisted. Database and table items refresh their permission
     * cache and notify location observers after commit with no old container; other items schedule
     * an index update of their children.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addContentToProject(IAuthenticatedUser user, ContentParams contentParams, int projectId)
    {
        // Look up the project as the service process user
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Read as the service process user, so only existence is checked here, with NotFound when
        // missing.
        getProject(svcProcessUser, projectId);
        if (!m_authorizationService.userSystemAdminOrHasCapabilityForContent(user, AuthorizableType.PROJECT, projectId, Cap.write ))
        {
            throw new MoveResourceNoProjectPermissionsException (CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have 'write' permissions for project " + projectId);
        }

        ProjectContentEntity projectContentEntity =
                m_projectContentDao.getProjectContentByContentIdAndContentType(user.getSiteId(), contentParams.getContentId(), contentParams.getContentType());
        if (projectContentEntity != null && projectContentEntity.getProjectId().intValue() == projectId)
        {
            return;
        }

        ProjectContentEntity projectContentEntityToPersist =  new ProjectContentEntity();
        projectContentEntityToPersist.setContentType(contentParams.getContentType());
        projectContentEntityToPersist.setContentId(contentParams.getContentId());
        projectContentEntityToPersist.setProjectId(projectId);
        projectContentEntityToPersist.setSiteId(user.getSiteId());
        m_projectContentDao.persist(projectContentEntityToPersist);
        if (IDatabaseService.isExternalContent(contentParams.getContentType())) {
            IAuthenticatedUser serviceProcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            m_authorizationService.updatePermissionSetCache(
                    serviceProcUser,
                    user.getSiteId(),
                    IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()),
                    contentParams.getContentId());
            IContainerParams newContainerParams = new ContainerParams(String.valueOf(projectId),
                    com.elverel.domain.containerservice.ContainerType.PROJECT.name());
            IContentLocationChangeMetadata contentLocationChangeMetadata = new ContentLocationChangeMetadata.ContentLocationChangeMetadataBuilder()
                    .setNewContainerParams(newContainerParams)
                    .setOldContainerParams(null)
                    .setContentParams(contentParams)
                    .setAuthenticatedUser(user)
                    .setChangeDateTime(new Date())
                    .build();
            notifyObservers(contentLocationChangeMetadata);
        } else {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                    contentParams.getSearchIndexEntityType(),
                    IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                    contentParams.getContentId());
        }
    }

    /**
     * Moves an item to another project by repointing its project-content row. Checks run in order:
     * the caller's CHANGE_PROJECT right on the item, the destination's existence, and write
     * capability on it unless the caller is a service process user. Leaving a controlled project
     * for an uncontrolled one resets permissions to defaults; then the permission cache is
     * refreshed, non-external items reindexed and observers told after commit.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void moveContentToNewProject(IAuthenticatedUser authenticatedUser, ContentParams contentParams, int newProjectId)
    {
        // Check change project permission on the content
        if (!m_contentActionsPermissionsService.canPerformAction(ContentAction.CHANGE_PROJECT, authenticatedUser, contentParams.getContentId(), contentParams.getContentType()))
        {
            throw new MoveResourceNoResourcePermissionsException (ProjectErrorCode.MOVE_INSUFFICIENT_PERMISSIONS_ON_CONTENT,
                    "User " + authenticatedUser.getName() + " does not have permissions to change the project for workbook " + contentParams.getContentId());
        }

        com.elverel.domain.content.projects.entity.Project newProject = m_projectDao.findBySiteIdAndIdAndLoadAssociations(authenticatedUser.getSiteId(), newProjectId);

        // Check if the new project is valid
        if (newProject == null)
        {
            throw new NotFoundException (CommonErrorCode.PROJECT_NOT_FOUND, "The project " + newProjectId + " could not be found.");
        }

        // Check if user has write permission for new project
        if (!authenticatedUser.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(authenticatedUser.getUserId(), AuthorizableType.PROJECT, newProjectId, Cap.write)) {
            throw new MoveResourceNoProjectPermissionsException (CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getName() + " does not have 'write' permissions for project " + newProjectId);
        }

        // The workbook is loaded before the row changes so that its views can also get default
        // permissions.
        final IWorkbook workbook = (contentParams.getContentType() == ContentType.WORKBOOK)
                ? m_workbookService.getWorkbook(authenticatedUser, contentParams.getContentId())
                : null;

        ProjectContentEntity projectContentEntity =
                m_projectContentDao.getProjectContentByContentIdAndContentType(authenticatedUser.getSiteId(), contentParams.getContentId(), contentParams.getContentType());

        // Read before the row is repointed, so the log and the notification still name the old
        // project. The item must already have a row, which is dereferenced without a null check.
        com.elverel.domain.content.projects.entity.Project oldProject = projectContentEntity.getProject();

        // Update the project relationship
        projectContentEntity.setProjectId(newProjectId);

        // If the old project has controlled permissions and the new project doesn't, set default permissions on the content
        final IAuthenticatedUser svcProcUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        // Only controlled-to-uncontrolled moves reset permissions; a move from controlled to
        // controlled or from uncontrolled to controlled keeps the item's current permissions here.
        if (oldProject.isControlledPermissionsEnabled() && !newProject.isControlledPermissionsEnabled()) {
            m_authorizationService.setDefaultPermissions(
                    svcProcUser,
                    authenticatedUser.getSiteId(),
                    IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()),
                    contentParams.getContentId());

            // If the content is a workbook also set permissions for the contained views
            if (workbook != null) {
                for (IView view : workbook.getViews()) {
                    m_authorizationService.setDefaultPermissions(
                            svcProcUser,
                            authenticatedUser.getSiteId(),
                            AuthorizableType.VIEW,
                            view.getId());
                }
            }
            else if (contentParams.getContentType() == ContentType.DATABASE
                    && m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(authenticatedUser))
            {
                // For a database, its current explicit permissions become the template written
                // onto its tables, and an empty set writes nothing.
                final List<Integer> dbIds = List.of(contentParams.getContentId());

                // Apply the database's explicit permissions as its table permission template
                final Set<ExplicitPermission> tablePermissions = m_authorizationService.fetchPermissionsForContents(
                        svcProcUser,
                        AuthorizableType.DATABASE,
                        dbIds).stream()
                        .map(ep -> new ExplicitPermission(ep.getGranteeId(), ep.getGranteeType(), ep.getCapability(), ep.getPermission()))
                        .collect(Collectors.toSet());

                if (!tablePermissions.isEmpty()) {
                    m_authorizationService.assignPermissionTemplates(
                            svcProcUser,
                            IPermissionTemplate.TemplateType.Table,
                            dbIds,
                            ContainerType.Database,
                            tablePermissions
                    );
                }
            }
        }

        LOGGER.info("Moving content with id '{}' and type '{}' from project '{}' to project '{}'.",
                contentParams.getContentId(), contentParams.getContentType().name(), oldProject.getId(), newProject.getId());

        // Update the permission cache for the content
        m_authorizationService.updatePermissionSetCache(
                svcProcUser,
                authenticatedUser.getSiteId(),
                IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()),
                contentParams.getContentId());

        // Schedule the content and its children for reindexing in search
        if (!IDatabaseService.isExternalContent(contentParams.getContentType())) {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                    contentParams.getSearchIndexEntityType(),
                    IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                    contentParams.getContentId());
        }
        IContainerParams oldContainerParams = new ContainerParams(Integer.toString(oldProject.getId()),
                com.elverel.domain.containerservice.ContainerType.PROJECT.name());
        IContainerParams newContainerParams = new ContainerParams(Integer.toString(newProject.getId()),
                com.elverel.domain.containerservice.ContainerType.PROJECT.name());
        IContentLocationChangeMetadata contentLocationChangeMetadata = new ContentLocationChangeMetadata.ContentLocationChangeMetadataBuilder()
                .setNewContainerParams(newContainerParams)
                .setOldContainerParams(oldContainerParams)
                .setContentParams(contentParams)
                .setAuthenticatedUser(authenticatedUser)
                .setChangeDateTime(new Date())
                .build();
        notifyObservers(contentLocationChangeMetadata);
    }

    /**
     * Defers the notification to afterCommit, so observers hear of the move only if the
     * transaction commits; registerSynchronization throws IllegalStateException when no
     * transaction synchronization is active.
     */
    private void notifyObservers(IContentLocationChangeMetadata changeMetadata)
    {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter()
        {
            @Override
            public void afterCommit()
            {
                m_locationChangeObservers.notifyObservers(changeMetadata);
            }
        });
    }

    /**
     * Same deferral for project change metadata.
     */
    private void notifyObservers(IProjectChangeMetadata changeMetadata)
    {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter()
        {
            @Override
            public void afterCommit()
            {
                m_projectChangeObservers.notifyObservers(changeMetadata);
            }
        });
    }

    /**
     * Read from config at each call, so a change of the flag applies from the next call on.
     */
    private boolean isLockingSPFeatureEnabled()
    {
        return FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects");
    }

    /**
     * Copies into a new multimap instead of changing the caller's, and only when databases in
     * projects is off.
     */
    private Multimap<ContentType, Integer> filterExternalContents(Multimap<ContentType, Integer> contentTypeIdMap, IAuthenticatedUser user)
    {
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

    /**
     * For service process users only. Every project owned by oldUserId is found across sites,
     * recorded in the audit event builder, given newUserId as owner, and scheduled for an
     * owner-change notification and an index update.
     */
    private Object transferOwnedProjects(final IAuthenticatedUser authenticatedUser, final int oldUserId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int newUserId)
    {
        if (authenticatedUser.isServiceProcessUser() == false)
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can transfer project ownership");
        }

        List<Integer> projectIds = this.m_projectDao.findIdsOwnedByUserIds(Ints.asList(oldUserId), 0, Integer.MAX_VALUE);
        auditEventDataBuilder.withContentIds(projectIds);

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        for (int projectId : projectIds)
        {
            com.elverel.domain.content.projects.entity.Project project = m_projectDao.findById(projectId);

            project.setOwnerId(newUserId);

            tracker.scheduleOwnerChangeNotification(ProjectService.PROJECT_TYPE, projectId);
            tracker.scheduleForIndexing(
                    SearchIndexEntityType.PROJECT,
                    IPendingSearchUpdate.IndexOperation.UPDATE,
                    projectId);
        }
        return null;
    }

    /**
     * Delegates to the group service for the site's all-users group.
     */
    private IGroup findAllUsersGroup(IAuthenticatedUser user, int siteId) throws Exception
    {
        return this.m_groupService.getAllUsersGroup(user, siteId);
    }

    /**
     * Changes a project's owner, recording the old owner in the audit builder first. A disabled
     * CHANGE_OWNER action, a caller without the right, an unknown or other-site owner and a site
     * role that cannot own projects each throw. An unlocked project then re-inherits leaders over
     * its subtree, and the change is audited, published and scheduled for reindexing.
     */
    private Object applyProjectOwnerChange(final IAuthenticatedUser user, final int projectId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int ownerId)
    {
        com.elverel.domain.content.projects.entity.Project entity = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);

        if (entity == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project with id " + projectId + " could not be found.");
        }
        int oldOwnerId = entity.getOwnerId();
        auditEventDataBuilder.withOldOwnerId(oldOwnerId);

        // Setting the owner already in place returns without audit, event or reindex.
        if (oldOwnerId == ownerId)
        {
            return null;
        }

        // Permissions check:
        if (!m_projectActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER, entity))
        {
            throw new InvalidParameterException(ProjectErrorCode.PROJECT_CHANGE_OWNER_DISABLED, "Changing project owner is not enabled");
        }

        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, entity))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        IUser newOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, ownerId));
        // A user in another site is reported as not found.
        if (newOwner != null && newOwner.getSiteId() == entity.getSiteId())
        {
            if (!m_authorizationService.userSiteRoleAllowsProjectOwnership(newOwner))
            {
                throw new ForbiddenOperationException(
                    ProjectErrorCode.TARGET_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + ownerId + " with role that does not have sufficient capabilities cannot be set as project owner due to site role."
                );
            }

            entity.setOwnerId(newOwner.getId());
            boolean isPermissionsIncluded = isLockingSPFeatureEnabled() ? entity.isNestedProjectsPermissionsIncluded() : entity.isControlledPermissionsEnabled();
            // Re-inherit the inherited project leaders if the project's permissions are not locked
            if (!isPermissionsIncluded)
            {
                IContentNode projectTree = m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ?
                        m_projectContentDao.findDescendantsByIdUsingProjectsContents( projectId ) :
                        m_projectDao.findDescendantsById( projectId );
                IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
                m_authorizationService.updateInheritedProjectLeaders(serviceUser, projectTree, true);
            }

            IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, oldOwnerId));

            IProject iProject = new com.elverel.domain.content.projects.Project(entity);
            // The published event lists only this project when its permissions cascade, or every
            // project in its subtree when they do not, matching the subtree whose inherited
            // leaders were just recomputed.
            m_auditService.auditSetProjectOwner(user.getUserId(), iProject, oldOwner, newOwner);
            // notify project observers of the change
            m_vizportalNotificationService.publish(
                    Topic.PROJECT_OWNER_CHANGED,
                    new ProjectEventParams(
                            ImmutableMap.of(
                                    entity.getSiteId(),
                                    isPermissionsIncluded ? ImmutableList.of(projectId) : ImmutableList.copyOf(m_projectServiceHelper.getAllProjectsIdsInSubtree(entity.getSiteId(), projectId))
                            )
                    )
            );
            IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
            tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, projectId);
            tracker.scheduleOwnerChangeNotification(PROJECT_TYPE, projectId);

            return null;
        }
        else
        {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + ownerId + " could not be found.");
        }
    }

    /**
     * Applies new lock settings to a root and its tree. With LockingSubProjects off, descendants
     * are always rewritten and permissions cloned or leaders re-inherited; with it on, descendants
     * change only when the nested flag changes. Locking also covers databases in the project when
     * that feature is on, then the tree is reindexed, views invalidated, the root audited and,
     * when locking, its permission sets refreshed.
     */
    private Object applyControlledPermissionsEnabled(final IAuthenticatedUser user, final Integer rootProjectId, final boolean controlledPermissionsEnabled, final boolean nestedProjectsPermissionsIncludedWithFF, final IAuthenticatedUser serviceUser, final IContentNode projectTree)
    {
        com.elverel.domain.content.projects.entity.Project rootProject = m_projectDao.findBySiteIdAndId(user.getSiteId(), rootProjectId);
        boolean currentNestedProjectsPermissionsIncluded = isLockingSPFeatureEnabled() ?
                rootProject.isNestedProjectsPermissionsIncluded() : rootProject.isControlledPermissionsEnabled();

        // Locking passes true as the cache-invalidation flag, unlocking passes false.
        boolean effectivePermissionsChanged = controlledPermissionsEnabled;

        setProjectControlledForRootProject(user, rootProjectId, null, controlledPermissionsEnabled, nestedProjectsPermissionsIncludedWithFF);

        // Update / Delete the inherited permission additions as needed for the hierarchy
        if(!isLockingSPFeatureEnabled())
        {
            // Legacy mode rewrites descendants even when the flags did not change.
            setLockStateForDescendents(user, serviceUser, projectTree, controlledPermissionsEnabled, nestedProjectsPermissionsIncludedWithFF);
            updateProjectPermissions(user, serviceUser, projectTree, nestedProjectsPermissionsIncludedWithFF, effectivePermissionsChanged);
        }
        else
        {
            if(currentNestedProjectsPermissionsIncluded != nestedProjectsPermissionsIncludedWithFF)
            {
                if(currentNestedProjectsPermissionsIncluded && !nestedProjectsPermissionsIncludedWithFF)
                {
                    // Turning nesting off clears both flags of every descendant, and nested false
                    // gives them a null controlling id.
                    setLockStateForDescendents(user, serviceUser, projectTree, false, false);
                }
                else
                {
                    setLockStateForDescendents(user, serviceUser, projectTree, controlledPermissionsEnabled, nestedProjectsPermissionsIncludedWithFF);
                }

                updateProjectPermissions(user, serviceUser, projectTree, nestedProjectsPermissionsIncludedWithFF, effectivePermissionsChanged);
            }
        }

        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user) && controlledPermissionsEnabled)
        {
            // handle child databases
            List<Integer> databaseIds = getProjectContentIds(user, rootProjectId, ContentType.DATABASE);
            // begin setting controlled permissions enabled column
            m_databaseService.setDatabaseControlledPermissionsEnabled(user, databaseIds, controlledPermissionsEnabled);

            // Non-empty database lists get the project's database template as their table
            // template, written as the service process user.
            if (!databaseIds.isEmpty())
            {
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user);
                List<IPermissionTemplate> permissionTemplates = m_authorizationService.fetchPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Database, rootProjectId, ContainerType.Project);
                Set<ExplicitPermission> explicitPermissionSet = generateExplicitPermissions(permissionTemplates);
                m_authorizationService.assignPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Table, databaseIds, ContainerType.Database, explicitPermissionSet);
            }
        }

        // --- Schedule for indexing ---
        addProjectsToTrackerForIndexing(projectTree);
        // --- Remove invalid views from cache ---
        invalidateViewsForProjectTree(serviceUser, projectTree);
        m_auditService.auditUpdateProject(user.getUserId(), new com.elverel.domain.content.projects.Project(rootProject));

        // Only locking refreshes the permission sets of content inside the root.
        if (controlledPermissionsEnabled)
        {
            m_authorizationService.updatePermissionSetForContentInContainer(serviceUser, AuthorizableType.PROJECT, rootProjectId);
        }

        return null;
    }

    /**
     * Moves a project by rewriting its project-content row under the site's hierarchy lock. An
     * unchanged parent or a move into itself returns the project untouched once the audit builder
     * is filled. Otherwise the destination must exist, the caller must be allowed to create there,
     * and validateNewLocation must pass; four branches then decide how permissions follow, and
     * ancestor-change observers get the whole moved subtree.
     */
    private IProject applyProjectMove(final int siteId, final IAuthenticatedUser user, final int projectId, BaseContentMovedAuditEventDataBuilder auditEventDataBuilder, final Integer newParentId)
    {
        // Acquire the site's project hierarchy lock
        acquireProjectHierarchyLock(siteId);

        // Validate the moving project exists (and we have access to it).
        com.elverel.domain.content.projects.entity.Project movingProject = getMovingProjectAndValidate(user, projectId);

        // Get parent id of moving project.
        Integer currentParentId = null;
        // The current parent comes from getParentProjectForContentItem, so RefactorProject decides
        // whether it is read from project-content rows or from the entity.
        IProject project = getParentProjectForContentItem(user, new com.elverel.domain.content.projects.Project(movingProject));
        if(project != null)
        {
            currentParentId = project.getId();
        }

        auditEventDataBuilder.withContentType(ContentTypeAuditConverter.convertToAuditString(ContentType.PROJECT));
        auditEventDataBuilder.withContentIds(ImmutableList.of(projectId));
        auditEventDataBuilder.withNewContainerId(newParentId);
        auditEventDataBuilder.withNewContainerType(com.elverel.domain.containerservice.ContainerType.PROJECT.getDbName());
        auditEventDataBuilder.withOldContainerId(currentParentId);
        auditEventDataBuilder.withOldContainerType(com.elverel.domain.containerservice.ContainerType.PROJECT.getDbName());

        // If the parent is not changing or we are moving the project into itself, don't do anything.
        if (Objects.equals(currentParentId, newParentId) || (newParentId != null && projectId == newParentId) )
        {
            // Example: moving project 8 whose parent is 5 to parent 5, or to parent 8 itself,
            // returns project 8 unchanged.
            return new com.elverel.domain.content.projects.Project(movingProject);
        }

        // Get the project that is the destination parent.
        com.elverel.domain.content.projects.entity.Project newParentEntity = null;
        if (newParentId != null)
        {
            newParentEntity = m_projectDao.findBySiteIdAndId(siteId, newParentId);
            if (newParentEntity == null)
            {
                // Unlike moveProject, a missing destination is reported with the move-specific
                // error code.
                throw new NotFoundException(ProjectErrorCode.MOVE_DESTINATION_PROJECT_NOT_FOUND);
            }
        }

        // Validate the requesting user has permission to create a project in the parent project (or top level)
        verifyUserHasCreateOrMovePermission(user, newParentId);

        IContentNode movingProjectTree = m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ?
                m_projectContentDao.findDescendantsByIdUsingProjectsContents( projectId ) :
                m_projectDao.findDescendantsById( projectId );

        // Validate the new location
        validateNewLocation(movingProjectTree, siteId, movingProject, newParentEntity);

        // Get the user for doing permissions updates.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Create pending document tracker.
        m_trackerFactory.getPendingItemsTracker();

        // Determine if the projects are either within the same locked tree
        boolean projectsWithinSameLockedTree = projectsWithinSameLockedTree(movingProject, newParentEntity);
        // Unlike moveProject, a move within one locked tree is not rejected here; it skips the
        // permission branches and reaches the plain index update.
        boolean movingProjectPermissionsLocked = isLockingSPFeatureEnabled() ?
                movingProject.isNestedProjectsPermissionsIncluded() : movingProject.isControlledPermissionsEnabled();

        // Update the parent project id
        setParentProjectIdForProject(movingProject.getId(), newParentId, siteId);

        // Handle sub project tree permissions
        // Moving into a project
        if(newParentEntity != null && !projectsWithinSameLockedTree)
        {
            // Joining a different tree: lock state and permissions follow the destination as
            // setProjectPermissions decides.
            setProjectPermissions(movingProject, newParentEntity, user, serviceUser, projectId, newParentId, movingProjectTree);

            // Update the search tracking
            addProjectsToTrackerForIndexing(movingProjectTree);
            // Remove any cached views from the tree
            invalidateViewsForProjectTree(serviceUser, movingProjectTree);
        }
        // Moving into top level
        else if(newParentEntity == null && movingProjectPermissionsLocked)
        {
            // Update the controlled permissions now that the project is top level
            setProjectControlledForRootProject(user, projectId, null, movingProject.isControlledPermissionsEnabled(), movingProject.isNestedProjectsPermissionsIncluded());

            // A locked project moved to top level becomes its own lock root, and its descendants
            // point at it as controlling project with its lock flags.
            setLockStateForDescendents(user, projectId, movingProjectTree.toDescendantIdList(), movingProject.isControlledPermissionsEnabled(), movingProject.isNestedProjectsPermissionsIncluded());

            // Update the search tracking
            addProjectsToTrackerForIndexing(movingProjectTree);
            // Remove any cached views from the tree
            invalidateViewsForProjectTree(serviceUser, movingProjectTree);
        }
        else if(newParentEntity == null && !movingProjectPermissionsLocked)
        {
            // An unlocked project moved to top level drops the leaders it inherited from its old
            // parent, then leaders are recomputed over its subtree.
            m_authorizationService.deleteInheritedProjectLeaderPermissions(serviceUser, projectId);
            m_authorizationService.updateInheritedProjectLeaders(serviceUser, movingProjectTree, true);

            // Update the search tracking
            addProjectsToTrackerForIndexing(movingProjectTree);
            // Remove any cached views from the tree
            invalidateViewsForProjectTree(serviceUser, movingProjectTree);
        }
        else
        {
            //We should update at least the value of parentProjectId for this projectId
            //because in this step only content children have been updated
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE, projectId);
        }

        // Audited with the parent found before the move.
        auditMoveOperation(user, movingProject.getId(), currentParentId, newParentId);

        // notify project observers of the change
        m_vizportalNotificationService.publish(
                Topic.PROJECT_ANCESTOR_CHANGED,
                new ProjectEventParams(
                        ImmutableMap.of(
                                siteId,
                                ImmutableList.copyOf(m_projectServiceHelper.getAllProjectsIdsInSubtree(siteId, projectId))
                        )
                )
        );

        return new com.elverel.domain.content.projects.Project(movingProject);
    }

    /**
     * Loads a user as the given service process user; any exception passes to the caller.
     */
    private IUser fetchTopLevelProjectOwner( IAuthenticatedUser serviceProcessUser, int ownerId ) throws Exception
    {
        return m_userService.getUserForId( serviceProcessUser, ownerId );
    }
}
