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

/**
 * The bean is registered under the name "VizPortalProjectService", so any qualifier that selects
 * this implementation must use exactly that string.
 */
@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider
{
  /**
   * This is a configuration key, not a length; the description limit is read under this key.
   */
  private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";
  /**
   * This is the enum constant's name, used as the content-type string when scheduling owner change
   * notifications.
   */
  private static final String PROJECT_TYPE = com.elverel.domain.content.ContentType.PROJECT.name();
  /**
   * Project names longer than this, measured after trimming, are rejected by checkNameLength.
   */
  private static final int MAX_NAME_LENGTH = 255;
  private static final int MAX_DELETE_PAGE_SIZE = 100;
  private static final Logger LOGGER = LoggerFactory.getLogger(ProjectService.class);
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
  private final IPendingItemsTrackerFactory m_trackerFactory;
  private final IVizportalNotificationService m_vizportalNotificationService;
  private final ProjectServiceHelper m_projectServiceHelper;
  private final IProjectContentDao m_projectContentDao;
  private final IFeatureActivationService m_featureActivationService;
  private final ProjectChangesObservationSupport m_projectChangeObservers;
  private final ISiteSettingsService m_siteSettingsService;
  private final IPublishedConnectionService m_publishedConnectionService;
  private final LocationChangeObservationSupport m_locationChangeObservers;
  private final ProjectOwnerChangeAuditEventHelpers m_projectOwnerChangeAuditEventHelpers;
  private final ContainerChangeAuditEventHelpers m_containerChangeAuditEventHelpers;
  private final IDatabaseService m_databaseService;
  private final IContentProvider m_databaseContentProvider;
  private final IDatabaseServiceFeatures m_databaseServiceFeatures;

  /**
   * Field-injected members are still null while the constructor runs, so the constructor must not
   * use them.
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
   * This is empty when no IMetricService bean exists, so callers must check for presence before
   * use.
   */
  @Autowired
  Optional<IMetricService> m_metricService;

  @Autowired
  IAuditService m_auditService;

  @Autowired
  IContentActionsPermissionsService m_contentActionsPermissionsService;

  @Autowired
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
   * A project created this way gets no parent. Any failure, including a checked exception, is
   * rethrown as InternalServerErrorException.
   */
  @Override
  public void assignDefaultCapabilities(final IAuthenticatedUser user, final int projectId)
  {
    try {
      this.populatePermissionsForNewProject(user, projectId, null);
    } catch (Exception ex) {
      throw new InternalServerErrorException(ex);
    }
  }

  /**
   * rollbackFor Exception makes checked exceptions roll back as well. REQUIRED joins a caller's
   * transaction if one is open.
   */
  @Override
  @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
  public IProject createProjectWithParentLuid(final IAuthenticatedUser user, final String name,
      final String description, final boolean controlledPermissionsEnabled,
      final boolean nestedProjectsPermissionsIncluded, final String parentProjectLuid)
  {
    com.elverel.domain.content.projects.entity.Project parentProject = null;

    if (parentProjectLuid != null) {
      // The lookup is limited to the caller's site, so a LUID from another site yields null and
      // ends in NotFoundException.
      parentProject = m_projectDao.getProjectByIdAndSiteId(parentProjectLuid, user.getSiteId());

      if (parentProject == null) {
        throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
            "Parent project with LUID " + parentProjectLuid + " could not be found.");
      }
    }

    // The private overload schedules the owner change notification and the index update on this
    // tracker.
    final IPendingItemsTracker tracker = m_trackerFactory.getTracker();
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
      // Permission is checked only for a service process user. siteId is taken as passed and is
      // not matched against the user's site.
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a service process user may retrieve all descendant project IDs");
    }

    return m_projectServiceHelper.getAllProjectsIdsInSubtree(siteId, rootProjectId);
  }

  @Override
  @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
  public IProject createProject(final IAuthenticatedUser user, final String name,
      final String description, final boolean controlledPermissionsEnabled,
      final boolean nestedProjectsPermissionsIncluded, final Integer parentProjectId)
  {
    IProject iProject;

    if (parentProjectId != null) {
      // The parent is first resolved through getProject with the caller. Its entity is then loaded
      // by ID, because the private overload works on the entity.
      iProject = this.getProject(user, parentProjectId);

      if (iProject == null) {
        throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
            "Parent project with ID " + parentProjectId + " could not be found.");
      }
    } else {
      iProject = null;
    }

    com.elverel.domain.content.projects.entity.Project parentProject = (iProject == null)
        ? null
        : m_projectDao.getProjectById(iProject.getId());

    final IPendingItemsTracker tracker = m_trackerFactory.getTracker();
    return this.createProject(tracker, user, name, description, controlledPermissionsEnabled,
        nestedProjectsPermissionsIncluded, parentProject);
  }

  @Override
  @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
  public IProject createTopLevelProjectForUser(final IAuthenticatedUser serviceProcessUser,
      final int ownerId)
  {
    // The project is top level, so the passed user must be a system or site admin, or
    // verifyUserIsServerOrSiteAdmin throws. Description "" trims to "".
    return this.createProject(serviceProcessUser, com.vallalor.core.Constants.ProjectConstants.USERS,
        "", true, true, null);
  }

  private IProject createProject(final IPendingItemsTracker tracker, final IAuthenticatedUser user,
      String name, String description, boolean controlledPermissionsEnabled,
      boolean nestedProjectsPermissionsIncluded,
      final com.elverel.domain.content.projects.entity.Project parentProject)
  {
    // Creating a top-level project requires an admin. Creating a nested project requires being
    // effective owner of the parent.
    if (parentProject == null) {
      // Only server admins or content admins can create TOP-LEVEL projects.
      verifyUserIsServerOrSiteAdmin(user);
    } else {
      verifyUserHasCreateOrMovePermission(user, parentProject.getId());
    }

    // Trimming comes before the length and duplicate checks, so " A " and "A" collide. A null name
    // or description throws NullPointerException.
    name = name.trim();
    description = description.trim();

    checkNameLength(name);
    checkDescriptionLength(description, ProjectErrorCode.PROJECT_DESCRIPTION_GREATER_THAN_MAX_LENGTH);

    final Integer parentProjectId = (parentProject == null ? null : parentProject.getId());

    // Names are unique per site and parent. A null parent ID means the top level.
    if (m_projectDao.findBySiteIdAndParentIdAndName(user.getSiteId(), parentProjectId,
        name) != null) {
      throw new ProjectNameExistsException(ProjectErrorCode.PROJECT_NAME_ALREADY_EXISTS,
          "Project with name " + name + " already exists at this level, cannot create.");
    }

    // Before we attempt to create the project, acquire the project hierarchy lock for that site
    // since all updates to the project hierarchy (including creating new projects) operate on
    // the same data.
    Integer controllingPermissionsProjectId = null;
    acquireProjectHierarchyLock(user.getSiteId());

    // Nested projects logic.
    if (parentProject != null) {
      // The caller's flags are overridden only when the parent has both flags true; otherwise they
      // are kept even if the parent has either flag set.
      boolean parentControlledPermissionsEnabled = parentProject.isControlledPermissionsEnabled();
      boolean parentNestedProjectsPermissionsIncluded =
          parentProject.isNestedProjectsPermissionsIncluded();

      // If the parent project passes its permissions down to nested projects, cascade the parent
      // project values. Otherwise, the values passed in are kept.
      if (parentControlledPermissionsEnabled && parentNestedProjectsPermissionsIncluded) {
        // The controlling ID always names the root of the locked chain. For example, parent 7 with
        // no controlling ID gives the child 7, and a parent whose controlling ID is 3 gives the
        // child 3.
        controlledPermissionsEnabled = parentControlledPermissionsEnabled;
        nestedProjectsPermissionsIncluded = parentNestedProjectsPermissionsIncluded;

        // If the parent project has no controlling permissions project of its own, it is the
        // 'controlling' permissions project. Otherwise, its controlling project is inherited.
        controllingPermissionsProjectId =
            (parentProject.getControllingPermissionsProjectId() != null
                ? parentProject.getControllingPermissionsProjectId() : parentProject.getId());
      }
    }

    final com.elverel.domain.content.projects.entity.Project newProjectEntity =
        this.createProjectEntity(user, name, description, controlledPermissionsEnabled,
            nestedProjectsPermissionsIncluded, parentProjectId, controllingPermissionsProjectId);

    // This must follow createProjectEntity, which flushes and refreshes the entity so the
    // database-assigned ID exists.
    this.populatePermissionsForNewProject(user, newProjectEntity.getId(), parentProject);

    // The audit receives its own Project wrapper, and the caller gets a separate one built from
    // the same entity.
    final IProject iProject = new Project(newProjectEntity);
    m_auditService.auditCreateProject(user.getUserId(), iProject);

    // Schedule owner change notification.
    tracker.scheduleOwnerChangeNotification(PROJECT_TYPE, newProjectEntity.getId());

    // Schedule for (re)indexing or updating.
    tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE,
        newProjectEntity.getId());

    return new Project(newProjectEntity);
  }

  private void verifyUserIsServerOrSiteAdmin(final IAuthenticatedUser user)
  {
    if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          String.format("User %s is not a system admin or content admin.", user.getName()));
    }
  }

  /**
   * A null parent falls back to the admin check. From createProject this argument is never null,
   * because a null parent is handled before the call.
   */
  private void verifyUserHasCreateOrMovePermission(final IAuthenticatedUser user,
      final Integer parentProjectId)
  {
    if (parentProjectId == null) {
      verifyUserIsServerOrSiteAdmin(user);
    } else {
      // Effective ownership of the parent project is what grants the right to create under it.
      if (!m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT,
          parentProjectId)) {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            String.format("User %s is not a project leader for project '%s'", user.getName(),
                parentProjectId));
      }
    }
  }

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

    m_projectDao.persist(project);

    // We need to flush synchronously here so that the database assigns the ID to the
    // project entity.
    m_persistenceContextDao.flush();

    // Actually read the object back from the database
    // so we have a properly configured entity.
    m_projectDao.refresh(project);

    // Record the parent project on the new project's project content row.
    setParentProjectIdForProject(project.getId(), parentProjectId, user.getSiteId());

    // The user is made a site member only after the project row and its parent link are written.
    this.m_userService.ensureSiteMembership(user);

    return project;
  }

  /**
   * This expects a PROJECT content row for the new project to exist after the flush. If none
   * exists, NotFoundException rolls back the surrounding transaction.
   */
  private void setParentProjectIdForProject(final int projectId, final Integer parentProjectId,
      final int siteId)
  {
    final ProjectContentEntity projectContentEntity =
        m_projectContentDao.getProjectContentByContentIdAndContentType(siteId, projectId,
            com.elverel.domain.content.ContentType.PROJECT);

    if (projectContentEntity != null) {
      projectContentEntity.setProjectId(parentProjectId);
      // The flush writes the parent link right away, before permissions are populated for the new
      // project.
      m_persistenceContextDao.flush();
    } else {
      throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
          "Project with id " + projectId + " could not be found.");
    }
  }

}
