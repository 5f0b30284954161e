package com.elverel.domain.content.projects;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.preconditions.IterablePreconditions;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.exceptions.ProjectDescriptionLengthExceededException;
import com.elverel.domain.content.projects.util.ProjectPathParser;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.UnicodeUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider {
    private static final Logger LOGGER;
    private final IAppConfig m_app;
    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IProjectContentDao m_projectContentDao;
    private final IFeatureActivationService m_featureActivationService;
    @Autowired
    IUserService m_userService;
    @Autowired
    IFavoritesService m_favoritesService;
    @Autowired
    @Lazy
    ILensService m_lensService;

    private void checkDescriptionLength(String description, IErrorCode errorCode) {
        int maxDescriptionLength = this.m_app.getInt("vizportal.max_description_length");
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new ProjectDescriptionLengthExceededException(errorCode, "Description cannot have more than " + maxDescriptionLength + " characters.", maxDescriptionLength);
        }
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Override
    public void setProjectOwner(IAuthenticatedUser user, int projectId, int ownerId) {
        com.elverel.domain.content.projects.entity.Project projectEntity = this.m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        projectEntity.setOwnerId(ownerId);
    }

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
        defaultProjectEntity.setSpecialId(1);
        defaultProjectEntity.setDescription(sourceProject.getDescription());
        defaultProjectEntity.setName(sourceProject.getName());
        defaultProjectEntity.setCreationTime(now);
        defaultProjectEntity.setPublishTime(now);
        defaultProjectEntity.setUpdateTime(now);
        this.m_projectDao.saveOrUpdate(defaultProjectEntity);
        LOGGER.info("Default project created from project: {}, in site: {}", sourceProject.getName(), siteId);
        return new Project(defaultProjectEntity);
    }

    private com.elverel.domain.content.projects.entity.Project getDefaultProjectFromDefaultSite() {
        ISite defaultSite = null;

        try {
            defaultSite = this.m_siteService.getSiteByUrlNamespace("");
        } catch (ContentNotFoundException e) {
            LOGGER.debug("Failed to find a default site, trying to find a default project across sites");
        }

        return defaultSite == null ? this.m_projectDao.findBySpecialId(1) : this.m_projectDao.findBySiteAndSpecialId(defaultSite.getId(), 1);
    }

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

            List<Integer> foundProjectIdsOwnedByUserId = this.m_projectDao.findIdsOwnedByUserIds(Lists.newArrayList(new Integer[]{userId}), -1, 1);
            return !foundProjectIdsOwnedByUserId.isEmpty();
        }
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void transferProjectOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        List<com.elverel.domain.content.projects.entity.Project> ownedProjects = this.m_projectDao.findByOwnerId(authenticatedUser.getSiteId(), oldUserId);

        for (com.elverel.domain.content.projects.entity.Project ownedProject : ownedProjects) {
            if (ownedProject.getSpecialId() == null) {
                ownedProject.setOwnerId(newUserId);
            } else {
                LOGGER.debug("Not transferring ownership of special project ID {}.", ownedProject.getId());
            }
        }
    }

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

    public Collection<IProjectName> getProjectNamesForMetricIds(IAuthenticatedUser user, List<Integer> metricIds) {
        FeatureFlags.verifyFeatureFlagSet(this.m_app, "MetricsProxy");
        IterablePreconditions.requireNotNullOrEmpty(metricIds);
        List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByMetricIds(metricIds);
        return (Collection)projectEntities.stream().map(ProjectName::new).collect(Collectors.toList());
    }

    public Collection<IProjectName> getProjectNamesForPublishedConnectionIds(IAuthenticatedUser user, List<Integer> publishedConnectionIds) {
        if (!this.m_app.getBool("features.PublishedConnectionContentManagementEnabled")) {
            throw new TableauRuntimeException("not implemented", new ServerStatusInfo(new TableauErrorCode(-1264588113), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        } else {
            List<com.elverel.domain.content.projects.entity.Project> projectEntities = this.m_projectDao.findByPublishedConnectionIds(publishedConnectionIds);
            return (Collection)projectEntities.stream().map(ProjectName::new).collect(Collectors.toList());
        }
    }

    public List<Integer> getExistingProjectIds(IAuthenticatedUser user, Collection<Integer> projectIds) {
        if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "the calling user must be a system admin, service process user, or site admin");
        } else {
            return this.m_projectDao.getExistingResourceIds(user.getSiteId(), projectIds);
        }
    }

    public List<IProjectName> getProjectAncestors(IAuthenticatedUser user, int projectId) {
        boolean hasReadCapability = this.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT, projectId, Cap.read);
        if (!user.isServiceProcessUser() && !hasReadCapability) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have 'view' permissions for project ID " + projectId);
        } else {
            List<Integer> projectIdsHierarchy = this.m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()) ? this.m_projectDao.findAncestorsByIdUsingProjectsContents(user.getSiteId(), projectId) : this.m_projectDao.findAncestorsById(user.getSiteId(), projectId);
            if (projectIdsHierarchy.size() < 1) {
                throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project with id " + projectId + " could not be found.");
            } else {
                return this.getProjectNames(projectIdsHierarchy);
            }
        }
    }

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
            return new Project(entity);
        }
    }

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
            return new Project(controllingProjectEntity);
        } else {
            return new Project(project);
        }
    }

    public Integer getProjectIdByProjectPath(IAuthenticatedUser user, String projectPath) {
        List<String> projectPathList = ProjectPathParser.parseProjectPath(projectPath);
        Integer projectId = this.m_projectDao.findProjectIdBySiteIdAndPath(user.getSiteId(), projectPathList);
        return projectId;
    }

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

    public List<Integer> getProjectDescendants(IAuthenticatedUser user, int topProjectId) {
        boolean isUserOwner = this.m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT, topProjectId);
        if (!isUserOwner) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have 'leader' permissions for project ID " + topProjectId);
        } else {
            IContentNode tree = this.m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()) ? this.m_projectContentDao.findDescendantsByIdUsingProjectsContents(topProjectId) : this.m_projectDao.findDescendantsById(topProjectId);
            return tree.toIdList();
        }
    }

    public Set<Integer> getFavoriteProjectIds(IAuthenticatedUser user) {
        return this.m_favoritesService.getTargetIdsByUserAndType(user, ContentType.PROJECT);
    }
}
