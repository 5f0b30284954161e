/*
 * Supports audit history by turning data-source exception ordinals into failure status codes and
 * type names through static lookup tables, running a cleanup pass, and passing event queries to
 * the event DAO. reapEvents first deletes events older than the configured number of expiration
 * days, then asks each of twenty-three history entity DAOs to delete its orphan records. Each step
 * catches and logs its own exception, so one failure does not stop the rest of the pass. The
 * static tables are filled when the class is initialized and are shared by every caller; the query
 * methods hand their arguments straight to the event DAO.
 */
package com.elverel.model.auditing;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.model.auditing.HistoricalEventFailureStatus.FailureStatusCode;
import com.elverel.model.auditing.dao.IHistCapabilityDao;
import com.elverel.model.auditing.dao.IHistCollectionDao;
import com.elverel.model.auditing.dao.IHistColumnAssetDao;
import com.elverel.model.auditing.dao.IHistCommentDao;
import com.elverel.model.auditing.dao.IHistConfigDao;
import com.elverel.model.auditing.dao.IHistDataConnectionDao;
import com.elverel.model.auditing.dao.IHistDataRoleDao;
import com.elverel.model.auditing.dao.IHistDatabaseAssetDao;
import com.elverel.model.auditing.dao.IHistDatasourceDao;
import com.elverel.model.auditing.dao.IHistEntityDao;
import com.elverel.model.auditing.dao.IHistFlowDao;
import com.elverel.model.auditing.dao.IHistFlowDraftDao;
import com.elverel.model.auditing.dao.IHistGroupDao;
import com.elverel.model.auditing.dao.IHistMetricDao;
import com.elverel.model.auditing.dao.IHistProjectDao;
import com.elverel.model.auditing.dao.IHistPublishedConnectionDao;
import com.elverel.model.auditing.dao.IHistScheduleDao;
import com.elverel.model.auditing.dao.IHistSiteDao;
import com.elverel.model.auditing.dao.IHistTableAssetDao;
import com.elverel.model.auditing.dao.IHistTagDao;
import com.elverel.model.auditing.dao.IHistTaskDao;
import com.elverel.model.auditing.dao.IHistUserDao;
import com.elverel.model.auditing.dao.IHistViewDao;
import com.elverel.model.auditing.dao.IHistWorkbookDao;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HistoricalEventService implements IHistoricalEventService {

  /**
   * Keys are DataSourceExceptionType ordinals, so reordering that enum's constants changes which
   * status code a given int maps to. Guava's builder rejects duplicate keys on build, so a
   * repeated put here makes class initialization fail.
   */
  public static final Map<Integer, FailureStatusCode> REMOTE_STATUS_CODE_LOOKUP =
      new ImmutableMap.Builder<Integer, FailureStatusCode>()
          .put(DataSourceExceptionType.BadPassword.ordinal(),
              FailureStatusCode.REMOTE_INCORRECT_PASSWORD)
          .put(DataSourceExceptionType.Disconnect.ordinal(), FailureStatusCode.REMOTE_DISCONNECT)
          .put(DataSourceExceptionType.UnknownDataSourceException.ordinal(),
              FailureStatusCode.REMOTE_UNKNOWN_DATA_SOURCE_ERROR)
          .put(DataSourceExceptionType.UnknownColumn.ordinal(),
              FailureStatusCode.REMOTE_UNKNOWN_COLUMN)
          .put(DataSourceExceptionType.QueryCompilation.ordinal(),
              FailureStatusCode.REMOTE_QUERY_COMPILATION)
          .put(DataSourceExceptionType.NotFound.ordinal(), FailureStatusCode.REMOTE_NOT_FOUND)
          .put(DataSourceExceptionType.TableNotFound.ordinal(),
              FailureStatusCode.REMOTE_TABLE_NOT_FOUND)
          .put(DataSourceExceptionType.ExpiredPassword.ordinal(),
              FailureStatusCode.REMOTE_EXPIRED_PASSWORD)
          .put(DataSourceExceptionType.NoPassword.ordinal(), FailureStatusCode.REMOTE_NO_PASSWORD)
          .put(DataSourceExceptionType.UnableToConnect.ordinal(),
              FailureStatusCode.REMOTE_CONNECTION_FAILURE)
          .put(DataSourceExceptionType.NoPermission.ordinal(),
              FailureStatusCode.REMOTE_INSUFFICIENT_PERMISSIONS)
          .put(DataSourceExceptionType.NoDriver.ordinal(), FailureStatusCode.REMOTE_NO_DRIVER)
          .put(DataSourceExceptionType.PathDoesNotExist.ordinal(),
              FailureStatusCode.REMOTE_INVALID_FILE_PATH)
          .put(DataSourceExceptionType.UnsupportedPlatform.ordinal(),
              FailureStatusCode.REMOTE_UNSUPPORTED_PLATFORM)
          .put(DataSourceExceptionType.FederatedError.ordinal(),
              FailureStatusCode.REMOTE_FEDERATED_ERROR)
          .put(DataSourceExceptionType.InvalidSemiStructDataSchema.ordinal(),
              FailureStatusCode.REMOTE_INVALID_SEMI_STRUCT_DATA_SCHEMA)
          .put(DataSourceExceptionType.IntegratedAuthFailure.ordinal(),
              FailureStatusCode.REMOTE_INTEGRATED_AUTH_FAILURE)
          .put(DataSourceExceptionType.UnableToConnectToFile.ordinal(),
              FailureStatusCode.REMOTE_UNABLE_TO_CONNECT_TO_FILE)
          .put(DataSourceExceptionType.IncompatibleDocumentVersion.ordinal(),
              FailureStatusCode.REMOTE_INCOMPATIBLE_DOCUMENT_VERSION)
          .put(DataSourceExceptionType.WDCInvalidData.ordinal(),
              FailureStatusCode.REMOTE_WDC_INVALID_DATA)
          .put(DataSourceExceptionType.WDCAbortError.ordinal(),
              FailureStatusCode.REMOTE_WDC_ABORT_ERROR)
          .put(DataSourceExceptionType.ApplicationTimeout.ordinal(),
              FailureStatusCode.REMOTE_APPLICATION_TIMEOUT_FAILURE)
          .put(DataSourceExceptionType.ThrottledException.ordinal(),
              FailureStatusCode.REMOTE_THROTTLED_EXCEPTION)
          .put(DataSourceExceptionType.CollationMismatch.ordinal(),
              FailureStatusCode.REMOTE_COLLATION_MISMATCH)
          .build();

  /**
   * Filled only by the static block below. Each key is a position in the array from
   * FieldUtils.getAllFields, which holds every declared field of the class, including any
   * inherited from superclasses.
   */
  public static final Map<Integer, String> DATA_SOURCE_EXCEPTION_TYPE_CODE_TO_NAME =
      new HashMap<Integer, String>();
  static {
    // Maps each field's declaration index to its name
    Field[] fields = FieldUtils.getAllFields(DataSourceExceptionType.class);
    for (int i = 0; i < fields.length; i++) {
      DATA_SOURCE_EXCEPTION_TYPE_CODE_TO_NAME.put(i, fields[i].getName());
    }
  }

  /**
   * Returned by the conversion method whenever an int has no entry in the status lookup, so that
   * method never returns null.
   */
  public static final FailureStatusCode DEFAULT_REMOTE_STATUS_CODE =
      FailureStatusCode.REMOTE_UNKNOWN_ERROR;

  /**
   * Used for the age-based delete in reapEvents and for all four query methods.
   */
  private final IHistoricalEventDao m_historicalEventDao;

  /**
   * Each history DAO below is swept for orphans by reapEvents only if it is also added to the list
   * built there.
   */
  private final IHistUserDao m_histUserDao;
  private final IHistCapabilityDao m_histCapabilityDao;
  private final IHistCommentDao m_histCommentDao;
  private final IHistConfigDao m_histConfigDao;
  private final IHistDataConnectionDao m_histDataConnectionDao;
  private final IHistDatasourceDao m_histDatasourceDao;
  private final IHistDataRoleDao m_histDataRoleDao;
  private final IHistFlowDao m_histFlowDao;
  private final IHistGroupDao m_histGroupDao;
  private final IHistProjectDao m_histProjectDao;
  private final IHistScheduleDao m_histScheduleDao;
  private final IHistTagDao m_histTagDao;
  private final IHistTaskDao m_histTaskDao;
  private final IHistViewDao m_histViewDao;
  private final IHistWorkbookDao m_histWorkbookDao;
  private final IHistSiteDao m_histSiteDao;
  private final IHistDatabaseAssetDao m_histDatabaseAssetDao;
  private final IHistTableAssetDao m_histTableAssetDao;
  private final IHistColumnAssetDao m_histColumnAssetDao;
  private final IHistMetricDao m_histMetricDao;
  private final IHistCollectionDao m_histCollectionDao;
  private final IHistPublishedConnectionDao m_histPublishedConnectionDao;
  private final IHistFlowDraftDao m_histFlowDraftDao;

  /**
   * Read on every reap for the expiration setting, so a changed value takes effect on the next
   * run.
   */
  private final IAppConfig m_app;

  /**
   * Spring supplies every collaborator through this constructor, and each field is final, so it is
   * set only here.
   */
  @Autowired
  public HistoricalEventService(
      final IAppConfig app,
      final IHistoricalEventDao historicalEventDao,
      final IHistUserDao histUserDao,
      final IHistCapabilityDao histCapabilityDao,
      final IHistCommentDao histCommentDao,
      final IHistConfigDao histConfigDao,
      final IHistDataConnectionDao histDataConnectionDao,
      final IHistDatasourceDao histDatasourceDao,
      final IHistDataRoleDao histDataRoleDao,
      final IHistFlowDao histFlowDao,
      final IHistGroupDao histGroupDao,
      final IHistProjectDao histProjectDao,
      final IHistScheduleDao histScheduleDao,
      final IHistTagDao histTagDao,
      final IHistTaskDao histTaskDao,
      final IHistViewDao histViewDao,
      final IHistWorkbookDao histWorkbookDao,
      final IHistSiteDao histSiteDao,
      final IHistDatabaseAssetDao histDatabaseAssetDao,
      final IHistTableAssetDao histTableAssetDao,
      final IHistColumnAssetDao histColumnAssetDao,
      final IHistMetricDao histMetricDao,
      final IHistPublishedConnectionDao histPublishedConnectionDao,
      final IHistFlowDraftDao histFlowDraftDao,
      final IHistCollectionDao histCollectionDao) {

    m_app = app;
    m_historicalEventDao = historicalEventDao;
    m_histUserDao = histUserDao;
    m_histCapabilityDao = histCapabilityDao;
    m_histCommentDao = histCommentDao;
    m_histConfigDao = histConfigDao;
    m_histDataConnectionDao = histDataConnectionDao;
    m_histDatasourceDao = histDatasourceDao;
    m_histDataRoleDao = histDataRoleDao;
    m_histFlowDao = histFlowDao;
    m_histGroupDao = histGroupDao;
    m_histProjectDao = histProjectDao;
    m_histScheduleDao = histScheduleDao;
    m_histTagDao = histTagDao;
    m_histTaskDao = histTaskDao;
    m_histViewDao = histViewDao;
    m_histWorkbookDao = histWorkbookDao;
    m_histSiteDao = histSiteDao;
    m_histDatabaseAssetDao = histDatabaseAssetDao;
    m_histTableAssetDao = histTableAssetDao;
    m_histColumnAssetDao = histColumnAssetDao;
    m_histMetricDao = histMetricDao;
    m_histCollectionDao = histCollectionDao;
    m_histPublishedConnectionDao = histPublishedConnectionDao;
    m_histFlowDraftDao = histFlowDraftDao;
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(HistoricalEventService.class);

  @Override
  public void reapEvents() {
    // A failure in reading the setting or in the delete lands in the same handler, and the orphan
    // sweep below still runs.
    try {
      deleteOldEvents(m_app.getInt("wgserver.audit_history_expiration_days"));
    } catch (Exception exc) {
      LOGGER.error("Error deleting old historical events", exc);
    }
    // The list is rebuilt on each call, and its order is the order in which the tables are swept.
    List<IHistEntityDao<?>> histDaoList = new ArrayList<IHistEntityDao<?>>();
    histDaoList.add(m_histUserDao);
    histDaoList.add(m_histCapabilityDao);
    histDaoList.add(m_histCommentDao);
    histDaoList.add(m_histColumnAssetDao);
    histDaoList.add(m_histConfigDao);
    histDaoList.add(m_histDataConnectionDao);
    histDaoList.add(m_histDatabaseAssetDao);
    histDaoList.add(m_histDatasourceDao);
    histDaoList.add(m_histDataRoleDao);
    histDaoList.add(m_histFlowDao);
    histDaoList.add(m_histFlowDraftDao);
    histDaoList.add(m_histGroupDao);
    histDaoList.add(m_histProjectDao);
    histDaoList.add(m_histScheduleDao);
    histDaoList.add(m_histTableAssetDao);
    histDaoList.add(m_histTagDao);
    histDaoList.add(m_histTaskDao);
    histDaoList.add(m_histViewDao);
    histDaoList.add(m_histWorkbookDao);
    histDaoList.add(m_histSiteDao);
    histDaoList.add(m_histMetricDao);
    histDaoList.add(m_histCollectionDao);
    histDaoList.add(m_histPublishedConnectionDao);
    for (IHistEntityDao<?> histDao : histDaoList) {
      // Each DAO gets its own try so that an exception in one table only logs an error and the
      // loop moves on to the next DAO.
      try {
        deleteOrphanRecords(histDao);
      } catch (Exception exc) {
        String msg = String.format("Error deleting orphan from %s table",
            histDao.getClass().getName());
        LOGGER.error(msg, exc);
      }
    }
  }

  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
  private void deleteOldEvents(int daysOld) {
    // Example: with daysOld 90 the cutoff is now minus 90 days in the default time zone. A value
    // of 0 puts the cutoff at the present moment, and a negative value puts it in the future.
    DateTime dt = new DateTime().minusDays(daysOld);
    // The DAO returns the number of rows it removed, and that number is logged.
    int count = m_historicalEventDao.deleteEventsCreatedBefore(dt.toDate());
    LOGGER.info("Deleted " + count + " old historical events");
  }

  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = { Exception.class })
  private void deleteOrphanRecords(IHistEntityDao<?> histEntityDao) {
    // The work-memory value of 20 is set on the DAO before its delete call is made.
    histEntityDao.setLocalWorkMemMB(20);
    int count = histEntityDao.deleteOrphanRecords();
    LOGGER.info(String.format("Deleted %d orphan records from %s table", count,
        histEntityDao.getClass().getName()));
  }

  public static HistoricalEventFailureStatus.FailureStatusCode
      convertDatasourceExceptionTypeToRemoteFailureStatusCode(int type) {
    FailureStatusCode code;
    // The int is boxed to an Integer key, and an ordinal with no entry yields null.
    code = REMOTE_STATUS_CODE_LOOKUP.get(type);
    // Example: an input of 999 has no entry, so a warning is logged and REMOTE_UNKNOWN_ERROR is
    // returned.
    if (code == null) {
      LOGGER.warn("Unable to get FailureStatusCode for {} from REMOTE_STATUS_CODE_LOOKUP", type);
      code = DEFAULT_REMOTE_STATUS_CODE;
    }
    return code;
  }

  public static String getDataSourceExceptionTypeName(int code) {
    // No default applies here; an unknown code logs a warning and returns null, so callers must
    // handle null.
    String typeName = DATA_SOURCE_EXCEPTION_TYPE_CODE_TO_NAME.get(code);
    if (typeName == null) {
      LOGGER.warn("Unable to get type name for code {}", code);
    }
    return typeName;
  }

  /**
   * Returns the DAO's count of events of the given type across all the listed workbook ids.
   */
  public Long countAccessViewEventsForWorkbooks(List<Integer> workbookIds, Integer eventTypeId) {

    return m_historicalEventDao.countByWorkbookIdAndEventTypeId(workbookIds, eventTypeId);
  }

  /**
   * Passes the arguments to the DAO, which decides whether a matching event is newer than the
   * given date.
   */
  public boolean hasRecentEventForWorkbook(int workbookId, int eventTypeId, Date newerThan) {
    return m_historicalEventDao.hasRecentEventForWorkbook(workbookId, eventTypeId, newerThan);
  }

  /**
   * Narrows the count to one site and datasource for events newer than the given date.
   */
  public Integer countEventsForDatasource(int siteId, int datasourceId, int eventTypeId, Date newerThan) {
    return m_historicalEventDao.countEventsForDatasource(siteId, datasourceId, eventTypeId, newerThan);
  }

  /**
   * Like the workbook check above, but for one datasource and without a site argument.
   */
  public boolean hasRecentEventForDatasource(int datasourceId, int eventTypeId, Date newerThan) {
    return m_historicalEventDao.hasRecentEventForDatasource(datasourceId, eventTypeId, newerThan);
  }
}
