package com.elverel.domain.content.projects;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serves projects both as a project service and as a content and permission provider for
 * ContentType.PROJECT. It also resolves parent projects for other content types, choosing the
 * legacy column or the content table by the RefactorProject feature.
 */
@Component("VizPortalProjectService")
public class ProjectService
  implements IProjectService,
             IContentPermissionProvider,
             IContentProvider
{
    static private final Logger LOGGER = LoggerFactory.getLogger(ProjectService.class);

    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;

    private final IProjectContentDao m_projectContentDao;

    private final IFeatureActivationService m_featureActivationService;

    private final IPublishedConnectionService m_publishedConnectionService;

    @Autowired
    IFlowService m_flowService;
    @Autowired
    @Lazy
    IDataRoleService m_dataRoleService;
    @Autowired
    @Lazy
    ILensService m_lensService;

    @Autowired
    IWorkbookService m_workbookService;

    /**
     * Rolls back on any Exception, checked ones included, not only on runtime exceptions.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setAdminInsightsFlag(IAuthenticatedUser authenticatedUser, String luid, boolean isAdminInsightsFlag)
    {
        // The admin check runs before the lookup, so a non-admin is refused even for a LUID that
        // does not exist.
        verifyUserIsServerOrSiteAdmin(authenticatedUser);
        IProject project = findByUserAndLuid(authenticatedUser, luid);
        if (project == null) throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project not found: luid=" + luid);

        // Simply update the is_admin_insights_flag.
        m_projectDao.setAdminInsightsFlag(project.getId(), project.getSiteId(), isAdminInsightsFlag);
    }

    /**
     * Read-only and without an admin check. Results are limited to the caller's site.
     */
    public List<IProject> getAdminInsightsProjects(IAuthenticatedUser authenticatedUser)
    {
        final List<com.elverel.domain.content.projects.entity.Project> adminInsightsProjects =
            m_projectDao.findAdminInsightsProjectsBySiteId(authenticatedUser.getSiteId());
        final List<IProject> convertedProjects = new ArrayList<>();
        for (com.elverel.domain.content.projects.entity.Project project : adminInsightsProjects)
        {
            convertedProjects.add(new Project(project));
        }
        return convertedProjects;
    }

    /**
     * Deletes each admin-insights project on the caller's site, stopping at the first caught
     * exception. A permission or invalid-parameter failure returns false and leaves any remaining
     * projects undeleted.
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

    @Override
    public List<ContentType> handledContentTypes()
    {
        return Lists.newArrayList(ContentType.PROJECT);
    }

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

        // The project's own id is passed as both content id and container id, with
        // ContainerType.Project, so the project is looked up as its own container.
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
            // Role data is just the project owner's id, wrapped in a one-element set.
            permissionData.setDirectRoleIds(Sets.newHashSet(contentItem.getOwnerId()));
        }
        return permissionData;
    }

    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser,
                                                                ContentType contentType,
                                                                List<UUID> contentLuids,
                                                                PermissionDataParams optionalParams)
    {
        // Only projects are handled, and any other type is rejected before the null check on the
        // LUID list.
        if (contentType != ContentType.PROJECT)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                "Cannot handle content type :" + contentType.toString());
        }

        // A null list returns an empty mutable map with no authorization call. An empty list still
        // makes the calls and yields whatever those return.
        if (null == contentLuids)
        {
            return new HashMap<>();
        }

        AuthorizableType authorizableType = AuthorizableType.PROJECT;
        Map<Integer, String> idToLuidMap = new HashMap<>();
        Map permissionSetsParams = new HashMap<>();
        Map<Integer, Set<Integer>> contentToRoleIdMap = new HashMap<>();
        boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;

        // LUIDs that getProjectsByLuids does not return get no entry in the result.
        Collection<IProject> projects = getProjectsByLuids(authUser, contentLuids);
        for (IProject project : projects)
        {
            int projectId = project.getId();
            idToLuidMap.put(projectId, project.getLuid());
            permissionSetsParams.put(projectId,
                                     PermissionsUtils.getPermissionSetParamsForContentAndContainer(
                                         authorizableType, projectId, projectId, ContainerType.Project));
            // The role map stays empty when role data is not requested.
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

    @Override
    public IContentItem getItemById(IAuthenticatedUser authenticatedUser, ContentType contentType, int id)
    {
        // Any other content type fails with IllegalArgumentException, not with the domain's
        // InvalidParameterException.
        if (contentType != ContentType.PROJECT)
        {
            throw new IllegalArgumentException("Project Service does not handle content type " + contentType);
        }
        // Lookup is scoped to the caller's site, so an id from another site is reported as not
        // found.
        IContentItem contentItem = findBySiteIdAndId(authenticatedUser, authenticatedUser.getSiteId(), id);
        if (contentItem == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
        }

        return contentItem;
    }

    @Override
    public IContentItem getByLuid(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID luid)
    {
        // The content type argument is not checked, and the LUID is always resolved as a project.
        IContentItem contentItem = findByUserAndLuid(authenticatedUser, luid.toString());

        if (contentItem == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
        }
        return contentItem;
    }

    @Override
    @Instrumented("service.project.getParentProject")
    public IProject getParentProject(IAuthenticatedUser authenticatedUser, ContentType contentType, int id)
    {
        // The content-to-project table is used only when RefactorProject is active for the
        // caller's site.
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor projct is not enabled");
        }

        // Denied external content is an error here, whereas the list variants return an empty
        // result instead.
        if (isExternalContentDenied(contentType, authenticatedUser))
        {
            throw new PermissionDeniedException(CommonErrorCode.PROJECT_EXTERNAL_CONTENT_NOT_ALLOWED,
                                                "Denied to access external container " + contentType);
        }

        // The lookup is scoped to the caller's site.
        return m_projectContentDao.getProjectByContentIdAndType(authenticatedUser.getSiteId(), id, contentType);
    }

    public List<IProject> getParentProjectsForContentIds(IAuthenticatedUser authenticatedUser,
                                                         ContentType contentType,
                                                         Collection<Integer> contentIds)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor projct is not enabled");
        }

        // Unlike getParentProject, denied external content yields an immutable empty list rather
        // than an exception.
        if (isExternalContentDenied(contentType, authenticatedUser))
        {
            return Collections.emptyList();
        }

        List<Integer> projectIds =
            m_projectContentDao.getProjectIdsByContentIdsAndType(authenticatedUser.getSiteId(), contentType, contentIds);

        final List<IProject> convertedProjects = new ArrayList<>();

        // Skips the entity query when no content maps to a project. The result is then an empty
        // mutable list.
        if (!projectIds.isEmpty())
        {
            final Collection<com.elverel.domain.content.projects.entity.Project> projectList =
                m_projectDao.findByIdsAndLoadAssociations(projectIds);
            for (com.elverel.domain.content.projects.entity.Project project : projectList)
            {
                convertedProjects.add(new Project(project));
            }
        }

        return convertedProjects;
    }

    public List<IProject> getParentProjectsForContentIdsAndTypes(IAuthenticatedUser authenticatedUser,
                                                                 Multimap<ContentType, Integer> contentTypeIdMap)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Refactor project is not enabled");
        }

        // External contents the user may not see are removed from the request before the lookup,
        // so they simply produce no project.
        List<Integer> projectIds = m_projectContentDao.getProjectIdsByContentIdsAndTypes(authenticatedUser.getSiteId(),
                                                                                         filterExternalContents(contentTypeIdMap, authenticatedUser));

        final List<IProject> convertedProjects = new ArrayList<>();

        if (!projectIds.isEmpty())
        {
            final Collection<com.elverel.domain.content.projects.entity.Project> projectList =
                m_projectDao.findByIdsAndLoadAssociations(projectIds);
            for (com.elverel.domain.content.projects.entity.Project project : projectList)
            {
                convertedProjects.add(new Project(project));
            }
        }

        return convertedProjects;
    }

    public Map<ContentType, Map<Integer, IProject>> getContentTypeIdProjectMap(
        IAuthenticatedUser authenticatedUser, Multimap<ContentType, Integer> contentTypeIdMap)
    {
        Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap = new HashMap<>();
        // Returns a new mutable map without any DAO call. Unlike the sibling lookups, this method
        // does not check the RefactorProject feature.
        if (contentTypeIdMap.isEmpty())
        {
            return contentTypeIdProjectMap;
        }

        // prepare return object
        for (ContentType contentType : contentTypeIdMap.keys())
        {
            // Every requested type gets an inner map before any lookup. The get at the end of the
            // loop below then returns a map for filtered-out types too, and they come back empty.
            // Multimap.keys() repeats a key once per value, but re-putting an empty map here loses
            // nothing.
            contentTypeIdProjectMap.put(contentType, new HashMap<>());
        }

        List<ProjectContentEntity> projectsContents =
            m_projectContentDao.getProjectsContentsByContentIdsAndTypes(authenticatedUser.getSiteId(),
                                                                        filterExternalContents(contentTypeIdMap, authenticatedUser));
        // A null or empty result returns the pre-seeded map, with an empty inner map per type.
        if (projectsContents == null || projectsContents.isEmpty())
        {
            return contentTypeIdProjectMap;
        }

        // Collecting to a set drops duplicate and null project ids before the entity query.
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
            projectIdToProjectMap.put(p.getId(), new Project(p));
        }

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
            // If a project id had no loaded entity, the lookup yields null and the content maps to
            // null rather than being skipped.
            contentIdToProject.put(contentId, projectIdToProjectMap.get(projectId));
        }

        return contentTypeIdProjectMap;
    }

    @Override
    public IProject getParentProjectForContentItem(IAuthenticatedUser authenticatedUser, IContentItem contentItem)
    {
        // The legacy column is read only when the feature is off and the item is internal.
        // External items always take the else branch, and getParentProject throws
        // FeatureDisabledException for them when the feature is off.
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

    @VisibleForTesting
    Integer getParentProjectIdLegacy(IContentItem contentItem)
    {
        // Throws ClassCastException if the item does not implement IContentItemWithProjectId.
        return ((IContentItemWithProjectId)contentItem).getParentProjectIdLegacy();
    }

    @Override
    public Map<Integer, IProject> getContentIdToProjectMap(IAuthenticatedUser authenticatedUser,
                                                                    ContentType contentType,
                                                                    Collection<Integer> contentIds)
    {
        if (!m_featureActivationService.isFeatureActive("RefactorProject", authenticatedUser.getSiteId()))
        {
            // With the feature off, items are loaded as the site's service process user, so the
            // caller's own permissions do not narrow which items come back. The site check below
            // is the only caller-based restriction on this path.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                authenticatedUser.getSiteId());

            Collection<? extends IContentItem> contentItems = null;

            switch (contentType)
            {
            case WORKBOOK:
                // Each branch copies the results into a HashSet.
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
            // Types without a lookup here are rejected with FeatureDisabledException, even though
            // the feature gate itself is off on this path.
            default:
                throw new FeatureDisabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED,
                    "Content Type support not implemented :" + contentType);
            }

            // An empty item set passes allMatch, so no ids found never triggers the exception.
            // Service process users and system admins may read items from other sites.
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

            // Collectors.toMap throws IllegalStateException if two returned projects share an id,
            // so getProjectsForIds must not return duplicates.
            Map<Integer, IProject> parentProjectIdsToProjectsMap = getProjectsForIds(serviceProcessUser, parentProjectIds)
                            .stream().collect(Collectors.toMap(ISearchServiceItem::getId, item -> item));
            Map<Integer, IProject> contentIdToProject = new HashMap<>();
            for (IContentItem contentItem : contentItems)
            {
                // Every loaded item gets an entry. It maps to null when it has no legacy parent id
                // or its parent project was not returned.
                contentIdToProject.put(contentItem.getId(), parentProjectIdsToProjectsMap.getOrDefault(getParentProjectIdLegacy(contentItem), null));
            }
            return contentIdToProject;
        }

        // Denied external types yield an immutable empty map, not an exception.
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
            // Caches one Project wrapper per project id, so contents sharing a project get the
            // same instance and it is wrapped only once.
            if (projectIdToProjectMap.containsKey(projectContent.getProjectId()))
            {
                contentIdToProjectMap.put(projectContent.getContentId(), projectIdToProjectMap.get(projectContent.getProjectId()));
            }
            else
            {
                // A content row with no loaded project still gets an entry, mapped to null.
                if (projectContent.getProject() == null)
                {
                    contentIdToProjectMap.put(projectContent.getContentId(), null);
                }
                else
                {
                    IProject project = new Project(projectContent.getProject());
                    contentIdToProjectMap.put(projectContent.getContentId(), project);
                    projectIdToProjectMap.put(project.getId(), project);
                }
            }
        }

        return contentIdToProjectMap;
    }
}
