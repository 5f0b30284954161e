package com.elverel.domain.content.projects.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectName;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

/**
 * Provides Search related functionality for Projects
 */
public interface IProjectSearchService
{
    /**
     * Get sorted, paged, filtered search results of Project.
     * 
     * @param user authenticated user making of the request
     * @param filterParams filtering based on results
     * @param sortBy sort by parameters
     * @param pp paging params
     * @return paged list of Projects
     */
    PageOfItems<IProject> getProjects(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortBy, PagingParams pp);

    /**
     * Get sorted, paged, filtered search results of Project Names.
     * 
     * @param user authenticated user making of the request
     * @param filterParams filtering based on results
     * @param sortBy sort by parameters
     * @param pp paging params
     * @return paged list of Project Names
     */
    PageOfItems<IProjectName> getProjectsNames(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortBy, PagingParams pp);

    /**
     * Each getProjectIdTo...CountMap method returns counts keyed by project ID for the projects
     * selected by filterParams. There is one method per content kind, and none takes paging or
     * sort parameters. If a project is missing from a map, get returns null, and unboxing that
     * into an int throws NullPointerException. Use getOrDefault(id, 0) where a missing entry
     * should read as zero.
     */
    Map<Integer, Integer> getProjectIdToViewCountMap(IAuthenticatedUser user,
            FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToWorkbookCountMap(IAuthenticatedUser user,
            FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToDataRoleCountMap(IAuthenticatedUser user,
                                                         FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToLensCountMap(IAuthenticatedUser user,
                                                     FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToDatasourceCountMap(IAuthenticatedUser user,
            FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToDataConnectionCountMap(IAuthenticatedUser user,
                                                               FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToDatabaseCountMap(IAuthenticatedUser user,
                                                         FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToFlowCountMap(IAuthenticatedUser user,
            FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToMetricCountMap(IAuthenticatedUser user,
            FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToTableCountMap(IAuthenticatedUser user,
            FilterParams filterParams);

    /**
     * Gets the count of immediate child projects for each project requested.
     * 
     * @param user an <code>IAuthenticatedUser</code>.
     * @param projectIds a list of project IDs.
     * @return a map of project IDs to their corresponding child project counts.
     */
    Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user,
            List<Integer> projectIds);

    /**
     * Gets the contents counts for each project requested.
     * 
     * @param user an <code>IAuthenticatedUser</code>.
     * @param projectIds a list of project IDs.
     * @return a map of project IDs to their corresponding contents counts.
     */
    Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser user,
            List<Integer> projectIds);

    /**
     * Get sorted, paged, filtered search results of Owner Display Name with Count field values.
     * 
     * @param user authenticated user making of the request
     * @param entityType search index entity type
     * @param filterParams filtering based on results
     * @param sortBy sort by parameters
     * @param pagingParams paging params
     * @return paged list of Owner Display Names with counts
     */
    PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, SearchIndexEntityType
            entityType, FilterParams filterParams, List<SortOrderClause> sortBy, PagingParams pagingParams);
}
