/*
 * Stores and reads table event records through JPA. One method bulk-deletes events older than a
 * cutoff; the other runs a filtered, sorted and paged read built with FilterSortPageQueryBuilder.
 * The nested field mapper turns API field names into JPQL paths on the tableEvent alias, each
 * paired with a Java type, and feeds them to that builder.
 */
package com.elverel.domain.content.tables.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.tables.dao.ITableEventDao;
import com.elverel.domain.content.tables.entity.TableEventEntity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class TableEventDaoJpa extends BaseDaoJpa<TableEventEntity> implements ITableEventDao
{
    protected TableEventDaoJpa()
    {
        super(TableEventEntity.class);
    }

    @Override
    public int deleteByCreationDate(Date earliestCreationDate)
    {
        // A null cutoff deletes nothing and runs no query, returning 0.
        if (earliestCreationDate == null) { return 0; }

        // Bulk JPQL delete with a strict less-than, so an event created at exactly the cutoff
        // instant is kept; as a bulk statement it bypasses the persistence context and entity
        // callbacks.
        Query query = m_entityManager.createQuery("DELETE FROM " + TableEventEntity.class.getName() + " fe WHERE fe.eventCreatedAt < :earliestCreationDate");

        query.setParameter("earliestCreationDate", earliestCreationDate);

        // Returns the number of rows deleted; JPA requires an active transaction for
        // executeUpdate.
        return query.executeUpdate();
    }

    @Override
    public List<TableEventEntity> getTableEvents(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        // The select and from aliases must both be tableEvent, because every path in
        // TableEventFieldMapper starts with that alias.
        return new FilterSortPageQueryBuilder()
                .select("tableEvent")
                .fromEntity(TableEventEntity.class.getName(), "tableEvent")
                .withFieldMapper(new TableEventFieldMapper())
                .withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams)
                .<TableEventEntity>buildTypedQuery(TableEventEntity.class, m_entityManager)
                .getResultList();
    }

    private static class TableEventFieldMapper implements IFieldMapper
    {
        private static final Map<String, FieldInfo> MAP;

        static
        {
            Map<String, FieldInfo> map = new HashMap<>();

            map.put(FilterClauseShortName.eventId.getValue(), new FieldInfo("tableEvent.id", Long.class));
            map.put(FilterClauseShortName.eventCreatedAt.getValue(), new FieldInfo("tableEvent.eventCreatedAt", Date.class));
            map.put(FilterClauseShortName.tableId.getValue(), new FieldInfo("tableEvent.tableId", Integer.class));

            // Frozen as an immutable copy so the shared static map cannot change once the class is
            // loaded.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField)
        {
            // Returns null for any API field name not mapped above.
            return MAP.get(apiField);
        }
    }
}
