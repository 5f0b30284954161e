/*
 * Records view hits as daily count rows and answers hit-count queries by passing them to the JPA
 * aggregation DAO. Each recorded access stores a row with a count of one, stamped with day, month
 * and year. When reindexing is enabled, the view id also goes into a lock-guarded pending set.
 * flush() drains that set and schedules search-index updates for every view found and for each
 * distinct workbook of those views. The two cleanup methods do nothing.
 */
package com.elverel.domain.content.usagestats;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.entity.ViewMetricsAggregation;
import com.elverel.domain.content.usagestats.jpa.ViewMetricsAggregationDaoJpa;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Record access stats for view.
 */
@Component
public class ViewUsageStatCollector implements IContentUsageStatCollector
{
  @Autowired
  public ViewUsageStatCollector(IAppConfig appConfig,
      IViewDao viewDao,
      ViewMetricsAggregationDaoJpa viewMetricsAggregationDaoJpa,
      IPendingItemsTrackerFactory trackerFactory,
      ICrossSiteQueryHandler crossSiteQueryHandler)
  {
    m_viewDao = viewDao;
    m_viewMetricsAggregationDaoJpa = viewMetricsAggregationDaoJpa;
    m_trackerFactory               = trackerFactory;
    m_crossSiteQueryHandler        = crossSiteQueryHandler;

    // Read once at construction, so changing the property needs a new instance; an absent property
    // counts as enabled.
    m_reindexPendingContentEnabled = appConfig.getProperty("vizqlserver.reindex_pending_content.enabled", Boolean.class).orElse(true);
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.usagestats.IContentUsageStatCollector#getHandledContentType()
   */
    @Override
  public ContentType getHandledContentType()
  {
    return ContentType.VIEW;
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.usagestats.IContentUsageStatCollector#recordUsage(int, java.util.Date, int)
   */
    @Override
  public void recordUsage(int id, Date viewedAt, int siteId)
  {
    // This path never supplies a device type, so every row it writes has a null device type.
    createViewMetricsAggregationForAccessEvent(id, null, viewedAt, siteId);
  }

  @Transactional(rollbackFor=Exception.class)
  private void createViewMetricsAggregationForAccessEvent(int viewId,
                                        String deviceType,
                                        Date viewedAt,
                                        int siteId)
  {
    // Calendar.getInstance() uses the JVM default time zone and locale, so the stored day, month
    // and year follow that zone rather than UTC.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(viewedAt);

    ViewMetricsAggregation metric = new ViewMetricsAggregation();
    metric.setViewId(viewId);
    metric.setSiteId(siteId);
    metric.setDeviceType(deviceType);
    metric.setDayIndex(calendar.get(Calendar.DAY_OF_MONTH));
    // Calendar.MONTH is zero-based, so one is added: a March timestamp yields 2 and is stored as
    // 3.
    metric.setMonthIndex(calendar.get(Calendar.MONTH) + 1);
    metric.setYearIndex(calendar.get(Calendar.YEAR));
    // Each access is stored as its own row with a count of one; summing across rows happens in the
    // DAO's query and aggregation methods.
    metric.setViewCount(1);
    m_viewMetricsAggregationDaoJpa.persist(metric);

    if (m_reindexPendingContentEnabled)
    {
      // The id is only buffered here until the next flush(). Because it is a set, a hundred hits
      // on view 7 still produce one reindex of view 7.
      addIdPendingReindexing(viewId);
    }
  }

  @Transactional(readOnly=true, noRollbackFor=Exception.class)
  @Override
  public Map<Integer, Long> getTotalHitsMapForContent(final Collection<Integer> ids)
  {
    return m_viewMetricsAggregationDaoJpa.getTotalHitsCountForViews(ids);
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.usagestats.IContentUsageStatCollector#getTotalHitsMapInRecentDays(java.util.Collection, int)
   */
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
  @Override
  public Map<Integer, Long> getTotalHitsMapInRecentDays(final Collection<Integer> ids, int days)
  {
    return m_viewMetricsAggregationDaoJpa.getTotalHitsMapForViews(ids, days);
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.usagestats.IContentUsageStatCollector#getHitsTimeSeries(java.util.List, int, int)
   */
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
  @Override
  public List<Long> getHitsTimeSeries(List<Integer> ids, int daysPerPeriod, int periods)
  {
    return m_viewMetricsAggregationDaoJpa.getHitsTimeSeries(ids, daysPerPeriod, periods);
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.usagestats.IContentUsageStatCollector#aggregateRecords(boolean)
   */
  @Transactional(rollbackFor=Exception.class)
  @Override
  public void aggregateRecords(boolean aggregateAll)
  {
    // Failures are logged and rethrown, so the transaction rolls back and the caller sees them.
    try
    {
      // The aggregateAll flag is forwarded to the DAO unchanged along with the two fixed
      // arguments.
      m_viewMetricsAggregationDaoJpa.aggregateRecords(182, 366, aggregateAll);
    }
    catch (Exception e)
    {
      m_logger.error("Error aggregating records for views", e);
      throw new RuntimeException("Error aggregating records for views", e);
    }
  }

  @Override
  public void flush()
  {
    // When the flag is off, addIdPendingReindexing is never called, so there is nothing to drain.
    if (m_reindexPendingContentEnabled)
    {
      m_logger.debug("Beginning reindex Pending Views");
      // Ids recorded after the snapshot stay in the set for the next flush() instead of being
      // lost.
      Set<Integer> viewIds = getAndClearIdsPendingReindexing();
      reindexPendingIds(viewIds);
    }
  }

  @Override
  public void cleanRecordsForContent(int contentId, int siteId)
  {
    //noop
  }

  @Override
  public void cleanRecordsForSite(int siteId)
  {
    //noop
  }

  // Mutex to guard the set against synchronization bugs.
  private final Object m_viewIdsPendingReindexingLock = new Object();

  /**
   * Can run on request threads at the same time as flush(), hence the shared lock.
   */
  private void addIdPendingReindexing(int viewId)
  {
    synchronized (m_viewIdsPendingReindexingLock)
    {
      m_viewIdsPendingReindexing.add(viewId);
    }
  }

  private Set<Integer> getAndClearIdsPendingReindexing()
  {
    final Set<Integer> outSet;

    synchronized (m_viewIdsPendingReindexingLock)
    {
      // The copy and the clear happen under one lock hold, so no id added between them can be
      // cleared without having been copied.
      outSet = new HashSet<>(m_viewIdsPendingReindexing);
      m_viewIdsPendingReindexing.clear();
    }

    return outSet;
  }

  // Guarded by m_viewIdsPendingReindexingLock.
  private final Set<Integer> m_viewIdsPendingReindexing = new HashSet<>();

  private final IPendingItemsTrackerFactory m_trackerFactory;
  private final IViewDao m_viewDao;
  private final ViewMetricsAggregationDaoJpa m_viewMetricsAggregationDaoJpa;
  private final boolean m_reindexPendingContentEnabled;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

  private final Logger m_logger = LoggerFactory.getLogger(ViewUsageStatCollector.class);

  @Transactional(rollbackFor=Exception.class)
  private void reindexPendingIds(Set<Integer> viewIds)
  {
    // An empty snapshot skips the tracker, the DAO lookup and the cross-site query entirely.
    if(!viewIds.isEmpty())
    {
      final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();

      m_logger.info("reindexPendingViews found " + viewIds.size() + " views ids");

      // The ids may come from hits on different sites, so the lookup runs through the cross-site
      // handler. The number of views found is logged separately from the number of ids.
      final List<View> viewList = m_crossSiteQueryHandler.makeCrossSiteQuery(
          "Reindexing view ids across multiple sites", () -> m_viewDao.findByIds(viewIds));
      m_logger.info("reindexPendingViews is reindexing " + viewList.size() + " views.");

      final Set<Integer> workbookIds = viewList
          .stream()
          .map(
              view -> {
                // Scheduling is a side effect inside the stream, so it runs once per view as the
                // workbook ids are collected. For example, views 5 and 6 in workbook 9 give two
                // VIEW updates and, via the set, a single WORKBOOK update.
                tracker.scheduleForIndexing(SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.UPDATE, view.getId());
                return view;
              })
          .map(View::getWorkbookId)
          .collect(Collectors.toSet());

      m_logger.info("reindexPendingViews is reindexing " + workbookIds.size() + " workbooks.");

      workbookIds
          .stream()
          .forEach(
              workbookId -> {
                // Workbooks are scheduled only after all their views, one UPDATE per distinct
                // workbook id.
                tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, workbookId);
              });
    }
    else
    {
      // Logged at info even when nothing is pending, so every enabled flush leaves a log line.
      m_logger.info("reindexPendingViews is reindexing 0 items.");
    }
    
  }
}
