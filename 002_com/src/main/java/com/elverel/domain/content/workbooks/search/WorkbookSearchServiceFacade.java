/*
 * Routes every workbook and view search call to one of two implementations of the same interface,
 * chosen per call by two feature flags. Each public method passes its arguments unchanged to
 * getWorkbookSearchService and returns that result. The choice is therefore re-evaluated on every
 * call, and a flag change applies to the next request. Only when both flags are active does
 * WorkbookSearchService run; otherwise ISearchService handles the call.
 */
package com.elverel.domain.content.workbooks.search;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Searches workbooks either using the old search service or voltron (new)
 */
@Component("WorkbookSearchServiceFacade")
@UseDelayedInstantiationProxy(justification = "DocumentCreator -> WorkbookService -> WorkbookSearchService -> " +
  "SearchService -> IndexBuilder ->")
public class WorkbookSearchServiceFacade implements IWorkbookSearchService {

  /**
   * These are the flag names checked by the feature activation service; renaming either string
   * changes which flag is read.
   */
  public static final String CRASS_ENABLED_FEATURE_FLAG = "DeployCRASS";
  public static final String SEARCH_WORKBOOKS_WITH_CRASS_FEATURE_FLAG = "SearchWorkbooksWithCrass";

  /**
   * This is the fallback backend; it is returned as an IWorkbookSearchService, so ISearchService
   * must be assignable to that interface.
   */
  private final ISearchService m_searchService;
  private final IFeatureActivationService m_featureActivationService;
  /**
   * It is held as the concrete class, which is itself a Spring component.
   */
  private final WorkbookSearchService m_workbookSearchService;

  public WorkbookSearchServiceFacade(
          IFeatureActivationService featureActivationService,
          ISearchService searchService,
          WorkbookSearchService workbookSearchService) {
    m_searchService = searchService;
    m_featureActivationService = featureActivationService;
    m_workbookSearchService = workbookSearchService;
  }


  @Override
  public PageOfItems<IWorkbook> getWorkbooks(IAuthenticatedUser authenticatedUser,
                                             FilterParams filterParams,
                                             List<SortOrderClause> sortOrderClauses,
                                             PagingParams pagingParams) {
    // No sanitizing happens here; the chosen backend receives the raw filter, sort and paging
    // values.
    return getWorkbookSearchService().getWorkbooks(authenticatedUser, filterParams, sortOrderClauses, pagingParams);
  }

  @Override
  public PageOfItems<Integer> getDistinctWorkbookPublishers(IAuthenticatedUser authenticatedUser,
                                                                         List<SortOrderClause> sortOrderClauseList,
                                                                         PagingParams pagingParams) {
    // This is routed like the rest; in WorkbookSearchService the query collapses results on
    // ownerId.
    return getWorkbookSearchService().getDistinctWorkbookPublishers(authenticatedUser, sortOrderClauseList,
            pagingParams);
  }

  @Override
  public PageOfItems<IView> getViews(IAuthenticatedUser authenticatedUser,
                                     FilterParams filterParams,
                                     List<SortOrderClause> sortOrderClauses,
                                     PagingParams pagingParams) {
    // Views go through the same flag check, so they switch backends together with workbooks.
    return getWorkbookSearchService().getViews(authenticatedUser, filterParams, sortOrderClauses, pagingParams);
  }


  @Override
  public Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser authenticatedUser, FilterParams filterParams) {
    // Tag count maps for workbooks and views are routed by the same two flags.
    return getWorkbookSearchService().getTagToWorkbookCountMap(authenticatedUser, filterParams);
  }

  @Override
  public Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser authenticatedUser, FilterParams filterParams) {
    return getWorkbookSearchService().getTagToViewCountMap(authenticatedUser, filterParams);
  }

  @Override
  public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user,
          FilterParams filterParams,
          ContentType contentType,
          Collection<String> statParams) {
    // contentType is not checked here; the chosen backend decides what to do with types other than
    // view and workbook.
    return getWorkbookSearchService().getMaxStatsMap(user, filterParams, contentType, statParams);
  }

  @Override
  public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user,
                                                          SearchIndexEntityType searchType,
                                                          FilterParams filterParams,
                                                          List<SortOrderClause> sortOrderClauses,
                                                          PagingParams pagingParams) {
    // searchType is passed on unchecked; WorkbookSearchService rejects types other than WORKBOOK
    // and VIEW.
    return getWorkbookSearchService().getOwnerNamesWithCounts(user,
                                                              searchType,
                                                              filterParams,
                                                              sortOrderClauses,
                                                              pagingParams);
  }

  /**
   * Get the appropriate search service based on the status of feature flags.
   * Right now, we can either use the old SearchService, or
   * the Voltron-based WorkbookSearchService (CRASS).
   */
  private IWorkbookSearchService getWorkbookSearchService() {
    // Either isn't enabled so use the old search service
    if (!m_featureActivationService.isFeatureActive(CRASS_ENABLED_FEATURE_FLAG) ||
            !m_featureActivationService.isFeatureActive(SEARCH_WORKBOOKS_WITH_CRASS_FEATURE_FLAG)) {
      // Both flag lookups happen on every delegated call, and when the first flag is inactive the
      // second is not checked because the OR short-circuits.
      return m_searchService;
    }
    // Both are enabled so use the new workbook search service
    return m_workbookSearchService;

  }
}
