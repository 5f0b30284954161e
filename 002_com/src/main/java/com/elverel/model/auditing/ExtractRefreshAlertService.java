/*
 * Turns extract-job failure events into user-facing alerts for workbooks, datasources and users,
 * and keeps the underlying most-recent-refresh records and their search-index entries current.
 * Each read path loads failure events through the refresh DAO, then loads the matching success
 * events and builds a lookup from them. It passes every failure that is neither hidden nor
 * resolved to createAlert, which adds connection, task, editability and impacted-workbook details.
 * Datasource alerts are recast as workbook alerts for workbook views, and lists are merged newest
 * first and cut to a limit. Four Guava loading caches, built in init after injection, share
 * datasource and workbook lookups across calls until their write-based expiry. Write paths delete
 * failed, stale or orphaned events and schedule the affected workbooks and datasources for
 * re-indexing.
 */
package com.elverel.model.auditing;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.nativeapi.dll.OAuthSessionAction;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ExtractRefreshAlertService implements IExtractRefreshAlertService {

  private final Logger m_logger = LoggerFactory.getLogger(ExtractRefreshAlertService.class);

  /**
   * Configuration keys read once in init; the expire time is taken as seconds and the size as the
   * maximum entry count of each of the four caches.
   */
  private static final String CACHE_EXPIRE_TIME = "extract.alert.cache.expire.time";
  private static final String CACHE_SIZE = "extract.alert.cache.size";

  /**
   * Maps each extract historical event type id to the alert type shown for it; the keys define
   * which events count as extract events. createAlert lets a success resolve a failure only when
   * the failure's type is a key here and takes alertType from this map, so an unmapped type gets a
   * null alertType. getAlertForContentItem inverts the map to collect every id of one alert type.
   * For example, RefreshExtract collects both full-refresh ids and the pause id, but not the
   * incremental ids.
   */
  private static final Map<Integer, AlertType> EXTRACT_EVENT_TYPE_IDS = new ImmutableMap.Builder<Integer, AlertType>()
      .put(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL.id, AlertType.IncrementExtract)
      .put(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL.id, AlertType.IncrementExtract)
      .put(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL.id, AlertType.RefreshExtract)
      .put(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL.id, AlertType.RefreshExtract)
      .put(HistoricalEventType.PAUSE_EXTRACT_REFRESH_TASK.id, AlertType.RefreshExtract)
      .put(HistoricalEventType.CREATE_WORKBOOK_EXTRACTS.id, AlertType.CreateExtracts)
      .put(HistoricalEventType.CREATE_DATASOURCE_EXTRACTS.id, AlertType.CreateExtracts)
      .put(HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS.id, AlertType.EncryptExtract)
      .put(HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS.id, AlertType.EncryptExtract)
      .put(HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS.id, AlertType.DecryptExtract)
      .put(HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS.id, AlertType.DecryptExtract)
      .build();

  /**
   * Event types whose success lookup key also carries the event type id. A success of one of these
   * types therefore resolves only a failure of the same type on the same content, for example key
   * "42_<type id>" for datasource 42. Every other type is keyed by content id alone, so any
   * refresh success on that content can resolve any refresh failure on it.
   */
  private static final Set<Integer> NONE_REFRESH_EXTRACT_EVENT_TYPE_IDS =
      new ImmutableSet.Builder<Integer>().add(HistoricalEventType.CREATE_WORKBOOK_EXTRACTS.id)
          .add(HistoricalEventType.CREATE_DATASOURCE_EXTRACTS.id)
          .add(HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS.id)
          .add(HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS.id)
          .add(HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS.id)
          .add(HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS.id)
          .build();

  /**
   * Set by field injection after construction rather than through the constructor; used for the
   * locale lookup in getAlertForContentItem and to resolve viewers and users by id.
   */
  @Autowired
  private IUserService m_userService;

  private final IWorkbookDao m_workbookDao;
  private final IMostRecentRefreshDao m_mostRecentRefreshDao;
  private final IDatasourceDao m_datasourceDao;
  private final IDataConnectionDao m_dataConnectionDao;
  private final ITimeZoneService m_timeZoneService;
  private final IBackgroundJobService m_backgroundJobService;
  private final IAuthorizationService m_authorizationService;
  private final ISchedulingService m_schedulingService;
  private final IPendingItemsTrackerFactory m_trackerFactory;
  private final IDataConnectionService m_dataConnectionService;

  /**
   * Source of every tunable used here: cache TTL and size, the observed-days window, alert and
   * impacted-workbook limits, and the audit-history expiration days. Everything except the cache
   * settings is read again on each call.
   */
  private final IAppConfig m_app;

  /**
   * Only stores the collaborators; the caches stay null until init runs, so no alert-building
   * method may be called before Spring's post-construct phase.
   */
  @Autowired
  public ExtractRefreshAlertService(
      IAppConfig app,
      IWorkbookDao workbookDao,
      IMostRecentRefreshDao mostRecentRefreshDao,
      IDatasourceDao datasourceDao,
      IDataConnectionDao dataConnectionDao,
      ITimeZoneService timeZoneService,
      IBackgroundJobService backgroundJobService,
      IAuthorizationService authorizationService,
      ISchedulingService schedulingService,
      IPendingItemsTrackerFactory trackerFactory,
      IDataConnectionService dataConnectionService) {
    m_app = app;
    m_workbookDao = workbookDao;
    m_mostRecentRefreshDao = mostRecentRefreshDao;
    m_datasourceDao = datasourceDao;
    m_dataConnectionDao = dataConnectionDao;
    m_timeZoneService = timeZoneService;
    m_backgroundJobService = backgroundJobService;
    m_authorizationService = authorizationService;
    m_schedulingService = schedulingService;
    m_trackerFactory = trackerFactory;
    m_dataConnectionService = dataConnectionService;
  }

  @PostConstruct
  void init() {
    // The four caches share one TTL and one maximum size. Because they expire after write,
    // renames, ownership changes or new connections can take up to the TTL to show in alerts.
    Optional<Long> ttlOption = m_app.getProperty(CACHE_EXPIRE_TIME, Long.class);
    long ttl = ttlOption.orElse(600L); // Set the default cache expiration time to 10 minutes
    m_logger.debug("Cache expire time {} seconds", ttl);
    Optional<Long> sizeOption = m_app.getProperty(CACHE_SIZE, Long.class);
    long size = sizeOption.orElse(500L);
    m_logger.debug("Cache size {}", size);

    // Cache for uses of the same datasource
    m_logger.debug("Creating datasource cache");
    // Guava's loading cache does not accept null from a loader, so getUnchecked on an id with no
    // datasource row throws instead of caching a missing entry.
    m_datasourceCache =
        CacheBuilder.newBuilder()
            .expireAfterWrite(ttl, TimeUnit.SECONDS)
            .maximumSize(size)
            .build(
                new CacheLoader<Integer, Datasource>() {
                  @Override
                  public Datasource load(final Integer key) {
                    return m_datasourceDao.findById(key);
                  }
                });

    // Cache for uses of the same workbook name by owner and site
    m_logger.debug("Creating workbook names by owner and site cache");
    // The loader reads only the first page (offset 0, 1000 rows) of the owner's workbooks in that
    // site, so names beyond that page never appear in the cached list.
    m_workbookNameCache =
        CacheBuilder.newBuilder()
            .expireAfterWrite(ttl, TimeUnit.SECONDS)
            .maximumSize(size)
            .build(
                new CacheLoader<CacheKeyWithIdAndSiteId, List<String>>() {
                  @Override
                  public List<String> load(final CacheKeyWithIdAndSiteId key) {
                    // Key m_id is the owner's user id and m_siteId the site; the list holds names
                    // only, and handleDatasourceEvent matches visibility by these names.
                    List<Workbook> worksbooks =
                        m_workbookDao.findByOwnerAndSitePaged(key.m_id, key.m_siteId, 0, 1000);
                    return worksbooks.stream().map(Workbook::getName).collect(Collectors.toList());
                  }
                });

    // Cache for impacted workbook ids for the same datasource
    m_logger.debug("Creating impacted workbook ids cache");
    m_impactWorkbookIdsCache =
        CacheBuilder.newBuilder()
            .expireAfterWrite(ttl, TimeUnit.SECONDS)
            .maximumSize(size)
            .build(
                new CacheLoader<CacheKeyWithIdAndSiteId, List<Integer>>() {
                  @Override
                  public List<Integer> load(final CacheKeyWithIdAndSiteId key) {
                    // The loader finds the connections that use the datasource in the given site
                    // and takes each connection's owner id; handleDatasourceEvent treats those
                    // owner ids as workbook ids.
                    List<DataConnection> impactedConnections =
                        m_dataConnectionDao.findByDatasource(key.m_id, key.m_siteId);
                    return impactedConnections
                        .stream()
                        .map(DataConnection::getOwnerId)
                        .collect(Collectors.toList());
                  }
                });

    // Cache for workbook name for the same workbook id
    m_logger.debug("Creating workbook name by id cache");
    m_workbookIdToNameCache =
        CacheBuilder.newBuilder()
            .expireAfterWrite(ttl, TimeUnit.SECONDS)
            .maximumSize(size)
            .build(
                new CacheLoader<Integer, String>() {
                  @Override
                  public String load(final Integer key) {
                    // The loader calls getName on the DAO result directly, so an id with no
                    // workbook row makes getUnchecked fail rather than yield a name.
                    Workbook wb = m_workbookDao.findById(key);
                    return wb.getName();
                  }
                });
  }

  /**
   * Look-back window in days passed to every failure and success query; a config change takes
   * effect on the next call.
   */
  private int getObservableDays() {
    return m_app.getInt("wgserver.alerts.observed_days");
  }

  /**
   * Schedules a plain UPDATE re-index for every workbook that uses the datasource, and for the
   * datasource itself only when indexDatasource is true. Any exception, from the DAO lookup or
   * from scheduling, is logged as a warning and does not reach the caller, so some entries may
   * already be scheduled when it stops.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateDatasourceSolrIndexAlertStatusForVizqlSession(Integer datasourceId,
      boolean indexDatasource) {
    try {
      Collection<Integer> datasourceIds = Collections.singleton(datasourceId);
      Collection<Integer> impactedWorkbooks = m_workbookDao.findByDatasourceIds(datasourceIds);
      IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
      for (Integer workbookId : impactedWorkbooks) {
        tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
            IPendingSearchUpdate.IndexOperation.UPDATE, workbookId);
      }
      if (indexDatasource) {
        tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
            IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);
      }
    } catch (Exception e) {
      m_logger.warn("Cleaning up update data source Solar Index Refresh Alert: " + e.getMessage(),
          e);
    }
  }

  /**
   * Unlike its siblings it has no try/catch, so a DAO or tracker exception reaches the caller. It
   * schedules UPDATE_CHILDREN for each workbook using any of the datasources and then for each
   * datasource. deleteFailedTaskEvents and deleteFailedEvent call it right after deleting failed
   * events, so indexed alert state follows the deletion.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateDatasourceSolrIndexRefreshAlertStatus(Collection<Integer> datasourceIds) {
    Collection<Integer> impactedWorkbooks = m_workbookDao.findByDatasourceIds(datasourceIds);
    IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
    for (Integer workbookId : impactedWorkbooks) {
      tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
          IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
    }
    for (Integer datasourceId : datasourceIds) {
      tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
          IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, datasourceId);
    }
  }

  /**
   * Schedules a single UPDATE re-index for one workbook; a failure is logged as a warning and not
   * rethrown.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateWorkbookSolrIndexFailedAlertStatus(Integer workbookId) {
    try {
      IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
      tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
          IPendingSearchUpdate.IndexOperation.UPDATE, workbookId);
    } catch (Exception e) {
      m_logger.warn("Update workbook Solar Index (failed) Refresh Alert and updated_at: "
          + e.getMessage(), e);
    }
  }

  /**
   * Schedules UPDATE_CHILDREN for each id in iteration order. An exception stops the loop and is
   * only logged, so ids before it stay scheduled and later ids are not.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateWorkbookSolrIndexRefreshAlertStatus(Collection<Integer> workbookIds) {
    try {
      IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
      for (Integer workbookId : workbookIds) {
        tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
            IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
      }
    } catch (Exception e) {
      m_logger.warn("Update workbook Solar Index Refresh Alert and updated_at: " + e.getMessage(),
          e);
    }
  }

  /**
   * Asks for at most one English alert for the datasource and returns null when none survives. It
   * passes through getAlertsForDatasources, which does no permission check on the user.
   */
  public AlertData.Alert getNonLocalizedAlertForDatasource(IAuthenticatedUser user, Integer id) {
    Collection<Integer> list = Lists.newArrayList(id);
    AlertData alertData = getExtractEventAlertsForDatasources(user, list, 1, Locale.ENGLISH);
    return alertData.alerts.size() != 0 ? alertData.alerts.get(0) : null;
  }

  /**
   * Keeps the first alert seen per datasource id. Alerts come in the DAO's failure order, so that
   * order decides which alert wins when a datasource has several. An empty id collection returns
   * the empty map before any query.
   */
  public Map<Integer, AlertData.Alert> getAlertsForDatasources(
      IAuthenticatedUser user, final Collection<Integer> ids) {
    Map<Integer, AlertData.Alert> alertsByDatasourceId = Maps.newHashMap();
    if (ids.size() == 0) return alertsByDatasourceId;
    AlertData alertData = getAlertsForDatasourcesWithoutLimit(user, ids, new LocaleCode(Locale.ENGLISH));
    for (AlertData.Alert alert : alertData.alerts) {
      if (!alertsByDatasourceId.containsKey(alert.datasourceId)) {
        alertsByDatasourceId.put(alert.datasourceId, alert);
      }
    }
    return alertsByDatasourceId;
  }

  /**
   * Fans each alert out to every impacted workbook id. combineAlerts has already ordered the
   * alerts newest first, so the newest alert wins, except that a workbook's own failure
   * (datasourceId null) replaces a datasource-derived one whatever their ages. Example: workbook 7
   * has a datasource alert at 10:00 and its own alert at 09:00; the 10:00 alert is stored first,
   * then the 09:00 alert replaces it because the stored one has a datasourceId and the new one
   * does not.
   */
  public Map<Integer, AlertData.Alert> getAlertsForWorkbooks(
      IAuthenticatedUser user, final Collection<Integer> ids) {
    Map<Integer, AlertData.Alert> alertsByWorkbookId = Maps.newHashMap();
    if (ids.size() == 0) return alertsByWorkbookId;
    AlertData alertData = getAlertsForWorkbooksWithoutLimit(user, ids, new LocaleCode(Locale.ENGLISH));
    for (AlertData.Alert alert : alertData.alerts) {
      for (Integer workbookId : alert.impactedWorkbookIds) {
        if (!alertsByWorkbookId.containsKey(workbookId)) {
          alertsByWorkbookId.put(workbookId, alert);
        } else {
          // The alertsByWorkbookId map may contain an alert for this workbook already;
          // a workbook extract failure replaces a datasource extract failure
          AlertData.Alert prevAlert = alertsByWorkbookId.get(workbookId);
          // A second workbook-own alert never replaces an earlier one, because the stored alert's
          // datasourceId is already null.
          if (prevAlert.datasourceId != null && alert.datasourceId == null) {
            alertsByWorkbookId.put(workbookId, alert);
          }
        }
      }
    }
    return alertsByWorkbookId;
  }

  /**
   * A non-positive id returns null instead of throwing; any other id that is not found makes
   * getAlertsForWorkbook throw IllegalArgumentException.
   */
  public AlertData getExtractEventAlertsForWorkbook(
      final int id, final int viewerId, final Integer limit, final Locale locale) {
    if (id <= 0) {
      return null;
    }
    return getAlertsForWorkbook(id, viewerId, limit, new LocaleCode(locale));
  }

  /**
   * Thin wrapper that turns the Locale into a LocaleCode; the null, non-positive and default limit
   * rules come from getAlertsForUser.
   */
  public AlertData getExtractEventAlertsForUser(
      final int userId, final Integer limit, final Locale locale) {
    return getAlertsForUser(userId, limit, new LocaleCode(locale));
  }

  /**
   * Wrapper with no permission check of its own; the user only passes through.
   */
  public AlertData getExtractEventAlertsForDatasources(IAuthenticatedUser user,
      Collection<Integer> ids, final Integer limit, final Locale locale) {
    return getAlertsForDatasources(user, ids, limit, new LocaleCode(locale));
  }


  /**
   * Uses the caller as viewer and passes a null limit, so the configured per-call limit applies.
   */
  public AlertData getAlertForWorkbook(IAuthenticatedUser user, int workbookId, Locale locale) {
    return getExtractEventAlertsForWorkbook(workbookId, user.getUserId(), null, locale);
  }

  /**
   * Returns the failures of one alert type for a single workbook or datasource. The event type ids
   * are the keys of EXTRACT_EVENT_TYPE_IDS whose value equals alertType. The DAO is asked for one
   * failure, and successes are fetched only for the failures found. Collectors.toMap throws
   * IllegalStateException if two successes share a content id. The locale is the caller's stored
   * system-user locale, not a parameter.
   */
  public AlertData getAlertForContentItem(IAuthenticatedUser user, int contentId,
      ContentType contentType, AlertType alertType) {
    List<MostRecentRefresh> failures = null;
    Map<Integer, MostRecentRefresh> sucessesMap = null;
    final List<Integer> eventTypeIds =
        EXTRACT_EVENT_TYPE_IDS.entrySet().stream().filter(event -> event.getValue() == alertType)
            .map(event -> event.getKey()).collect(Collectors.toList());
    // Only DATASOURCE and WORKBOOK are handled; any other content type throws
    // InvalidParameterException before any locale lookup or alert is built.
    switch (contentType) {
      case DATASOURCE:
        failures = m_mostRecentRefreshDao.getFailuresForDatasources(Collections.singleton(contentId),
            eventTypeIds, 1, null);
        List<MostRecentRefresh> successesForDs =
            m_mostRecentRefreshDao.getSuccessesForDatasources(failures, eventTypeIds);
        sucessesMap =
            successesForDs.stream().collect(
                Collectors.toMap(MostRecentRefresh::getDatasourceId, Function.identity()));
        break;
      case WORKBOOK:
        failures = m_mostRecentRefreshDao.getFailuresForWorkbooks(Collections.singleton(contentId),
            eventTypeIds, 1, null);
        List<MostRecentRefresh> successesForWb =
            m_mostRecentRefreshDao.getSuccessesForWorkbooks(failures, eventTypeIds);
        sucessesMap =
            successesForWb.stream().collect(
                Collectors.toMap(MostRecentRefresh::getWorkbookId, Function.identity()));
        break;
      default:
        throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
            contentType + " is not an allowed ContentType.");
    }

    // Reads the locale saved for the caller's system user; this string becomes the LocaleCode used
    // to format timestamps.
    final String localeCode =
        m_userService.getLocaleForSystemUser(user.getUser().getSystemUser().getSystemUserId());
    final AlertData alertData = new AlertData();
    // The lambda below needs an effectively final variable, and sucessesMap is assigned in the
    // switch, so it is copied here.
    final Map<Integer, MostRecentRefresh> sucessesMapDup = sucessesMap;
    List<AlertData.Alert> alerts =
        failures
            .stream()
            .map(
                failure -> {
                  // Every failure is matched with the success stored under contentId. createAlert
                  // returns null for resolved failures or missing data, and the filter drops
                  // those.
                  return createAlert(failure, sucessesMapDup.get(contentId), user.getUser(),
                      new LocaleCode(localeCode));
                }).filter(Objects::nonNull).collect(Collectors.toList());
    alertData.alerts = alerts;
    return alertData;

  }

  /**
   * Delegates to getAlertsForDatasource, which applies the existence and permission checks before
   * any events are read.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public AlertData getAlertForDatasource(IAuthenticatedUser user, int datasourceId, Locale locale) {
    return getAlertsForDatasource(datasourceId, user, new LocaleCode(locale));
  }

  /**
   * Runs four cleanup steps in order: events older than the configured expiration, events whose
   * workbook or datasource is gone, and events whose task the scheduler reports as orphaned.
   * Example: 30 expiration days gives a cutoff of now minus 30 days. Any exception is logged at
   * error level and swallowed, so the steps after the failing one are skipped for this run.
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void reapEvents() {
    try {
      int daysOld = m_app.getInt("wgserver.audit_history_expiration_days");
      DateTime dt = new DateTime().minusDays(daysOld);

      int count = m_mostRecentRefreshDao.deleteEventsCreatedBefore(dt.toDate());
      m_logger.info("Deleted " + count + " old refresh events");

      count = m_mostRecentRefreshDao.deleteOrphanWorkbookEvents();
      m_logger.info("Deleted " + count + " orphaned workbook events");

      count = m_mostRecentRefreshDao.deleteOrphanDatasourceEvents();
      m_logger.info("Deleted " + count + " orphaned datasource events");

      // Orphan task detection asks the scheduling service as the service process user, so the
      // result does not depend on the permissions of any real user.
      IAuthenticatedUser authenticatedServiceProcessUser =
          m_authorizationService.getAuthenticatedServiceProcessUser();
      // Get the Ids of tasks associated to currently available events
      List<Integer> eventTaskIds = m_mostRecentRefreshDao.getEventTaskIds();
      // Check if there are any orphaned events
      List<Integer> orphanTasksIds =
          m_schedulingService.getOrphanTaskIds(authenticatedServiceProcessUser, eventTaskIds);
      // Delete orphan events
      m_mostRecentRefreshDao.deleteTaskEvents(orphanTasksIds);
      // Some roundup logging
      m_logger.info("Deleted " + orphanTasksIds.size() + " orphaned task events");
    } catch (Exception exc) {
      m_logger.error("Error deleting old refresh events", exc);
    }
  }

  /**
  * Get the alerts for a datasource. Throws if the datasource is not found or the
  * passed in user does not have permission
  *
  * @param id           The datasource to get the event alert for
  * @param user         The authenticated caller
  */
  private AlertData getAlertsForDatasource(int id, IAuthenticatedUser user, LocaleCode localCode) {
    // The checks run in this order: datasource exists, user present, caller is a system admin,
    // site admin or the datasource owner. The owner check compares user ids with equals.
    Datasource datasource = m_datasourceDao.findById(id);
    if (datasource == null) {
      throw new IllegalArgumentException("Could not find datasource with id " + id);
    }
    if (user == null) {
      throw new IllegalArgumentException("Could not find user");
    }
    if (!user.isSystemAdmin() &&
        !user.isSiteAdmin() &&
        !datasource.getOwnerId().equals(user.getUserId())) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          String.format("User id '%d' is not a system admin, site admin, or does not own all the data connections",
          user.getUserId()));
    }
    // A site admin of another site gets NotFoundException rather than PermissionDeniedException.
    if (user.isSiteAdmin() && user.getSiteId() != datasource.getSiteId()) {
      throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Cannot find datasource with id: " + id);
    }

    // get the failures
    return getAlertsForDatasources(user, Lists.newArrayList(id), null, localCode);
  }

  /**
   * Collects two sets of alerts for a workbook. The workbook's own failures are read only when the
   * viewer is an admin or the owner. Failures on the datasources the workbook uses are always
   * read, then converted to workbook alerts. The viewer is resolved as seen by the service process
   * user of the workbook's site.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public AlertData getAlertsForWorkbook(
      int workbookId, int viewerId, Integer limit, LocaleCode locale) {
    Workbook workbook = m_workbookDao.findById(workbookId);
    if (workbook == null) {
      throw new IllegalArgumentException("Could not find workbook with id " + workbookId);
    }

    // get the user so we know if this is an admin viewing or a non-admin viewing
    IUser viewer =
        CheckedExceptionHandler.wrapUserVisibilityException(
            () ->
                m_userService.getUserForId(
                    m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId()),
                    viewerId));
    if (viewer == null) {
      throw new IllegalArgumentException("Could not find user with id " + viewerId);
    }
    // Owner status matters twice: it opens the workbook's own failures, and it keeps
    // non-actionable datasource alerts in convertToWorkbookAlerts.
    boolean viewedByWorkbookOwner = workbook.getOwnerId().equals(viewer.getId());

    // Both the workbook query and the datasource query use the same limit, so up to twice that
    // many alerts can exist before combineAlerts cuts the merged list back to effectiveLimit.
    int effectiveLimit = getEffectiveLimit(limit);
    int queryLimit = effectiveLimit;

    // Get failures on the workbook
    List<MostRecentRefresh> failures = null;
    List<MostRecentRefresh> successes = null;
    List<Integer> workbookIds = Lists.newArrayList(workbookId);
    AlertData workbookAlerts = new AlertData();
    // For other viewers workbookAlerts stays the empty AlertData created above, so only
    // datasource-derived alerts are returned.
    if (viewer.isAdmin() || viewedByWorkbookOwner) {
      failures =
          m_mostRecentRefreshDao.getWorkbookEventFailures(
              workbookIds, getObservableDays(), queryLimit);
      successes = m_mostRecentRefreshDao.getWorkbookEventSuccesses(failures);
      workbookAlerts = getAlerts(failures, successes, viewer, effectiveLimit, locale);
    }

    // Get failures on the datasources used by the workbook
    List<Datasource> datasourcesUsedByWorkbooks =
        m_datasourceDao.findByWorkbooks(Lists.newArrayList(workbook));
    failures =
        m_mostRecentRefreshDao.getDatasourceEventFailures(
            getDatasourceIds(datasourcesUsedByWorkbooks), getObservableDays(), queryLimit);
    successes = m_mostRecentRefreshDao.getDatasourceEventSuccesses(failures);

    // convert the datasource failures to workbook failures
    AlertData datasourceAlerts = getAlerts(failures, successes, viewer, effectiveLimit, locale);
    AlertData convertedAlerts =
        convertToWorkbookAlerts(datasourceAlerts, workbook, viewedByWorkbookOwner);
    return combineAlerts(effectiveLimit, workbookAlerts, convertedAlerts);
  }

  /**
   * Has no permission check and no limit. getAlerts receives a null viewer, so every datasource
   * alert is built as if for an owner or admin and lists impacted workbooks up to the configured
   * count. Datasource alerts are converted with the multi-workbook overload, which neither
   * reorders impacted names nor requires a matching connection.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public AlertData getAlertsForWorkbooksWithoutLimit(
      IAuthenticatedUser user, Collection<Integer> ids, LocaleCode locale) {
    List<Workbook> workbooks = m_workbookDao.findByIds(ids);

    // Get failures on the datasources used by the workbook
    List<Datasource> datasourcesUsedByWorkbooks = m_datasourceDao.findByWorkbooks(workbooks);
    // A null query limit means every failure within the observed-days window is returned.
    List<MostRecentRefresh> dsFailures =
        m_mostRecentRefreshDao.getDatasourceEventFailures(
            getDatasourceIds(datasourcesUsedByWorkbooks), getObservableDays(), null);
    List<MostRecentRefresh> dsSuccesses = m_mostRecentRefreshDao.getDatasourceEventSuccesses(dsFailures);
    AlertData datasourceAlerts = getAlerts(dsFailures, dsSuccesses, null, null, locale);

    // Get failures on the workbook
    List<MostRecentRefresh> wbFailures = m_mostRecentRefreshDao
        .getWorkbookEventFailures(ids, getObservableDays(), null);
    List<MostRecentRefresh> wbSuccesses = m_mostRecentRefreshDao.getWorkbookEventSuccesses(wbFailures);
    AlertData workbookAlerts = getAlerts(wbFailures, wbSuccesses, null, null, locale);

    // Converted alerts get a connection id only when some workbook in the set has a dataserver
    // connection whose DB name equals the datasource repository URL; otherwise connection.id stays
    // null.
    AlertData convertedAlerts = convertToWorkbookAlerts(datasourceAlerts, workbooks);
    return combineAlerts(workbookAlerts, convertedAlerts);
  }

  public AlertData getAlertsForUser(
      int userId, Integer limit, LocaleCode locale, HashSet<Integer> excluded) {
    // The exclusion set must be non-null; a null set fails with NullPointerException before any
    // query runs.
    Preconditions.checkNotNull(excluded);
    AlertData data = getAlertsForUser(userId, limit, locale);
    return filterAlerts(data, excluded);
  }

  /**
   * Builds a user's alert feed. Admins get every workbook and datasource failure in their site.
   * Other users get failures on their first 1000 workbooks, on the datasources the DAO ties to
   * them, and on the datasources those workbooks use. The two groups are merged newest first and
   * cut to the effective limit.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public AlertData getAlertsForUser(int userId, Integer limit, LocaleCode locale) {
    IUser user =
        CheckedExceptionHandler.wrapUserVisibilityException(
            () ->
                m_userService.getUserForId(
                    m_authorizationService.getAuthenticatedServiceProcessUser(), userId));
    if (user == null) {
      throw new IllegalArgumentException("Could not find user with id " + userId);
    }

    // Get the workbook failures
    Integer effectiveLimit = getEffectiveLimit(limit);
    int queryLimit = effectiveLimit;
    List<MostRecentRefresh> failures;
    List<Workbook> userWorkbooks = null;
    if (user.isAdmin()) {
      failures =
          m_mostRecentRefreshDao.getWorkbookEventFailures(
              user.getSiteId(), getObservableDays(), queryLimit);
    } else {
      // Only the first page (offset 0, 1000 rows) of the user's workbooks in their site is
      // considered.
      userWorkbooks =
          m_workbookDao.findByOwnerAndSitePaged(user.getId(), user.getSiteId(), 0, 1000);
      List<Integer> workbookIds = new ArrayList<>();
      for (Workbook workbook : userWorkbooks) {
        workbookIds.add(workbook.getId());
      }
      failures = m_mostRecentRefreshDao.getWorkbookEventFailures(workbookIds, getObservableDays(), queryLimit);
    }
    List<MostRecentRefresh> successes = m_mostRecentRefreshDao.getWorkbookEventSuccesses(failures);
    AlertData workbookAlerts = getAlerts(failures, successes, user, effectiveLimit, locale);

    // Get the datasources failures
    if (user.isAdmin()) {
      failures =
          m_mostRecentRefreshDao.getDatasourceEventFailures(user.getSiteId(), getObservableDays(), queryLimit);
    } else {
      failures =
          m_mostRecentRefreshDao.getDatasourceEventFailures(user, getObservableDays(), queryLimit);
      // userWorkbooks is non-null here because this branch is reached only for non-admins, whose
      // workbooks were loaded above.
      List<Datasource> datasourcesUsedByWorkbooks = m_datasourceDao.findByWorkbooks(userWorkbooks);
      // addAll changes the list returned by the DAO, so that call must return a modifiable list.
      // The second query also passes the user, and its limit applies on its own, so failures can
      // hold up to twice queryLimit entries.
      failures.addAll(
          m_mostRecentRefreshDao
              .getDatasourceEventFailures(getDatasourceIds(datasourcesUsedByWorkbooks), getObservableDays(), queryLimit, user));
    }
    // Successes are fetched for the merged list, so generateSuccessLookup receives only datasource
    // events.
    successes = m_mostRecentRefreshDao.getDatasourceEventSuccesses(failures);
    AlertData datasourceAlerts = getAlerts(failures, successes, user, effectiveLimit, locale);
    return combineAlerts(effectiveLimit, workbookAlerts, datasourceAlerts);
  }

  public AlertData getAlertsForDatasources(
      IAuthenticatedUser user, final Collection<Integer> ids, final Integer limit, LocaleCode locale) {
    // The user argument takes no part in the result; ids must be non-null. The limit is checked
    // and defaulted before the query.
    Preconditions.checkNotNull(ids);
    // Get the datasource failures
    int effectiveLimit = getEffectiveLimit(limit);
    return getAlertsForDatasourcesInternal(ids, effectiveLimit, locale);
  }

  /**
   * Same query path as getAlertsForDatasources but with no limit at all, not even the configured
   * default.
   */
  private AlertData getAlertsForDatasourcesWithoutLimit(
          IAuthenticatedUser user, final Collection<Integer> ids, LocaleCode locale) {
    Preconditions.checkNotNull(ids);
    return getAlertsForDatasourcesInternal(ids, null, locale);
  }

  private AlertData getAlertsForDatasourcesInternal(
          final Collection<Integer> ids, final Integer limit, LocaleCode locale) {
    // Null stays null, which the DAO treats as no limit. A limit of 5 fetches at most 5 failures,
    // and resolved ones then drop out, so fewer alerts can come back.
    Integer queryLimit = (limit != null) ? limit : null;
    List<MostRecentRefresh> failures = m_mostRecentRefreshDao
        .getDatasourceEventFailures(ids, getObservableDays(), queryLimit);
    // This success query also takes the observed-days window, unlike the success lookups in the
    // workbook and user paths.
    List<MostRecentRefresh> successes =
        m_mostRecentRefreshDao.getDatasourceEventSuccesses(failures, getObservableDays());

    return getAlerts(failures, successes, null, null, locale);

  }

  /**
  * Convert a list of datasource alerts to a list of equivalent workbook alerts.
  *
  * @param datasourceAlerts The list of datasource alerts to convert
  * @param workbooks        The workbooks to base the conversion on
  */
  private AlertData convertToWorkbookAlerts(
      AlertData datasourceAlerts, List<Workbook> workbooks) {
    // With no alerts the input object is returned unchanged and no connection lookup runs.
    if (datasourceAlerts.alerts.size() > 0) {
      HashMap<String, Integer> dataConnectionLookup = getDataConnectionLookup(workbooks);
      List<AlertData.Alert> converted = new ArrayList<>();
      for (AlertData.Alert alert : datasourceAlerts.alerts) {
        // The alerts are changed in place: each gets a fresh connection keyed by its datasource
        // repository URL, a null id when no connection matches, and loses its datasource name and
        // URL. The caller's datasourceAlerts therefore holds the same altered objects.
        alert.connection = new AlertData.Alert.Connection();
        alert.connection.id = dataConnectionLookup.get(alert.datasourceRepoUrl);
        alert.datasourceName = null;
        alert.datasourceRepoUrl = null;
        converted.add(alert);
      }
      AlertData convertedAlertData = new AlertData();
      convertedAlertData.alerts = converted;
      return convertedAlertData;
    } else {
      return datasourceAlerts;
    }
  }

  /**
   * Sums the hidden counts and merges all alerts. It sorts ascending by failure time and then
   * reverses, which gives newest first; failures with equal times end up in the reverse of their
   * merged order.
   */
  private static AlertData combineAlerts(AlertData... alertLists) {
    AlertData combined = new AlertData();
    for (AlertData alertData : alertLists) {
      combined.countOfHiddenAlerts += alertData.countOfHiddenAlerts;
      combined.alerts.addAll(alertData.alerts);
    }

    // Sort in reverse-chronological order (most recent failure first)
    Collections.sort(combined.alerts, (alert1, alert2) -> alert1.failureTimestampInternal.compareTo(alert2.failureTimestampInternal));
    Collections.reverse(combined.alerts);
    return combined;
  }

  /**
   * subList returns a view over the combined list, not a copy. Example: 12 merged alerts with
   * limit 10 keep the 10 newest; a limit above the size keeps them all.
   */
  private static AlertData combineAlerts(Integer limit, AlertData... alertLists) {
    AlertData combined = combineAlerts(alertLists);

    if (limit != null) {
      combined.alerts = combined.alerts.subList(0, Math.min(combined.alerts.size(), limit));
    }

    return combined;
  }

  /**
   * Returns ids in the order of the input list; a null list fails the precondition.
   */
  private static List<Integer> getDatasourceIds(List<Datasource> datasources) {
    Preconditions.checkNotNull(datasources);
    List<Integer> ids = new ArrayList<>();
    for (Datasource ds : datasources) {
      ids.add(ds.getId());
    }
    return ids;
  }

  /**
  * Filter out Alerts from alertData with an id present in excluded.
  *
  * @param data     The alerts to filter
  * @param excluded The ids to exclude
  */
  private static AlertData filterAlerts(AlertData data, Set<Integer> excluded) {
    // Removes matches through the iterator in place, so data.alerts must be modifiable and the
    // same object is returned. Ids compared are failure event ids, not workbook or datasource ids.
    Iterator<AlertData.Alert> iter = data.alerts.iterator();
    while (iter.hasNext()) {
      Integer id = iter.next().id;
      if (excluded.contains(id)) {
        iter.remove();
      }
    }
    return data;
  }

  /**
  * Convert a list of datasource alerts to a list of equivalent workbook alerts.
  *
  * @param datasourceAlerts       The list of datasource alerts to convert
  * @param workbook               The workbook to base the conversion on
  * @param viewedByWorkbookOwner  If true, the viewer is the workbook owner, otherwise
  *                               alerts that are not actionable are left out
  */
  private AlertData convertToWorkbookAlerts(
      AlertData datasourceAlerts, Workbook workbook, boolean viewedByWorkbookOwner) {
    // Unlike the multi-workbook overload, this one drops alerts and throws on missing connections.
    // Every remaining alert is altered in place by convertToWorkbookAlert.
    HashMap<String, Integer> dataConnectionLookup = getDataConnectionLookup(workbook);
    List<AlertData.Alert> converted = new ArrayList<>();
    for (AlertData.Alert alert : datasourceAlerts.alerts) {
      // isActionable is false only when handleDatasourceEvent found the viewer is neither admin
      // nor datasource owner; such alerts are shown only to the workbook owner.
      if (!alert.isActionable && !viewedByWorkbookOwner) {
        continue;
      }
      // Throws IllegalStateException when the workbook has no dataserver connection matching the
      // alert's datasource URL, or is not among the impacted workbooks.
      convertToWorkbookAlert(alert, workbook, dataConnectionLookup);
      converted.add(alert);
    }
    AlertData convertedAlertData = new AlertData();
    convertedAlertData.alerts = converted;
    return convertedAlertData;
  }

  /**
   * Builds a map from DB name to connection id over every dataserver connection of the given
   * workbooks. All connection ids are read in one page from offset 0 to Integer.MAX_VALUE. When
   * two connections share a DB name, the later one in DAO order wins.
   */
  private HashMap<String, Integer> getDataConnectionLookup(List<Workbook> workbooks) {
    HashMap<String, Integer> dataConnectionByRepoUrlLookup = Maps.newHashMap();
    List<Integer> workbookIds = new ArrayList<>();
    for (Workbook workbook : workbooks) {
      workbookIds.add(workbook.getId());
    }
    Collection<Integer> dataConnectionIds = m_dataConnectionDao.findIdsByWorkbookIds(
        workbookIds, 0, Integer.MAX_VALUE);

    for (DataConnection dataConnection : m_dataConnectionDao.findByIds(dataConnectionIds)) {
      if (!dataConnection.isDataserverConnection()) continue;
      dataConnectionByRepoUrlLookup.put(dataConnection.getDBName(), dataConnection.getId());
    }
    return dataConnectionByRepoUrlLookup;
  }

  /**
   * The alert must already list the workbook as impacted, or IllegalStateException is thrown. The
   * workbook's name is then put first among the impacted names. Example: ["A","B","C"] with
   * current "B" becomes ["B","A","C"]. A current "D" that the limit left out becomes
   * ["D","B","C"], replacing "A".
   */
  private void convertToWorkbookAlert(
      AlertData.Alert alert, Workbook workbook, HashMap<String, Integer> dataConnectionLookup) {
    alert.connection = new AlertData.Alert.Connection();
    alert.connection.id = dataConnectionLookup.get(alert.datasourceRepoUrl);
    if (alert.connection.id == null) {
      throw new IllegalStateException(
          String.format(
              "Could not find a workbook connection for workbook %s to datasource %s",
              workbook.getName(), alert.datasourceRepoUrl));
    }

    // The current workbook must be an impacted workbook; move its name to the
    // beginning of the list so it will be shown on top
    if (!alert.impactedWorkbookIds.contains(workbook.getId())) {
      throw new IllegalStateException("Current workbook must be in the list of impacted workbooks.");
    }

    // remove(Object) takes out the first equal name, so the name is moved, not duplicated.
    if (alert.impactedWorkbooks.isEmpty() || alert.impactedWorkbooks.remove(workbook.getName())) {
      alert.impactedWorkbooks.add(0, workbook.getName());
    } else {
      // Since alert.impactedWorkbooks has a limit, the list may not contain the
      // workbook; put it at index 0, replacing the first item.
      alert.impactedWorkbooks.set(0, workbook.getName());
    }

    alert.datasourceName = null;
    alert.datasourceRepoUrl = null;
  }

  /**
   * Same lookup as the list overload, limited to one workbook's connections; only dataserver
   * connections are keyed, by DB name.
   */
  private HashMap<String, Integer> getDataConnectionLookup(Workbook workbook) {
    HashMap<String, Integer> dataConnectionByRepoUrlLookup = Maps.newHashMap();
    for (DataConnection dataConnection : m_dataConnectionDao.findByWorkbookId(workbook.getId())) {
      if (!dataConnection.isDataserverConnection()) continue;
      dataConnectionByRepoUrlLookup.put(dataConnection.getDBName(), dataConnection.getId());
    }
    return dataConnectionByRepoUrlLookup;
  }

  /**
  * Get a list of failures from each Server Extract Refresh Failure event in the list.
  *
  * @param failures The list of MostRecentRefresh to get the failures from
  * @param viewer The user who is viewing the alerts
  */
  private AlertData getAlerts(List<MostRecentRefresh> failures, List<MostRecentRefresh> successes,
      IUser viewer, Integer limit, LocaleCode locale) {
    // For each failure it resolves the target id, skips failures that have a retry job, finds the
    // success stored under the matching key and builds an alert. It stops once limit non-null
    // alerts exist. Hidden failures and failures that createAlert resolves to null do not use up
    // the limit.
    AlertData result = new AlertData();
    Map<String, MostRecentRefresh> successLookup = generateSuccessLookup(successes);

    for (MostRecentRefresh failure : failures) {
      MostRecentRefresh success = null;

      Integer targetId = null;
      // isWorkbookEvent throws IllegalArgumentException when a failure carries both ids or
      // neither, which aborts the whole call.
      boolean failureIsWorkbookEvent = isWorkbookEvent(failure);
      if (failureIsWorkbookEvent && failure.getWorkbookId() != null) {
        targetId = failure.getWorkbookId();
      } else if (!failureIsWorkbookEvent && failure.getDatasourceId() != null) {
        targetId = failure.getDatasourceId();
      } else {
        m_logger.debug(
            "Datasource or workbook does not exist for MostRecentRefresh with Id"
                + failure.getId());
      }

      // Don't show any alerts that are backed by an active retry job
      if (failure.getHasRetryJob()) {
        // Hidden alerts are counted but not built, and the count is returned so callers can report
        // how many were left out.
        result.countOfHiddenAlerts++;
        continue;
      }

      // The key format must match generateSuccessLookup. Example: a full-refresh failure on
      // workbook 7 looks up "7", while an encrypt failure looks up "7_" followed by its type id.
      if (NONE_REFRESH_EXTRACT_EVENT_TYPE_IDS.contains(failure.getHistoricalEventTypeId())) {
        success =
            successLookup.get(targetId + "_" + failure.getHistoricalEventTypeId());
      } else {
        success = successLookup.get(String.valueOf(targetId));
      }
      AlertData.Alert alert = createAlert(failure, success, viewer, locale);
      if (alert != null) {
        result.alerts.add(alert);
        // The limit is compared after each added alert, so a limit of 3 ends the loop right after
        // the third alert.
        if (limit != null && result.alerts.size() == limit.intValue()) {
          break;
        }
      }
    }

    return result;
  }

  /**
   * A null limit takes the configured per-call value. Both the given and the configured value must
   * be positive, or checkArgument throws IllegalArgumentException. Example: null with a configured
   * 20 gives 20; 0 or -1 is rejected.
   */
  private int getEffectiveLimit(Integer parameterLimit) {
    Preconditions.checkArgument(
        parameterLimit == null || parameterLimit > 0, "Non-positive limit: " + parameterLimit);
    int effectiveLimit =
        (parameterLimit == null)
            ? m_app.getInt("wgserver.alerts.limits.alerts_per_call")
            : parameterLimit;
    Preconditions.checkArgument(effectiveLimit > 0, "Non-positive configured limit: " + effectiveLimit);
    return effectiveLimit;
  }

  /* We need to lookup the success for each failure. So let's build up a Map of all of the success to
  * lookup the data by id. When using the success, remember that it might be older than the failure, so we still
  * need to return the failure event.
  */
  private Map<String, MostRecentRefresh> generateSuccessLookup(List<MostRecentRefresh> events) {
    // Key format: the content id alone for refresh types, and content id plus "_" plus type id for
    // the types in NONE_REFRESH_EXTRACT_EVENT_TYPE_IDS. A later event with the same key overwrites
    // an earlier one, so the DAO's order decides which success is kept.
    Map<String, MostRecentRefresh> lookup = new HashMap<>();
    if (events.isEmpty()) return lookup;
    // The first event fixes whether the whole list is read as workbook or datasource events; an
    // empty list returns the empty map before this.
    boolean expectingWorkbookEvents = isWorkbookEvent(events.get(0));
    for (MostRecentRefresh event : events) {
      // Passing in a list of MostRecentRefresh where some are workbook and some are datasource
      // results in an exception because we cannot generate the look up structure which relies on
      // type being consistent
      if (expectingWorkbookEvents ^ isWorkbookEvent(event)) {
        throw new IllegalStateException(
            String.format(
                "Event %d was expected to be a %s event",
                event.getId(), expectingWorkbookEvents ? "workbook" : "datasource"));
      }

      Integer contentId = null;
      if (expectingWorkbookEvents && event.getWorkbookId() != null) {
        contentId = event.getWorkbookId();
      } else if (!expectingWorkbookEvents && event.getDatasourceId() != null) {
        contentId = event.getDatasourceId();
      } else {
        m_logger.debug("Datasource or workbook does not exist for MostRecentRefresh with Id" +
            event.getId());
      }

      if (contentId != null) {
        if (NONE_REFRESH_EXTRACT_EVENT_TYPE_IDS.contains(event.getHistoricalEventTypeId())) {
          lookup.put(contentId + "_" + event.getHistoricalEventTypeId(), event);
        } else {
          lookup.put(String.valueOf(contentId), event);
        }
      }
    }
    return lookup;
  }

  /**
   * Returns true for a workbook event; an event with both ids or neither throws
   * IllegalArgumentException.
   */
  private boolean isWorkbookEvent(MostRecentRefresh event) {
    boolean hasWorkbook = event.getWorkbookId() != null;
    boolean hasDatasource = event.getDatasourceId() != null;
    // An event must reference exactly one of a workbook or a datasource
    if (!(hasWorkbook ^ hasDatasource)) {
      throw new IllegalArgumentException("Expecting either a datasource or a workbook event");
    }
    return hasWorkbook;
  }

  /**
  * Create an Alert object from a Server Extract Refresh Failure event.
  *
  * @param failure The Server Extract Refresh Failure
  * @param success The Server Extract Refresh Success, if it exists
  * @param viewer The user who is viewing the alerts
  */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private AlertData.Alert createAlert(
      MostRecentRefresh failure, MostRecentRefresh success, IUser viewer, LocaleCode locale) {
    // Returns null when a newer success resolves the failure, when a datasource failure has no
    // findable connection, or when a workbook failure's workbook no longer exists. Otherwise it
    // fills timestamps, parsed status, task failure count, connection and editability, and
    // impacted workbooks.
    AlertData.Alert alert = new AlertData.Alert();
    if (success != null && EXTRACT_EVENT_TYPE_IDS.containsKey(failure.getHistoricalEventTypeId())) {
      // The comparison is strict, so equal timestamps keep the alert. Example: success 10:05 and
      // failure 10:00 give null; both at 10:00 give an alert that carries the success time.
      if (success.getCreatedAt().after(failure.getCreatedAt())) {
        return null; // If the failure is older than a success, we should consider this alert is resolved
      }
      alert.successTimestampInternal = success.getCreatedAt();
      alert.successTimestamp = formatDate(alert.successTimestampInternal, locale);
    }

    alert.id = failure.getId();
    alert.details = failure.getDetails();
    alert.alertType = EXTRACT_EVENT_TYPE_IDS.get(failure.getHistoricalEventTypeId());
    alert.failureTimestampInternal = failure.getCreatedAt();
    alert.failureTimestamp = formatDate(alert.failureTimestampInternal, locale);
    alert.locale = locale.getLocale();

    m_logger.debug(
        "Creating alert for historical event id " + failure.getId() +
        " with details " + failure.getDetails());

    // The status code and message come from parsing the failure's details text.
    HistoricalEventFailureStatus status = HistoricalEventFailureStatus.parseDetails(failure.getDetails());
    if (status.getStatusCode() ==
        HistoricalEventFailureStatus.FailureStatusCode.HISTORICAL_JOB_FAILURE) {
      // For a historical job failure the alert is flagged suspended, and the status is replaced by
      // the one parsed from the nested message.
      alert.suspended = true;

      // In this case, we want to report the failure reason that the job failed with,
      // because that's more useful.
      status = HistoricalEventFailureStatus.parseDetails(status.getMessage());
    }

    alert.statusCode = status.getStatusCode().getId();

    alert.taskId = failure.getTaskId();
    // Without a task id the failure count is left at the Alert default.
    if (alert.taskId != null) {
      ITask task = m_schedulingService.gentlyFindTaskById(alert.taskId);
      if (task == null || task.getConsecutiveFailureCount() == 0) {
        // Set the default value of 1 to consecutiveFailureCount when no associated task exists or
        // the value of consecutiveFailureCount is 0
        alert.consecutiveFailureCount = 1;
      } else {
        alert.consecutiveFailureCount = task.getConsecutiveFailureCount();
      }
    }

    DataConnection dataConnection = null;
    if (failure.getDatasourceId() != null) {
      // Only datasource failures look up a connection; a null result drops the alert, so the
      // datasource branch below always has one.
      dataConnection = setDataConnectionInfo(failure, alert, status);
      if (dataConnection == null) {
        return null;
      }
    }

    // These defaults come before either branch; handleDatasourceEvent may clear isActionable and
    // fills the fresh lists, which it then changes.
    alert.isActionable = true;
    alert.impactedWorkbookIds = new ArrayList<>();
    alert.impactedWorkbooks = new ArrayList<>();

    Integer datasourceId = failure.getDatasourceId();
    if (datasourceId != null) {
      // This alert is on a datasource
      handleDatasourceEvent(datasourceId, alert, viewer, dataConnection);
    } else {

      if (dataConnection != null && dataConnection.getDatasourceId() != null) {
        Datasource datasource = m_datasourceDao.findById(dataConnection.getDatasourceId());
        alert.workbookDatasourceName = datasource.getName();
      }

      // This alert is on a workbook
      Integer workbookId = failure.getWorkbookId();
      if (workbookId != null) {
        Workbook workbook = m_workbookDao.findById(workbookId);
        if (workbook == null) {
          return null;
        }
        // A workbook alert lists only its own workbook, so the count, id list and name list each
        // hold one entry.
        alert.impactedWorkbookCount = 1;
        alert.impactedWorkbookIds = Lists.newArrayList(workbookId);
        alert.impactedWorkbooks = Lists.newArrayList(workbook.getName());
      } else {
        m_logger.debug("Workbook does not exist for MostRecentRefresh with Id " + failure.getId());
      }
    }

    return alert;
  }

  /**
   * Fills datasource fields and impacted workbooks for one alert. A null viewer counts as owner or
   * admin. For others, impacted workbooks are kept only if their name is among the viewer's own
   * workbook names, and the alert becomes not actionable. A missing datasource makes getUnchecked
   * throw.
   */
  private void handleDatasourceEvent(
      int datasourceId, AlertData.Alert alert, IUser viewer, DataConnection dataConnection) {
    Datasource datasource = m_datasourceCache.getUnchecked(datasourceId);
    boolean isOwnerOrAdmin = false;
    alert.datasourceName = datasource.getName();
    alert.datasourceId = datasource.getId();
    alert.datasourceRepoUrl = datasource.getRepositoryUrl();
    isOwnerOrAdmin =
        viewer == null ||
            viewer.isAdmin() ||
            datasource.getOwnerId().equals(viewer.getId());

    List<String> viewerWorkbookNames = new ArrayList<>();
    if (!isOwnerOrAdmin) {
      viewerWorkbookNames.addAll(m_workbookNameCache.getUnchecked(
          new CacheKeyWithIdAndSiteId(viewer.getId(), viewer.getSiteId())));
    }

    // Without a data connection the alert is still shown, just without impacted workbooks
    if (dataConnection == null) {
      m_logger.debug("DataConnection missing for Datasource with Id " + datasourceId);
    }
    else {
      // Only connections owned by a datasource are accepted; any other owner type throws
      // IllegalArgumentException, which reaches createAlert's caller.
      if (dataConnection.getOwnerType() != IDataConnection.OwnerType.Datasource) {
        throw new IllegalArgumentException(
            "Expecting a datasource connection but data connection  had ownerType " +
                dataConnection.getOwnerType());
      }
      // The connection's owner id and site form the cache key; the cached list is shared between
      // alerts and across calls.
      List<Integer> impactedWorkbookIds = m_impactWorkbookIdsCache.getUnchecked(
          new CacheKeyWithIdAndSiteId(dataConnection.getOwnerId(), dataConnection.getSiteId()));
      alert.impactedWorkbookCount = impactedWorkbookIds.size();
      // addAll copies the cached ids into the alert's own list, so removals by the loop below
      // never change the cached list.
      alert.impactedWorkbookIds.addAll(impactedWorkbookIds);
    }


    if (alert.impactedWorkbookIds.size() > 0) {
      // Names are resolved in id order until the configured count of names is reached. Example:
      // ids [1,2,3,4], limit 2, and a viewer who sees only 2 and 4. Id 1 is removed (count 3), 2
      // is added, 3 is removed (count 2), 4 is added, and the loop stops with ids [2,4] and count
      // 2. For an admin the loop stops after 2 and keeps all four ids with count 4.
      int impactedWorkbooksLimit = m_app.getInt("wgserver.alerts.limits.impacted_workbooks");
      // Resolve each impacted workbook id to its name, dropping the workbooks the viewer
      // cannot see, until the limit of listed names is reached
      Iterator<Integer> wbIdIter = alert.impactedWorkbookIds.iterator();
      while (wbIdIter.hasNext()) {
        int wbId = wbIdIter.next();
        String workbookName= m_workbookIdToNameCache.getUnchecked(wbId);

        if (isOwnerOrAdmin || viewerWorkbookNames.contains(workbookName)) {
          alert.impactedWorkbooks.add(workbookName);
          if (alert.impactedWorkbooks.size() == impactedWorkbooksLimit) {
            break;
          }
        } else {

          wbIdIter.remove();
          alert.impactedWorkbookCount--;
        }
      }
    }

    if (!isOwnerOrAdmin) {
      alert.isActionable = false;
    }
  }

  /**
   * Prefers the failure's own connection id. Otherwise it falls back to the first connection the
   * DAO returns for the datasource. Returns null when either lookup finds nothing, which makes
   * createAlert drop the alert. On success it sets connection.id and isEditable from this
   * connection.
   */
  private DataConnection setDataConnectionInfo(
      MostRecentRefresh failure, AlertData.Alert alert, HistoricalEventFailureStatus status ) {

    DataConnection dataConnection = null;

    if (failure.getDataConnectionId() != null) {
      Integer dataConnectionId = failure.getDataConnectionId();
      dataConnection = m_dataConnectionDao.findById(dataConnectionId);
      if (dataConnection == null) {
        m_logger.info("No dataconnection was found for failure with Id " + failure.getId());
        return null;
      } else {
        m_logger.debug("dataconnection with id "+ dataConnection.getId() + " was found for failure " +
            "with Id " + failure.getId());
      }
    } else if (failure.getDatasourceId() != null) {
      Integer datasourceId = failure.getDatasourceId();
      Datasource datasource = m_datasourceDao.findById(datasourceId);
      if (datasource == null) {
        m_logger.info("No datasource found for failure with Id " + failure.getId());
        return null;
      }

      // Fall back to the data connections of the datasource. Note, we may retrieve
      // an incorrect data connection here if multiple exist.
      List<DataConnection> dataConnections = m_dataConnectionDao.findByDatasourceId(datasourceId);
      if (dataConnections == null || dataConnections.isEmpty()) {
        m_logger.warn("No dataconnection was found for failure with Id " + failure.getId()
            + " and data source with Id " + datasource.getId());
        return null;
      } else {
        dataConnection = dataConnections.get(0);
        m_logger.debug("dataconnection with id " + dataConnection.getId() + " was found " +
            "for failure with Id " + failure.getId());
      }
    }

    if (dataConnection != null) {
      alert.connection = new AlertData.Alert.Connection();
      alert.connection.id = dataConnection.getId();
      alert.isEditable = isEditableAlert(status, dataConnection);
    }
    // Return the dataConnection that is found after alert.connection.id is set
    return dataConnection;

  }

  /**
   * Delegates the OAuth decision to the data connection service using the connection's class and
   * keychain attributes.
   */
  private boolean isConnectionUsingOAuth(DataConnection dataConnection) {
    String dbClass = dataConnection.getDBClass();
    Map<String, String> keychainAttrs = dataConnection.getKeychainConnectionAttributes();
    return m_dataConnectionService.isConnectionUsingOAuth (dbClass, keychainAttrs);
  }

  /* Specific logic as followed:
   *
   * From OAuth standpoint,
   * if the connector is not custom-OAuth enabled
   * AND
   * if the connector implements built-in OAuth
   * THEN the connection is not editable. otherwise fall back to normal logic
   *
   * Regardless of the connection OAuth capability, certain statuses such as ACCESS_TOKEN_FAILURE
   * and OVERLAPPING_SCHEDULES have special edit capability.
   */
  private boolean isEditableAlert(HistoricalEventFailureStatus status, DataConnection dataConnection) {

    // Decision order: a connection using OAuth whose class is an OAuth type without custom OAuth
    // gives false; then ACCESS_TOKEN_FAILURE gives the custom-OAuth flag, OVERLAPPING_SCHEDULES
    // gives false, and anything else gives true. Example: a connection without OAuth that has
    // ACCESS_TOKEN_FAILURE returns false, because the custom flag is only set for OAuth
    // connections.
    if (dataConnection == null) {
      // We won't be able to modify an alert if the data connection has already been deleted
      return false;
    }

    String dbClass = dataConnection.getDBClass();
    String dbSubClass = dataConnection.getDBSubClass();
    String subClass = dbSubClass != null ? dbSubClass : "";
    boolean isConnectionUsingOAuth = isConnectionUsingOAuth(dataConnection);
    boolean isOAuthDsType = false;
    boolean isCustomOAuthEnabled = false;
    // OAuth special handling
    if (isConnectionUsingOAuth) {
      isOAuthDsType = OAuthSessionAction.IsOAuthDsType(dbClass);
      isCustomOAuthEnabled = OAuthSessionAction.IsOAuthConnectionEditable(dbClass);

      // Don't show Edit link for OAuth connectors that are not custom OAuth enabled
      if (isOAuthDsType && !isCustomOAuthEnabled) {
        return false;
      }
    }

    // Handle special editability in certain statuses
    switch(status.getStatusCode()) {
      case ACCESS_TOKEN_FAILURE:
        // Editable only for connections with custom OAuth enabled
        return isCustomOAuthEnabled;

      case OVERLAPPING_SCHEDULES:
        // Overlapping schedules are not editable
        return false;

      default:
        return true;
    }
  }

  // Convert the date/time to the user's locale
  private String formatDate(Date dt, LocaleCode locale) {
    // Formats with a medium date and short time in the given locale, converted to the GUI time
    // zone. A new DateFormat per call means no DateFormat instance is shared between threads; null
    // dates give null.
    if (dt == null) {
      return null;
    }
    DateFormat df = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM, DateFormat.SHORT, locale.getLocale());
    df.setTimeZone(m_timeZoneService.getGUITimeZone());
    return df.format(dt);
  }

  /**
   * Finds the schedule's tasks as the given user and splits their target ids by target type.
   * Targets that are null or of other types are skipped, and the sets remove duplicates. Failed
   * events for each non-empty group are deleted, then that group is re-indexed through methods
   * that let exceptions escape.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteFailedTaskEvents(IAuthenticatedUser user, int scheduleId) {
    List<ITask> tasks = m_schedulingService
        .findTasks(user, new TaskFilterParams.TaskFilterParamsBuilder(scheduleId).build());
    Set<Integer> datasourceTaskObjects = new HashSet<>();
    Set<Integer> workbookTaskObjects = new HashSet<>();
    for (ITask task : tasks) {
      ITask.TargetType objectType = task.getTargetType();
      Integer targetId = task.getTargetId();
      if (targetId == null) continue; // skip tasks without a target
      if (objectType == ITask.TargetType.Datasource) {
        datasourceTaskObjects.add(targetId);
      } else if (objectType == ITask.TargetType.Workbook) {
        workbookTaskObjects.add(targetId);
      }
    }
    if (!datasourceTaskObjects.isEmpty()) {
      m_mostRecentRefreshDao.deleteFailedDatasourceEvents(datasourceTaskObjects);
      updateDatasourceSolrIndexRefreshAlertStatus(datasourceTaskObjects);
    }
    if (!workbookTaskObjects.isEmpty()) {
      m_mostRecentRefreshDao.deleteFailedWorkbookEvents(workbookTaskObjects);
      updateWorkbookSolrIndexRefreshAlertStatus(workbookTaskObjects);
    }
  }

  /**
   * A null target id does nothing. Only the Datasource and Workbook target types delete and
   * re-index; any other type leaves the events in place.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteFailedEvent(Integer targetId, ITask.TargetType targetType) {
    if (targetId == null)
    return;

    Set<Integer> targetIds = new HashSet<Integer>();
    targetIds.add(targetId);

    if (targetType == ITask.TargetType.Datasource) {
      m_mostRecentRefreshDao.deleteFailedDatasourceEvents(targetIds);
      updateDatasourceSolrIndexRefreshAlertStatus(targetIds);
    } else if (targetType == ITask.TargetType.Workbook) {
      m_mostRecentRefreshDao.deleteFailedWorkbookEvents(targetIds);
      updateWorkbookSolrIndexRefreshAlertStatus(targetIds);
    }

  }

  /**
   * Removes every event tied to one task id, whatever its outcome, and triggers no re-index.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteTaskEvents(int taskId) {
    List<Integer> taskIds = new ArrayList<Integer>();
    taskIds.add(taskId);
    m_mostRecentRefreshDao.deleteTaskEvents(taskIds);
  }

  /**
   * Needs at least five positional args, read as String, Integer, String, Integer, Integer; a
   * different runtime type throws ClassCastException.
   */
  private IExtractJob parseExtractJobArgsToFailedExtractJobInfo(List<Object> args, String jobType) {
    Preconditions.checkNotNull(args);
    Preconditions.checkArgument(args.size() >= 5); // Only the first 5 args are needed for job info
    ExtractJob extractJobArgs =
        new ExtractJob(
            (String) args.get(0),
            (Integer) args.get(1),
            (String) args.get(2),
            (Integer) args.get(3),
            (Integer) args.get(4),
            jobType);

    return extractJobArgs;
  }

  /**
   * Immutable key of two ints with value equality, so the Guava caches treat equal id and site
   * pairs as one entry.
   */
  private static final class CacheKeyWithIdAndSiteId {

    private CacheKeyWithIdAndSiteId(int id, int siteId) {
      m_id = id;
      m_siteId = siteId;
    }

    /**
     * Arrays.hashCode over both ints stays consistent with equals.
     */
    @Override
    public int hashCode() {
      return Arrays.hashCode(new int[] {m_id, m_siteId});
    }

    @Override
    public boolean equals(Object obj) {
      // instanceof is already false for null, so the null test only makes the intent explicit.
      if (obj == null || !(obj instanceof CacheKeyWithIdAndSiteId)) {
        return false;
      }
      CacheKeyWithIdAndSiteId other = (CacheKeyWithIdAndSiteId) obj;
      return m_id == other.m_id && m_siteId == other.m_siteId;
    }

    private final int m_id;
    private final int m_siteId;
  }

  // Cache for uses of the same workbook name by owner and site
  // The key is the owner id and site id
  // The value is a list of the workbook names associated with the owner and site
  private LoadingCache<CacheKeyWithIdAndSiteId, List<String>> m_workbookNameCache;

  // Cache for impacted workbook ids
  // The key is the datasource id and site id
  // The value is a list of the workbook ids associated with the datasource
  private LoadingCache<CacheKeyWithIdAndSiteId, List<Integer>> m_impactWorkbookIdsCache;

  // Cache for workbook names by workbook id
  // The key is the workbook id
  // The value is a workbook name
  private LoadingCache<Integer, String> m_workbookIdToNameCache;

  // Cache for uses of the same datasource
  private LoadingCache<Integer, Datasource> m_datasourceCache;
}
