package com.elverel.api.clientxml.impl;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.viewmodels.DatasourcePermissionsViewModel;
import com.elverel.api.clientxml.viewmodels.GrantedCapabilityViewModel;
import com.elverel.api.clientxml.viewmodels.GranteeViewModel;
import com.elverel.api.clientxml.viewmodels.GranteesViewModel;
import com.elverel.api.clientxml.viewmodels.LexiconViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectPermissionsViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.SiteUserViewModel;
import com.elverel.api.clientxml.viewmodels.TagModelList;
import com.elverel.api.clientxml.viewmodels.ThumbnailUserContentViewModel;
import com.elverel.api.clientxml.viewmodels.ThumbnailUserViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.WorkbookPermissionsViewModel;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.util.PermissionsHelper;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.bind.JAXBElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Builds the JAXB view models returned by the client XML API from the project, workbook,
 * datasource, user, group, tag and site services.
 */
@Component
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_EXCEPTION", justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);
    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final ITagService m_tagService;
    private final IInternationalizationService m_i18nService;
    private final ISiteService m_siteService;

    /**
     * Returns null when the workbook has no thumbnail user id or the referenced user or group
     * cannot be found. Otherwise exactly one argument of the resulting view model is set: the user
     * content for a positive id, the group content otherwise.
     */
    private ThumbnailUserViewModel createThumbnailUserViewModel(
            IAuthenticatedUser user,
            IWorkbook workbook,
            LanguageCode languageCode)
    {
        ThumbnailUserViewModel thumbnailUserViewModel = null;
        if (workbook.getThumbUserId() != null)
        {
            // An id of -7 selects group 7. An id of 0 takes the group branch and looks up group 0.
            if (workbook.getThumbUserId() > 0)
            {
                IUser thumbUser = getUser(user,workbook.getThumbUserId());
                if (thumbUser == null)
                {
                    return null;
                }
                ThumbnailUserContentViewModel thumbnailUserContentViewModel =
                    m_viewObjectFactory.createThumbnailUserContentViewModel(
                        thumbUser.getId(),
                        m_userService.getFullyQualifiedName(thumbUser.getId()),
                        thumbUser.getSystemUser().getFriendlyName());
                thumbnailUserViewModel = m_viewObjectFactory.createThumbnailUserViewModel(thumbnailUserContentViewModel,null);
            }
            else
            {
                // A non-positive thumbnail user id refers to a group, stored negated.
                IGroup thumbGroup = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_groupService
                        .findGroupById(user,(-1) * workbook.getThumbUserId()));
                if (thumbGroup == null)
                {
                    return null;
                }
                ThumbnailUserContentViewModel thumbnailUserContentViewModel =
                    m_viewObjectFactory.createThumbnailUserContentViewModel(
                        thumbGroup.getId(),
                        m_groupService.constructFullyQualifiedName(
                            thumbGroup.getDomain().getName(),
                            thumbGroup.getName()),
                        m_i18nService.getGroupName(thumbGroup.getName(), languageCode));
                thumbnailUserViewModel = m_viewObjectFactory.createThumbnailUserViewModel(null, thumbnailUserContentViewModel);
            }
        }
        return thumbnailUserViewModel;
    }

    /**
     * Gets the content type from the string representation based on url.
     *
     * @param objectType the object type
     * @return the content type
     */
    private ContentType getContentType(String objectType)
    {
        // Both null and an unrecognized string give null. Matching is case-sensitive.
        if (objectType == null)
        {
            return null;
        }

        switch (objectType)
        {

            case "workbook":
                return ContentType.WORKBOOK;
            case "datasource":
                return ContentType.DATASOURCE;
            case "view":
                return ContentType.VIEW;
            case "project":
                return ContentType.PROJECT;
            default:
                return null;
        }
    }

    /**
     * Gets the template type from string representation based on url.
     *
     * @param objectType the object type
     * @return the template type
     */
    private IPermissionTemplate.TemplateType getTemplateType(String objectType)
    {
        // Both null and an unrecognized string give null. "view" and "project" have no template
        // type.
        if (objectType == null)
        {
            return null;
        }

        switch (objectType)
        {
            case "datasource":
                return IPermissionTemplate.TemplateType.Datasource;
            case "workbook":
                return IPermissionTemplate.TemplateType.Workbook;
            default:
                return null;
        }
    }

    /**
     * Builds the project lexicon for the caller from the project, its owner, its parent project
     * id, its permission templates and a lexicon filtered by threshold and content type.
     */
    @Override
    public JAXBElement<ProjectLexiconViewModel> getProjectLexiconViewModel(
            IAuthenticatedUser user,
            String localizedProjectName,
            Integer threshold,
            String objectType,
            Integer parentProjectId,
            LanguageCode languageCode)
            throws ContentNotFoundException, PermissionDeniedException
    {
        IProject project = getProjectByLocalizedName(user, localizedProjectName, parentProjectId, languageCode);

        IUser projectOwner = getUser(user, project.getOwnerId());

        IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);

        // 0 is passed when the project has no parent project.
        Integer parentProjectsId = 0;

        if (parentProject != null)
        {
            parentProjectsId = parentProject.getId();
        }

        ProjectViewModel projectViewModel =
            m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectsId);
        // Only "workbook" and "datasource" yield a template type. Any other or null objectType
        // passes a null template type.
        ProjectPermissionsViewModel permissionsViewModel = createProjectPermissionsViewModelWithTemplates(
            user,
            project,
            getTemplateType(objectType),
            languageCode);
        // Likewise, an unrecognized or null objectType gives a null content type for the lexicon.
        ContentType contentType = getContentType(objectType);
        LexiconViewModel lexiconViewModel = getLexiconViewModel(user, threshold, contentType, languageCode);
        ProjectLexiconViewModel projectLexiconViewModel = m_viewObjectFactory.createProjectLexiconViewModel(
            project,
            permissionsViewModel,
            lexiconViewModel,
            projectViewModel,
            languageCode);
        return m_viewObjectFactory.createProjectLexiconViewModelRootElement(projectLexiconViewModel);
    }

    /**
     * Project permissions come from the project's templates for templateType. The grantee list
     * inside permsViewModel is filled in place, and its count is the number of distinct grantees.
     */
    private ProjectPermissionsViewModel createProjectPermissionsViewModelWithTemplates(final IAuthenticatedUser user,
            final IProject project,
            final IPermissionTemplate.TemplateType templateType, final LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        final ProjectPermissionsViewModel permsViewModel = m_viewObjectFactory.createProjectPermissionsViewModel();

        final List<GranteeViewModel> granteeList = permsViewModel
                .getProjects().getProject().getGrantees().getGrantee();

        final List<ExplicitPermission> permissions = fetchAppropriatePermissionsForResource(
                user, ContentType.PROJECT, templateType, project.getId());

        final int count = computeResourcePermissions(user, granteeList, permissions, languageCode);
        permsViewModel.getProjects().getProject().getGrantees().setCount(count);
        permsViewModel.setProjectControlledPermissions(project.isControlledPermissionsEnabled());
        return permsViewModel;
    }

    private WorkbookPermissionsViewModel createWorkbookPermissionsViewModel(
            IAuthenticatedUser user,
            IWorkbook workbook,
            Collection<IView> views,
            LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        WorkbookPermissionsViewModel permsViewModel = m_viewObjectFactory.createWorkbookPermissionsViewModel(views);

        List<WorkbookPermissionsViewModel.Views.View> permsViewList = permsViewModel.getViews().getView();
        // The first entry of the view list is treated as the workbook's own entry and is never
        // removed. Only the entries after it are views. next() throws NoSuchElementException if
        // the factory returns an empty list.
        Iterator<WorkbookPermissionsViewModel.Views.View>  it = permsViewList.iterator();

        // We need to walk the child views.

        // First, do the work for the already retrieved workbook perms.
        WorkbookPermissionsViewModel.Views.View wbPerm = it.next();

        GranteesViewModel wbGrantees = wbPerm.getGrantees();
        List<GranteeViewModel> wbGranteeList = wbGrantees.getGrantee();

        // The supported container permissions are read as the service process user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                user.getSiteId());
        // This is the baseline a view's permissions must differ from for the view to be listed. It
        // is read as the service process user, not as the caller.
        Set<ExplicitPermission> wbPermSet = m_authorizationService.getSupportedContainerPermissions(
                serviceProcessUser, AuthorizableType.WORKBOOK, workbook.getId(), AuthorizableType.VIEW);

        List<ExplicitPermission> wbPerms = fetchAppropriatePermissionsForResource(
                user,
                ContentType.WORKBOOK,
                IPermissionTemplate.TemplateType.Workbook,
                workbook.getId());

        int wbCount = computeResourcePermissions(user, wbGranteeList, wbPerms, languageCode);

        wbGrantees.setCount(wbCount);

        while (it.hasNext())
        {
            WorkbookPermissionsViewModel.Views.View permsView = it.next();

            GranteesViewModel viewGrantees = permsView.getGrantees();

            List<GranteeViewModel> viewGranteeList = viewGrantees.getGrantee();

            // The view is looked up by repository URL as the calling user. The parent project
            // below is looked up as the service process user.
            IView view =  m_workbookService.getView(user, permsView.getRepositoryUrl());

            List<ExplicitPermission> viewPerms = fetchAppropriatePermissionsForResource(
                    user,
                    ContentType.VIEW,
                    IPermissionTemplate.TemplateType.Workbook,
                    view.getId());

            Set<ExplicitPermission> viewPermSet = Sets.newHashSet(viewPerms);

            int count = 0;

            // If the view set is the exact same as the workbook set, the view has no
            // special permissions and should not be included in the response.
            if (!wbPermSet.equals(viewPermSet))
            {
                count = computeResourcePermissions(user, viewGranteeList, viewPerms, languageCode);
            }
            // A view is dropped both when its set equals the workbook baseline and when none of
            // its grantees resolve. Removing through the iterator lets the loop go on without a
            // ConcurrentModificationException.
            if (count == 0)
            {
                it.remove();
                continue;
            }
            viewGrantees.setCount(count);
        }

        // This is set after the removals, so it counts the workbook entry plus the views that kept
        // grantees. For example, a workbook with 4 views of which only 1 differs gives 2.
        permsViewModel.getViews().setCount(permsViewList.size());

        // The parent project is looked up as the service process user.
        IProject project = m_projectService.getParentProjectForContentItem(
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                workbook);

        permsViewModel.setProjectControlledPermissions(project.isControlledPermissionsEnabled());
        permsViewModel.setPublishedAllSheets(workbook.getPublishedAllSheets());

        return permsViewModel;
    }

    /**
     * Datasource permissions use the Datasource template type when the caller cannot read the
     * datasource's own permissions.
     */
    private DatasourcePermissionsViewModel createDatasourcePermissionsViewModel(
            IAuthenticatedUser user,
            IDatasource datasource, LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        DatasourcePermissionsViewModel permsViewModel = m_viewObjectFactory.createDatasourcePermissionsViewModel();

        List<GranteeViewModel> granteeList = permsViewModel
                .getDatasources().getDatasource().getGrantees().getGrantee();

        final List<ExplicitPermission> permissions = fetchAppropriatePermissionsForResource(
                user, ContentType.DATASOURCE, IPermissionTemplate.TemplateType.Datasource, datasource.getId());

        final int count = computeResourcePermissions(user, granteeList, permissions, languageCode);

        permsViewModel.getDatasources().getDatasource().getGrantees().setCount(count);
        // Here the parent project is read as the calling user, unlike the workbook case.
        IProject project = m_projectService.getParentProjectForContentItem(user, datasource);
        permsViewModel.setProjectControlledPermissions(project.isControlledPermissionsEnabled());
        return permsViewModel;
    }

    /**
     * Fills granteeList in place with one entry per distinct grantee, in the order each is first
     * seen, and returns how many there are. Group and user ids are kept in separate maps, so a
     * group and a user with the same id remain two grantees. A grantee whose lookup returns null
     * is never cached, so it is looked up again for each of its permissions; those permissions are
     * dropped and the grantee is not counted.
     */
    private int computeResourcePermissions(
            final IAuthenticatedUser user, final List<GranteeViewModel> granteeList,
            final List<ExplicitPermission> permissions, final LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // Gather all the group grantees that have permissions.
        final Map<Integer, GranteeViewModel> groups = Maps.newHashMap();

        // Gather all the user grantees that have permissions.
        final Map<Integer, GranteeViewModel> users = Maps.newHashMap();

        // Get the list of capabilities that we can apply to each grantee
        final List<Cap> allCapabilities = m_authorizationService.getAllCapabilities();

        for (ExplicitPermission permission : permissions)
        {
            GranteeViewModel granteeViewModel;
            boolean granteeExists = true;
            Boolean isAllowed;

            // Handle permission.
            if (permission.getGranteeType() == IPermission.GranteeType.Group)
            {
                int groupId = permission.getGranteeId();
                granteeViewModel = groups.get(groupId);
                if (granteeViewModel == null)
                {
                    IGroup granteeGroup = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_groupService
                            .findGroupById(user, groupId));

                    if (granteeGroup != null)
                    {
                        String groupLocalizedName = m_i18nService.getGroupName(
                            granteeGroup.getName(), languageCode);

                        granteeViewModel = m_viewObjectFactory.createGranteeViewModel(
                            allCapabilities, true, granteeGroup.getId(), granteeGroup.getName(), groupLocalizedName);
                        groups.put(groupId, granteeViewModel);
                        granteeList.add(granteeViewModel);
                    }
                    else
                    {
                        granteeExists = false;
                    }
                }

                // Any mode other than GROUP_ALLOW sets the capability to not allowed.
                isAllowed = permission.getPerm() == IPermission.ExplicitPermissionMode.GROUP_ALLOW;
            }
            else
            {
                // Every grantee type other than Group is handled as a user.
                int userId = permission.getGranteeId();
                granteeViewModel = users.get(userId);
                if (granteeViewModel == null)
                {
                    IUser granteeUser = getUser(user, userId);

                    if (granteeUser != null)
                    {
                        granteeViewModel = m_viewObjectFactory.createGranteeViewModel(
                            allCapabilities, false, granteeUser.getId(), granteeUser.getSystemUser().getName(),
                                granteeUser.getSystemUser().getFriendlyName());

                        users.put(userId, granteeViewModel);
                        granteeList.add(granteeViewModel);
                    }
                    else
                    {
                        granteeExists = false;
                    }
                }
                isAllowed = permission.getPerm() == IPermission.ExplicitPermissionMode.USER_ALLOW;
            }

            // granteeViewModel is null whenever granteeExists is false, so this guard keeps
            // unresolved grantees from being dereferenced.
            if (granteeExists)
            {
                GrantedCapabilityViewModel grantedCap;
                for (GrantedCapabilityViewModel cap : granteeViewModel.getCapabilities().
                        getCapability())
                {
                    grantedCap = cap;

                    // A later permission for the same grantee and capability overwrites the
                    // earlier value. A capability id not in the grantee's list leaves the
                    // permission unrecorded.
                    if (permission.getCap().getId() == grantedCap.getId())
                    {
                        grantedCap.setIsAllowed(isAllowed);

                        // Found the cap, done.
                        break;
                    }
                }
            }
        }

        // Counts distinct resolved grantees, not permissions. For example, permissions for 2
        // groups and 3 users give 5, however many capabilities each carries.
        return groups.size() + users.size();
    }

    /**
     * Grabs the appropriate permissions, or permission templates, based on if the resource has its own permissions,
     * or if the project "owns" the permissions.  (In the second case, permissions will be retrieved for the
     * project object itself.)
     *
     * @return List of explicit permissions.
     */
    private List<ExplicitPermission> fetchAppropriatePermissionsForResource(
            IAuthenticatedUser user,
            ContentType contentType,
            IPermissionTemplate.TemplateType templateType,
            int resourceId)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // If this is a project, get the permission templates.
        if (contentType == ContentType.PROJECT)
        {
            List<IPermissionTemplate> permissionTemplates = m_authorizationService.fetchPermissionTemplates(
                user,
                templateType,
                resourceId,
                ContainerType.Project);

            return ClientAppUtils.convertPermissionTemplateToExplicitPermission(permissionTemplates);
        }

        // First attempt to grab actual permissions for the resource.
        try
        {
            // Any exception other than PermissionDeniedException propagates without the project
            // fallback.
            Collection<IPermission> permissions = m_authorizationService
                    .fetchPermissionsForContents(user, PermissionsHelper.getAuthorizableType(contentType),
                            Collections.singletonList(resourceId));

            return ClientAppUtils.convertPermissionToExplicitPermission(permissions);
        }
        catch (PermissionDeniedException ex)
        {
            // No permission to access the content permissions. Continue attempting
            // to grab templates for the "parent" project.
            int projectId = 0;
            try
            {
                m_logger.debug("Unable to see permissions for " + contentType + " " + resourceId);

                // Get all the permissions templates for the resource which by
                // default come from the parent project.
                projectId = getProjectIdForResource(user, contentType, resourceId);

                m_logger.debug("Looking up permissions for project " + projectId);

                List<IPermissionTemplate> permissionTemplates =
                        m_authorizationService.fetchPermissionTemplates(user, templateType, projectId, ContainerType.Project);

                return ClientAppUtils.convertPermissionTemplateToExplicitPermission(permissionTemplates);
            }
            catch (PermissionDeniedException innerEx)
            {
                // No permission to see the "parent" project either
                m_logger.debug("Could not get permissions for resource nor project.");
                // projectId is still 0 here unless getProjectIdForResource returned before the
                // template fetch was denied.
                throw new ContentNotFoundException(IProject.class, projectId);
            }
        }

    }

    /**
     * Gets the id of the project of the resource given by contentType and resourceId.
     * Returns 0 for content types other than datasource, workbook and view.
     */
    @SuppressFBWarnings(value = "SF_SWITCH_FALLTHROUGH", justification = "intentional")
    private int getProjectIdForResource(IAuthenticatedUser user, ContentType contentType, int resourceId)
            throws ContentNotFoundException
    {
        switch (contentType)
        {
            case DATASOURCE:
            {
                IDatasource datasource = m_datasourceService.getDatasource(user, resourceId);
                return m_projectService.getParentProjectForContentItem(user, datasource).getId();
            }
            case VIEW:
            {
                IView view = m_workbookService.getView(user, resourceId);
                // set resourceId to view's workbook id, then fall through.
                resourceId = view.getWorkbookId();
            }
            // Reached with either a workbook id or, from VIEW, the id of the view's workbook.
            case WORKBOOK:
            {
                IWorkbook workbook = m_workbookService.getWorkbook(user, resourceId);
                IProject project = m_projectService.getParentProjectForContentItem(user, workbook);
                return project.getId();
            }
            default:
                return 0;
        }
    }

    @Override
    public JAXBElement<TagModelList> getRecentTags(
        final IAuthenticatedUser user,
        LanguageCode languageCode)
    {
        // Passes the recently used tags of the caller; languageCode is not used.
        List tags = m_tagService.getRecentlyUsedTags(user);
        return m_viewObjectFactory.createTagsListRootElement(tags);
    }

    /**
     * Gets size for a user specified workbook or datasource.
     * @param user the authenticated user
     * @param contentType the user specified resource type, must be DATASOURCE or WORKBOOK
     * @return size if workbook/datasource exists, 0 in case of NotFoundException
     */
    private long getContentItemSize(
            IAuthenticatedUser user,
            int projectId,
            ContentType contentType,
            String contentName)
            throws PermissionDeniedException
    {
        try
        {
            if (contentType == ContentType.DATASOURCE)
            {
                IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, contentName);
                return datasource.getSize();
            }
            else if (contentType == ContentType.WORKBOOK)
            {
                IWorkbook workbook = m_workbookService.getWorkbook(user, projectId, contentName);
                return workbook.getSize();
            }
            else
            {
                throw new InvalidParameterException(
                        VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,
                        "Resource type must be DATASOURCE or WORKBOOK");
            }
        }
        catch (NotFoundException notFoundException)
        {
            return 0;
        }
    }

    /**
     * Gets view model for a user attached to XML document.
     * Should only be called by administrators.
     * @param authUser the administrator calling API.
     * @param username the username of the user you are trying to get details of.
     * @return A view model representing the users details.
     */
    @Override
    public JAXBElement<SiteUserViewModel> getUserDetails(
        IAuthenticatedUser authUser,
        String username)
        throws Exception
    {
        // The admin check runs before any lookup, so a non-admin caller never reaches the user or
        // site lookups.
        if(!authUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have permissions to get user details.");
        }

        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserByName(authUser,
            username, authUser.getSiteId(),false));

        ISite site = m_siteService.getSite(authUser);

        // The site has already been read by this point, even when the user is not found.
        if (user == null)
        {
            throw new ContentNotFoundException("User", username);
        }

        // The publish flag reports whether the target user holds Cap.publish, checked through the
        // admin's session.
        return m_viewObjectFactory.createSiteUserViewModelRootElement(
                user,
                site,
                m_authorizationService.userHasCapability(
                        authUser,
                        user.getId(),
                        Cap.publish));
    }
}
