package com.elverel.domain.content.metrics.service;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 *
 * Service hosting the business logic for operating with metrics.
 */
public interface IMetricService {
  /**
   * Constant names are in camel case and are used as they stand. Renaming one changes the strings
   * that Enum.name() returns and Enum.valueOf() accepts. The semicolon after the closing brace is
   * an empty member declaration and has no effect.
   */
  enum MetricStatField {
    hitsTotal, hitsLastOneMonthTotal,
    hitsLastThreeMonthsTotal,
    hitsLastTwelveMonthsTotal,
    favoritesTotal
  };

  /* The default max number of times metrics service tries to recalculate a metric
   * if it encounters an error.
   * Roughly 7 days with an hourly recalculation interval.
   */
  int DEFAULT_MAX_REFRESH_ATTEMPTS = 175;

  /* The default number of consecutive failed refresh attempts after which the metrics
   * service will warn the user.
   */
  int DEFAULT_FAILURE_COUNT_TO_WARN_USER = 10;

  /*
   * The DEFAULT interval in minutes between metric update checks
   */
  int DEFAULT_CHECK_INTERVAL_MINUTES = 60;

  /*
   * The DEFAULT probability for a metric to be included in a refresh batch every time the check interval passes
   */
  int DEFAULT_REFRESH_AFTER_CHECK_INTERVAL_PROBABILITY = 100;

  /**
   * Creates and saves an instance of {@link com.elverel.domain.content.metrics.IMetric}
   * based on the customized view data.
   *
   * @param authUser - reference to an authenticated user.
   * @param isEmbedded Whether the new metric is embedded in a workbook.
   * @param projectId Optional Id of the project to which metric should be saved.
   * @param viewId - Id of the view to which metric refers,
   * @param metricFieldId - id of measure to be used for metric.
   * @param name - name of the metric.
   * @param description - description of the metric.
   * @param caption An optional caption for this measure
   * @param number_format An optional number format used by this measure
   * @param goal_and_kpi_unit A character that appears before the number to identify its unit. It can
   *                        be '$' or 'x' or any User defined String with length less or equal to 2 characters
   * @return instance of {@link com.elverel.domain.content.metrics.IMetric}.
   */
  IMetric createMetricFromView(
      final IAuthenticatedUser authUser,
      final boolean isEmbedded,
      final Optional<Integer> projectId,
      final int viewId,
      final Integer metricFieldId,
      final String name,
      final String description,
      final String caption,
      final String number_format,
      final String goal_and_kpi_unit);

  /**
   * @param authUser - reference to an authenticated user
   * @param metricLuid - the id of a {@link com.elverel.domain.content.metrics.IMetric}.
   * @return returns a requested metric.
   */
  IMetric getMetricByLuid(
      final IAuthenticatedUser authUser,
      final String metricLuid);

  /**
   * @param authUser - reference to an authenticated user
   * @param metricLuids - list of metric luids to get
   * @return returns a list of requested metric IDs
   */
  List<Integer> getMetricIdsByLuids(
      final IAuthenticatedUser authUser,
      final List<String> metricLuids);

  /**
   * @param authUser - reference to an authenticated user
   * @param metricLuids - list of metric luids to get
   * @return a list of metrics
   */
  PageOfItems<IMetric> getMetricsForLuids(
      final IAuthenticatedUser authUser,
      final Collection<String> metricLuids);

  /**
   * @param authUser - reference to an authenticated user
   * @param metricLuids - list of metric luids to get
   * @return a list of metrics available to the user
   */
  PageOfItems<IMetric> getAvailableMetricsForLuids(
      final IAuthenticatedUser authUser,
      final Collection<String> metricLuids);

  /**
   * Returns a list of metrics based on filter criteria.
   * @param authUser - reference to an authenticated user.
   * @param filterParams - specifies filter condition for retrieving metrics.
   * @param sortOrderClause - sorting criteria for metric items in resulting list.
   * @param pagingParams - an optional, instance of {@link PagingParams} that defines paging setup
   *                     and paging index.
   * @return and instance of {@link PageOfItems}.
   */
  PageOfItems<IMetric> getMetricsForUser(
      final IAuthenticatedUser authUser,
      final FilterParams filterParams,
      final List<SortOrderClause>sortOrderClause,
      final PagingParams pagingParams);

  /**
   * Deletes existing instance of the metric, if it exists.
   * @param authUser - AuthenticatedUser
   * @param metricLuid - metric luid.
   */
  void deleteMetric(
      final IAuthenticatedUser authUser,
      final String metricLuid);

  /**
   * Deletes an existing metric by Id.
   *
   * @param authUser authenticated user.
   * @param metricId metric Id.
   */
  void deleteMetric(
      final IAuthenticatedUser authUser,
      final int metricId);

  /**
   * Returns metrics count for all sites.
   * @param authUser instance of authenticated user {@link IAuthenticatedUser}
   * @return metrics count
   */
  public int getMetricsCountAcrossSites(
      final IAuthenticatedUser authUser);


  /**
   * Returns metrics count for the site.
   * @param authUser instance of authenticated user {@link IAuthenticatedUser}
   * @param siteId site identifier
   * @return metrics count
   */
  public int getMetricsCount(
      final IAuthenticatedUser authUser,
      final int siteId);

  /**
   * Returns a list of luids of all metrics referencing the specified parent.
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param parent parent of the metrics, containing siteId, workbookId and viewId
   * @return A list of metric luids.
   */
  public List<String> getMetricLuidsForParent(
      final IAuthenticatedUser authUser,
      final MetricParent parent);

  /**
   * Returns a list of luids of all metrics on a site.
   * @param authUser instance of {@link com.elverel.domain.user.IAuthenticatedUser}
   * @param siteLuid luid of site
   * @return A list of metric luids.
   */
  public List<String> getMetricLuidsForSiteLuid(
      final IAuthenticatedUser authUser,
      final String siteLuid);

  /**
   * Returns a list of metrics that refer to no longer existing data.
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param siteId site identifier
   * @return A list of IMetric.
   */
  public List<IMetric> getOrphanMetrics(
      final IAuthenticatedUser authUser,
      final int siteId);

  /**
   * Returns metrics for metricIds.
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param metricIds metric identifiers
   * @return A list of IMetric.
   */
  public List<IMetric> getMetricsForIds(
      final IAuthenticatedUser authUser,
      final Collection<Integer> metricIds);

  /**
   * Returns metric for metricId.
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param metricId metric identifier
   * @return An IMetric.
   */
  public IMetric getMetric(
      final IAuthenticatedUser authUser,
      final int metricId);

  /**
   * Returns the metric with this luid (WebClientMetricAppService looks metrics up by luid).
   *
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param metricLuid metric luid
   * @return An IMetric.
   */
  IMetric getMetric(IAuthenticatedUser authUser, UUID metricLuid);

  /**
   * Returns a metric by id.
   *
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param metricId metric identifier
   * @return An IMetric
   */
  IMetric findById(
      final IAuthenticatedUser authUser, final int metricId);

  /**
   * Paging here uses startIndex and batchSize, the same pair as the internal-operation methods,
   * whereas the indexing methods take startPage and pageSize. Keep the two conventions apart when
   * calling. siteId is a boxed Integer, unlike the int site ids elsewhere in this interface, so
   * null can be passed; an int argument is autoboxed.
   */
  public List<IMetric> getMetricsPaged(
      final IAuthenticatedUser authUser,
      final Integer siteId,
      final int startIndex,
      final int batchSize);

  /**
   * Given a list of metricIds, returns those that exist.
   * @param authenticatedUser user
   * @param metricIds metric identifier
   * @return list of viable metric ids
   */
  public List<Integer> getExistingMetricIds(
      final IAuthenticatedUser authenticatedUser,
      final List<Integer> metricIds);

  /**
   * Updates metrics associated with metric parent to reflect changes in the view/measure.
   * @param authUser instance of authenticated user {@link IAuthenticatedUser}
   * @param parent parent for which we are replacing metrics, containing siteId, workbookId and viewId
   */
  public void scheduleUpdateMetrics(
      final IAuthenticatedUser authUser,
      final MetricParent parent);

  /**
   * If there are metrics for this view, update them with the current view data.
   * Unlike scheduleUpdateMetrics, this updates the metrics immediately instead of scheduling a refresh.
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param viewId the id of the customized view relative to parent
   */
  public void updateMetricsOnViewIfPresent(
      final IAuthenticatedUser authUser,
      final int viewId);

  /**
   * Returns the parents of stale metrics.
   * @param authUser instance of authenticated user {@link IAuthenticatedUser}
   * @return parents for stale metrics
   */
  List<MetricParent> getParentsForStaleMetrics(
      final IAuthenticatedUser authUser);

  /**
   * @param authUser instance of {@link IAuthenticatedUser}
   * @param parent parent of the metric, containing siteId, workbookId and viewId
   * @return the viewId of the customized view that the metric identified by the viewId, siteId, workbookId is built on
   */
  public int getBaseViewId(
      final IAuthenticatedUser authUser,
      final MetricParent parent);

  /**
   * Marks stale metrics as scheduled for refresh
   * @param authUser instance of authenticated user {@link IAuthenticatedUser}
   * @param metricParentCriteria criteria for selecting metrics to refresh
   */
  void markMetricsAsScheduledForRefresh(
      final IAuthenticatedUser authUser,
      final MetricParent metricParentCriteria);

  /**
   * Returns metricIds that are owned by the specific users
   * @param authenticatedUser IAuthenticatedUser
   * @param userId user identifiers
   * @param startPage start page
   * @param pageSize page size
   * @return list of metricIds owned by the requested userIds
   */
  public List<Integer> getMetricIdsOwnedByUserIdsForIndexing(
      final IAuthenticatedUser authenticatedUser,
      final Collection<Integer> userId,
      final int startPage,
      final int pageSize);

  /**
   * Returns metricIds that are created from any of the views in viewIds
   * @param authenticatedUser IAuthenticatedUser
   * @param viewIds view identifiers
   * @param startPage start page
   * @param pageSize page size
   * @return list of metricIds created from any of the views in requested viewIds
   */
  public List<Integer> getMetricIdsForViewIndexing(
      final IAuthenticatedUser authenticatedUser,
      final Collection<Integer> viewIds,
      final int startPage,
      final int pageSize);

  /**
   * Apply updates on Metric when a job is completed successfully.
   * @param authenticatedUser IAuthenticatedUser
   * @param metricLuid metric luid
   * @param lastHeartbeatOn last heartbeat on
   */
  void metricRefreshSucceeded(
      final IAuthenticatedUser authenticatedUser,
      final String metricLuid,
      final Date lastHeartbeatOn
  );

  /**
   * Apply updates on Metric when a job has failed.
   * @param authenticatedUser IAuthenticatedUser
   * @param metricLuid metric luid
   */
  void metricRefreshFailed(
      final IAuthenticatedUser authenticatedUser,
      final String metricLuid
  );

  /**
   * Returns int site ids; getSiteLuidsWithMetrics gives sites as LUID strings instead. Because the
   * result is a Set, each site id appears at most once, however many metrics the site holds.
   */
  Set<Integer> getSiteIdsWithMetrics(IAuthenticatedUser authUser);

  /**
   * Returns LUID strings rather than the int ids of getSiteIdsWithMetrics, for callers that
   * address sites by LUID, as getMetricLuidsForSiteLuid does. As a Set, it holds each LUID at most
   * once.
   */
  Set<String> getSiteLuidsWithMetrics(IAuthenticatedUser authUser);

  /**
   * Takes the same arguments as getMetricsForInternalOperation, but returns Integer metric ids
   * rather than IContentItem objects. siteIds is a collection, so one call can cover several
   * sites.
   */
  List<Integer> getMetricIdsForInternalOperation(IAuthenticatedUser authUser, final Collection<Integer> siteIds, int startIndex, int batchSize);

  /**
   * Returns IContentItem rather than IMetric, so without a cast only the general content methods
   * are available on the results. Keep startIndex and batchSize in step with
   * getMetricIdsForInternalOperation when paging over the same sites.
   */
  List<IContentItem> getMetricsForInternalOperation(IAuthenticatedUser authUser, final Collection<Integer> siteIds, int startIndex, int batchSize);

  /**
   * Change description of metric
   * @param authUser user
   * @param id metric id
   * @param description new description of metric
   */
  void setMetricDescription(
      final IAuthenticatedUser authUser,
      final int id,
      final String description);

  /**
   * Change name of metric (rename)
   * @param authUser user
   * @param id metric id
   * @param name new name of metric
   */
  public void setMetricName(
      final IAuthenticatedUser authUser,
      final int id,
      final String name);

  /**
   * Modifies 'suspended' field of {@link IMetric} to indicate if 'suspended-state' of metric's lineage has changed
   *
   * Note that it does NOT indicate if metric has itself been 'suspended'
   *
   * @param authUser user
   * @param metricLuid metric luid
   * @param suspendedState the suspended state of the metric's lineage
   */
  public void setMetricSuspendedState(
      final IAuthenticatedUser authUser,
      final String metricLuid,
      final IMetric.SuspendState suspendedState);

  /**
   * Modifies 'suspended' field of {@link IMetric} to indicate if 'suspended-state' of metric's lineage has changed
   *
   * Note that it does NOT indicate if metric has itself been 'suspended'
   *
   * @param authUser user
   * @param metric the metric
   * @param suspendedState the suspended state of the metric's lineage
   */
  public void setMetricSuspendedState(
      final IAuthenticatedUser authUser,
      final IMetric metric,
      final IMetric.SuspendState suspendedState);

  /**
   * Add metric tags
   * @param authUser user
   * @param id metric id
   * @param tags set of tags to be added to metric
   */
  void addMetricTags(
      final IAuthenticatedUser authUser,
      final int id,
      final Set<String> tags);

  /**
   * Remove tags from metric
   * @param authUser user
   * @param id metric id
   * @param tags set of tags to be removed from metric
   */
  void removeMetricTags(
      final IAuthenticatedUser authUser,
      final int id,
      final Set<String> tags);

  /**
   * Gets metric stats map
   *
   * @param authUser - reference to an authenticated user.
   * @param params - filtering criteria
   * @param luids - list of metric ids for which metric search service will retrieve stats
   *
   * @return returns a map of metric luid to max stat value
   */
  Map<String, Long> getMetricMaxStatsMap(
      final IAuthenticatedUser authUser,
      final FilterParams params,
      final Collection<String> luids);

  /**
   * @param authUser reference to an authenticated user
   * @param metricId the id of a {@link IMetric}
   * @param projectId the id of the project into which the metric will be moved.
   * @param siteLuid the site LUID of the site holding the metric.
   */
  void moveMetric(
      final IAuthenticatedUser authUser,
      final int metricId,
      final int projectId,
      final String siteLuid);


  /**
   * Set a new owner of metric
   * @param authUser user
   * @param metricId metric id
   * @param newOwnerId new owner user id
   */
  void setMetricOwner(
      final IAuthenticatedUser authUser,
      final int metricId,
      final int newOwnerId);

  /**
   * @param authUser - reference to an authenticated user.
   * @param metricId - metric identifier
   * @return Map of metric actions.
   */
  Map<ContentAction, Boolean> getMetricActions(IAuthenticatedUser authUser, int metricId);

  /**
   * @param authUser - reference to an authenticated user.
   * @param workbookIds - workbook identifiers
   * @return metrics count
   */
  int getMetricsCountInProject(IAuthenticatedUser authUser, List<Integer> workbookIds);

  /**
   * @param authUser reference to an authenticated user.
   * @param userId user id, the owner of metrics.
   * @return true if user is owner of any metrics, false - otherwise
   */
  boolean isUserOwnerOfAnyMetrics(IAuthenticatedUser authUser, int userId);

  /**
   * Get metric (tag -&gt; no. of metrics) map.
   *
   * @param authUser the authenticated user
   * @param params that defines the paging and filter for this query
   * @return map of tag name -&gt; no. of metrics
   */
  Map<String, Integer> getTagToMetricCountMap(IAuthenticatedUser authUser, FilterParams params);

  /**
   * Returns the list of owner names and corresponding metric counts, after applying
   * specified search filters.
   *
   * @param authUser      the authenticated user performing the search
   * @param filterParams  the filter params
   * @param sortClauses   the list of sort clauses
   * @param pagingParams  the paging params
   *
   * @return the list of owner names and corresponding metric counts
   */
  PageOfItems<FacetResult> getMetricOwnerNamesWithCounts(final IAuthenticatedUser authUser,
                                                      final FilterParams filterParams,
                                                      final List<SortOrderClause> sortClauses,
                                                      final PagingParams pagingParams);
}
