package com.elverel.domain.content.projects;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseContentMovedAuditEventDataBuilder;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.auditevent.ContainerChangeAuditEventHelpers;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.exceptions.ProjectNameExistsException;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.BadRequestException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.IAuditService;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider {
    /**
     * Resolved once from AuthorizableType.PROJECT, so owner-change notifications for projects use
     * the same content type string as the permission layer.
     */
    private static final String PROJECT_TYPE =
            IPendingItemsTracker.getContentTypeForPermissionEntityType(AuthorizableType.PROJECT);

    // <editor-fold desc="Constructor, DI'd Members, and bean setters">
    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IViewOptionService m_viewOptionService;
    private final IDatasourceService m_datasourceService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final ProjectServiceHelper m_projectServiceHelper;
    private final IProjectContentDao m_projectContentDao;
    private final ContainerChangeAuditEventHelpers m_containerChangeAuditEventHelpers;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    IFlowService m_flowService;
    @Autowired
    @Lazy
    IFlowDraftService m_flowDraftService;
    @Autowired
    IWorkbookService m_workbookService;
    /**
     * This is Optional because no metric service bean may exist.
     */
    @Autowired
    Optional<IMetricService> m_metricService;
    @Autowired
    IAuditService m_auditService;
    // </editor-fold>

    // <editor-fold desc="IProjectService Methods">
    @Override
    @Transactional
    public IProject createTopLevelProjectForUser(final IAuthenticatedUser serviceProcessUser, final int ownerId) {
        final int siteId = serviceProcessUser.getSiteId();
        // The caller must be the site's service process user. This is checked before any lookup,
        // so other callers learn nothing about whether the owner exists.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("Requires the service process user for the target site: %d", siteId));
        }

        // A null result is handled below. Visibility exceptions from the lookup are converted by
        // the wrapper rather than reaching the caller directly.
        final IUser userById = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> getMangedUserById(serviceProcessUser, ownerId));
        if (userById == null) {
            throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    String.format("User with id %d could not be found on in site: %d.", ownerId, siteId));
        }

        // The new top-level project is named after the owner's e-mail address.
        final String newProjectName = userById.getEmail();

        // A null parent id means top level, so the duplicate check covers only top-level projects
        // in the owner's site with the same e-mail name.
        final IProject existingProject =
                m_projectDao.findBySiteIdAndParentIdAndName(userById.getSiteId(), null, newProjectName);

        if (existingProject != null) {
            throw new ProjectNameExistsException(ProjectErrorCode.PROJECT_NAME_ALREADY_EXISTS,
                    "Project with name " + newProjectName + " already exists at this level, cannot create.");
        }

        com.elverel.domain.content.projects.entity.Project personalProject =
                new com.elverel.domain.content.projects.entity.Project();
        personalProject.setName(newProjectName);
        personalProject.setOwnerId(ownerId);
        personalProject.setSiteId(serviceProcessUser.getSiteId());
        // Each new project gets a fresh random UUID string as its LUID.
        personalProject.setLuid(UUID.randomUUID().toString());
        // This must stay ahead of the tracker calls, because they read personalProject.getId().
        m_projectDao.persist(personalProject);

        final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
        pendingItemsTracker.scheduleOwnerChangeNotification(PROJECT_TYPE, personalProject.getId());
        pendingItemsTracker.scheduleForIndexing(
                SearchIndexEntityType.PROJECT,
                IPendingSearchUpdate.IndexOperation.UPDATE,
                personalProject.getId());

        // The entity is wrapped so callers get an IProject rather than the persistence entity.
        return new Project(personalProject);
    }
    // </editor-fold>


    // <editor-fold desc="IProjectResourceService Methods">
    @Override
    @Transactional
    public IProject moveProject(
            final IAuthenticatedUser user,
            final int projectId,
            final Integer newParentId) {
        final int siteId = user.getSiteId();

        final BaseContentMovedAuditEventDataBuilder auditEventDataBuilder =
                m_containerChangeAuditEventHelpers.getContainerMovedAuditEventDataBuilder();
        final AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(user, auditEventDataBuilder,
                m_containerChangeAuditEventHelpers);
        // Everything runs inside the audit wrapper, so the builder fields set below describe the
        // move. Any exception thrown here surfaces through wrapper.audit.
        return wrapper.audit(() -> {
            final com.elverel.domain.content.projects.entity.Project projectToMove =
                    m_projectDao.findBySiteIdAndId(siteId, projectId);
            if (projectToMove == null) {
                throw new NotFoundException(
                        CommonErrorCode.PROJECT_NOT_FOUND,
                        "Project with id " + projectId + " could not be found.");
            }

            // This stays null when newParentId is null, meaning the project moves to the top
            // level.
            com.elverel.domain.content.projects.entity.Project targetProject = null;
            if (newParentId != null) {
                targetProject = m_projectDao.findBySiteIdAndId(siteId, newParentId);

                if (targetProject == null) {
                    throw new NotFoundException(
                            CommonErrorCode.PROJECT_NOT_FOUND,
                            "Target project with id " + newParentId + " could not be found.");
                }
            }

            // A blank or null name is rejected before authorization is checked.
            if (StringUtils.isBlank(projectToMove.getName())) {
                throw new BadRequestException(
                        ProjectErrorCode.PROJECT_NAME_CANNOT_BE_EMPTY,
                        "Cannot move a project with a blank (or null) name.");
            }

            // The caller needs full rights or project ownership on the moved project. When a
            // parent is given, the same is required on that parent as well.
            m_authorizationService.validateFullOrProjectOwner(
                    user,
                    AuthorizableType.PROJECT,
                    projectId,
                    "move a project");

            if (targetProject != null) {
                m_authorizationService.validateFullOrProjectOwner(
                        user,
                        AuthorizableType.PROJECT,
                        newParentId,
                        "move a project into this parent project");
            }

            auditEventDataBuilder.setContentLuid(projectToMove.getLuid());
            auditEventDataBuilder.setContentName(projectToMove.getName());
            // This is read before setParentId below, so it records the project's path at its old
            // location.
            auditEventDataBuilder.setFoundLocation(m_containerChangeAuditEventHelpers
                    .getProjectPath(projectToMove));
            if (targetProject != null) {
                auditEventDataBuilder.setContainerLuid(targetProject.getLuid());
            } else {
                auditEventDataBuilder.setContainerLuid(null);
            }
            // This is also taken before the parent changes, so it names the old container.
            auditEventDataBuilder.setOldContainerName(m_containerChangeAuditEventHelpers
                    .getProjectNameForContainer(projectToMove));

            if (targetProject != null) {
                projectToMove.setParentId(targetProject.getId());
                auditEventDataBuilder.setNewContainerName(m_containerChangeAuditEventHelpers
                        .getProjectNameForContainer(targetProject));
                // This is computed after setParentId, so it gives the project's path under the new
                // parent.
                auditEventDataBuilder.setTargetLocation(m_containerChangeAuditEventHelpers
                        .getProjectPath(projectToMove));
            }
            else {
                // set null parentId
                projectToMove.setParentId(null);
                // A top-level target is recorded as an empty container name with the path "/".
                auditEventDataBuilder.setNewContainerName("");
                auditEventDataBuilder.setTargetLocation("/");
            }


            return Project.fromProjectEntity(projectToMove);
        });
    }
    // </editor-fold>



    // <editor-fold desc="Transactional Helper Methods">

    @Transactional
    private void deletePageOfMetrics(final IAuthenticatedUser systemProcessUser, final List<IMetric> metrics) {
        // Optional.get throws if no IMetricService bean is present, so this may only be reached
        // when one is configured.
        for (final IMetric metric : metrics) {
            m_metricService.get().deleteMetric(systemProcessUser, metric.getId());
        }
    }

    @Transactional
    private void deletePageOfWorkbooks(final IAuthenticatedUser systemProcessUser, final List<IWorkbook> workbooks) {
        for (final IWorkbook workbook : workbooks) {
            m_workbookService.deleteWorkbookInternal(systemProcessUser, workbook.getId());
        }
    }

    @Transactional
    private void deletePageOfDatasources(final IAuthenticatedUser systemProcessUser, final List<IDatasource> datasources) {
        for (final IDatasource datasource : datasources) {
            m_datasourceService.deleteDatasourceInternal(systemProcessUser, datasource.getId());
        }
    }

    @Transactional
    private void deletePageOfFlows(final IAuthenticatedUser systemProcessUser, final List<IFlow> flows) {
        for (final IFlow flow : flows) {
            m_flowService.deleteFlowInternal(systemProcessUser, flow.getId());
        }
    }

    @Transactional
    private void deletePageOfFlowDrafts(final IAuthenticatedUser systemProcessUser, final List<Integer> flowDraftIds) {
        // Drafts are deleted by id in a single call rather than one at a time.
        m_flowDraftService.deleteDraftsById(systemProcessUser, flowDraftIds);
    }

    @Override
    @Transactional
    public void setProjectName(
            IAuthenticatedUser user,
            int projectId,
            String name) {
        // A null name fails here with NullPointerException. The length limit applies to the
        // trimmed value, so "  ab  " is checked and stored as "ab".
        name = name.trim();

        // Length is validated before the lookup, so an over-long name is rejected even when the
        // project does not exist.
        checkNameLength(name);
        com.elverel.domain.content.projects.entity.Project project = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);

        if (project == null) {
            throw new NotFoundException(
                    CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }

        // The tracker is fetched here and passed in, so the implementation schedules its follow-up
        // work on it.
        final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();

        setProjectNameImpl(pendingItemsTracker, user, project, name);
    }


    @Transactional
    @Override
    public void setProjectDescription(
            final IAuthenticatedUser user,
            final int projectId,
            String description) {
        // A null description fails here. The trimmed text is what gets length-checked and stored.
        description = description.trim();

        checkDescriptionLength(description, ProjectErrorCode.PROJECT_DESCRIPTION_GREATER_THAN_MAX_LENGTH);
        com.elverel.domain.content.projects.entity.Project project =
                m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);

        if (project == null) {
            throw new NotFoundException(
                    CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }

        final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
        setProjectDescriptionImpl(pendingItemsTracker, user, project, description);
    }
    // </editor-fold>
}
