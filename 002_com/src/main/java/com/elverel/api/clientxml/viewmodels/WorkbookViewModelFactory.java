/*
 * Builds WorkbookViewModel objects for the client XML API. Each one starts from the simple
 * workbook model that ViewObjectFactory produces. The model is then filled with its path, owner,
 * project, tasks and views, as the chosen variant requires. createViewModel looks these parts up
 * live through the injected services, on behalf of the requesting user.
 * createWorkbookViewModelForUser reads them from maps the caller has already built.
 * createBaseWorkbookViewModel adds only the paging offset, the path and the tasks. Each private
 * helper sets one part of the model. The class keeps no per-call state, only the collaborators
 * given to its constructor.
 */
package com.elverel.api.clientxml.viewmodels;

import com.elverel.api.clientxml.impl.ResultAndOffset;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookViewModelFactory
{
    /**
     * Collaborators are assigned once in the constructor and are not reassigned anywhere in this
     * class, so one instance can serve any number of calls.
     */
    private ViewObjectFactory m_viewObjectFactory;
    private IUserService m_userService;
    private TaskViewModelListFactory m_taskViewModelListFactory;
    private IProjectService m_projectService;
    private IAuthorizationService m_authorizationService;
    private ISchedulingService m_schedulingService;
    private IWorkbookService m_workbookService;
    private IUrlBuilder m_urlBuilder;
    private ILocationService m_locationService;

    @Autowired
    public WorkbookViewModelFactory(ViewObjectFactory viewObjectFactory,
                                    IUserService userService,
                                    TaskViewModelListFactory taskViewModelListFactory,
                                    IProjectService projectService,
                                    IAuthorizationService authorizationService,
                                    ISchedulingService schedulingService,
                                    IWorkbookService workbookService,
                                    IUrlBuilder urlBuilder,
                                    ILocationService locationService)
    {
        m_viewObjectFactory = viewObjectFactory;
        m_userService = userService;
        m_taskViewModelListFactory = taskViewModelListFactory;
        m_projectService = projectService;
        m_authorizationService = authorizationService;
        m_schedulingService = schedulingService;
        m_workbookService = workbookService;
        m_urlBuilder = urlBuilder;
        m_locationService = locationService;
    }

    /**
     * This method creates a WorkbookViewModel of the specified type.
     *
     * @param wbViewModelType
     *          the specified type of WorkbookViewModel to create
     */
    public WorkbookViewModel createViewModel(IAuthenticatedUser user,
                                             ISite site,
                                             IWorkbook workbook,
                                             WorkbookViewModelType wbViewModelType,
                                             LanguageCode languageCode) throws ContentNotFoundException, PermissionDeniedException
    {
        // Every type gets the simple model and the absolute workbook URL before the switch, so
        // SIMPLE and USER still return a model that has both.
        WorkbookViewModel workbookViewModel = m_viewObjectFactory.createSimpleWorkbookViewModel(workbook);
        workbookViewModel.setWorkbookUrl(m_urlBuilder.createAbsoluteWorkbookUrl(site, workbook));

        // Only WORKBOOK_NO_CHILDREN and FULL have cases; SIMPLE and USER fall out of the switch
        // with just the core fields and URL. A null type throws NullPointerException here, as any
        // switch on a null enum does.
        switch (wbViewModelType)
        {
            case WORKBOOK_NO_CHILDREN:
                // The owner is resolved once and reused by the later steps; getUser skips the user
                // service call when the requester is the owner.
                IUser workbookOwner = getUser(user, workbook.getOwnerId());

                setPath(site, workbookViewModel);
                setOwner(workbookOwner, workbookViewModel);
                addTasks(user, workbook, languageCode, workbookViewModel);
                break;

            // FULL sets everything WORKBOOK_NO_CHILDREN does, plus the project and the views. The
            // owner found here is handed to setProject, so a project with the same owner needs no
            // second lookup, and to addViews for the view list.
            case FULL:
                workbookOwner = getUser(user, workbook.getOwnerId());

                setPath(site, workbookViewModel);
                setOwner(workbookOwner, workbookViewModel);
                // setProject can throw ContentNotFoundException or PermissionDeniedException;
                // these propagate, and no partly built model is returned.
                setProject(user, workbook, workbookOwner, languageCode, workbookViewModel);
                addTasks(user, workbook, languageCode, workbookViewModel);
                addViews(user, site, workbook, workbookOwner, workbookViewModel);
                break;
        }

        return workbookViewModel;
    }

    /**
     * This method creates a WorkbookViewModel with extra details taken from precomputed maps.
     *
     * @param site
     *          the specified site that is being queried
     * @param workbook
     *          the specified workbook from which to create a WorkbookViewModel
     * @param workbookIdToProjectMap
     *          the specified map used to get the associated project to a workbook
     * @param taskMap
     *          the specified map used to get the associated tasks to a workbook
     * @param scheduleMap
     *          the specified map of schedules used when building the task view models
     * @param userMap
     *          the specified map used to get the owner of a workbook
     */
    public WorkbookViewModel createWorkbookViewModelForUser(ISite site,
                                                            IWorkbook workbook,
                                                            LanguageCode languageCode,
                                                            Map<Integer, ProjectViewModel> workbookIdToProjectMap,
                                                            Map<Integer, List<ITask>> taskMap,
                                                            Map<Integer, IScheduleWithTaskCount> scheduleMap,
                                                            Map<Integer, SimpleUserViewModel> userMap)
            throws ContentNotFoundException, PermissionDeniedException
    {
        // No service calls are made for owner, project or tasks here; each comes from a map keyed
        // by owner id or workbook id. Map.get returns null for a missing key, so a workbook absent
        // from userMap or workbookIdToProjectMap gets a null owner or project rather than an
        // error.
        WorkbookViewModel workbookViewModel = m_viewObjectFactory.createSimpleWorkbookViewModel(workbook);
        setPath(site, workbookViewModel);

        // set the owner to the workbook from its map
        SimpleUserViewModel workbookOwnerViewModel = userMap.get(workbook.getOwnerId());
        workbookViewModel.setOwner(workbookOwnerViewModel);

        // set the project to the workbook from its map
        ProjectViewModel projectViewModel = workbookIdToProjectMap.get(workbook.getId());
        workbookViewModel.setProject(projectViewModel);

        // set the tasks associated with the workbook from the task map
        List<ITask> tasks = taskMap.get(workbook.getId());
        // tasks is null when taskMap has no entry for this workbook, and it is passed on as is.
        // Unlike addTasks, this call also hands scheduleMap to the list factory.
        TaskViewModelList taskViewModelList = m_taskViewModelListFactory.createViewModel(tasks, scheduleMap, languageCode);
        workbookViewModel.setTasks(taskViewModelList);

        return workbookViewModel;
    }

    /**
     * This method constructs a base workbook viewModel that only populates core workbook properties,
     * the paging offset, the path and the workbook's tasks.
     */
    public WorkbookViewModel createBaseWorkbookViewModel(IAuthenticatedUser user,
                                                         ISite site,
                                                         ResultAndOffset<IWorkbook> result,
                                                         LanguageCode languageCode)
    {
        // result.result is the workbook and result.offset is its paging offset; no owner, project
        // or views are set on this model.
        final WorkbookViewModel workbookViewModel = m_viewObjectFactory.createSimpleWorkbookViewModel(result.result);

        workbookViewModel.setOffset(result.offset);
        setPath(site, workbookViewModel);
        addTasks(user, result.result, languageCode, workbookViewModel);

        return workbookViewModel;
    }

    /**
     * When the ids match, returns the requester's own user object and makes no service call.
     * Otherwise the lookup runs as the requester, wrapped by CheckedExceptionHandler so that this
     * method needs no checked exception in its signature.
     */
    private IUser getUser(IAuthenticatedUser user, int userId)
    {
        if (user.getUserId() == userId)
        {
            return user.getUser();
        }
        else
        {
            return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, userId));
        }
    }

    private void setPath(ISite site, WorkbookViewModel workbookViewModel)
    {
        // The path comes only from the site, so every workbook on the same site gets the same path
        // string.
        String path = m_urlBuilder.createBaseWorkbookUrl(site);
        workbookViewModel.setPath(path);
    }

    private void setOwner(IUser workbookOwner, WorkbookViewModel workbookViewModel)
    {
        // The fully qualified name is fetched by the owner's id and combined with the owner object
        // into the user view model.
        String fullyQualifiedName = m_userService.getFullyQualifiedName(workbookOwner.getId());
        SimpleUserViewModel workbookOwnerViewModel = m_viewObjectFactory.createUserViewModel(workbookOwner, fullyQualifiedName);
        workbookViewModel.setOwner(workbookOwnerViewModel);
    }

    private void setProject(IAuthenticatedUser user, IWorkbook workbook, IUser workbookOwner, LanguageCode languageCode, WorkbookViewModel workbookViewModel)
            throws ContentNotFoundException, PermissionDeniedException
    {
        // The container lookup runs as the site's service process user, not as the requester; the
        // parent project lookup further down runs as the requester.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        ContentParams contentParams = new ContentParams(workbook.getId(), ContentType.WORKBOOK);
        IContainer container = m_locationService.getContainerForContent(serviceProcessUser, contentParams);

        // A project is set only when the workbook sits in a project container; for any other
        // container type the model's project stays unset.
        if (container.getContainerType() == ContainerType.PROJECT)
        {
            IProject project = ((ProjectContainer)container).getProject();
            // Reuses the already resolved workbook owner when the owner ids match, for example
            // when both are 7; otherwise the project owner is fetched through getUser.
            IUser projectOwner = (workbook.getOwnerId() == project.getOwnerId()) ? workbookOwner : getUser(user, project.getOwnerId());
            IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);
            // A missing parent becomes 0: a top-level project gives 0, and a parent with id 12
            // gives 12.
            Integer parentProjectId = (parentProject != null) ? parentProject.getId() : 0;
            ProjectViewModel projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectId);
            workbookViewModel.setProject(projectViewModel);
        }
    }

    private void addTasks(IAuthenticatedUser user, IWorkbook workbook, LanguageCode languageCode, WorkbookViewModel workbookViewModel)
    {
        // Tasks are fetched for the requesting user by workbook id, and unlike the map-based path
        // no schedule map is passed to the list factory.
        List<ITask> tasks = m_schedulingService.getWorkbookTasks(user, workbook.getId());
        TaskViewModelList taskViewModelList = m_taskViewModelListFactory.createViewModel(tasks, languageCode);
        workbookViewModel.setTasks(taskViewModelList);
    }

    private void addViews(IAuthenticatedUser user, ISite site, IWorkbook workbook, IUser workbookOwner, WorkbookViewModel workbookViewModel)
            throws ContentNotFoundException, PermissionDeniedException
    {
        // Views are fetched as the requester; the preview URL template below is built once and
        // shared by every view in the list.
        Set<IView> views = m_workbookService.getViewsForWorkbook(user, workbook.getId());

        // Template used to build the preview URLs of the workbook's views.
        String previewUrlTemplate = m_urlBuilder.createViewPreviewUrlTemplate(site, workbook);
        ViewViewModelList viewsModelList = m_viewObjectFactory.createViewViewModelList(workbook, views, workbookOwner, previewUrlTemplate);

        workbookViewModel.setViews(viewsModelList);
    }
}
