/*
 * Builds a DatasourceViewModel for one datasource, as seen by an authenticated user. One entry
 * point gets the owner, project, parent project and tasks itself, with one service call for each.
 * The other looks them up in maps the caller has already built, which suits building many models
 * at once. Both paths end in a shared assembly step. That step makes the base model from the
 * datasource, attaches tags, tasks, owner and project, and then sets the path and URL fields from
 * the caller's site.
 */
package com.elverel.api.clientxml.viewmodels;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DatasourceViewModelFactory {

    private final IUserService m_userService;
    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final IDataConnectionService m_dataConnectionService;
    /**
     * Builds the TaskViewModelList, either with a schedule map or without one, depending on which
     * assembly overload is used.
     */
    private final TaskViewModelListFactory m_taskViewModeListFactory;
    private final IUrlBuilder m_urlBuilder;

    /**
     * Spring supplies the collaborators through constructor injection, and each one is stored as
     * given.
     */
    public DatasourceViewModelFactory(IUserService userService, ViewObjectFactory viewObjectFactory, IProjectService projectService,
                                      IAuthorizationService authorizationService, ISchedulingService schedulingService, ISiteService siteService,
                                      IDataConnectionService dataConnectionService, TaskViewModelListFactory taskViewModeListFactory,
                                      IUrlBuilder urlBuilder) {
        m_userService = userService;
        m_viewObjectFactory = viewObjectFactory;
        m_projectService = projectService;
        m_authorizationService = authorizationService;
        m_schedulingService = schedulingService;
        m_siteService = siteService;
        m_dataConnectionService = dataConnectionService;
        m_taskViewModeListFactory = taskViewModeListFactory;
        m_urlBuilder = urlBuilder;
    }

    /**
     * Create a new view model, and populate the DatasourceViewModel with information from the domain object.
     */
    public DatasourceViewModel createViewModel(IAuthenticatedUser user, IDatasource datasource, LanguageCode languageCode,
                                               Map<Integer, ProjectViewModel> datasourceIdToProjectMap, Map<Integer, List<ITask>> tasksMap,
                                               Map<Integer, IScheduleWithTaskCount> scheduleMap, Map<Integer, SimpleUserViewModel> userMap)
                                                       throws ContentNotFoundException, PermissionDeniedException {
        // The owner map is keyed by owner id, while the project and task maps are keyed by
        // datasource id. A missing key gives null, and that null is passed on unchanged. The whole
        // scheduleMap goes on to the task list factory.
        SimpleUserViewModel datasourceOwnerViewModel = userMap.get(datasource.getOwnerId());
        ProjectViewModel projectViewModel = datasourceIdToProjectMap.get(datasource.getId());
        List<ITask> tasks = tasksMap.get(datasource.getId());
        return createViewModel(user, datasource, datasourceOwnerViewModel, projectViewModel, tasks, scheduleMap, languageCode);
    }

    /**
     * Create a new view model, and populate the DatasourceViewModel with information from the domain object.
     */
    public DatasourceViewModel createViewModel(IAuthenticatedUser user, IDatasource datasource, LanguageCode languageCode)
            throws ContentNotFoundException, PermissionDeniedException {
        // getUser hands back the caller's own user object when the caller owns the datasource, so
        // that case needs no service lookup.
        IUser datasourceOwner = getUser(user, datasource.getOwnerId());
        String fullyQualifiedName = m_userService.getFullyQualifiedName(datasource.getOwnerId());
        SimpleUserViewModel datasourceOwnerViewModel = m_viewObjectFactory.createUserViewModel(datasourceOwner, fullyQualifiedName);

        // The datasource's project is found with the site's service process user, not with the
        // caller, and the project is then used directly.
        IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), datasource);
        // Reuses the owner already loaded when the ids match. If the datasource and project owners
        // are both 7, no second lookup happens. If the project owner is 9, getUser fetches user 9.
        IUser projectOwner = datasource.getOwnerId() == project.getOwnerId()
                ? datasourceOwner
                : getUser(user, project.getOwnerId());

        // Unlike the lookup above, the parent of the project is found with the caller's own
        // context, and the result may be null.
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);
        // A project with no parent gets parent id 0 in the project view model.
        Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
        ProjectViewModel projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectId);

        // Tasks are fetched with the caller's context. This path has no schedule map, so it uses
        // the assembly overload without one.
        List<ITask> tasks = m_schedulingService.getDatasourceTasks(user, datasource.getId());
        return createViewModel(user, datasource, datasourceOwnerViewModel, projectViewModel, tasks, languageCode);
    }

    /**
     * Create a new view model with all the needed users and projects.
     */
    public DatasourceViewModel createViewModel(IAuthenticatedUser user, IDatasource datasource, SimpleUserViewModel datasourceOwnerViewModel,
                                               ProjectViewModel projectViewModel, List<ITask> tasks, Map<Integer, IScheduleWithTaskCount> scheduleMap,
                                               LanguageCode languageCode) throws ContentNotFoundException, PermissionDeniedException {
        // Differs from the next overload only in passing scheduleMap to the task list factory.
        DatasourceViewModel datasourceViewModel = m_viewObjectFactory.createDatasourceViewModel(datasource);
        TagViewModelList tagViewModelList = m_viewObjectFactory.createTagViewModelList(datasource.getTags());
        TaskViewModelList taskViewModelList = m_taskViewModeListFactory.createViewModel(tasks, scheduleMap, languageCode);
        datasourceViewModel.setTags(tagViewModelList);
        datasourceViewModel.setTasks(taskViewModelList);
        datasourceViewModel.setOwner(datasourceOwnerViewModel);
        datasourceViewModel.setProject(projectViewModel);
        // Runs last, after owner and project are attached, and adds the fields that come from the
        // site rather than from the datasource.
        setViewModelOnlyFields(user, datasource, datasourceViewModel);
        return datasourceViewModel;
    }

    /**
     * Create a new view model with all the needed users and projects.
     */
    public DatasourceViewModel createViewModel(IAuthenticatedUser user, IDatasource datasource, SimpleUserViewModel datasourceOwnerViewModel,
                                               ProjectViewModel projectViewModel, List<ITask> tasks,
                                               LanguageCode languageCode) throws ContentNotFoundException, PermissionDeniedException {
        // Assembly without a schedule map; the task list factory gets only the tasks and the
        // language.
        DatasourceViewModel datasourceViewModel = m_viewObjectFactory.createDatasourceViewModel(datasource);
        TagViewModelList tagViewModelList = m_viewObjectFactory.createTagViewModelList(datasource.getTags());
        TaskViewModelList taskViewModelList = m_taskViewModeListFactory.createViewModel(tasks, languageCode);
        datasourceViewModel.setTags(tagViewModelList);
        datasourceViewModel.setTasks(taskViewModelList);
        datasourceViewModel.setOwner(datasourceOwnerViewModel);
        datasourceViewModel.setProject(projectViewModel);
        setViewModelOnlyFields(user, datasource, datasourceViewModel);
        return datasourceViewModel;
    }

    /**
     * Set the path and datasource URL fields of the view model.
     */
    private void setViewModelOnlyFields(IAuthenticatedUser user, IDatasource datasource, DatasourceViewModel datasourceViewModel) {
        // The site comes from the caller, so the base path is the same for every datasource built
        // for that user's site.
        ISite site = m_siteService.getSite(user);
        String path = m_urlBuilder.createBaseDatasourceUrl(site);
        datasourceViewModel.setPath(path);
        String datasourceUrl = getDatasourceUrl(user, site, datasource);
        datasourceViewModel.setDatasourceUrl(datasourceUrl);
    }

    /**
     * Makes one data-connection service call per view model to map the published datasource id to
     * its unified id, which the URL is built from.
     */
    private String getDatasourceUrl(IAuthenticatedUser user, ISite site, IDatasource ds) {
        // The unified data connection id is used to create the datasourceUrl, but is not exposed in the viewmodel
        Integer unifiedId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(ds.getId());
        return m_urlBuilder.createRelativeDatasourceUrl(site, unifiedId);
    }

    /**
     * Skips the user service when the requested id is the caller's own id. Any other user is
     * loaded through m_userService.getUserForId with the caller as context, and that call runs
     * inside CheckedExceptionHandler.wrapUserVisibilityException.
     */
    private IUser getUser(IAuthenticatedUser user, final int userId) {
        if (user.getUserId() == userId)
            return user.getUser();

        return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, userId));
    }
}
