/*
 * Persistence for HistoricalEvent rows through the BaseDaoJpa entity manager. Reads are JPQL
 * existence checks that fetch at most one row, and native SQL counts that reach workbooks, data
 * sources and sites through hist_* tables joined to historical_events. Writes are a bulk JPQL
 * delete by creation time and a batched persist loop.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistoricalEvent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class HistoricalEventDaoJpa extends BaseDaoJpa<HistoricalEvent> implements IHistoricalEventDao {
    /**
     * Number of events persisted between flush-and-clear rounds in bulkInsert.
     */
    private static final int BATCH_SIZE = 25;
    final Logger m_logger = LoggerFactory.getLogger(HistoricalEventDaoJpa.class);

    public HistoricalEventDaoJpa() {
        super(HistoricalEvent.class);
    }

    /**
     * Remove Events with created_at older than the given date from the database
     * Returns the number of deleted events
     */
    @Override
    public int deleteEventsCreatedBefore(Date date) {
        // Pending changes are flushed first because a JPQL bulk DELETE runs in the database and
        // bypasses the persistence context. The test is strict, so an event created exactly at
        // date is kept.
        m_entityManager.flush();
        Query q = m_entityManager.createQuery(
                "DELETE FROM HistoricalEvent event WHERE event.createdAt < :date"
        );
        q.setParameter("date", date);
        return q.executeUpdate();
    }

    @Override
    public Long countByWorkbookIdAndEventTypeId(List<Integer> workbookIds, Integer typeId) {
        // An empty list returns 0 at once, so no query with an empty VALUES list is built.
        if (workbookIds.isEmpty()) {
            return 0L;
        }

        /*
         * Create a series of params like (?2),(?3).
         * Start at 2 as ?1 is used as the event type id in the query.
         */
        int startValuePosition = 2;
        int endValuePosition = workbookIds.size() + 1; // shifted by one for the ?1 event type id param
        // For workbookIds [7, 9, 12], endValuePosition is 4 and values is "(?2),(?3),(?4)".
        String values = IntStream.rangeClosed(startValuePosition, endValuePosition)
                .boxed()
                .map(parameterIndex -> "(?" + parameterIndex + ")")
                .collect(Collectors.joining(","));

        // Each VALUES row is joined laterally to the hist_workbooks rows for that workbook id, and
        // events of the type are counted per row before summing. An id with no hist_workbooks row
        // adds nothing; a repeated id is counted once per occurrence.
        String queryString =
                "SELECT SUM(cnt) FROM (" +
                        "   SELECT (" +
                        "      SELECT count(*) " +
                        "      FROM historical_events " +
                        "      WHERE hist_workbook_id = hw.id " +
                        "      AND historical_event_type_id = ?1" +
                        "   ) AS cnt " +
                        "   FROM (VALUES " + values + ") AS t(w_id), " +
                        "   LATERAL (SELECT id FROM hist_workbooks WHERE workbook_id = t.w_id) AS hw " +
                        ") AS s";
        Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter(1, typeId);

        // Index i takes list element i - 2, so in the example ?2=7, ?3=9 and ?4=12.
        IntStream.rangeClosed(startValuePosition, endValuePosition)
                .boxed()
                .forEach(parameterIndex -> {
                        query.setParameter(parameterIndex,
                                workbookIds.get(parameterIndex - startValuePosition)
                        );
        });

        // SUM over no rows yields NULL, which maps to 0. The cast expects the sum as BigDecimal.
        BigDecimal result = (BigDecimal) query.getSingleResult();
        return result == null ? 0L : result.longValue();
    }

    @Override
    public boolean hasRecentEventForWorkbook(int workbookId, int eventTypeId, Date newerThan) {
        // Any row returned means an event of this type for the workbook was created strictly after
        // newerThan.
        String queryString = "SELECT 1 FROM HistoricalEvent e JOIN e.histWorkbook w WHERE e.historicalEventTypeId = :eventTypeId AND w.workbookId = :workbookId AND e.createdAt > :newerThan";
        return !m_entityManager.createQuery(queryString, Integer.class)
                .setMaxResults(1)
                .setParameter("eventTypeId", eventTypeId)
                .setParameter("newerThan", newerThan)
                .setParameter("workbookId", workbookId)
                .getResultList()
                .isEmpty();
    }

    @Override
    public Integer countEventsForDatasource(int siteId, int datasourceId, int eventTypeId, Date newerThan) {
        // The site is matched through the event's actor site, and only events created strictly
        // after newerThan are counted.
        String queryString =
                "SELECT count(*) FROM historical_events he " +
                        "INNER JOIN hist_datasources hd ON he.hist_datasource_id = hd.id " +
                        "INNER JOIN hist_sites hs ON he.hist_actor_site_id = hs.id " +
                        "WHERE hd.datasource_id = ?1 " +
                        "AND hs.site_id = ?2 " +
                        "AND he.historical_event_type_id = ?3 " +
                        "AND he.created_at > ?4";

        Query query = m_entityManager.createNativeQuery(queryString);

        query.setParameter(1, datasourceId)
                .setParameter(2, siteId)
                .setParameter(3, eventTypeId)
                .setParameter(4, newerThan);

        BigInteger result = (BigInteger) query.getSingleResult();
        return result == null ? 0 : result.intValue();
    }

    @Override
    public void bulkInsert(Collection<HistoricalEvent> historicalEvents) {
        int counter = 0;
        // The flush-and-clear runs before persisting the 26th, 51st and later events, and counter
        // != 0 skips the first pass. Clear also detaches the events already written.
        for (HistoricalEvent historicalEvent : historicalEvents) {
            if (counter % BATCH_SIZE == 0 && counter != 0) {
                m_entityManager.flush();
                m_entityManager.clear();
            }
            m_entityManager.persist(historicalEvent);
            counter++;
        }

        // For 60 events, rounds run before the 26th and 51st persist; 60 % 25 = 10 leaves ten
        // events, which are flushed here.
        if (counter % BATCH_SIZE > 0) { // remaining records
            m_entityManager.flush();
            m_entityManager.clear();
        }
    }

    @Override
    public boolean hasRecentEventForDatasource(int datasourceId, int eventTypeId, Date newerThan) {
        // Same shape as the workbook check, reaching the data source through e.histDatasource.
        String queryString = "SELECT 1 FROM HistoricalEvent e JOIN e.histDatasource d WHERE e.historicalEventTypeId = :eventTypeId AND d.datasourceId = :datasourceId AND e.createdAt > :newerThan";
        return !m_entityManager.createQuery(queryString, Integer.class)
                .setMaxResults(1)
                .setParameter("eventTypeId", eventTypeId)
                .setParameter("newerThan", newerThan)
                .setParameter("datasourceId", datasourceId)
                .getResultList()
                .isEmpty();
    }
}
