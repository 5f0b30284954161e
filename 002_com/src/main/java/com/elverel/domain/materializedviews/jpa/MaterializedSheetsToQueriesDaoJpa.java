/*
 * Reads and deletes the rows that link views to materialized queries, stored as
 * MaterializedSheetsToQueriesEntity, through the m_entityManager inherited from BaseDaoJpa. One
 * method looks up a single link by its view id and query id pair. The others are bulk deletes: by
 * site, by sets of view and query ids, by query ids alone, and a native SQL delete of links whose
 * view has no sheet status row. Bulk deletes act on the database directly, so entities already
 * loaded in the persistence context do not reflect them.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedSheetsToQueriesDao;
import com.elverel.domain.materializedviews.entity.MaterializedSheetsToQueriesEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MaterializedSheetsToQueriesDaoJpa extends BaseDaoJpa<MaterializedSheetsToQueriesEntity>
                                               implements IMaterializedSheetsToQueriesDao {

    protected MaterializedSheetsToQueriesDaoJpa() {
        // Hands the entity class to the base DAO, which uses it for its generic entity operations.
        super(MaterializedSheetsToQueriesEntity.class);
    }


    /**
     * noRollbackFor keeps an exception thrown here from marking the surrounding transaction for
     * rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public MaterializedSheetsToQueriesEntity findByViewIdAndMaterializedQueryId(int viewId,
                                                                                int materializedQueryId) {
        String query = "SELECT sheetsToQueries"
                + " FROM MaterializedSheetsToQueriesEntity sheetsToQueries"
                + " WHERE sheetsToQueries.materializedQueryId = :materializedQueryId"
                + " AND sheetsToQueries.viewId = :viewId";

        TypedQuery<MaterializedSheetsToQueriesEntity> typedQuery =
                        m_entityManager.createQuery(query, MaterializedSheetsToQueriesEntity.class)
                                       .setParameter("materializedQueryId", materializedQueryId)
                                       .setParameter("viewId", viewId);

        // The full list is fetched instead of calling getSingleResult. No match then gives null
        // rather than NoResultException, and several matches give the first row rather than
        // NonUniqueResultException.
        List<MaterializedSheetsToQueriesEntity> results = typedQuery.getResultList();

        return results.isEmpty() ? null : results.iterator().next();
    }

    @Override
    @Transactional
    public int deleteOrphanedEntries() {
        // Flushes pending changes so that status rows or links persisted earlier in this
        // transaction are visible to the native SQL, which reads the tables directly. Without the
        // flush, a status row that is not yet written could let its links be deleted.
        m_entityManager.flush();

        // Uses table and column names, not entity names. A link is removed when no status row
        // shares its view_id: links for view 7 go once materialized_views_sheet_status has no row
        // with view_id 7.
        String query = "DELETE FROM materialized_sheets_to_queries "
                + "sheetsToQueries WHERE NOT EXISTS ("
                + "SELECT 1 FROM materialized_views_sheet_status status "
                + "WHERE " + "status.view_id = sheetsToQueries.view_id)";

        // Returns the number of rows the database deleted.
        return m_entityManager.createNativeQuery(query).executeUpdate();
    }

    @Override
    @Transactional
    public int deleteEntriesOfSite(int siteId) {
        String query = "DELETE from MaterializedSheetsToQueriesEntity sheetsToQueries"
                        + " WHERE sheetsToQueries.siteId = :siteId";

        // Returns the count of deleted rows for the site; zero if the site has none.
        return m_entityManager.createQuery(query).setParameter("siteId", siteId).executeUpdate();
    }

    @Override
    @Transactional
    public int deleteEntriesByViewIdsAndQueryIds(Collection<Integer> viewIds,
                                             Collection<Integer> queryIds) {
        // A null or empty collection returns 0 without a query, because an empty IN list is
        // invalid SQL on many databases. Rows must match both sets: views {1,2} with queries {5}
        // delete links (1,5) and (2,5).
        if (CollectionUtils.isEmpty(queryIds) || CollectionUtils.isEmpty(viewIds)) {
            return 0;
        }

        String query = "DELETE from MaterializedSheetsToQueriesEntity sheetsToQueries"
                        + " WHERE sheetsToQueries.materializedQueryId IN :queryIds"
                        + " AND sheetsToQueries.viewId IN :viewIds";

        return m_entityManager.createQuery(query)
                                 .setParameter("queryIds", queryIds)
                                 .setParameter("viewIds", viewIds)
                                 .executeUpdate();
    }

    @Override
    @Transactional
    public int deleteEntriesByQueryIds(Collection<Integer> queryIds) {
        // Same null-or-empty guard as above; returns 0 without touching the database.
        if (CollectionUtils.isEmpty(queryIds)) {
            return 0;
        }

        String query = "DELETE from MaterializedSheetsToQueriesEntity sheetsToQueries"
                        + " WHERE sheetsToQueries.materializedQueryId IN :queryIds";

        return m_entityManager.createQuery(query).setParameter("queryIds", queryIds).executeUpdate();
    }
}
