package com.elverel.api.clientxml.impl;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.Intent;
import com.elverel.api.clientxml.util.ClientXmlObjectMapper;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModelList;
import com.elverel.api.clientxml.viewmodels.SearchResultViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModelFactory;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.ViewViewModel;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelList;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IDestinationProject;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;
import javax.xml.bind.JAXBElement;
import org.apache.commons.lang.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_EXCEPTION", justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService
{
   private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);
   private final ViewObjectFactory m_viewObjectFactory;
   private final IProjectService m_projectService;
   private final IAuthorizationService m_authorizationService;
   private final IAppConfig m_app;
   private final IUserService m_userService;
   private final IWorkbookService m_workbookService;
   private final ISiteService m_siteService;
   private final SimpleUserViewModelFactory m_simpleUserViewModelFactory;
   private final IUrlBuilder m_urlBuilder;

   
   /**
    * Internal helper class to track the result sets as well as the total size of the results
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
   public JAXBElement<ProjectViewModelList> getProjectList(IAuthenticatedUser user, Intent intent, Integer parentProjectId, ClientXmlPagingParams pagingParams,
         final LanguageCode languageCode)
   {
      FilterParams filterParams = getParentProjectFilterParams(parentProjectId);
      List<Integer> projectIdsInNestingLevel = m_projectService.getImmediateChildProjectIds(
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), parentProjectId);
      List<SortOrderClause> sortOrderClauses = getDefaultSorting();
      // Write intent requires both read and write capabilities on every listed project. Any other
      // intent requires read only.
      boolean projectsMustBeWritable = intent == Intent.write;
      ResultListWithTotalCount<IProject> projectsList =  getProjectsForUser(user,
             filterParams,
             sortOrderClauses,
             pagingParams,
             projectsMustBeWritable,
             projectIdsInNestingLevel);
      
      // The counts map may come back null. In that case the view model is built without a child
      // count, below.
      Map<Integer, Integer> childProjectsCountsMap = null;
      List<Integer> projectIds = projectsList.getResults().stream().map(p -> p.getId()).collect(Collectors.toList());
      childProjectsCountsMap = m_projectService.getProjectsImmediateChildProjectsCounts(user, projectIds, projectsMustBeWritable);

      int offset = pagingParams.startIndex;
      List<ProjectViewModel> projectViewModels = new ArrayList<ProjectViewModel>();
      Map<Integer, IProject> projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(user, ContentType.PROJECT, projectIds);
      for (IProject project : projectsList.getResults())
      {
         IUser projectOwner = getUser(user, project.getOwnerId());
         IProject parentProject = projectIdToParentProjectMap.get(project.getId());
         // 0 marks a project with no parent. This matches getParentProjectFilterParams, which
         // treats 0 as top level.
         Integer parentProjectsId = parentProject != null ? parentProject.getId() : 0;
         ProjectViewModel projectViewModel;
         if (childProjectsCountsMap != null)
         {
            projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, childProjectsCountsMap.get(project.getId()), parentProjectsId);
         }
         else
         {
            projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectsId);
         }

         // Offsets continue from the requested startIndex, so each item carries its absolute
         // position in the full result.
         projectViewModel.setOffset(offset++);
         projectViewModels.add(projectViewModel);
      }
      int totalCount = projectsList.getTotalCount();
      return m_viewObjectFactory.createProjectListRootElement(projectViewModels, totalCount);
   }

   /**
    * Lists destination projects for workbooks under the given parent. Paging params go to the
    * domain service unchanged, without the page-size cap used in getProjectList.
    */
   @Override
   public JAXBElement<ProjectViewModelList> getViewableProjectsList(IAuthenticatedUser user, Integer parentProjectId, ClientXmlPagingParams pagingParams,
         final LanguageCode languageCode)
   {
      FilterParams filterParams = getParentProjectFilterParams(parentProjectId);
      List<SortOrderClause> sortOrderClauses = getDefaultSorting();
      PagingParams domainPagingParams = new PagingParams(pagingParams.startIndex, pagingParams.maxItems);
      ContentType contentType = ContentType.WORKBOOK;
      PageOfItems<IDestinationProject> destinations = m_projectService.getDestinationProjects(user, contentType, null, filterParams, sortOrderClauses,
            domainPagingParams);
      int offset = pagingParams.startIndex;
      List<ProjectViewModel> projectViewModels = new ArrayList<ProjectViewModel>();
      for (IDestinationProject project : destinations.itemsInPage)
      {
         IUser projectOwner = getUser(user, project.getOwnerId());
         // The parent id passed in is used as each project's parent. It can be null or 0 for the
         // top level.
         ProjectViewModel projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectId);
         projectViewModel.setOffset(offset++);
         projectViewModels.add(projectViewModel);
      }

      int totalCount = destinations.totalCount;
      return m_viewObjectFactory.createProjectListRootElement(projectViewModels, totalCount);
   }

   /**
    * Returns the first VALID destination project for workbooks, found by searching the project
    * tree breadth first from the top level.
    */
   @Override
   public JAXBElement<ProjectViewModel> getFirstDestinationProject(IAuthenticatedUser user, final LanguageCode languageCode)
   {
      List<SortOrderClause> sortOrderClauses = getDefaultSorting();
      // Only the first 1000 destinations under each parent are examined. Later siblings are
      // neither returned nor searched.
      PagingParams domainPagingParams = new PagingParams(0, 1000);

      Queue<Integer> projectsToCheck = new LinkedList<Integer>();
      IDestinationProject destinationProject = null;
      
      // Search breadth first from the top level for the first valid destination project.
      projectsToCheck.add(0); // breadth first search
      while (destinationProject == null && !projectsToCheck.isEmpty())
      {
         Integer currentParentProjectId = projectsToCheck.poll();
         FilterParams filterParams = getParentProjectFilterParams(currentParentProjectId);
         PageOfItems<IDestinationProject> destinations = m_projectService.getDestinationProjects(user, ContentType.WORKBOOK, null, filterParams, sortOrderClauses,
               domainPagingParams);
         for (IDestinationProject project : destinations.itemsInPage)
         {
            if (project.getStatus() == IDestinationProject.Status.VALID)
            {
               destinationProject = project;
               break;
            }

            // A parent is queued only if it was seen before the first VALID project in its page,
            // because the loop breaks once one is found.
            if (project.getChildProjectCount() > 0)
            {
               projectsToCheck.add(project.getId());
            }
         }
      }

      ProjectViewModel projectViewModel = null;
      if (destinationProject != null)
      {
         IUser projectOwner = getUser(user, destinationProject.getOwnerId());
         IProject project = m_projectService.getProject(user, destinationProject.getId());
         IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);
         Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
         projectViewModel = m_viewObjectFactory.createProjectViewModel(destinationProject, projectOwner, languageCode, parentProjectId);
      }

      // If no VALID project exists anywhere reachable, the root element is created around a null
      // view model.
      return m_viewObjectFactory.createProjectRootElement(projectViewModel);

   }

   /**
    * Internal helper method to create domain filterParams
    */
   FilterParams getParentProjectFilterParams(Integer parentProjectId)
   {
      FilterParams filterParams = new FilterParams(true, new ArrayList<FilterClause>());
      // Both null and 0 select top-level projects. Any other id selects that parent's direct
      // children.
      if (parentProjectId != null && parentProjectId != 0)
      {
         filterParams.clauses.add(new FilterClause("parentProjectId", FilterClause.Operator.EQUALS, Integer.toString(parentProjectId)));
      }
      else
      {
         filterParams.clauses.add(new FilterClause("topLevelProject", FilterClause.Operator.EQUALS, "true"));
      }
      return filterParams;
   }

   /**
    * Method used to fetch projects filtering by permissions on the user and adjust pagenation
    * 
    * @return Returns a list of projects that this user is allowed to see (either read or both read
    *         &amp; write).
    */
   private ResultListWithTotalCount<IProject> getProjectsForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
         ClientXmlPagingParams clientXmlPagingParams, boolean projectsMustBeWriteable, Collection<Integer> projectIdsToFilterOn)
   {
      final List<Cap> capabilityList;
      if (projectsMustBeWriteable)
      {
         capabilityList = Lists.newArrayList(Cap.read, Cap.write);
      }
      else
      {
         capabilityList = Lists.newArrayList(Cap.read);
      }

      IAuthorizationFilter authorizationFilter = m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.PROJECT, capabilityList);
      // Applies the immediate-child ids to the permission filter, so only projects allowed by both
      // are counted as permissible.
      if (projectIdsToFilterOn != null)
      {
         authorizationFilter.mergePermissibleIds(Sets.newHashSet(projectIdsToFilterOn));
      }

      // The caller's maxItems is capped in place, so the clamped value stays visible in the paging
      // params the caller passed in.
      int maxPageSize = ConfigOptions.getMaxPageSize(m_app);
      if (clientXmlPagingParams.maxItems > maxPageSize)
      {
         clientXmlPagingParams.maxItems = maxPageSize;
      }

      // Requested window in permissible-project positions, inclusive at both ends. For example,
      // startIndex 20 and maxItems 10 give indices 20 through 29. With startIndex 0 and maxItems 0
      // the last index is -1, so the loop never runs and the result is empty.
      int firstAllowedIndex = clientXmlPagingParams.startIndex;
      int lastAllowedIndex = clientXmlPagingParams.startIndex + clientXmlPagingParams.maxItems - 1;

      List<IProject> projects = new ArrayList<IProject>();
      // permissibleProjectIndex keeps track of the permissible projects, but
      // unlike startIndex in clientXmlPagingParams is not directly tied to the paging.
      // We increment this for every permissible project.
      int permissibleProjectIndex = -1;
      int currentPageStartIndex = 0;
      // Domain pages are read in chunks of maxPageSize and filtered here, because permission
      // filtering happens after paging. The loop stops when the window is full or the service
      // reports no more items.
      while (permissibleProjectIndex < lastAllowedIndex)
      {
         PagingParams currentPageParams = new PagingParams(currentPageStartIndex, maxPageSize);
         PageOfItems<IProject> projectsPage = m_projectService.getProjectsForUserSite(user, filterParams, sortOrderClauses, currentPageParams);
         for (IProject project : projectsPage.itemsInPage)
         {
            if (authorizationFilter.isPermissible(project.getId()))
            {
               permissibleProjectIndex++;
               if (permissibleProjectIndex < firstAllowedIndex)
               {
                  // we have not gotten past startIndex, continue
                  continue;
               }
               projects.add(project);
               if (permissibleProjectIndex == lastAllowedIndex)
               {
                  // page is full, break out (without checking any more projects)
                  break;
               }
            }
         }

         if (permissibleProjectIndex == lastAllowedIndex)
         {
            break;
         }
         else
         {
            if (projectsPage.moreItems)
            {
               // Advances by the same size that was requested, so no project is read twice or
               // skipped between chunks.
               currentPageStartIndex += maxPageSize;
            }
            else
            {
               break;
            }
         }
      }

      // The total is the size of the authorization filter, not the number of projects that match
      // filterParams. It can differ from what a client could actually page through.
      return new ResultListWithTotalCount<IProject>(authorizationFilter.size(), projects);
   }

   /**
    * Creates the ViewViewModel from a Workbook and Worksheet. Populates all the simple properties
    * on the Workbook and Worksheet objects. Populates the Workbook and Owner view model references.
    */
   private ViewViewModel createViewViewModel(IAuthenticatedUser user, ISite site, IView view, boolean addPersonalAttributes)
   {
      ViewViewModel viewViewModel = m_viewObjectFactory.createSimpleViewViewModel(view);

      // The owner is always looked up, even when personal attributes are left out. It is also
      // passed on as the owner for the workbook view model.
      IUser viewOwner = getUser(user, view.getOwnerId());
      if (addPersonalAttributes)
      {
         viewViewModel.setOwner(m_simpleUserViewModelFactory.createViewModel(viewOwner));
      }

      // The workbook is loaded as the site's service process user, so this lookup does not depend
      // on the viewing user's own permissions on the workbook.
      IWorkbook workbook = getWorkbook(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), view.getWorkbookId());
      setWorkbook(workbook, viewViewModel, viewOwner, addPersonalAttributes);

      String previewUrlTemplate = m_urlBuilder.createViewPreviewUrlTemplate(site, workbook);
      // The preview URL template holds a format placeholder that is filled with the view's sheet
      // id.
      viewViewModel.setPreviewUrl(String.format(previewUrlTemplate, view.getSheetId()));
      return viewViewModel;
   }

   private void setWorkbook(IWorkbook workbook, ViewViewModel viewViewModel, IUser owner, boolean addPersonalAttributes)
   {
      WorkbookViewModel workbookViewModel = m_viewObjectFactory.createSimpleWorkbookViewModel(workbook);
      if (addPersonalAttributes)
      {
         workbookViewModel.setOwner(m_simpleUserViewModelFactory.createViewModel(owner));
      }

      viewViewModel.setWorkbook(workbookViewModel);
      viewViewModel.setWorkbookUrl(workbookViewModel.getRepositoryUrl());
   }

   @Override
   public JAXBElement<SearchResultViewModel> searchWorkbooks(IAuthenticatedUser user, final String criteria, final ClientXmlPagingParams pagingParams,
         final List<com.elverel.api.clientxml.util.SortOrderClause> sortClauses, LanguageCode languageCode) throws PermissionDeniedException,
         ContentNotFoundException
   {
      // Strip the quotes around a quoted search criteria
      String updatedCriteria;
      // Quotes are stripped only when there are at least two characters. A lone quote mark is kept
      // as is, and a pair of quotes with nothing between becomes an empty criteria.
      if (criteria.length() > 1 && criteria.startsWith("\"") && criteria.endsWith("\""))
      {
         updatedCriteria = criteria.substring(1, criteria.length() - 1);
      }
      else
      {
         updatedCriteria = criteria;
      }

      // The view, workbook and datasource lists are attached before the search runs. The response
      // therefore always has all three, even when nothing matches or the search fails.
      JAXBElement<SearchResultViewModel> resultViewModel = m_viewObjectFactory.createSearchResultRootElement();

      ViewViewModelList viewViewModelList = m_viewObjectFactory.createViewViewModelList(null, null, null, null);
      resultViewModel.getValue().setViews(viewViewModelList);

      WorkbookViewModelList workbooksModelList = m_viewObjectFactory.createWorkbookListViewMoldel();
      resultViewModel.getValue().setWorkbooks(workbooksModelList);

      DatasourceViewModelList datasourceViewModelList = m_viewObjectFactory.createDatasourceViewModelList(null);
      resultViewModel.getValue().setDatasources(datasourceViewModelList);

      ResultListWithTotalCount<WorkbookResult> result = getExportableWorkbooksForUser(user, updatedCriteria, pagingParams, sortClauses);
      List<WorkbookResult> workbooks = result.getResults();
      // The total count is set only when at least one workbook is returned. The owner and project
      // lookups are skipped for an empty page.
      if (workbooks.size() != 0)
      {
         ISite site = m_siteService.getSite(user);
         Map<Integer, IProject> contentIdToProjectMap = getContentIdToProjectForWorkbooks(user, workbooks);
         List<IUser> workbookOwners = getOwnersForWorkbooks(user, workbooks);
         List<IUser> projectOwners = getOwnersForProjects(user, contentIdToProjectMap.values());
         Map projectOwnerViewModels = createOwnerReferenceViewModels(projectOwners);
         Map workbookOwnerViewModels = createOwnerViewModels(workbookOwners);
         List<WorkbookViewModel> workbookViewModels = createWorkbookViewModels(user, site, workbooks, workbookOwnerViewModels, contentIdToProjectMap,
               projectOwnerViewModels, languageCode);
         workbooksModelList.getWorkbook().addAll(workbookViewModels);
         workbooksModelList.setTotalCount(Integer.toString(result.getTotalCount()));
      }
      return resultViewModel;
   }

   /**
    * Method used to fetch list of exportable workbooks for a user filtering the results using 
    * authorization rules as per ExportXml rule. It supports two different ways of checking 
    * authorization rule:
    * 1. Get all workbook ids which have this capability for the user and check each
    *    workbook from the domain service against them.
    * 2. Check for each workbook from the domain service whether the user has the
    *    capability to export it.
    */
   ResultListWithTotalCount<WorkbookResult> getExportableWorkbooksForUser(IAuthenticatedUser user, String criteria, ClientXmlPagingParams pagingParams,
         List<com.elverel.api.clientxml.util.SortOrderClause> sortClauses)
   {
      // Filled by the result-set builder's addItem callback and handed back unchanged as the
      // result list.
      final Stack<WorkbookResult> workbooksToReturn = new Stack<WorkbookResult>();
      final MutableInt resultSetTotalSize = new MutableInt(0);
      try
      {
         List<SortOrderClause> sortOrderClauses;
         // An empty client sort list falls back to the default sorting instead of sending no sort
         // order.
         if (sortClauses.size() == 0)
         {
            sortOrderClauses = this.getDefaultSorting();
         }
         else
         {
            sortOrderClauses = ClientXmlObjectMapper.mapSortOrderClauses(sortClauses);
         }
         FilterParams filterParams = new FilterParams(true, Collections.singletonList(new FilterClause(criteria)));
         
         DomainServicePagingIterator.IDomainServicePageProvider<IWorkbook, FilterParams> workbookPageProvider = m_workbookService::getWorkbooksForUser;
         DomainServicePagingIterator<IWorkbook> iterator = new DomainServicePagingIterator<IWorkbook>(m_app, workbookPageProvider, 
               user, filterParams, sortOrderClauses, pagingParams);
         
         AbstractResultSetBuilder<IWorkbook> resultSetBuilder;
         // The flag chooses between two export_xml checks. When false, the permissible workbook
         // filter is fetched once up front. When true, each candidate workbook is checked with a
         // separate capability call.
         boolean filterDomainResultsIteratively = m_app.getBool("vizportal.clientxml.searches.filterdomainresultsiteratively");
         if (!filterDomainResultsIteratively)
         {
            resultSetBuilder = retriveSearchResultsUsingAuthFilter(user, pagingParams, workbooksToReturn, 
                  resultSetTotalSize, iterator);
         }
         else
         {
            resultSetBuilder = retrieveResultsUsingSearchResults(user, pagingParams, 
                  workbooksToReturn, resultSetTotalSize, iterator);
         }
         resultSetBuilder.build();
      }
      catch (Exception ex)
      {
         m_logger.warn("Search exception: " + ex.getMessage());
      }
      return new ResultListWithTotalCount<WorkbookResult>(resultSetTotalSize.intValue(), workbooksToReturn);
   }

   private AbstractResultSetBuilder<IWorkbook> retrieveResultsUsingSearchResults(final IAuthenticatedUser user, final ClientXmlPagingParams pagingParams, 
         final Stack<WorkbookResult> workbooksToReturn, final MutableInt resultSetTotalSize, final DomainServicePagingIterator<IWorkbook> iterator)
   {
      AbstractResultSetBuilder<IWorkbook> resultSetBuilder = new AbstractResultSetBuilder<IWorkbook>(iterator, pagingParams)
      {
         @Override
         public void setTotalCount(int totalCount)
         {
            resultSetTotalSize.setValue(totalCount);
         }

         @Override
         public boolean shouldBeAdded(IWorkbook workbook)
         {
            return m_authorizationService.userHasCapabilityForContents(user.getUserId(), 
                  AuthorizableType.WORKBOOK, Arrays.asList(workbook.getId()), Cap.export_xml);
         }
         @Override
         public void addItem(int offset, IWorkbook workbook)
         {
            if (pagingParams.direction == ClientXmlPagingParams.Direction.FORWARD)
            {
               workbooksToReturn.add(new WorkbookResult(workbook, offset));
            }
            else
            {
               workbooksToReturn.push(new WorkbookResult(workbook, offset));
            }
         }
      };
      return resultSetBuilder;
   }

   private AbstractResultSetBuilder<IWorkbook> retriveSearchResultsUsingAuthFilter(final IAuthenticatedUser user,
         final ClientXmlPagingParams pagingParams, final Stack<WorkbookResult> workbooksToReturn,
         final MutableInt resultSetTotalSize, final DomainServicePagingIterator<IWorkbook> iterator)
   {
      IAuthorizationFilter exportAuthorizationFilter = m_authorizationService.getPermissibleContentsFilter(user,
            AuthorizableType.WORKBOOK, Lists.newArrayList(Cap.export_xml));

      AbstractResultSetBuilder<IWorkbook> resultSetBuilder = new AbstractResultSetBuilder<IWorkbook>(iterator, pagingParams)
      {
         @Override
         public void setTotalCount(int totalCount)
         {
            resultSetTotalSize.setValue(totalCount);
         }

         @Override
         public boolean shouldBeAdded(IWorkbook workbook)
         {
            return exportAuthorizationFilter.isPermissible(workbook.getId());
         }

         @Override
         public void addItem(int offset, IWorkbook workbook)
         {
            if (pagingParams.direction == ClientXmlPagingParams.Direction.FORWARD)
            {
               workbooksToReturn.add(new WorkbookResult(workbook, offset));
            }
            else
            {
               workbooksToReturn.push(new WorkbookResult(workbook, offset));
            }
         }
      };
      return resultSetBuilder;
   }


   /**
    * A workbook search result together with its offset in the result set.
    */
   class WorkbookResult extends ResultAndOffset<IWorkbook>
   {
      /**
       * The offset is the workbook's position in the full result set as reported by the builder,
       * not its index in the returned list.
       */
      WorkbookResult(IWorkbook workbook, int offset)
      {
         super(workbook, offset);
      }
   }

   /**
    * Get list of Owners for the list of workbooks.
    */
   private List<IUser> getOwnersForWorkbooks(IAuthenticatedUser user, List<WorkbookResult> workbooks)
   {
      // A set, so each owner is looked up once however many workbooks they own.
      Set<Integer> userIds = Sets.newHashSet();
      for (WorkbookResult workbook : workbooks)
      {
         userIds.add(workbook.result.getOwnerId());
      }

      // The authenticated user owns all of them, so no lookup is needed.
      if (userIds.size() == 1 && userIds.contains(user.getUserId()))
      {
         return Lists.newArrayList(user.getUser());
      }

      return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(user, userIds));
   }

   /**
    * Get list of Owners for the list of projects.
    */
   private List<IUser> getOwnersForProjects(IAuthenticatedUser user, Collection<IProject> projects)
   {
      // An empty project collection gives an empty id set, which falls through to the user service
      // lookup.
      Set<Integer> userIds = Sets.newHashSet();
      for (IProject project : projects)
      {
         userIds.add(project.getOwnerId());
      }

      // The authenticated user owns all of them, so no lookup is needed.
      if (userIds.size() == 1 && userIds.contains(user.getUserId()))
      {
         return Lists.newArrayList(user.getUser());
      }

      return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(user, userIds));
   }
}
