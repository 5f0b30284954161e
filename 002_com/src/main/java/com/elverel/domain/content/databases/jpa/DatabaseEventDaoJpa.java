/*
 * Stores and queries database event rows through JPA. Paged lookups go through
 * FilterSortPageQueryBuilder, which turns API filter and sort field names into JPQL paths through
 * the nested field mapper. The mapper's paths all use the same alias that getDatabaseEvents gives
 * the entity, so the two must change together. Old events are removed in bulk by creation date.
 */
package com.elverel.domain.content.databases.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.databases.dao.IDatabaseEventDao;
import com.elverel.domain.content.databases.entity.DatabaseEventEntity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 * JPA implementation for {@link IDatabaseEventDao}.
 *
 */
@Repository
public class DatabaseEventDaoJpa extends BaseDaoJpa<DatabaseEventEntity> implements IDatabaseEventDao
{

    /**
     * Maps the short API names used in filter and sort clauses to the JPQL path and Java type of
     * the matching entity field; a name not in the map comes back as null.
     */
    private static class DatabaseEventFieldMapper implements IFieldMapper
    {
        private static final Map<String, FieldInfo> MAP;

        static {
            final Map<String, FieldInfo> map = new HashMap<>();
            map.put(FilterClauseShortName.eventId.getValue(), new FieldInfo("databaseEvent.id", Long.class));
            map.put(FilterClauseShortName.eventCreatedAt.getValue(), new FieldInfo("databaseEvent.eventCreatedAt", Date.class));
            map.put(FilterClauseShortName.databaseId.getValue(), new FieldInfo("databaseEvent.databaseId", Integer.class));
            // Copied into an immutable map so the shared static lookup cannot be changed after
            // class initialization.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    protected DatabaseEventDaoJpa() {
        super(DatabaseEventEntity.class);
    }

    @Override
    public int deleteByCreationDate(Date earliestCreationDate) {
        // A null cutoff deletes nothing and runs no query, returning a count of zero.
        if (earliestCreationDate == null) {
            return 0;
        }

        // A bulk JPQL delete of events created strictly before the cutoff. It returns the number
        // of rows removed and, like any bulk JPA operation, does not update entities already
        // loaded in the persistence context.
        final Query query = m_entityManager.createQuery("DELETE FROM " + DatabaseEventEntity.class.getName() +
                " fe WHERE fe.eventCreatedAt < :earliestCreationDate");
        query.setParameter("earliestCreationDate", earliestCreationDate);
        return query.executeUpdate();
    }

    @Override
    public List<DatabaseEventEntity> getDatabaseEvents(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        // The alias databaseEvent must match the prefix used in DatabaseEventFieldMapper, or
        // mapped filter and sort fields would refer to an unknown alias.
        return new FilterSortPageQueryBuilder()
                .select("databaseEvent")
                .fromEntity(DatabaseEventEntity.class.getName(), "databaseEvent")
                .withFieldMapper(new DatabaseEventFieldMapper())
                .withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams)
                .buildTypedQuery(DatabaseEventEntity.class, m_entityManager)
                .getResultList();
    }
}
