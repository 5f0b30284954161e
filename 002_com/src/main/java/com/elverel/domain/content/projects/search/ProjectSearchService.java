/*
 * Runs project searches against a content-exploration reader and returns either pages of projects
 * (full or name-only) or per-project counts of contained content taken from a facet on the project
 * id field. Each query path sanitizes the caller's filters, and for page queries also the sort
 * order and paging, then wraps them in a VizportalQuery, then in a ContentExplorationQuery bound
 * to a content-type field mapper, and runs it. Any exception raised while building or running a
 * query is rethrown as SearchServiceClientException with SEARCH_SERVICE_ERROR. Page hits become
 * domain objects by populating each one through a reflection-based content registration and then
 * mapping it. Every count method funnels into getProjectCountMap and differs only in the field
 * mapper, and so the content type, it passes.
 */
package com.elverel.domain.content.projects.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.contentexploration.client.data.Facet;
import com.vallalor.voltron.types.ISearchableProject;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistration;
import com.elverel.domain.FacetParams;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectName;
import com.elverel.domain.content.projects.search.mapper.SearchableProjectDomainMapper;
import com.elverel.domain.content.projects.search.mapper.SearchableProjectNameMapper;
import com.elverel.domain.content.search.GetOwnerNamesWithCounts;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FacetField;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FieldsRestrictions;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ProjectSearchService implements IProjectSearchService
{
    /**
     * Field used in the IN filter that selects projects by their parent when counting immediate
     * child projects.
     */
    private static final String PARENT_PROJECT_ID_FIELD = "parentProjectId";

    /**
     * Runs every query in this class and is also handed to GetOwnerNamesWithCounts for owner
     * facets.
     */
    private final IContentExplorationReader m_contentExplorationReader;
    private final IContentRegistration m_contentRegistration;
    private final VizportalPageTruncator m_vizportalPageTruncator;
    private final IUserCapabilityService m_userCapabilityService;

    public ProjectSearchService(IContentExplorationReader contentExplorationReader,
                                VizportalPageTruncator vizportalPageTruncator, IUserCapabilityService userCapabilityService)
    {
        m_contentExplorationReader = contentExplorationReader;
        m_vizportalPageTruncator = vizportalPageTruncator;
        // The registration is built here from a package name rather than injected; populateContent
        // uses it to turn each search hit into a typed object that is then cast to
        // ISearchableProject.
        m_contentRegistration = new ReflectionContentRegistration("com.vallalor.voltron.types");
        m_userCapabilityService = userCapabilityService;
    }

    @Override
    public PageOfItems<IProject> getProjects(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        final ContentCollectionPage<ContentResponse> pageOfProjects;
        try
        {
            // This capability result is passed as the last sanitizer argument; filters are
            // sanitized for the PROJECT content type with true in the position where
            // getProjectCountMap passes its computed isContentSearch flag.
            boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            VizportalQuery vizportalQuery = new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, ContentType.PROJECT, null, true, shouldRemoveUserField))
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                    .build();

            ContentExplorationQuery query = new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(ProjectFieldMappers.PROJECT)
                    .build();

            // Only the hits are read from the result; a full project page needs no facets.
            pageOfProjects = m_contentExplorationReader.runQuery(query).getHits();
        }
        catch (Exception e)
        {
            // The wrap covers failures from the sanitizers, the truncator and the builders as well
            // as from the reader itself.
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // A null hit page is treated as no results: an empty list, a total of 0 and no further
        // pages.
        if (pageOfProjects == null)
        {
            return new PageOfItems<>(new ArrayList<>(), 0, false);
        }

        List<IProject> projectList = new ArrayList<>();
        for (ContentResponse content : pageOfProjects.getItems())
        {
            // The cast assumes every hit populates to an ISearchableProject; a hit of another type
            // throws ClassCastException, and since this is outside the try it is not wrapped as a
            // search error.
            ISearchableProject searchableProject = (ISearchableProject) content.populateContent(m_contentRegistration).getContent();
            IProject project = SearchableProjectDomainMapper.map(searchableProject);
            projectList.add(project);
        }

        // Treats pageIndex as zero-based: with pageIndex 2 and limit 25, currentIndex is 50; 20
        // items and a total of 80 give 70 < 80, so moreItems is true, while a total of 70 makes it
        // false.
        long currentIndex = pageOfProjects.getPageIndex() * pageOfProjects.getLimit();
        boolean moreItems = currentIndex+pageOfProjects.getItems().size() < pageOfProjects.getTotal();

        return new PageOfItems<>(projectList, MapperUtil.convert(pageOfProjects.getTotal()), moreItems);
    }

    /**
     * Differs from getProjects in using the single-argument filter sanitizer and in limiting the
     * returned fields, then maps each hit to a name-only view.
     */
    @Override
    public PageOfItems<IProjectName> getProjectsNames(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        final ContentCollectionPage<ContentResponse> pageOfProjects;
        try
        {
            VizportalQuery vizportalQuery = new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams))
                    .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                    .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                    .build();

            ContentExplorationQuery query = new ContentExplorationQuery.Builder()
                    .withContentTypeFieldMapper(ProjectFieldMappers.PROJECT)
                    .withVizportalQuery(vizportalQuery)
                    .build();

            // The second runQuery argument limits the fields the reader returns to a set built
            // from the PROJECT mapper, which is enough to map project names.
            Set<String> returnedFields = FieldsRestrictions.createSetByNames(ProjectFieldMappers.PROJECT);
            pageOfProjects = m_contentExplorationReader.runQuery(query, returnedFields).getHits();
        }
        catch (Exception e)
        {
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        if (pageOfProjects == null)
        {
            return new PageOfItems<>(new ArrayList<>(), 0, false);
        }

        List<IProjectName> names = new ArrayList<>();
        for (ContentResponse content : pageOfProjects.getItems())
        {
            ISearchableProject searchableContent = (ISearchableProject) content.populateContent(m_contentRegistration).getContent();
            IProjectName project = SearchableProjectNameMapper.map(searchableContent);
            names.add(project);
        }

        // Same paging arithmetic as getProjects: more items exist when the rows seen through this
        // page are fewer than the total.
        long currentIndex = pageOfProjects.getPageIndex() * pageOfProjects.getLimit();
        boolean moreItems = currentIndex+pageOfProjects.getItems().size() < pageOfProjects.getTotal();

        return new PageOfItems<>(names, MapperUtil.convert(pageOfProjects.getTotal()), moreItems);
    }

    /**
     * Each count method maps a project id to the number of items of one content type in that
     * project, keyed by facet value.
     */
    @Override
    public Map<Integer, Integer> getProjectIdToViewCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.VIEW);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.WORKBOOK);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToDatabaseCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.DATABASE);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToDataRoleCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.DATAROLE);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToLensCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.LENS);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        // Datasource counts are the only ones that drop containerType clauses first; every other
        // count method passes the caller's filters through unchanged.
        FilterParams filters = removeContainerTypeFilter(filterParams);
        return getProjectCountMap(user, filters, ProjectFieldMappers.DATASOURCE);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.DATACONNECTION);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.FLOW);
    }

    @Override
    public Map<Integer, Integer> getProjectIdToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.METRIC);
    }

    
    @Override
    public Map<Integer, Integer> getProjectIdToTableCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        return getProjectCountMap(user, filterParams, ProjectFieldMappers.TABLE);
    }

    @Override
    public Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user, List<Integer> projectIds)
    {
        // The early return is an immutable empty map, while the normal path returns a mutable
        // HashMap.
        if (projectIds == null || projectIds.isEmpty())
        {
            return Collections.emptyMap();
        }

        // Selects projects whose parent is one of the requested ids, then counts them per facet
        // value with the PROJECT mapper.
        FilterParams filterParams = buildInFilterFromList(PARENT_PROJECT_ID_FIELD, projectIds);
        Map<Integer, Integer> projectIdToChildProjectCountMap = getProjectCountMap(user, filterParams, ProjectFieldMappers.PROJECT);

        for (Integer projectId : projectIds)
        {
            // Ids with no children are absent from the facet, so they are filled with 0 and every
            // requested id ends up with an entry.
            projectIdToChildProjectCountMap.putIfAbsent(projectId, 0);
        }

        return projectIdToChildProjectCountMap;
    }

    @Override
    public Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser user, List<Integer> projectIds)
    {
        // There is no null check here, unlike the child-project method, so a null list fails
        // inside the stream. The same filter is reused for four separate facet queries, one per
        // content type.
        FilterParams filterParams = buildInFilterFromList("projectId", projectIds);
        Map<Integer, Integer> workbookCountMap = getProjectCountMap(user, filterParams, ProjectFieldMappers.WORKBOOK);
        Map<Integer, Integer> viewCountMap = getProjectCountMap(user, filterParams, ProjectFieldMappers.VIEW);
        Map<Integer, Integer> datasourceCountMap = getProjectCountMap(user, filterParams, ProjectFieldMappers.DATASOURCE);
        Map<Integer, Integer> projectCountMap = getProjectCountMap(user, filterParams, ProjectFieldMappers.PROJECT);

        Map<Integer, IProject.ContentsCounts> projectContentCountsMap = Maps.newHashMap();

        for (Integer projectId : projectIds)
        {
            // A project missing from any facet map gets 0 for that count, so each requested id
            // gets a fully filled ContentsCounts.
            IProject.ContentsCounts contentsCounts = new IProject.ContentsCounts();
            contentsCounts.workbookCount = workbookCountMap.getOrDefault(projectId, 0);
            contentsCounts.viewCount = viewCountMap.getOrDefault(projectId, 0);
            contentsCounts.datasourceCount = datasourceCountMap.getOrDefault(projectId, 0);
            contentsCounts.childProjectCount = projectCountMap.getOrDefault(projectId, 0);

            projectContentCountsMap.put(projectId, contentsCounts);
        }

        return projectContentCountsMap;
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, SearchIndexEntityType type, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams){
        // Owner facet counting is delegated wholesale, using this class's reader, truncator and
        // the PROJECT mapper.
        return GetOwnerNamesWithCounts.queryForType(user, m_contentExplorationReader,  m_vizportalPageTruncator, ProjectFieldMappers.PROJECT, filterParams, sortOrderClauses, pagingParams);
    }


    private FilterParams buildInFilterFromList(String field, List<Integer> values)
    {
        // Null ids are dropped and the rest become decimal strings, so [3, null, 7] becomes the IN
        // values ["3", "7"].
        List<String> ids = values.stream().filter(Objects::nonNull).map(id -> Integer.toString(id)).collect(Collectors.toList());
        FilterClause filterClause = new FilterClause(field, FilterClause.Operator.IN, ids);
        return new FilterParams(Lists.newArrayList(filterClause));
    }

    /**
     * @return the copy of filters, but without the containerType filter.
     */
    private FilterParams removeContainerTypeFilter(FilterParams filterParams)
    {
        // String.valueOf turns a null field name into "null", so such clauses are kept rather than
        // throwing; every clause named containerType is removed. The result is a new list, so the
        // caller's FilterParams is left as it was.
        List<FilterClause> clauses = filterParams.clauses.stream()
                .filter(c -> !String.valueOf(c.fieldShortName).equals("containerType"))
                .collect(Collectors.toList());
        return new FilterParams(clauses);
    }

    private  Map<Integer, Integer> getProjectCountMap(IAuthenticatedUser user, FilterParams filterParams, ContentTypeFieldMapper contentTypeFieldMapper)
    {
        // One facet on the project id field, sorted ascending by value; the order is lost once
        // values go into the HashMap below.
        FacetParams facetParam = new FacetParams(FacetField.PROJECTID.toString());
        facetParam.setDirection(FacetParams.ValueSortDirection.ASC);
        facetParam.setSort(FacetParams.ValueSort.BY_VALUE);
        List<FacetParams> facetParams = Collections.singletonList(facetParam);

        final List<Facet> fetchingFacets;
        try
        {
            boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
            // A clause with no field name and the MATCHES operator counts as a free-text content
            // search, and the flag is passed where getProjects always passes true.
            boolean isContentSearch=filterParams.clauses.stream().anyMatch(clause -> (clause.fieldShortName == null && clause.operator == FilterClause.Operator.MATCHES));
            // No paging or sort order is set, because only the facet counts are read, not the
            // hits.
            VizportalQuery vizportalQuery = new VizportalQuery.Builder()
                    .withUser(user)
                    .withFilterParams(FilterParamsSanitizer.sanitize(filterParams, contentTypeFieldMapper.getContentType(), null, isContentSearch, shouldRemoveUserField))
                    .withFacetParams(facetParams)
                    .build();

            ContentExplorationQuery query = new ContentExplorationQuery.Builder()
                    .withVizportalQuery(vizportalQuery)
                    .withContentTypeFieldMapper(contentTypeFieldMapper)
                    .build();

            fetchingFacets = m_contentExplorationReader.runQuery(query).getFacets();
        }
        catch (Exception e)
        {
            throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        // Null or empty facets yield an empty mutable map, so callers can still call putIfAbsent
        // on it.
        if (fetchingFacets == null || fetchingFacets.size() == 0)
        {
            return new HashMap<>();
        }

        Map<Integer, Integer> projectIdCount = Maps.newHashMap();
        // Only the first facet is read, matching the single facet requested. Each value is parsed
        // as an int key and its count is cast to int, so value "42" with count 5 yields 42 → 5. A
        // non-numeric value throws NumberFormatException outside the try, and duplicate values
        // keep the last count.
        fetchingFacets.get(0).getValues().forEach(value -> projectIdCount.put(Integer.parseInt(value.getValue()), (int) value.getCount()));

        return projectIdCount;
    }

}
