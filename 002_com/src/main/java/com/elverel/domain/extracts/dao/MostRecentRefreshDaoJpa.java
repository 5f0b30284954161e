/*
 * Reads and prunes MostRecentRefresh rows, each holding the outcome of an extract-related event
 * for a workbook or datasource. The failure listings select rows with isFailure true that were
 * created after a cutoff, which getCutoff derives as now minus observableDays. The success lookups
 * take such failures, collect their non-null workbook or datasource ids and fetch successful rows
 * for the same objects. Listings without a caller-supplied type list exclude the encryption event
 * set. The single-event lookups filter by the refresh set unless the caller names a type outside
 * it. Every select runs in a read-only transaction, and the bulk deletes go through
 * m_entityManager, all but deleteTaskEvents flushing first.
 */
package com.elverel.domain.extracts.dao;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.HistoricalEventType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component
public class MostRecentRefreshDaoJpa extends BaseDaoJpa<MostRecentRefresh>
                                     implements IMostRecentRefreshDao {
  private static final Logger M_LOGGER =
    LoggerFactory.getLogger(MostRecentRefreshDaoJpa.class);

  /**
   * Event types that refresh, publish, replace or append an extract. When a single-event lookup
   * gets a null eventTypeId or an id in this set, it uses the whole set. So a caller asking for a
   * full workbook refresh still gets the newest row of any of these types.
   */
  public static final Set<Integer> M_REFRESH_EXTRACT_EVENT_TYPE_IDS =
    new ImmutableSet.Builder<Integer>()
      .add(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL.id)
      .add(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL.id)
      .add(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL.id)
      .add(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL.id)
      .add(HistoricalEventType.PUBLISH_DATASOURCE.id)
      .add(HistoricalEventType.PUBLISH_WORKBOOK.id)
      .add(HistoricalEventType.REPLACE_DATASOURCE_EXTRACT.id)
      .add(HistoricalEventType.APPEND_TO_DATASOURCE_EXTRACT.id)
      .build();

  /**
   * Extract encryption and decryption event types. Listings that take no type list of their own
   * pass this set to a NOT IN clause, so these rows never appear among their failures or
   * successes.
   */
  public static final Set<Integer> M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS =
      new ImmutableSet.Builder<Integer>()
          .add(HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS.id)
          .add(HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS.id)
          .add(HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS.id)
          .add(HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS.id)
          .build();

  public MostRecentRefreshDaoJpa() {
    super(MostRecentRefresh.class);
  }

  /**
   * Finds successful rows for the workbooks named by the given failures, limited to the caller's
   * event types, with no time window. noRollbackFor means an exception thrown here does not mark
   * the transaction for rollback.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getSuccessesForWorkbooks(
      Collection<MostRecentRefresh> failures,
      List<Integer> eventTypeIds) {
    // Null or empty input returns a fresh empty list without touching the database.
    if (CollectionUtils.isEmpty(failures)) {
      return new ArrayList<>();
    }

    // Failures without a workbookId are skipped; duplicate ids are kept, which the IN clause
    // tolerates.
    List<Integer> failedWorkbookIds = new ArrayList<Integer>();
    for (MostRecentRefresh f : failures) {
      if (f.getWorkbookId() != null) {
        failedWorkbookIds.add(f.getWorkbookId());
      }
    }

    // If every failure lacked a workbookId, stop here rather than bind an empty list to IN (?1).
    if (failedWorkbookIds.isEmpty()) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = false")
        .append(" AND event.workbookId IN (?1)")
        .append(" AND event.historicalEventTypeId IN (?2) ");

    // The array order matches the placeholders: failed workbook ids fill ?1 and eventTypeIds fill
    // ?2.
    return queryForMultipleResults(querySql.toString(),new Object[]{failedWorkbookIds, eventTypeIds});
  }

  /**
   * Same lookup as getSuccessesForWorkbooks, but it covers every event type outside the encryption
   * set instead of a caller-supplied list.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getWorkbookEventSuccesses(
      Collection<MostRecentRefresh> failures) {
    if (CollectionUtils.isEmpty(failures)) {
      return new ArrayList<>();
    }

    List<Integer> failedWorkbookIds = new ArrayList<Integer>();
    for (MostRecentRefresh f : failures) {
      if (f.getWorkbookId() != null) {
        failedWorkbookIds.add(f.getWorkbookId());
      }
    }

    if (failedWorkbookIds.isEmpty()) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event FROM MostRecentRefresh event")
            .append(" WHERE event.isFailure = false")
            .append(" AND event.workbookId IN (?1)")
            .append(" AND event.historicalEventTypeId  NOT IN (?2) ");

    return queryForMultipleResults(querySql.toString(), new Object[]{failedWorkbookIds,
            M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS});
  }

  /**
   * Lists a site's workbook failures created after the cutoff, newest first, with limit passed to
   * queryForNResults. Rows without a workbookId and encryption events are left out.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getWorkbookEventFailures(
      Integer siteId,
      int observableDays,
      Integer limit) {
    // A null siteId throws NullPointerException here instead of reaching the query.
    Preconditions.checkNotNull(siteId);

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = true")
        .append(" AND event.siteId = (?1)")
        .append(" AND event.createdAt > (?2)")
        .append(" AND event.workbookId IS NOT NULL")
        .append(" AND event.historicalEventTypeId  NOT IN (?3) ")
        .append(" ORDER BY event.createdAt DESC");

    // A fresh Calendar per call makes the cutoff now minus observableDays. With 7, only failures
    // created after the same moment seven days earlier match.
    return queryForNResults(querySql.toString(),
                            limit,
                            new Object[]{siteId, getCutoff(Calendar.getInstance(),
                                                           observableDays),
                                         M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS});
  }

  /**
   * Variant keyed by explicit workbook ids instead of a site; a null or empty collection returns
   * an empty list before any query.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getWorkbookEventFailures(
      Collection<Integer> workbookIds,
      int observableDays,
      Integer limit) {
    if (CollectionUtils.isEmpty(workbookIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append("SELECT event FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = true")
        .append(" AND event.createdAt > (?1)")
        .append(" AND event.workbookId IN (?2)")
        .append(" AND event.historicalEventTypeId  NOT IN (?3) ")
        .append(" ORDER BY event.createdAt DESC");

    return queryForNResults(querySql.toString(),
                            limit,
                            new Object[]{getCutoff(Calendar.getInstance(),
                                                   observableDays),
                                         workbookIds,
                                         M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS});
  }

  /**
   * Like the workbook-id failure listing, but keeps only the caller's eventTypeIds instead of
   * excluding the encryption set.
   */
  @Override
  @SuppressWarnings("unchecked")
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getFailuresForWorkbooks(
      Collection<Integer> workbookIds,
      List<Integer> eventTypeIds,
      int observableDays,
      Integer limit) {
    if (CollectionUtils.isEmpty(workbookIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append("SELECT event FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = true")
        .append(" AND event.createdAt > (?1)")
        .append(" AND event.workbookId IN (?2)")
        .append(" AND event.historicalEventTypeId IN (?3) ")
        .append(" ORDER BY event.createdAt DESC");

    return queryForNResults(querySql.toString(),
                            limit,
                            new Object[]{getCutoff(Calendar.getInstance(),
                                                   observableDays),
                                         workbookIds,
                                         eventTypeIds});
  }

  /**
   * Datasource counterpart of getSuccessesForWorkbooks: successes for the failures' datasource
   * ids, limited to eventTypeIds, with no time window.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getSuccessesForDatasources(
      Collection<MostRecentRefresh> failures,
      List<Integer> eventTypeIds) {
    if (CollectionUtils.isEmpty(failures)) {
      return new ArrayList<>();
    }

    M_LOGGER.debug(
        "Attempting to find datasource refresh all success events for failed "
        + failures.size() + " events");

    // Maps each failure to its datasourceId and drops nulls, so a failure without a datasourceId
    // contributes nothing.
    List<Integer> failedDatasourceIds = failures.stream()
        .map(MostRecentRefresh::getDatasourceId)
        .filter(id -> id != null)
        .collect(Collectors.toList());

    if (CollectionUtils.isEmpty(failedDatasourceIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = false")
        .append(" AND event.datasourceId IN (?1)")
        .append(" AND event.historicalEventTypeId IN (?2) ");

    return queryForMultipleResults(querySql.toString(),new Object[]{failedDatasourceIds, eventTypeIds});
  }

  /**
   * Successes for the failures' datasources across every event type except the encryption set. The
   * stream here and the loop in the next overload build the same id list.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getDatasourceEventSuccesses(
      Collection<MostRecentRefresh> failures) {
    if (CollectionUtils.isEmpty(failures)) {
      return new ArrayList<>();
    }

    M_LOGGER.debug(
        "Attempting to find datasource refresh all success events for failed "
        + failures.size() + " events");

    List<Integer> failedDatasourceIds = failures.stream()
        .map(MostRecentRefresh::getDatasourceId)
        .filter(id -> id != null)
        .collect(Collectors.toList());

    if (CollectionUtils.isEmpty(failedDatasourceIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event FROM MostRecentRefresh event")
            .append(" WHERE event.isFailure = false")
            .append(" AND event.datasourceId IN (?1)")
            .append(" AND event.historicalEventTypeId  NOT IN (?2) ");

    return queryForMultipleResults(querySql.toString(),new Object[]{failedDatasourceIds,
            M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS});
  }

  /**
   * Like the overload above, but also requires createdAt after the cutoff, so only successes from
   * the last observableDays days come back.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getDatasourceEventSuccesses(
      Collection<MostRecentRefresh> failures, int observableDays) {
    if (CollectionUtils.isEmpty(failures)) {
      return new ArrayList<>();
    }

    M_LOGGER.debug(
        "Attempting to find datasource refresh success events within last "
        + observableDays + " days for failed " + failures.size() + " events");

    List<Integer> failedDatasourceIds = new ArrayList<Integer>();
    for (MostRecentRefresh f : failures) {
      if (f.getDatasourceId() != null) {
        failedDatasourceIds.add(f.getDatasourceId());
      }
    }

    if (CollectionUtils.isEmpty(failedDatasourceIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event FROM MostRecentRefresh event")
            .append(" WHERE event.isFailure = false")
            .append(" AND event.datasourceId IN (?1)")
            .append(" AND event.historicalEventTypeId  NOT IN (?2) ")
            .append(" AND event.createdAt > (?3)");

    // The cutoff is the third element because its placeholder ?3 is the last one in the query.
    return queryForMultipleResults(querySql.toString(), new Object[]{failedDatasourceIds,
            M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS,
            getCutoff(Calendar.getInstance(), observableDays)});
  }

  /**
   * Site-wide datasource failures in the window, excluding rows without a datasourceId and
   * encryption events. Rows are ordered by id descending first, so createdAt only breaks ties
   * between equal ids.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getDatasourceEventFailures(
      Integer siteId,
      int observableDays,
      Integer limit) {
    Preconditions.checkNotNull(siteId);

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = true")
        .append(" AND event.siteId = (?1)")
        .append(" AND event.createdAt > (?2)")
        .append(" AND event.datasourceId IS NOT NULL")
        .append(" AND event.historicalEventTypeId  NOT IN (?3) ")
        .append(" ORDER BY event.id DESC, event.createdAt DESC");

    return queryForNResults(
      querySql.toString(),
      limit,
      new Object[] {
        siteId,
        getCutoff(Calendar.getInstance(), observableDays),
          M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS
      });
  }

  /**
   * Datasource failures for datasources owned by the given user, found by joining each event to
   * its Datasource row. A null owner throws NullPointerException, and an event whose datasource
   * row is gone cannot match the join.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getDatasourceEventFailures(
      IUser owner, int observableDays, Integer limit) {
    Preconditions.checkNotNull(owner);

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event, Datasource ds")
        .append(" WHERE event.datasourceId = ds.id")
        .append(" AND event.isFailure = true")
        .append(" AND ds.ownerId = (?1)")
        .append(" AND event.createdAt > (?2)")
        .append(" AND event.historicalEventTypeId  NOT IN (?3) ")
        .append(" ORDER BY event.id DESC, event.createdAt DESC");

    return queryForNResults(
      querySql.toString(),
      limit,
      new Object[] {
        owner.getId(),
        getCutoff(Calendar.getInstance(), observableDays),
          M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS
      });
  }

  /**
   * Failures for explicit datasource ids in the window, excluding encryption events; a null or
   * empty id collection returns an empty list.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getDatasourceEventFailures(
      Collection<Integer> datasourceIds, int observableDays, Integer limit) {
    if (CollectionUtils.isEmpty(datasourceIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = true")
        .append(" AND event.createdAt > (?1)")
        .append(" AND event.datasourceId IN (?2)")
        .append(" AND event.historicalEventTypeId  NOT IN (?3) ")
        .append(" ORDER BY event.id DESC, event.createdAt DESC");

    return queryForNResults(querySql.toString(),
                            limit,
                            new Object[] { getCutoff(Calendar.getInstance(),
                                                     observableDays),
                                           datasourceIds,
                                           M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS});
  }

  /**
   * Same as the datasource-id listing, but filters to the caller's eventTypeIds instead of
   * excluding the encryption set.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getFailuresForDatasources(
      Collection<Integer> datasourceIds,
      List<Integer> eventTypeIds,
      int observableDays,
      Integer limit) {
    if (CollectionUtils.isEmpty(datasourceIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event")
        .append(" WHERE event.isFailure = true")
        .append(" AND event.createdAt > (?1)")
        .append(" AND event.datasourceId IN (?2)")
        .append(" AND event.historicalEventTypeId IN (?3) ")
        .append(" ORDER BY event.id DESC, event.createdAt DESC");

    return queryForNResults(querySql.toString(),
                            limit,
                            new Object[] { getCutoff(Calendar.getInstance(),
                                                     observableDays),
                                           datasourceIds,
                                           eventTypeIds});
  }

  /**
   * Failures for the given datasources whose owner differs from excludedOwner. The owner check
   * runs before the empty check, so a null owner throws even when no ids are given.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public List<MostRecentRefresh> getDatasourceEventFailures(
      Collection<Integer> datasourceIds,
      int observableDays,
      Integer limit,
      IUser excludedOwner) {
    Preconditions.checkNotNull(excludedOwner);

    if (CollectionUtils.isEmpty(datasourceIds)) {
      return new ArrayList<>();
    }

    StringBuffer querySql = new StringBuffer();
    // Under SQL comparison rules, a datasource whose ownerId is null fails ds.ownerId != ?3 and is
    // dropped too.
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event, Datasource ds")
        .append(" WHERE event.datasourceId = ds.id")
        .append(" AND event.isFailure = true")
        .append(" AND event.createdAt > (?1)")
        .append(" AND event.datasourceId IN (?2)")
        .append(" AND ds.ownerId != (?3)")
        .append(" AND event.historicalEventTypeId  NOT IN (?4) ")
        .append(" ORDER BY event.id DESC, event.createdAt DESC");

    return queryForNResults(querySql.toString(),
                            limit,
                            new Object[] {
                              getCutoff(Calendar.getInstance(), observableDays),
                              datasourceIds,
                              excludedOwner.getId(),
                              M_EXTRACT_ENCRYPTION_EVENT_TYPE_IDS});
  }

  /**
   * Returns the newest row for one workbook and data connection with the given failure flag, or
   * null when none matches.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public MostRecentRefresh getWorkbookEvent(
      int workbookId,
      Integer dataConnectionId,
      boolean isFailure,
      Integer eventTypeId) {
    // With a null eventTypeId or the id of PUBLISH_WORKBOOK, this is true, so the query uses all
    // of M_REFRESH_EXTRACT_EVENT_TYPE_IDS. With an encryption type id it is false, so the query
    // uses a one-element set holding just that id.
    boolean isRefreshCase = (eventTypeId == null)
                            ? true
                            : M_REFRESH_EXTRACT_EVENT_TYPE_IDS.contains(eventTypeId);

    List<MostRecentRefresh> events = null;

    // A null dataConnectionId needs its own IS NULL query, because binding null into
    // event.dataConnectionId = ?2 would match no rows under SQL null rules.
    if (dataConnectionId == null) {
      StringBuffer querySql = new StringBuffer();
      querySql.append(" SELECT event")
          .append(" FROM MostRecentRefresh event")
          .append(" WHERE event.workbookId = (?1)")
          .append(" AND event.dataConnectionId IS NULL")
          .append(" AND event.isFailure = (?2)")
          .append(" AND event.historicalEventTypeId  IN (?3) ")
          .append(" ORDER by event.createdAt DESC");

      events = queryForNResults(querySql.toString(),
                                null,
                                new Object[] {workbookId,
                                              isFailure,
                                              isRefreshCase
                                              ? M_REFRESH_EXTRACT_EVENT_TYPE_IDS
                                              : Collections.singleton(eventTypeId)});
    } else {
      StringBuffer querySql = new StringBuffer();
      querySql.append(" SELECT event")
          .append(" FROM MostRecentRefresh event")
          .append(" WHERE event.workbookId = (?1)")
          .append(" AND event.dataConnectionId = (?2)")
          .append(" AND event.isFailure = (?3)")
          .append(" AND event.historicalEventTypeId  IN (?4) ")
          .append(" ORDER by event.createdAt DESC");

      events = queryForNResults(querySql.toString(), null, new Object[] {workbookId,
                                                                         dataConnectionId,
                                                                         isFailure,
                                                                         isRefreshCase
                                                                         ? M_REFRESH_EXTRACT_EVENT_TYPE_IDS
                                                                         : Collections.singleton(eventTypeId)});
    }

    // Rows come newest first, so the first is the latest match; an empty result gives null.
    if (events.isEmpty()) {
      return null;
    }

    return events.get(0);
  }

  /**
   * Same as the overload above without a data connection filter, so rows for any dataConnectionId
   * of the workbook, including none, can match.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public MostRecentRefresh getWorkbookEvent(int workbookId,
                                            boolean isFailure,
                                            Integer eventTypeId) {
    boolean isRefreshCase = (eventTypeId == null)
                            ? true
                            : M_REFRESH_EXTRACT_EVENT_TYPE_IDS.contains(eventTypeId);

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event")
            .append(" WHERE event.workbookId = (?1)")
            .append(" AND event.isFailure = (?2)")
            .append(" AND event.historicalEventTypeId  IN (?3) ")
            .append(" ORDER by event.createdAt DESC");

    List<MostRecentRefresh> events = queryForNResults(querySql.toString(),
                                                      null,
                                                      new Object[] {workbookId,
                                                                    isFailure,
                                                                    isRefreshCase
                                                                    ? M_REFRESH_EXTRACT_EVENT_TYPE_IDS
                                                                    : Collections.singleton(eventTypeId)});

    if (events.isEmpty()) {
      return null;
    }

    return events.get(0);
  }

  @Override
  public int deleteFailedWorkbookEvents(Collection<Integer> workbookIds) {
    if (workbookIds == null || workbookIds.isEmpty()) {
      return 0;
    }

    String querySql = "DELETE FROM MostRecentRefresh event " +
      " WHERE event.workbookId IN :workbookIds AND event.isFailure = true";

    // Auto-flush to force pending Inserts, Updates, Deletes, etc into the database before the query is run
    m_entityManager.flush();

    // A bulk JPQL DELETE goes straight to the database and does not update entities already loaded
    // in this persistence context.
    Query query = m_entityManager.createQuery(querySql);
    query.setParameter("workbookIds", workbookIds);
    return query.executeUpdate();
  }

  /**
   * Newest row for a datasource with the given owner and failure flag. The join turns ownerId into
   * a check on the Datasource row, and the type filter follows the same null-or-refresh-set rule
   * as getWorkbookEvent.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public MostRecentRefresh getDatasourceEvent(
      int datasourceId, Integer ownerId, boolean isFailure, Integer eventTypeId) {
    boolean isRefreshCase = (eventTypeId == null)
                            ? true
                            : M_REFRESH_EXTRACT_EVENT_TYPE_IDS.contains(eventTypeId);

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event, Datasource ds")
        .append(" WHERE event.datasourceId = ds.id")
        .append(" AND event.datasourceId = (?1)")
        .append(" AND ds.ownerId = (?2)")
        .append(" AND event.isFailure = (?3)")
        .append(" AND event.historicalEventTypeId  IN (?4) ")
        .append(" ORDER by event.createdAt DESC");

    List<MostRecentRefresh> events = queryForNResults(
      querySql.toString(),
      null,
      new Object[] {
        datasourceId,
        ownerId,
        isFailure,
        isRefreshCase ? M_REFRESH_EXTRACT_EVENT_TYPE_IDS : Collections.singleton(eventTypeId)});

    // Rows are sorted newest first, so the first row is the latest matching event. No match gives
    // null.
    return (events.isEmpty()) ? null : events.get(0);
  }

  /**
   * Same as the owner-filtered lookup without the owner clause. The Datasource join stays, so an
   * event whose datasource row no longer exists is not found.
   */
  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = {Exception.class})
  public MostRecentRefresh getDatasourceEvent(
      int datasourceId, boolean isFailure, Integer eventTypeId) {
    boolean isRefreshCase = (eventTypeId == null)
                            ? true
                            : M_REFRESH_EXTRACT_EVENT_TYPE_IDS.contains(eventTypeId);

    StringBuffer querySql = new StringBuffer();
    querySql.append(" SELECT event")
        .append(" FROM MostRecentRefresh event, Datasource ds")
        .append(" WHERE event.datasourceId = ds.id")
        .append(" AND event.datasourceId = (?1)")
        .append(" AND event.isFailure = (?2)")
        .append(" AND event.historicalEventTypeId  IN (?3) ")
        .append(" ORDER by event.createdAt DESC");

    List<MostRecentRefresh> events = queryForNResults(
      querySql.toString(),
      null,
      new Object[] {
        datasourceId,
        isFailure,
        isRefreshCase ? M_REFRESH_EXTRACT_EVENT_TYPE_IDS : Collections.singleton(eventTypeId)});

    return (events.isEmpty()) ? null : events.get(0);
  }

  /**
   * Moves the given Calendar back by days and returns that instant. The Calendar itself is
   * changed, so every caller here passes a fresh Calendar.getInstance().
   */
  Date getCutoff(Calendar now, int days) {
    // Calendar.DATE arithmetic rolls across month and year ends, so three days back from the
    // second of a month lands in the previous month. A value of 0 returns now, and a negative
    // value moves forward.
    now.add(Calendar.DATE, -days);

    return now.getTime();
  }

  /**
   * Datasource counterpart of deleteFailedWorkbookEvents: removes failure rows for the given
   * datasource ids and returns the count, or 0 for null or empty input.
   */
  @Override
  public int deleteFailedDatasourceEvents(Collection<Integer> datasourceIds) {
    if (datasourceIds == null || datasourceIds.isEmpty()) {
      return 0;
    }

    String querySql = "DELETE FROM MostRecentRefresh event WHERE event.datasourceId IN :datasourceIds AND event.isFailure = true";

    // Auto-flush to force pending Inserts, Updates, Deletes, etc into the database before the query is run
    m_entityManager.flush();

    Query query = m_entityManager.createQuery(querySql);
    query.setParameter("datasourceIds", datasourceIds);
    return query.executeUpdate();
  }

  /**
   * Deletes every row, success or failure, created strictly before date and returns the count; a
   * row created exactly at date stays.
   */
  @Override
  public int deleteEventsCreatedBefore(Date date) {
    String querySql = "DELETE FROM MostRecentRefresh event WHERE event.createdAt < :date";

    // Auto-flush to force pending Inserts, Updates, Deletes, etc into the database before the query is run
    m_entityManager.flush();

    Query query = m_entityManager.createQuery(querySql);
    query.setParameter("date", date);
    return query.executeUpdate();
  }

  /**
   * Deletes rows whose workbookId points at no existing Workbook; rows with a null workbookId are
   * never touched.
   */
  @Override
  public int deleteOrphanWorkbookEvents() {
    String querySql = " DELETE FROM MostRecentRefresh event WHERE event.workbookId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM Workbook wb where event.workbookId = wb.id)";
    // Auto-flush to force pending Inserts, Updates, Deletes, etc into the database before the query is run
    m_entityManager.flush();
    Query query = m_entityManager.createQuery(querySql);
    return query.executeUpdate();
  }

  @Override
  public int deleteOrphanDatasourceEvents() {
    // The subquery only matches datasources with a null parentWorkbookId. A row is therefore
    // deleted both when its datasource is gone and when the datasource exists with a
    // parentWorkbookId set.
    String querySql = " DELETE FROM MostRecentRefresh event WHERE event.datasourceId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM Datasource ds where event.datasourceId = ds.id AND ds.parentWorkbookId IS NULL)";
    // Auto-flush to force pending Inserts, Updates, Deletes, etc into the database before the query is run
    m_entityManager.flush();
    Query query = m_entityManager.createQuery(querySql);
    return query.executeUpdate();
  }

  /**
   * Deletes every row whose taskId is in the list, failures and successes alike, and returns the
   * count. The list must be non-null because isEmpty is called on it, and nothing is flushed
   * before this delete.
   */
  @Override
  public int deleteTaskEvents(List<Integer> orphanTaskIds) {
    if (orphanTaskIds.isEmpty()) {
      return 0;
    }
    String querySql = " DELETE FROM MostRecentRefresh event WHERE event.taskId IN :taskIds ";

    Query query = m_entityManager.createQuery(querySql);
    query.setParameter("taskIds", orphanTaskIds);
    return query.executeUpdate();
  }

  /**
   * Returns each distinct taskId in the table as a raw result list typed as List<Integer>; rows
   * with a null taskId can add one null entry.
   */
  @Override
  @Transactional(
          readOnly = true,
          noRollbackFor = {Exception.class})
  public List<Integer> getEventTaskIds() {
    Query query = m_entityManager.createQuery(" SELECT DISTINCT event.taskId FROM MostRecentRefresh event ");
    return query.getResultList();
  }

}
