/*
 * Reads, purges and conditionally inserts workbook event rows through the entity manager inherited
 * from the base DAO. Listing builds a JPQL query with a filter, sort and page builder, whose
 * external field names are translated by a private mapper. Purging is a bulk JPQL delete by event
 * time, and enqueuing is a native insert that silently skips duplicates. The enqueue path flushes
 * the entity manager first so pending managed changes reach the database before the raw SQL runs.
 */
package com.elverel.domain.content.workbooks.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.workbooks.WorkbookEventParams;
import com.elverel.domain.content.workbooks.dao.IWorkbookEventDao;
import com.elverel.domain.content.workbooks.entity.WorkbookEvent;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class WorkbookEventDao extends BaseDaoJpa<WorkbookEvent> implements IWorkbookEventDao {

    /**
     * Translates the field names accepted for filtering and sorting into JPQL paths on the
     * workbookEvent alias, together with their value types; only id and eventTime are known, and
     * any other name yields null from the map lookup.
     */
    private static class WorkbookEventFieldMapper implements IFieldMapper {

        private static final Map<String, FieldInfo> MAP;

        static {
            // Built once in a static initializer; ImmutableMap rejects duplicate keys at build
            // time, so putting the same name twice would make class initialization fail.
            final ImmutableMap.Builder<String, FieldInfo> builder = ImmutableMap.builder();
            builder.put("id", new FieldInfo("workbookEvent.id", Long.class));
            builder.put("eventTime", new FieldInfo("workbookEvent.eventTime", Date.class));
            MAP = builder.build();
        }

        @Override
        public FieldInfo convert(String field) {
            return MAP.get(field);
        }
    }

    @SuppressWarnings("unused")
    public WorkbookEventDao() {
        super(WorkbookEvent.class);
    }

    @Override
    public List<WorkbookEvent> getWorkbookEvents(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // The alias given to select and fromEntity must stay identical to the workbookEvent prefix
        // in the mapper's paths, or mapped filters and sort clauses would refer to an unknown
        // identifier.
        final FilterSortPageQueryBuilder builder = new FilterSortPageQueryBuilder()
                .select("workbookEvent")
                .fromEntity(WorkbookEvent.class.getName(), "workbookEvent")
                .withFieldMapper(new WorkbookEventFieldMapper())
                .withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams);

        final TypedQuery<WorkbookEvent> query = builder.buildTypedQuery(WorkbookEvent.class, m_entityManager);
        return query.getResultList();
    }

    @Transactional
    @Override
    public int deleteWorkbookEvents(Date filter) {
        // Removes every event at or before the cutoff (inclusive) and returns the deleted row
        // count; as a bulk statement it bypasses the persistence context, so WorkbookEvent
        // instances already loaded are not changed.
        final String deleteQuery = "DELETE FROM WorkbookEvent event WHERE event.eventTime <= :filter";
        final Query query = m_entityManager.createQuery(deleteQuery);
        query.setParameter("filter", filter);
        return query.executeUpdate();
    }

    @Override
    public int tryEnqueueWorkbookEvent(WorkbookEventParams dto, Date eventTime) {
        // We're going to execute a native SQL query, so need to make sure the EntityManager is flushed
        // to make sure that any outstanding delete or insert are applied before the native query.
        m_entityManager.flush();

        // The conflict clause turns the insert into a no-op when the named unique constraint is
        // violated, so a duplicate shows up as a return of 0 rather than an exception.
        final String sql = "INSERT INTO workbook_events (workbook_id, site_id, event_time, event_type) VALUES (:workbookId, :siteId, :eventTime, :eventType) ON CONFLICT ON CONSTRAINT unique_event_time_workbook_id DO NOTHING";
        final Query query = m_entityManager.createNativeQuery(sql);
        query.setParameter("workbookId", dto.getWorkbookId());
        query.setParameter("siteId", dto.getSiteId());
        query.setParameter("eventTime", eventTime);
        // The column receives the numeric form from toInteger(), not the event type object itself.
        query.setParameter("eventType", dto.getEventType().toInteger());
        // If the insertion was successful, exactly one row in the table workbook_events will
        // be modified.  If the insertion was unsuccessful, because of a conflict, no rows will be modified.
        return query.executeUpdate();
    }

}
