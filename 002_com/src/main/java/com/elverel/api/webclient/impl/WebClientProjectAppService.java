/*
 * Serves the web client's remoted project endpoints: creating, deleting, moving, renaming and
 * re-owning projects, listing projects and project names, finding ancestors, destination and
 * writable projects, and moving content into containers. Each public method turns payload strings
 * and web-client parameter objects into domain values through UtilMethods and ObjectMapper, calls
 * IProjectService, ILocationService or IAuthorizationService, and wraps the result in a view
 * model. Batch operations hand their id lists to ForEachTargetById. Project listing takes one of
 * two paths: a single service page enriched with counts, owners and favorites, or, when sorting by
 * contents counts, every page gathered through that same single-page path and then sorted and
 * paged in memory. The injected collaborators are set once in the constructor and are the only
 * state the methods share.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.modules.apiregistry.ApiRegistry.CriticalityProfile;
import com.vallalor.modules.apiregistry.ApiRegistry.LatencyProfile;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.ContentItem;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionContentViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ContainerViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.DestinationProjectListViewModel;
import com.elverel.api.webclient.viewmodels.DestinationProjectViewModel;
import com.elverel.api.webclient.viewmodels.DetailedProjectViewModel;
import com.elverel.api.webclient.viewmodels.ProjectListViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameListViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.ProjectViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IDestinationProject;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectName;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Endpoints for creating and editing "projects," the folders used to categorize content.
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "ssasContentManagement")
public class WebClientProjectAppService
{
    /**
     * Configuration key for the largest total project count that still allows sorting by contents
     * counts; getAllProjectViewModels reads it through m_app and throws once a page reports a
     * larger total.
     */
    private static final String MAX_PROJECTS_ALLOW_SORT_BY_COUNTS = "vizportal.max_projects_allow_sort_by_counts";


    /**
     * Used only by moveContentToContainer, to log content items that could not be moved.
     */
    private final Logger m_logger = LoggerFactory.getLogger(WebClientProjectAppService.class);

    /**
     * Supplies configuration values: the maximum page size and the limit read under
     * MAX_PROJECTS_ALLOW_SORT_BY_COUNTS.
     */
    private final IAppConfig m_app;
    /**
     * Used only by getWritableProjects, to build the filter of projects the user may write to.
     */
    private final IAuthorizationService m_authorizationService;
    private final IProjectService m_projectService;
    private final WebClientCommon m_webClientCommon;
    /**
     * Checked in getProjectsNotSortedByCounts to decide whether the favorites filter is rewritten
     * for the user's site.
     */
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Handles moving content into containers and looking up the container that holds a piece of
     * content.
     */
    private final ILocationService m_locationService;
    /**
     * Used only by createContentParam, to turn a data source item's id into a published data
     * source id.
     */
    private final IDataConnectionService m_dataConnectionService;

    /**
     * Spring autowires every collaborator; the constructor only stores them in the final fields.
     */
    @Autowired
    public WebClientProjectAppService(IAppConfig app,
                                      IAuthorizationService authorizationService,
                                      IProjectService projectService,
                                      WebClientCommon webClientCommon,
                                      IFeatureActivationService featureActivationService,
                                      ILocationService locationService,
                                      IDataConnectionService dataConnectionService)
    {
        m_app = app;
        m_authorizationService = authorizationService;
        m_projectService = projectService;
        m_webClientCommon = webClientCommon;
        m_featureActivationService = featureActivationService;
        m_locationService = locationService;
        m_dataConnectionService = dataConnectionService;
    }

    /**
     * Create a new project.
     *
     * @param user the web client user.
     * @param name the name of the project to create.
     * @param description the project description, or null for none.
     * @param parentProjectId the parent project ID, or null.
     *
     * @return a view model containing the ID of the new project
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.FAST,
                 supports={ "Content Management" },
                 teamAlias = "contentspaces")
    @Instrumented("api.webClient.createProject")
    @RemotedMethod
    public CreateResultViewModel createProject(
            IAuthenticatedUser user,
            @PayloadParameter(value = "name", required = true) String name,
            @PayloadParameter(value = "description", required = false) String description,
            @PayloadParameter(value = "parentProjectId", required = false) Integer parentProjectId
            )
    {
        // If description is null just set it to empty
        if (description == null)
        {
            // Applies only to a null description. An empty string is already passed through
            // unchanged, so the service below always gets a non-null description.
            description = "";
        }

        // Create the new project.
        final IProject project =
                m_projectService.createProject(user, name, description, false, false, parentProjectId);

        // Return the view model, which contains the project ID.
        return new CreateResultViewModel(project.getId());
    }

    /**
     * Deletes the projects with the specified IDs.
     *
     * @param ids the list of project IDs.
     * @return a view model that contains an error list or an empty error list
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.FAST,
                 supports={ "Content Management" },
                 teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.deleteProjects")
    public BatchedVoidActionResultViewModel deleteProjects(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) final List<String> ids
    )
    {
        // Each id from the request is handed to the lambda, and the batched view model returned by
        // ForEachTargetById is passed straight back to the caller. The third deleteProject
        // argument is always null here.
        final BatchedVoidActionResultViewModel errorList =
                ForEachTargetById.execute(id ->
                {
                    m_projectService.deleteProject(user, id, null);
                }, ids);

        return errorList;
    }

    /**
     * Moves projects to a destination project, the projects with the specified IDs.
     *
     * @param ids the list of project IDs to be moved.
     * @param projectId the destination project ID.
     * @return a view model that contains an error list or an empty error list
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.SLOW,
                 supports = { "Content Management" },
                 teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.moveProjectsToProject")
    public BatchedVoidActionResultViewModel moveProjectsToProject(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) final List<String> ids,
            @PayloadParameter(value = "projectId", required = false) final Integer projectId
    )
    {
        final BatchedVoidActionResultViewModel errorList;
        // projectId is optional in the payload. It is passed unchanged to moveProject for every
        // id, including when it is null; the service decides what a null destination means.
        errorList = ForEachTargetById.execute(id -> m_projectService.moveProject(user, id, projectId), ids);
        return errorList;
    }

    /**
     * Returns the view model for a given project.
     *
     * @param id the ID of a project.
     * @return the view model
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.FAST,
                 supports={ "Content Management" },
                 teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.getProject")
    public DetailedProjectViewModel getProject(IAuthenticatedUser user,
                                               @PayloadParameter(value = "id", required = true) String id)
    {
        // The numeric id drives the service calls. The original string id is kept for the
        // favorites check below, because getFavoriteProjectIds returns ids as strings.
        final int projectId = UtilMethods.fromString(id);
        final IProject project = m_projectService.getProject(user, projectId);

        final List<UserViewModel> users;
        // A one-element list holding the project's owner id, so at most one owner view model is
        // expected back.
        users = m_webClientCommon.getUserViewModels(user, Lists.newArrayList(project.getOwnerId()));

        // If no view model comes back for the owner, the detailed view model is built with a null
        // owner instead of failing.
        final UserViewModel owner = users.size() > 0 ? users.get(0) : null;
        // Asks only about this project, so the set is either empty or holds this project's id as a
        // string; for id "42" on a favorited project it is {"42"}.
        final Set<String> favorites = getFavoriteProjectIds(user, Lists.newArrayList(projectId));
        final boolean isFavorite = favorites.contains(id);

        final DetailedProjectViewModel viewModel = new DetailedProjectViewModel(project, owner, isFavorite);

        return viewModel;
    }

    /**
     * Returns a list of projects for the given user and site.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.FAST,
                 supports = { "Content Management" },
                 teamAlias = "contentspaces")
    @RemotedMethod
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @Instrumented("api.webClient.getProjects")
    public ProjectListViewModel getProjects(IAuthenticatedUser user,
                                            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        // When any order clause sorts by contents counts, every matching project is loaded and
        // sorted in memory, within the MAX_PROJECTS_ALLOW_SORT_BY_COUNTS limit. Otherwise one page
        // is fetched from the service with the client's ordering.
        final boolean sortByCounts = ObjectMapper.isSortByContentsCounts(sortOrderClauses);
        if (sortByCounts)
        {
            return getProjectsSortedByCounts(user, pagingParams, filterParams, sortOrderClauses);
        }
        else
        {
            return getProjectsNotSortedByCounts(user, pagingParams, filterParams, sortOrderClauses);
        }
    }

    /**
     * Returns, for one project, a map from each action's string name to whether the user is
     * permitted to perform it, as reported by getActionPermissions.
     */
    @ApiRegistry(
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        supports = { "Content Management" },
        teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.getProjectActions")
    public Map<String, Boolean> getProjectActions(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "id")
        final String id)
    {
        final int projectId = UtilMethods.fromString(id);

        // Keyed by the string form of each ContentAction. If two actions yield the same string,
        // the value from the entry visited last in the permission map wins.
        final Map<String, Boolean> actionsMap = Maps.newHashMap();
        final Map<ContentAction, Boolean> permissionMap =
            m_projectService.getActionPermissions(user, projectId);

        for (final Map.Entry<ContentAction, Boolean> e: permissionMap.entrySet())
        {
            final String actionString = ContentActionsHelper.getContentActionString(e.getKey());
            actionsMap.put(actionString, e.getValue());
        }

        return actionsMap;
    }

    /**
     * Return a list of project names for the given user and site.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
             latencyProfile = LatencyProfile.FAST,
             supports={ "Content Management" },
             teamAlias = "contentspaces")
    @Instrumented("api.webClient.getProjectNames")
    @RemotedMethod
    public ProjectNameListViewModel getProjectNames(IAuthenticatedUser user,
                                              @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                              @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                              @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        // Filter, sort and paging come from the web-client types through ObjectMapper; the total
        // count and moreItems flag are taken from the service page as they are.
        final PageOfItems<IProjectName> basicInfoPageOfItems =
                m_projectService.getProjectNames(user, ObjectMapper.mapFilterParams(filterParams),
                        ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams));

        // Only the id and name of each entry are copied; the third view model argument is always
        // null.
        List<ProjectNameViewModel> viewModels = basicInfoPageOfItems.itemsInPage.stream()
                .map(element -> new ProjectNameViewModel(element.getId(), element.getName(), null))
                .collect(Collectors.toList());
        return new ProjectNameListViewModel(basicInfoPageOfItems.totalCount, basicInfoPageOfItems.moreItems, viewModels);
    }

    /**
     * Retrieve the ancestors (parent, parent parent, etc.) for a single project.
     *
     * @param user the user retrieving the name.
     * @param id the id of the project to get the ancestor names.
     * @return information for the ancestor projects of the given project id.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.FAST,
                 supports={ "Content Management" },
                 teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.getProjectAncestors")
    public ProjectNameListViewModel getProjectAncestors(IAuthenticatedUser user,
                                              @PayloadParameter(value = "id", required = true) String id)
    {
        final int projectId = UtilMethods.fromString(id);

        final List<IProjectName> projectNames;
        // The service's ancestor order is kept unchanged in the view models built below.
        projectNames = m_projectService.getProjectAncestors(user, projectId);

        final List<ProjectNameViewModel> projectNameViewModels;
        projectNameViewModels = new ArrayList<ProjectNameViewModel>();

        for (final IProjectName projectName : projectNames)
        {
            final ProjectNameViewModel projectNameViewModel =
                    new ProjectNameViewModel(projectName.getId(), projectName.getName(), null);

            projectNameViewModels.add(projectNameViewModel);
        }

        // The whole ancestry is returned in one list, so the total count is the list's size and
        // moreItems is always false.
        return new ProjectNameListViewModel(projectNameViewModels.size(), false, projectNameViewModels);
    }

    /**
     * Retrieve the ancestors (parent, parent parent, etc.) for a single project identified by its LUID.
     *
     * @param user the user retrieving the name.
     * @param luid the LUID of the project to get the ancestor names.
     * @return information for the ancestor projects of the given project.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
            latencyProfile = LatencyProfile.FAST,
            supports={ "Content Management" },
            teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.getProjectAncestorsByLuid")
    public ProjectNameListViewModel getProjectAncestorsByLuid(IAuthenticatedUser user,
                                                        @PayloadParameter(value = "luid", required = true) String luid)
    {
        // Resolves the LUID within the user's own site to the numeric project id, then converts it
        // to a string so getProjectAncestors can be reused; for example a project resolving to 17
        // becomes "17" and is parsed back to 17 there.
        final int projectId = m_projectService.getProjectBySiteIdAndLuid(user, user.getSiteId(), luid).getId();
        return getProjectAncestors(user,  String.valueOf(projectId));
    }

    /**
     * Return the projects that content of the given type can be moved or published to.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.FAST,
                 supports={ "Content Management" },
                 teamAlias = "contentspaces")
    @Instrumented("api.webClient.getDestinationProjects")
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @RequiredOAuthScopes( { OAuthScopes.PROJECTS_READ } )
    public DestinationProjectListViewModel getDestinationProjects(
            IAuthenticatedUser user,
            @PayloadParameter("contentType") String contentType,
            @PayloadParameter(value = "sourceIds", required = false) List<String> sourceIds,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        // A missing sourceIds list stays null rather than becoming empty. Integer.valueOf throws
        // NumberFormatException for any non-numeric entry, failing the whole request.
        List<Integer> integerSourceIds = (sourceIds == null) ? null :
                sourceIds.stream().map(Integer::valueOf).collect(Collectors.toList());

        PageOfItems<IDestinationProject> projects = m_projectService.getDestinationProjects(user,
                UtilMethods.getContentType(contentType),
                integerSourceIds,
                ObjectMapper.mapFilterParams(filterParams),
                ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams));

        // Stays null when the page is empty, so the client receives a null project list rather
        // than an empty one.
        List<DestinationProjectViewModel> projectViewModels = null;

        if (projects.itemsInPage.size() > 0)
        {
            projectViewModels = new ArrayList<>();

            for (final IDestinationProject project : projects.itemsInPage)
            {
                final DestinationProjectViewModel projectViewModel =
                        new DestinationProjectViewModel(project);
                projectViewModels.add(projectViewModel);
            }
        }

        DestinationProjectListViewModel destinationProjectListViewModel = new DestinationProjectListViewModel(
                projects.totalCount,
                projects.moreItems,
                projectViewModels);

        return destinationProjectListViewModel;
    }

    /**
     * Return a list of the writable projects for the given user.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        supports={ "Content Management" },
        teamAlias = "contentspaces")
    @Instrumented("api.webClient.getWritableProjects")
    @RemotedMethod
    @AllowRestrictedTrustedUser
    public ProjectListViewModel getWritableProjects(IAuthenticatedUser user,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        // Setup authorization filter for write capability.
        final IAuthorizationFilter writeAuthorizationFilter =
            m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.PROJECT,
                Lists.newArrayList(Cap.write));

        // Mapped once and reused for every page requested in the loop below.
        final com.elverel.domain.FilterParams domainFilterParams =
                ObjectMapper.mapFilterParams(filterParams);
        final List<com.elverel.domain.SortOrderClause> domainSortOrderClauses =
                ObjectMapper.mapSortOrderClauses(sortOrderClauses);

        final List<IProject> projects = new ArrayList<IProject>();
        // Zero-based position of the last writable project seen so far; -1 means none has been
        // found yet.
        int index = -1;
        int totalCount = 0;
        boolean moreItems = false;

        // This is the page size read from the config, not pagingParams.maxItems. We call
        // getProjectsForUserSite with it and iterate over multiple pages to find all writable projects.
        final int maxPageSize = ConfigOptions.getMaxPageSize(m_app);

        // Cap pagingParams.maxItems at maxPageSize
        final com.elverel.domain.PagingParams domainPagingParams =
                ObjectMapper.mapPagingParams(pagingParams);

        // A client asking for more items than the configured page size is limited to that size, so
        // one response never exceeds maxPageSize projects.
        if (domainPagingParams.maxItems > maxPageSize)
        {
            domainPagingParams.maxItems = maxPageSize;
        }

        // Find the starting and ending index of projects we want to return
        int startIndex = domainPagingParams.startIndex;
        // Inclusive end position in the list of writable projects; startIndex 20 with maxItems 10
        // gives endIndex 29. With startIndex 0 and maxItems 0, endIndex is -1, the loop never
        // runs, and an empty list is returned.
        int endIndex = startIndex + domainPagingParams.maxItems - 1;
        // The total comes from the size of the write authorization filter, not from a count of the
        // project query with filterParams applied.
        totalCount = writeAuthorizationFilter.size();
        // With endIndex 29 and a total of 45, 30 < 45 makes moreItems true; with a total of 30 it
        // is false.
        moreItems = endIndex + 1 < totalCount;

        // As we always start looking for writable projects from start of contents, we set the
        // page start index to be 0 initially.
        int pageStartIndex = 0;

        // Loop through all contents, and stop when we find (endIndex + 1) writable projects.
        while (index < endIndex)
        {
            // Each pass asks for a full config-size page at pageStartIndex, not the client's page.
            // Non-writable projects are skipped, so positions in the writable list do not line up
            // with positions in the query results.
            final com.elverel.domain.PagingParams modifiedPagingParams =
                  new com.elverel.domain.PagingParams(pageStartIndex, maxPageSize);
            final PageOfItems<IProject> projectsPage = m_projectService.getProjectsForUserSite(user,
                  domainFilterParams, domainSortOrderClauses, modifiedPagingParams);

            final Iterator<IProject> iterator = projectsPage.itemsInPage.iterator();
            while (iterator.hasNext())
            {
                final IProject project = iterator.next();
                // A project without write permission is skipped without advancing index, so it
                // takes no place in the client's paging.
                if (!writeAuthorizationFilter.isPermissible(project.getId()))
                {
                    continue;
                }
                else
                {
                    // Every writable project moves the position forward, including those before
                    // startIndex, which are counted but not returned.
                    ++index;
                    // With startIndex 20, the 21st writable project found (index 20) is the first
                    // one added to the result.
                    if (index >= startIndex)
                    {
                        projects.add(project);
                        if (index == endIndex)
                        {
                            // Leaves only the inner loop; the check after it then ends the outer
                            // loop because index equals endIndex.
                            break; // Stop when we have enough projects
                        }
                    }
                }
            }

            // Stop when we have found enough projects or all contents have been processed
            if (index == endIndex || !projectsPage.moreItems)
            {
                // Also stops when the service reports no further pages, so the result can hold
                // fewer than maxItems projects.
                break;
            }

            // Moves to the next config-size page of the unfiltered query.
            pageStartIndex += maxPageSize;
        }

        // Owner ids and contents counts are passed as null, and the list view model gets null
        // users and favorites, so this response carries neither.
        final List<ProjectViewModel> projectViewModels =
                m_webClientCommon.createProjectViewModelsFromProjects(projects, null, null);
        return new ProjectListViewModel(totalCount, moreItems, projectViewModels, null, null);
    }

    /**
     * Sets the name of the specified project.
     *
     * @param user the user setting the name.
     * @param id the id of the project to change.
     * @param name the new name.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                 latencyProfile = LatencyProfile.FAST,
                 supports={ "Content Management" },
                 teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.setProjectName")
    public void setProjectName(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String id,
            @PayloadParameter(value = "name", required = true) String name)
    {
        // The id string is converted to a number before the service call; name is passed
        // unchanged.
        final int projectId = UtilMethods.fromString(id);
        m_projectService.setProjectName(user, projectId, name);
    }

    /**
     * Sets the description of the specified project.
     * @param user the user setting the description.
     * @param id the id of the project to change.
     * @param description the new description.
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                     latencyProfile = LatencyProfile.FAST,
                     supports={ "Content Management" },
                     teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.setProjectDescription")
    public void setProjectDescription(
        IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) String id,
        @PayloadParameter(value = "description", required = false) String description)
    {
        final int projectId = UtilMethods.fromString(id);
        // Both a null and an empty description become "", so the service never receives null.
        description = StringUtils.defaultIfEmpty(description, "");
        m_projectService.setProjectDescription(user, projectId, description);
    }

    /**
     * Sets the owner for a set of projects.
     *
     * @param user the logged in user making the request
     * @param ownerId the user ID of the new project owner
     * @param ids the IDs of the projects whose owners are to be set.
     *
     * @return a view model that contains an error list or an empty error list
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
                     latencyProfile = LatencyProfile.FAST,
                     supports={ "Content Management" },
                     teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.setProjectsOwner")
    public BatchedVoidActionResultViewModel setProjectsOwner(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "ownerId", required = true) final String ownerId,
        @PayloadParameter(value = "ids", required = true) final List<String> ids)
    {
        // The owner id is parsed once, outside the lambda, so every project in the batch gets the
        // same owner value and the lambda captures a final int.
        final int targetOwnerId = UtilMethods.fromString(ownerId);
        return ForEachTargetById.execute(
            id -> m_projectService.setProjectOwner(user, id, targetOwnerId), ids);
    }


    /**
     * Moves a list of contentItems to a Container
     *
     * @param containerIdStr    Container id
     * @param containerTypeStr  Type of container
     * @param contentItems      List of content items of type {@link ContentItem}
     * @return                  a view model recording the exceptions raised for content items that could not be moved
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
            latencyProfile = LatencyProfile.SLOW,
            supports={ "Content Management" },
            teamAlias = "contentspaces")
    @RemotedMethod
    @Instrumented("api.webClient.moveContentToContainer")
    public BatchedVoidActionContentViewModel moveContentToContainer(
        IAuthenticatedUser user,
        @PayloadParameter(value = "containerId", required = true) String containerIdStr,
        @PayloadParameter(value = "containerType", required = true) String containerTypeStr,
        @PayloadParameter(value = "contentItems", required = true) List<ContentItem> contentItems)
    {
        // Stays null when the container id is null, empty or whitespace. That null is then passed
        // to addOrMoveContentToContainer for every item, and the location service decides what it
        // means.
        ContainerParams containerParams = null;
        if (containerIdStr != null && !containerIdStr.trim().isEmpty())
        {
            containerParams = new ContainerParams(containerIdStr, containerTypeStr);
        }

        final BatchedVoidActionContentViewModel result = new BatchedVoidActionContentViewModel();
        // containerParams is assigned after its declaration, so the lambda cannot capture it; this
        // final copy can be captured.
        final ContainerParams finalContainerParams = containerParams;
        // Each item is handled in its own try block, so a failure on one item is recorded and the
        // remaining items are still processed.
        contentItems.forEach( contentItem -> {
            try
            {
                // A non-numeric contentId makes Integer.parseInt in createContentParam throw; that
                // exception is caught below and recorded like any move failure.
                ContentParams contentParams  =  createContentParam(contentItem);
                m_locationService.addOrMoveContentToContainer(user, finalContainerParams,
                        contentParams, true, null);
            } catch (Exception ex) {
                // Start as empty strings so the log line below still works when no container was
                // given.
                String containerType = "";
                String containerId = "";
                if (finalContainerParams != null)
                {
                    containerType = finalContainerParams.getContainerType().toString();
                    // Logs whichever identifier the container was given: the LUID when
                    // isContainerIdLuid is true, otherwise the numeric id.
                    containerId = finalContainerParams.isContainerIdLuid() ?
                            finalContainerParams.getContainerLuid().toString() :
                            String.valueOf(finalContainerParams.getNumericalContainerId());
                }
                // Four placeholders take the first four arguments; SLF4J treats the trailing
                // exception as the throwable to log with its stack trace, not as a fifth value.
                m_logger.info("Exception while moving content '{}' with id '{}' to container '{}' with id {}",
                        contentItem.contentType, contentItem.contentId, containerType, containerId, ex);
                // Recorded under the client's original type and id strings, not the data source id
                // mapped in createContentParam.
                result.recordContentException(contentItem.contentType, contentItem.contentId, ex);
            }
        });
        // Holds an entry only for items whose move threw; it has no entry for successfully moved
        // items.
        return result;
    }

    /**
     * Get the containing collection/project for a piece of content.
     *
     * @param contentIdStr Id of the Content for which we want the container
     * @param contentTypeStr The type of content
     * @return The view model of the Container.
     * @throws UnsupportedOperationException if no container exists for the content
     */
    @ApiRegistry(criticalityProfile = CriticalityProfile.DEFAULT,
            latencyProfile = LatencyProfile.FAST,
            supports={ "Content Management" },
            teamAlias = "contentspaces")
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webClient.getContainerForContent")
    public ContainerViewModel getContainerForContent(
        IAuthenticatedUser user,
        @PayloadParameter(value = "contentId", required = true) String contentIdStr,
        @PayloadParameter(value = "contentType", required = true) String contentTypeStr)
    {
        // Integer.parseInt throws NumberFormatException when contentId is not a base-10 integer,
        // before any lookup happens.
        ContentParams contentParams = new ContentParams(Integer.parseInt( contentIdStr),
                ContentType.fromString( contentTypeStr));
        IContainer container = m_locationService.getContainerForContent(user, contentParams);

        // A content item with no container is reported as an UnsupportedOperationException whose
        // message quotes both input strings.
        if (container == null)
        {
            throw new UnsupportedOperationException(String.format("Container does not exist for " +
                    "contentId: %s and contentType: %s", contentIdStr, contentTypeStr));
        }
        // The container's type and LUID are sent as strings; the last two view model arguments are
        // always null.
        ContainerViewModel ret = new ContainerViewModel(container.getContainerType().toString(),
                container.getId(), container.getLuid().toString(), container.getName(), null, null);
        return ret;
    }

    /**
     * Builds the ContentParams for one content item. The id is parsed as an integer and the type
     * is taken from the item's type string. The type string is compared case-insensitively with
     * the string form of ContentType.DATASOURCE, and ContentType.fromString still receives the
     * original string.
     */
    private ContentParams createContentParam(ContentItem contentItem)
    {
        int contentId = Integer.parseInt(contentItem.contentId);
        // Data source items carry a unified data connection id; map it to the published data source id.
        if (contentItem.contentType.equalsIgnoreCase(ContentType.DATASOURCE.toString()))
        {
            contentId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(contentId);
        }
        return new ContentParams(contentId, ContentType.fromString(contentItem.contentType));
    }

    /**
     * Fetches one page of projects from the service with the client's paging, then adds each
     * project's contents counts, the owners' user view models and the favorite flags for that
     * page. getAllProjectViewModels also calls it once per page.
     */
    private ProjectListViewModel getProjectsNotSortedByCounts(IAuthenticatedUser user,
                                                              PagingParams pagingParams,
                                                              FilterParams filterParams,
                                                              List<SortOrderClause> sortOrderClauses)
    {
        // Rewrite the favorites filter when collection favorites are active for the site.
        if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId()))
        {
            // Nothing from this call is stored in a local, so any rewrite can only reach the query
            // below through the filterParams object it is given.
            m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams,
                    ContentType.PROJECT);
        }

        PageOfItems<IProject> projectsPage =
                m_projectService.getProjectsForUserSite(
                        user,
                        ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams));

        if (projectsPage.itemsInPage.size() == 0)
        {
            // An empty page gets null project, user and favorites lists. getAllProjectViewModels
            // relies on the null project list to stop paging.
            return new ProjectListViewModel(
                    projectsPage.totalCount,
                    projectsPage.moreItems,
                    null,
                    null,
                    null);
        }

        // Project ids in page order, used for both the counts lookup and the favorites check.
        List<Integer> projectIds = projectsPage.itemsInPage.stream()
                .map(ISearchServiceItem::getId).collect(Collectors.toList());

        // Counts for every project on the page are fetched in a single call, keyed by project id.
        Map<Integer, IProject.ContentsCounts> projectsCountsMap =
                m_projectService.getProjectsContentsCounts(user, projectIds);

        // Starts empty and is passed to createProjectViewModelsFromProjects before it is used for
        // the user lookup, so the owner ids are gathered there.
        Set<Integer> ownerIds = new HashSet<>();
        final List<ProjectViewModel> projectViewModels =
                m_webClientCommon.createProjectViewModelsFromProjects(projectsPage.itemsInPage, ownerIds, projectsCountsMap);
        final List<UserViewModel> users =
                m_webClientCommon.getUserViewModels(user, ownerIds);

        // Only the page's projects are checked, so the set holds just the ids on this page that
        // the user has marked as favorites.
        final Set<String> favorites = getFavoriteProjectIds(user, projectIds);

        return new ProjectListViewModel(
                projectsPage.totalCount,
                projectsPage.moreItems,
                projectViewModels,
                users,
                favorites);
    }

    /**
     * Sorts by contents counts in memory: it loads every matching project, sorts the whole list,
     * then cuts out the requested page. Owners and favorites are worked out only for that page.
     */
    private ProjectListViewModel getProjectsSortedByCounts(final IAuthenticatedUser user,
                                                           final PagingParams pagingParams,
                                                           final FilterParams filterParams,
                                                           final List<SortOrderClause> sortOrderClauses)
    {

        // Filled by getAllProjectViewModels with user id to user view model. It is used for
        // sorting and for picking the returned page's owners.
        final Map<String,UserViewModel> idToUserViewModelMap = Maps.newHashMap(); 

        final List<ProjectViewModel> projectViewModels = getAllProjectViewModels(user, filterParams, idToUserViewModelMap);

        // Prepare for manual sorting and paging. 
        final com.elverel.domain.PagingParams domainPagingParams;
        domainPagingParams = ObjectMapper.mapPagingParams(pagingParams);

        final List<com.elverel.domain.SortOrderClause> domainSortOrderClauses;
        domainSortOrderClauses = ObjectMapper.mapSortOrderClauses(sortOrderClauses);

        // The sort result is not assigned, so the order of projectViewModels after this call is
        // the order that gets paged.
        ProjectsSorter.sort(projectViewModels, idToUserViewModelMap, domainSortOrderClauses);

        // Every matching project is in memory, so the total is simply the list's size.
        final int totalCount = projectViewModels.size();

        // With 45 projects and maxItems 20, startIndex 0 gives 45 > 20, so true; startIndex 40
        // gives 45 > 60, so false.
        final boolean moreItems = totalCount > domainPagingParams.startIndex + domainPagingParams.maxItems;

        final List<ProjectViewModel> projectViewModelsToReturn;
        // Only the slice chosen by startIndex and maxItems is returned to the client.
        projectViewModelsToReturn = WebClientAppUtils.getPage(projectViewModels, domainPagingParams);

        final Collection<UserViewModel> userViewModels;
        // Limited to the owners of projects on the returned page, rather than every user gathered
        // while loading.
        userViewModels = getUserViewModels(projectViewModelsToReturn, idToUserViewModelMap);

        // View model ids are strings, so they are converted back to integers for the favorites
        // lookup.
        final List<Integer> projectIds = projectViewModelsToReturn.stream()
                .map(p -> Integer.valueOf(p.getId()))
                .collect(Collectors.toList());
        final Set<String> favorites = getFavoriteProjectIds(user, projectIds);

        return new ProjectListViewModel(totalCount,
                moreItems,
                projectViewModelsToReturn,
                userViewModels,
                favorites);
    }

    /**
     * Fetches all of the user's favorite project ids, keeps only those among projectIds, and
     * returns them as strings; for projectIds [3, 5, 8] and favorites {5, 9} the result is {"5"}.
     */
    private Set<String> getFavoriteProjectIds(
            final IAuthenticatedUser user,
            final List<Integer> projectIds)
    {
        Set<Integer> allFavorites = m_projectService.getFavoriteProjectIds(user);
        return projectIds.stream()
                .filter(allFavorites::contains)
                .map(String::valueOf)
                .distinct()
                .collect(Collectors.toSet());
    }

    /**
     * Looks up each project's owner in the map. Collecting into a set means an owner of several
     * projects appears once, and an owner id missing from the map adds null to the set.
     */
    private Collection<UserViewModel> getUserViewModels(
        final List<ProjectViewModel> projectViewModels,
        final Map<String,UserViewModel> idToUserViewModelMap)
    {
        final Collection<UserViewModel> userViewModels;
        userViewModels = projectViewModels.stream()
                .map(project -> idToUserViewModelMap.get(project.getOwnerId()))
                .collect(Collectors.toSet());

        return userViewModels;
    }

    /**
     * Collects every project view model that matches filterParams by calling
     * getProjectsNotSortedByCounts page after page. It also stores each page's users in
     * idToUserViewModelMap, so the caller can sort and page the full list itself.
     */
    private List<ProjectViewModel> getAllProjectViewModels(final IAuthenticatedUser user,
                                                                     final FilterParams filterParams,
                                                                     final Map<String,UserViewModel> idToUserViewModelMap)
    {
        final int maxProjects;
        // Checked against the total reported by every page. Sorting by counts is refused rather
        // than loading more projects than this.
        maxProjects = m_app.getInt(MAX_PROJECTS_ALLOW_SORT_BY_COUNTS);

        final List<ProjectViewModel> projectViewModels;
        projectViewModels = new ArrayList<>();

        // Get all projects view models, from all subsequent page requests. 
        PagingParams pagingParams;
        // Starts at index 0 with the configured maximum page size. startIndex is advanced on this
        // same object after each page.
        pagingParams = new PagingParams(0, ConfigOptions.getMaxPageSize(m_app));
loop:
        while (true)
        {
            final ProjectListViewModel projectListViewModel;
            // Sort clauses are passed as null so pages come back in the service's default order;
            // the real sort happens later in memory.
            projectListViewModel = getProjectsNotSortedByCounts(user, pagingParams, filterParams, null);

            // With a limit of 500, a first page reporting 501 projects throws at once, before any
            // project has been gathered.
            if (projectListViewModel.totalCount > maxProjects)
            {
                throw new IllegalStateException("Sorting projects by counts is not allowed if there are more " +
                        "than " + maxProjects + " projects");
            }

            // An empty page carries no project or user lists.
            if (projectListViewModel.projects == null)
            {
                // Ends paging and returns whatever projects were gathered on earlier pages.
                break loop;
            }

            // Pages are appended in the order they were fetched, ready for the in-memory sort.
            projectViewModels.addAll(projectListViewModel.projects);

            // Store the users in idToUserViewModelMap for later use.
            for (final UserViewModel userViewModel: projectListViewModel.users)
            {
                // A user who owns projects on several pages is stored under the same id key, so
                // later pages overwrite the entry instead of adding duplicates.
                idToUserViewModelMap.put(userViewModel.getId(), userViewModel);
            }

            if (!projectListViewModel.moreItems)
            {
                // The service reported no further pages, so the list is complete.
                break loop;
            }
             
            // Advances by the number of projects actually returned rather than by the page size.
            // After a first page of 100 the next request starts at 100.
            pagingParams.startIndex += projectListViewModel.projects.size();
        }
 
        // Holds every project from every page in fetch order; the caller sorts and pages it.
        return projectViewModels;
    }
}
