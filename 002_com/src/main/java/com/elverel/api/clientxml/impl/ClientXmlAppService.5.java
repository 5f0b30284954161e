package com.elverel.api.clientxml.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelFactory;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModel;
import com.elverel.api.clientxml.viewmodels.UserViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelFactory;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelList;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.bind.JAXBElement;
import org.apache.commons.lang.mutable.MutableInt;
import org.springframework.stereotype.Component;

/**
 * This class builds the client XML description of one user. It covers the workbooks and
 * datasources the user owns, their projects and owners, and the views, tasks and schedules of
 * those items.
 */
@Component
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_EXCEPTION", justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService
{
    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;

    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final ISchedulingService m_schedulingService;

    private final ISiteService m_siteService;
    private final DatasourceViewModelFactory m_datasourceViewModelFactory;
    private final WorkbookViewModelFactory m_workbookViewModelFactory;
    private final IUrlBuilder m_urlBuilder;

    private final IFeatureActivationService m_featureActivationService;


    /**
     * This holds one page of results together with the total count of matches across all pages.
     */
    class ResultListWithTotalCount<T>
    {
        int m_totalCount;
        List<T> m_results;

        int getTotalCount()
        {
            return m_totalCount;
        }

        List<T> getResults()
        {
            return m_results;
        }

        ResultListWithTotalCount(int totalCount, List<T> results)
        {
            m_totalCount = totalCount;
            m_results = results;
        }
    }

    @Override
    public JAXBElement<UserViewModel> getUserInfo(final IAuthenticatedUser user, String userName,
                                                  ClientXmlPagingParams pagingParams, LanguageCode languageCode) {

        // The user is looked up by name on the caller's site. A visibility failure is converted by
        // the wrapper.
        IUser userUnderQuestion = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserByName(user, userName, user.getSiteId(), false));

        // An unknown user name ends the request here, before any content is read.
        if (userUnderQuestion == null)
        {
            throw new ContentNotFoundException("User", userName);
        }

        UserViewModel userViewModel = m_viewObjectFactory.createUserViewModel(userUnderQuestion);

        // Workbooks and datasources are both filtered to this user as owner, sorted by name, and
        // paged with the same parameters. Each list is paged on its own.
        List<SortOrderClause> sortOrderClauses = getDefaultSorting();
        FilterParams filterParams = getByPublisherFilterClause(userUnderQuestion);

        ResultListWithTotalCount<IWorkbook> workbooksResultList = getWorkbooksForUser(user, filterParams,
                sortOrderClauses, pagingParams);

        ResultListWithTotalCount<IDatasource> datasourcesResultList = this.getDatasourcesForUser(user,filterParams,
                sortOrderClauses, pagingParams);

        List<Integer> workbookIds = Lists.newArrayListWithCapacity(workbooksResultList.m_results.size());
        List<Integer> datasourceIds = Lists.newArrayListWithCapacity(datasourcesResultList.m_results.size());
        // Sorted sets drop duplicates, so an owner or project shared by several items is fetched
        // only once.
        Set<Integer> ownerIdSet = new TreeSet<>();
        Set<Integer> projectIds = new TreeSet<>();
        Multimap<ContentType, Integer> contentMap = ArrayListMultimap.create();

        // Assemble IDs and owner/project info
        for (IWorkbook workbook : workbooksResultList.m_results)
        {
            workbookIds.add(workbook.getId());

            ownerIdSet.add(workbook.getOwnerId());

            // This flag picks how projects are found. When it is on, content ids are collected by
            // type. When it is off, legacy parent project ids are collected. The later blocks read
            // whichever collection is filled here, so they must take the same branch.
            if (m_featureActivationService.isFeatureActive("RefactorProject",
                    user.getSiteId()))
            {
                contentMap.put(ContentType.WORKBOOK, workbook.getId());
            }
            else
            {
                projectIds.add(((IContentItemWithProjectId) workbook).getParentProjectIdLegacy());
            }
        }

        for (IDatasource datasource : datasourcesResultList.m_results)
        {
            datasourceIds.add(datasource.getId());

            ownerIdSet.add(datasource.getOwnerId());

            if (m_featureActivationService.isFeatureActive("RefactorProject",
                    user.getSiteId()))
            {
                contentMap.put(ContentType.DATASOURCE, datasource.getId());
            }
            else
            {
                projectIds.add(((IContentItemWithProjectId) datasource).getParentProjectIdLegacy());
            }
        }

        // Get projects/workbook/project map
        IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        Collection<IProject> projects = null;
        Map<ContentType, Map<Integer, IProject>> contentTypeProjectMap = null;

        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()))
        {
            contentTypeProjectMap = m_projectService.getContentTypeIdProjectMap(sysUser, contentMap);

            for (Map<Integer, IProject> projectMap : contentTypeProjectMap.values())
            {
                for (IProject project : projectMap.values())
                {
                    // Project owners join the owner set before users are fetched, so their names
                    // come from the same single fetch.
                    ownerIdSet.add(project.getOwnerId());
                }
            }
        }
        else
        {
            projects = m_projectService.getProjectsForIds(sysUser, projectIds);

            for (IProject project : projects)
            {
                ownerIdSet.add(project.getOwnerId());
            }
        }

        // Get owners
        Map<Integer, SimpleUserViewModel> userViewModelMap = new HashMap<>();
        Map<Integer, IUser> userMap = new HashMap<>();
        // Owners are fetched as the calling user in one call that covers item owners and project
        // owners. An owner not returned here is absent from userMap, so the matching lookups below
        // yield null.
        List<IUser> users = (List<IUser>) CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUsers(user, ownerIdSet));

        for (IUser u : users)
        {
            userMap.put(u.getId(), u);
            // The fully qualified name is looked up separately for each owner.
            String fullyQualifiedName = m_userService.getFullyQualifiedName(u.getId());
            SimpleUserViewModel userViewModel1 = m_viewObjectFactory.createUserViewModel(u, fullyQualifiedName);
            userViewModelMap.put(u.getId(), userViewModel1);
        }

        Map<Integer, IProject> projectIdToParentProjectMap = null;
        Map<Integer, ProjectViewModel> workbookIdProjectViewModelMap = new HashMap<>();
        Map<Integer, ProjectViewModel> datasourceIdProjectViewModelMap = new HashMap<>();

        // Re-structure project/workbook/datasource structure for easier retrieval later
        if (m_featureActivationService.isFeatureActive("RefactorProject",
                user.getSiteId()))
        {
            Map<Integer, IProject> wbProjectViewModelMap =
                    contentTypeProjectMap.get(ContentType.WORKBOOK);

            // This is null when no workbook projects were returned, and then no workbook gets a
            // project view model.
            if (wbProjectViewModelMap != null)
            {
                projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(
                        sysUser, ContentType.WORKBOOK, contentMap.get(ContentType.WORKBOOK));

                for (Map.Entry<Integer, IProject> contentProjectEntry : wbProjectViewModelMap.entrySet())
                {
                    IUser projectOwnerLocal = userMap.get(contentProjectEntry.getValue().getOwnerId());
                    IProject parentProject =
                            projectIdToParentProjectMap.get(contentProjectEntry.getValue().getId());

                    // A project with no entry in the parent map is given parent id 0.
                    Integer parentProjectId = (parentProject != null) ? parentProject.getId() : 0;
                    ProjectViewModel viewModel = m_viewObjectFactory.createProjectViewModel(
                            contentProjectEntry.getValue(), projectOwnerLocal, languageCode, parentProjectId);
                    workbookIdProjectViewModelMap.put(contentProjectEntry.getKey(), viewModel);
                }
            }

            Map<Integer, IProject> datasourceProjectMap =
                    contentTypeProjectMap.get(ContentType.DATASOURCE);

            if (datasourceProjectMap != null)
            {
                // This replaces the workbook result above. The variable holds only the mapping for
                // the type currently being processed.
                projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(
                        sysUser, ContentType.DATASOURCE, contentMap.get(ContentType.DATASOURCE));

                for (Map.Entry<Integer, IProject> contentProjectEntry : datasourceProjectMap.entrySet())
                {
                    IUser projectOwnerLocal = userMap.get(contentProjectEntry.getValue().getOwnerId());
                    IProject parentProject =
                            projectIdToParentProjectMap.get(contentProjectEntry.getValue().getId());

                    Integer parentProjectId =  (parentProject != null) ? parentProject.getId() : 0;
                    ProjectViewModel viewModel = m_viewObjectFactory.createProjectViewModel(
                            contentProjectEntry.getValue(), projectOwnerLocal, languageCode, parentProjectId);
                    datasourceIdProjectViewModelMap.put(contentProjectEntry.getKey(), viewModel);
                }
            }
        }
        else
        {
            // In the legacy path the parent map is keyed by the ids of the projects themselves.
            projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(
                    sysUser, ContentType.PROJECT, projectIds);

            Map<Integer, ProjectViewModel> projectViewModelMap = new HashMap<>();

            for (IProject proj : projects)
            {
                IUser projectOwnerLocal = userMap.get(proj.getOwnerId());
                IProject parentProject = projectIdToParentProjectMap.get(proj.getId());

                Integer parentProjectId = (parentProject != null) ? parentProject.getId() : 0;
                ProjectViewModel viewModel = m_viewObjectFactory.createProjectViewModel(
                        proj, projectOwnerLocal, languageCode, parentProjectId);
                projectViewModelMap.put(proj.getId(), viewModel);
            }

            for (IWorkbook workbook : workbooksResultList.m_results)
            {
                // A workbook whose project is not in projectViewModelMap is mapped to null.
                workbookIdProjectViewModelMap.put(workbook.getId(),
                        projectViewModelMap.get(((IContentItemWithProjectId) workbook).getParentProjectIdLegacy()));
            }

            for (IDatasource datasource : datasourcesResultList.m_results)
            {
                datasourceIdProjectViewModelMap.put(datasource.getId(),
                        projectViewModelMap.get(((IContentItemWithProjectId) datasource).getParentProjectIdLegacy()));
            }
        }

        // Get views and schedules for workbooks/datasources
        Map<Integer, List<IView>> workbookViewsMap = getViewsForWorkbookIds(user, workbookIds);
        // Tasks are keyed by workbook or datasource id. The schedules of both kinds are gathered
        // into one map.
        Map<Integer, List<ITask>> workbookTasksMap = m_schedulingService.getWorkbookTasks(user, workbookIds);
        Map<Integer, List<ITask>> datasourceTasksMap = m_schedulingService.getDatasourceTasks(user, datasourceIds);
        Map<Integer, IScheduleWithTaskCount> schedulesMap = getSchedules(workbookTasksMap, datasourceTasksMap);

        // Populate Workbook view models
        WorkbookViewModelList wbViewModelList = m_viewObjectFactory.createWorkbookListViewMoldel();
        userViewModel.setWorkbooks(wbViewModelList);
        // Each item's offset is its absolute position in the full result: startIndex plus its
        // index in this page. With startIndex 20, the third workbook gets 22. Datasources restart
        // at the same startIndex, because both lists are paged by the same parameters.
        int offset = pagingParams.startIndex;
        ISite site = m_siteService.getSite(user);

        for (IWorkbook workbook : workbooksResultList.getResults())
        {
            createWorkbookAndViewsViewModel(user, site, languageCode, userUnderQuestion,
                    userViewModel, userViewModelMap, workbookIdProjectViewModelMap,
                    workbookViewsMap, workbookTasksMap, schedulesMap, wbViewModelList,
                    workbook, offset++, workbooksResultList.getTotalCount());
        }

        // Populate Datasource view models
        offset = pagingParams.startIndex;

        List<DatasourceViewModel> ds = new ArrayList<>();

        for (IDatasource datasource : datasourcesResultList.getResults())
        {
            DatasourceViewModel dsViewModel =
                    m_datasourceViewModelFactory.createViewModel(user, datasource,
                            languageCode, datasourceIdProjectViewModelMap, datasourceTasksMap,
                            schedulesMap, userViewModelMap);
            dsViewModel.setOffset(offset++);
            ds.add(dsViewModel);
        }

        DatasourceViewModelList datasourceViewModelList = m_viewObjectFactory.createDatasourceViewModelList(ds);
        // The total count is that of every matching datasource, not only the ones in this page.
        datasourceViewModelList.setTotalCount(Integer.toString(datasourcesResultList.getTotalCount()));
        userViewModel.setDatasources(datasourceViewModelList);

        return m_viewObjectFactory.createUserRootElement(userViewModel);
    }

    private Map<Integer, List<IView>> getViewsForWorkbookIds(IAuthenticatedUser user, List<Integer> workbookIds)
    {
        Map<Integer, List<IView>> workbookViewsMap = Maps.newHashMap();
        // Query in slices so that no single filter clause holds too many ids
        List<List<Integer>> partitions = Lists.partition(workbookIds, 999);
        for (List<Integer> idsList : partitions)
        {
            Map<Integer, List<IView>> intermedMap = getViewsForWorkbooks(user, idsList);
            workbookViewsMap.putAll(intermedMap);
        }
        return workbookViewsMap;
    }

    private ResultListWithTotalCount<IWorkbook> getWorkbooksForUser(IAuthenticatedUser user,
                                                                    FilterParams filterParams,
                                                                    List<SortOrderClause> sortOrderClauses,
                                                                    ClientXmlPagingParams clientXmlPagingParams)
    {
        final List<IWorkbook> workbooksToReturn = new ArrayList<>();
        // The anonymous builder below can only capture effectively final locals, so the count is
        // passed out through a mutable holder.
        final MutableInt resultsTotalCount = new MutableInt(0);
        DomainServicePagingIterator.IDomainServicePageProvider<IWorkbook> pageProvider =
                m_workbookService::getWorkbooksForUser;

        DomainServicePagingIterator<IAuthenticatedUser, IWorkbook> iter = new DomainServicePagingIterator<>(
                m_app, pageProvider, user, filterParams, sortOrderClauses, clientXmlPagingParams);

        // Every item the iterator yields is kept, in the order it arrives. The position argument
        // is not used.
        AbstractResultSetBuilder<IWorkbook> resultSet = new AbstractResultSetBuilder<IWorkbook>(iter,
                clientXmlPagingParams)
        {
            @Override
            public void setTotalCount(int totalCount)
            {
                resultsTotalCount.setValue(totalCount);
            }

            @Override
            public boolean shouldBeAdded(IWorkbook workbook)
            {
                return true;
            }

            @Override
            public void addItem(int position, IWorkbook workbook)
            {
                workbooksToReturn.add(workbook);
            }
        };

        resultSet.build();

        return new ResultListWithTotalCount<>(resultsTotalCount.intValue(), workbooksToReturn);
    }

    private ResultListWithTotalCount<IDatasource> getDatasourcesForUser(IAuthenticatedUser user,
                                                                        FilterParams filterParams,
                                                                        List<SortOrderClause> sortOrderClauses,
                                                                        ClientXmlPagingParams clientXmlPagingParams)
    {
        final List<IDatasource> datasourcesToReturn = new ArrayList<>();
        final MutableInt resultsTotalCount = new MutableInt(0);
        DomainServicePagingIterator.IDomainServicePageProvider<IDatasource> pageProvider =
                m_datasourceService::getDatasources;

        DomainServicePagingIterator<IAuthenticatedUser, IDatasource> iter = new DomainServicePagingIterator<>(
                m_app, pageProvider, user, filterParams, sortOrderClauses, clientXmlPagingParams);

        // This builder is the same as the workbook one: every datasource is kept in the order the
        // iterator yields it.
        AbstractResultSetBuilder<IDatasource> resultSet = new AbstractResultSetBuilder<IDatasource>(iter,
                clientXmlPagingParams)
        {
            @Override
            public void setTotalCount(int totalCount)
            {
                resultsTotalCount.setValue(totalCount);
            }

            @Override
            public boolean shouldBeAdded(IDatasource datasource)
            {
                return true;
            }

            @Override
            public void addItem(int position, IDatasource datasource)
            {
                datasourcesToReturn.add(datasource);
            }
        };

        resultSet.build();

        return new ResultListWithTotalCount<>(resultsTotalCount.intValue(), datasourcesToReturn);
    }


    private Map<Integer, IScheduleWithTaskCount> getSchedules(Map<Integer, List<ITask>> workbookTasks,
                                                              Map<Integer, List<ITask>> datasourceTasks)
    {
        // Tasks can share a schedule, so the set keeps each schedule id once.
        Set<Integer> scheduleIds = new TreeSet<>();
        for (List<ITask> tasks : workbookTasks.values())
        {
            for (ITask task : tasks)
            {
                scheduleIds.add(task.getScheduleId());
            }
        }
        for (List<ITask> tasks : datasourceTasks.values())
        {
            for (ITask task : tasks)
            {
                scheduleIds.add(task.getScheduleId());
            }
        }

        // With no tasks there are no schedule ids, so the service is not called. The empty map
        // returned here is immutable.
        if (scheduleIds.isEmpty())
        {
            return Collections.emptyMap();
        }

        return m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);
    }

    /**
     * Searches for views within a list of workbooks.
     *
     * @param user        - the user
     * @param workbookIds - the ids that are to be looked up
     * @return the views found, grouped by workbook id. Workbooks without views are not returned
     */
    private Map<Integer, List<IView>> getViewsForWorkbooks(IAuthenticatedUser user, List<Integer> workbookIds)
    {
        Map<Integer, List<IView>> workbookIdToViewsMap = Maps.newHashMap();

        if (!workbookIds.isEmpty())
        {
            // Filter clause values are strings, so the ids are converted.
            List<String> workbookIdsInString = new ArrayList<>();
            for (Integer workbookId : workbookIds)
            {
                workbookIdsInString.add(Integer.toString(workbookId));
            }
            List<FilterClause> filterClauses = Collections.singletonList(new FilterClause("workbookId",
                    FilterClause.Operator.IN, workbookIdsInString));
            FilterParams filterParams = new FilterParams(true, filterClauses);
            // One page starting at 0 with Integer.MAX_VALUE items returns every match in a single
            // call. The caller keeps each id list to at most 999 entries.
            PageOfItems<IView> views = m_workbookService.getViewsForUser(user, filterParams, null,
                    // Get all at once.
                    new PagingParams(0, Integer.MAX_VALUE));

            for (IView view : views.itemsInPage)
            {
                Integer workbookId = view.getWorkbookId();
                // Views are grouped by workbook id, and each group keeps the order the service
                // returned.
                List<IView> viewsInWorkbook = workbookIdToViewsMap.computeIfAbsent(workbookId, k -> new ArrayList<>());
                viewsInWorkbook.add(view);
            }
        }

        return workbookIdToViewsMap;
    }

    private void createWorkbookAndViewsViewModel(IAuthenticatedUser user, ISite site, LanguageCode languageCode,
                                                 IUser userUnderQuestion, UserViewModel userViewModel,
                                                 Map<Integer, SimpleUserViewModel> userViewModelMap,
                                                 Map<Integer, ProjectViewModel> workbookIdProjectViewModelMap,
                                                 Map<Integer, List<IView>> workbookViewsMap,
                                                 Map<Integer, List<ITask>> workbookTasks,
                                                 Map<Integer, IScheduleWithTaskCount> schedulesMap,
                                                 WorkbookViewModelList wbViewModelList,
                                                 IWorkbook workbook, int offset, int totalCount)
    {
        WorkbookViewModel workbookViewModel = m_workbookViewModelFactory.createWorkbookViewModelForUser(site, workbook, languageCode,
                workbookIdProjectViewModelMap, workbookTasks, schedulesMap, userViewModelMap);
        workbookViewModel.setOffset(offset);
        wbViewModelList.getWorkbook().add(workbookViewModel);
        // The total count is set again for each workbook, always to the same value.
        wbViewModelList.setTotalCount(Integer.toString(totalCount));

        String previewUrlTemplate = m_urlBuilder.createViewPreviewUrlTemplate(site, workbook);
        // A workbook with no views has no entry in the map, so null is passed on for it.
        ViewViewModelList viewViewModelList = m_viewObjectFactory.createViewViewModelList(workbook, workbookViewsMap.get(workbook.getId()), userUnderQuestion, previewUrlTemplate);

        // The first workbook's view list becomes the user's view list, and every later workbook's
        // views are appended to it. The order of views follows the order of workbooks.
        if (userViewModel.getViews() != null)
        {
            userViewModel.getViews().getView().addAll(viewViewModelList.getView());
        }
        else
        {
            userViewModel.setViews(viewViewModelList);
        }
    }


    /**
     * Sorting order clause to return resources in alphabetical order of name.
     */
    List<SortOrderClause> getDefaultSorting()
    {
        return Collections.singletonList(new SortOrderClause("name", true));
    }


    /**
     * Filter clause to return resources published by the user.
     */
    FilterParams getByPublisherFilterClause(IUser userUnderQuestion)
    {
        // This matches items whose ownerId equals the user's id, given as a string.
        List<FilterClause> filterClauses = Lists.newArrayList(new FilterClause("ownerId",
                FilterClause.Operator.EQUALS, String.valueOf(userUnderQuestion.getId())));
        return new FilterParams(true, filterClauses);
    }

    /**
     * Get paging params to start at first page with page size as defined in the app config file.
     */
    private PagingParams getFirstPageOfDefaultPagingParams()
    {
        return getDefaultPagingParams(0);
    }

    /**
     * Get paging params with page size as defined in the app config file.
     */
    private PagingParams getDefaultPagingParams(int pageIndex)
    {
        // The page size comes from the "vizportal.clientxml.page_size" config key.
        return getPagingParams(pageIndex, m_app.getInt("vizportal.clientxml.page_size"));
    }

    /**
     * Get paging params with size pageSize that start at page with given page index.
     */
    PagingParams getPagingParams(int pageIndex, int pageSize)
    {
        // Page index 3 with page size 25 starts at item 75.
        return new PagingParams(pageIndex * pageSize, pageSize);
    }
}
