/*
 * Runs workbook and view searches against a content-exploration reader and turns the hits into
 * domain pages. The listing methods sanitize filters and sort clauses, truncate paging, attach the
 * workbook or view field mapper, run the query and wrap any failure in a
 * SearchServiceClientException. Each hit is then populated from the shared content registration,
 * cast to its searchable type and mapped. The publisher lookup instead prepares a Browse,
 * collapses it on the owner field and keeps only owner IDs. Tag counts, max stats and owner facets
 * pick a mapper by type and delegate to helper classes.
 */
package com.elverel.domain.content.workbooks.search;

import com.google.common.collect.Lists;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.Collapse;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableView;
import com.vallalor.voltron.types.ISearchableWorkbook;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistration;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.search.GetMaxStatsMap;
import com.elverel.domain.content.search.GetOwnerNamesWithCounts;
import com.elverel.domain.content.search.GetTagCountMap;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.ViewFieldMappers;
import com.elverel.domain.content.workbooks.WorkbookFieldMappers;
import com.elverel.domain.content.workbooks.search.mapper.SearchableViewMapper;
import com.elverel.domain.content.workbooks.search.mapper.SearchableWorkbookMapper;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Executes searches using voltron.
 */
@Component
public class WorkbookSearchService implements IWorkbookSearchService {
  /**
   * This reader is the source of every query, used both through runQuery and through the two-step
   * prepareQuery/processQuery path.
   */
  private final IContentExplorationReader m_contentExplorationReader;
  /**
   * It is created in the constructor from the voltron types package rather than injected, and
   * every hit is populated through it before its content is read.
   */
  private final IContentRegistration m_contentRegistration;
  /**
   * It is applied to PagingParams in the three listing methods and is passed to the owner facet
   * helper.
   */
  private final VizportalPageTruncator m_vizportalPageTruncator;
  /**
   * It is consulted for whether the user may query other users in the listing and tag-count
   * methods.
   */
  private final IUserCapabilityService m_userCapabilityService;

  public WorkbookSearchService(IContentExplorationReader contentExplorationReader,
      VizportalPageTruncator vizportalPageTruncator,
      IUserCapabilityService userCapabilityService) {

    m_contentExplorationReader = contentExplorationReader;
    m_vizportalPageTruncator = vizportalPageTruncator;
    m_contentRegistration = new ReflectionContentRegistration("com.vallalor.voltron.types");
    m_userCapabilityService = userCapabilityService;
  }

  @Override
  public PageOfItems<IWorkbook> getWorkbooks(IAuthenticatedUser authenticatedUser, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    // The variable starts as null; if runQuery throws, the catch rethrows, so the null is never
    // read below.
    ContentCollectionPage<ContentResponse> pageOfWorkbooks = null;

    try {
      // The user's capability to query other users is passed as the last argument of the filter
      // sanitizer.
      boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(authenticatedUser.getUser());

      // Only building and running the query sit inside the try, so a failure here surfaces as
      // SEARCH_SERVICE_ERROR, while errors in the mapping below propagate unwrapped.
      pageOfWorkbooks = m_contentExplorationReader
          .runQuery(new ContentExplorationQuery.Builder()
              .withVizportalQuery(new VizportalQuery.Builder()
                  .withUser(authenticatedUser)
                  .withFilterParams(FilterParamsSanitizer
                      .sanitize(filterParams, ContentType.WORKBOOK, null, true, shouldRemoveUserField))
                  .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                  .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                  .build())
              .withContentTypeFieldMapper(WorkbookFieldMappers.MAPPER)
              .build()
          )
          .getHits();
    } catch (Exception ex) {
      throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, ex);
    }

    // Each response must be populated from the registration before its getContent is cast to
    // ISearchableWorkbook in the next statement.
    pageOfWorkbooks.getItems().forEach(c -> c.populateContent(m_contentRegistration));

    // The mapped workbooks keep the order in which the reader returned the hits.
    List<IWorkbook> workbookList = pageOfWorkbooks.getItems()
        .stream()
        .map(c -> (ISearchableWorkbook) c.getContent())
        .map(SearchableWorkbookMapper::map)
        .collect(Collectors.toList());

    // For example, page index 2 with limit 25 gives 50 earlier items; with 10 items on this page
    // and a total of 70, 60 < 70, so moreItems is true.
    long itemsInPreviousPages = pageOfWorkbooks.getPageIndex() * pageOfWorkbooks.getLimit();
    boolean moreItems = itemsInPreviousPages + pageOfWorkbooks.getItems().size() < pageOfWorkbooks.getTotal();
    // The total is converted through MapperUtil before it becomes the page count.
    return new PageOfItems<IWorkbook>(workbookList, MapperUtil.convert(pageOfWorkbooks.getTotal()), moreItems);
  }


  /**
   * {@inheritDoc}
   * TODO: Come up with better name - the method name implies it returns an entire page of publishers. This api
   * endpoint actually returns a list of publisher IDs. I would maybe call this method something like "getPublisherIds"?
   */
  @Override
  public PageOfItems<Integer> getDistinctWorkbookPublishers(IAuthenticatedUser authenticatedUser,
                                                                         List<SortOrderClause> sortOrderClauseList,
                                                                         PagingParams pagingParams) {
    // String value used to differentiate only the elements that matter in the collapsing on the front-end.
    // Currently we only collapse on the owner id.
    String collapsableField = "ownerId";
    ContentCollectionPage<ContentResponse> results = null;
    try {
      // Filters start from FilterParams.empty(), so only the user, the sort clauses and the
      // truncated paging shape this query.
      VizportalQuery vizQuery =
              new VizportalQuery.Builder()
                      .withUser(authenticatedUser)
                      .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauseList))
                      .withFilterParams(FilterParamsSanitizer.sanitize(FilterParams.empty()))
                      .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                      .build();
      ContentExplorationQuery query =
              new ContentExplorationQuery.Builder()
                      .withVizportalQuery(vizQuery)
                      .withContentTypeFieldMapper(WorkbookFieldMappers.MAPPER)
                      .build();
      // Preparing and processing in two steps lets a Collapse on ownerId be set on the Browse
      // before it runs for the user.
      Browse browse = m_contentExplorationReader.prepareQuery(query);
      browse.setCollapse(new Collapse(collapsableField));

      results = m_contentExplorationReader.processQuery(browse, authenticatedUser).getHits();
    } catch (Exception e) {
      throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
    }

    List<Integer> publisherIds = Lists.newArrayList();
    // Each hit is read only as IOwnedContent and contributes its owner ID, narrowed with intValue.
    for (int i = 0; i < results.getItems().size(); i++) {
      ContentResponse contentResponse = results.getItems().get(i);
      // populateContent returns an object whose getContent is cast, so population and reading
      // happen in one chain.
      IOwnedContent contentItem = (IOwnedContent) contentResponse.populateContent(m_contentRegistration).getContent();
      publisherIds.add(Integer.valueOf(contentItem.getOwnerId().intValue()));
    }

    // This check counts whole pages: with page index 0, limit 20 and total 45, 1 * 20 = 20 < 45
    // gives true; at index 2 the product is 60, which is not below 45, so the result is false.
    boolean hasMoreItems = (results.getPageIndex() + 1L) * results.getLimit() < results.getTotal();

    PageOfItems<Integer> pageOfPublishers = new PageOfItems<>();
    pageOfPublishers.itemsInPage = publisherIds;
    pageOfPublishers.moreItems = hasMoreItems;
    // totalCount holds the number of IDs on this page, not results.getTotal().
    pageOfPublishers.totalCount = publisherIds.size();

    return pageOfPublishers;
  }

  @Override
  public PageOfItems<IView> getViews(IAuthenticatedUser authenticatedUser, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    ContentCollectionPage<ContentResponse> pageOfViews = null;

    try {
      // This uses the same capability flag as getWorkbooks, with ContentType.VIEW passed to the
      // sanitizer and the view mapper attached.
      boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(authenticatedUser.getUser());

      pageOfViews = m_contentExplorationReader
          .runQuery(new ContentExplorationQuery.Builder()
              .withVizportalQuery(new VizportalQuery.Builder()
                  .withUser(authenticatedUser)
                  .withFilterParams(FilterParamsSanitizer
                      .sanitize(filterParams, ContentType.VIEW, null, true, shouldRemoveUserField))
                  .withPagingParams(m_vizportalPageTruncator.truncate(pagingParams))
                  .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
                  .build())
              .withContentTypeFieldMapper(ViewFieldMappers.MAPPER)
              .build()
          )
          .getHits();
    } catch (Exception ex) {
      throw new SearchServiceClientException(CommonErrorCode.SEARCH_SERVICE_ERROR, ex);
    }

    // A null hits page yields an empty page with count 0 and moreItems false instead of reaching
    // the loop.
    if (pageOfViews == null) {
      return new PageOfItems<IView>(Lists.newArrayList(), 0, false);
    }
    List<IView> viewList = new ArrayList<>();
    for (ContentResponse contentResponse : pageOfViews.getItems()) {
      // Population must come before getContent, whose result is cast to ISearchableView and mapped
      // to an IView.
      ISearchableView searchableView =
          (ISearchableView) contentResponse.populateContent(m_contentRegistration)
                                           .getContent();

      IView view = SearchableViewMapper.map(searchableView);
      viewList.add(view);
    }

    // This is the same arithmetic as getWorkbooks: the items on earlier pages plus this page's
    // size, compared with the total.
    long itemsInPreviousPages = pageOfViews.getPageIndex() * pageOfViews.getLimit();
    boolean moreItems = itemsInPreviousPages + pageOfViews.getItems().size() < pageOfViews.getTotal();
    return new PageOfItems<IView>(viewList, MapperUtil.convert(pageOfViews.getTotal()), moreItems);
  }

  @Override
  public Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser authenticatedUser,
      FilterParams filterParams) {
    // Tag counts take no paging or sorting; the capability flag and the workbook mapper are handed
    // to GetTagCountMap.
    boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(authenticatedUser.getUser());

    return GetTagCountMap.getTagCountMapForContentType(authenticatedUser,
                                                       m_contentExplorationReader,
                                                       WorkbookFieldMappers.MAPPER,
                                                       filterParams,
                                                       shouldRemoveUserField);
  }

  @Override
  public Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser authenticatedUser, FilterParams filterParams) {
    // This matches the workbook tag count except that the view mapper selects view fields.
    boolean shouldRemoveUserField = m_userCapabilityService.canUserQueryOtherUsers(authenticatedUser.getUser());

    return GetTagCountMap.getTagCountMapForContentType(authenticatedUser,
                                                       m_contentExplorationReader,
                                                       ViewFieldMappers.MAPPER,
                                                       filterParams,
                                                       shouldRemoveUserField);
  }

  @Override
  @Instrumented("service.search.getMaxStatsMap")
  public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, ContentType contentType,
          Collection<String> statParams) {
    // Only VIEW and WORKBOOK choose a mapper; the stat names are copied into a new ArrayList for
    // the helper, and no capability flag is passed here.
    if (contentType == ContentType.VIEW) {
      return GetMaxStatsMap.getMaxStatsMapForContentType(user,
              m_contentExplorationReader,
              ViewFieldMappers.MAPPER,
              filterParams,
              new ArrayList<String>(statParams));
    }

    if (contentType == ContentType.WORKBOOK) {
      return GetMaxStatsMap.getMaxStatsMapForContentType(user,
              m_contentExplorationReader,
              WorkbookFieldMappers.MAPPER,
              filterParams,
              new ArrayList<String>(statParams));
    }
    // Any other content type is rejected with UNEXPECTED_PARAMETER_VALUE.
    throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, contentType.toString() +
                                                                                     " is not view or workbook");
  }

  @Override
  public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user,
                                                          SearchIndexEntityType type,
                                                          FilterParams filterParams,
                                                          List<SortOrderClause> sortOrderClauses,
                                                          PagingParams pagingParams) {
    ContentTypeFieldMapper mapper;
    // This selector keys on SearchIndexEntityType rather than ContentType, and any other type
    // fails with IllegalArgumentException before a query is built.
    if (SearchIndexEntityType.WORKBOOK.equals(type)) {
      mapper = WorkbookFieldMappers.MAPPER;
    } else if (SearchIndexEntityType.VIEW.equals(type)) {
      mapper = ViewFieldMappers.MAPPER;
    } else {
      throw new IllegalArgumentException("Only Workbooks and Views are allowed. Type specified was: " + type);
    }

    // Unlike the tag and stats helpers, the owner facet query also receives the page truncator,
    // along with the sort clauses and paging.
    return GetOwnerNamesWithCounts.queryForType(user,
                                                m_contentExplorationReader,
                                                m_vizportalPageTruncator,
                                                mapper,
                                                filterParams,
                                                sortOrderClauses,
                                                pagingParams);
  }
}
