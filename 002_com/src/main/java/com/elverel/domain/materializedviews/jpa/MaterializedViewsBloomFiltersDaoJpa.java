/*
 * Looks up stored bloom filter rows, held as MaterializedViewsBloomFiltersEntity, through the
 * m_entityManager inherited from BaseDaoJpa. There is one lookup by filter type and one that lists
 * every row. Neither method declares its own transaction annotation, so each runs in whatever
 * transaction its caller provides.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsBloomFiltersDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsBloomFiltersEntity;

import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class MaterializedViewsBloomFiltersDaoJpa extends BaseDaoJpa<MaterializedViewsBloomFiltersEntity> implements IMaterializedViewsBloomFiltersDao {

    protected MaterializedViewsBloomFiltersDaoJpa() {
        // Passes the entity class to the base DAO for its generic operations.
        super(MaterializedViewsBloomFiltersEntity.class);
    }

    @Override
    public MaterializedViewsBloomFiltersEntity findByBloomFilterType(short bloomFilterType) {
        String query = "SELECT materializedViewsBloomFilters"
                + " FROM MaterializedViewsBloomFiltersEntity materializedViewsBloomFilters"
                + " WHERE materializedViewsBloomFilters.bloomFilterType = :bloomFilterType";

        TypedQuery<MaterializedViewsBloomFiltersEntity> typedQuery = m_entityManager.createQuery(query, MaterializedViewsBloomFiltersEntity.class)
                .setParameter("bloomFilterType", bloomFilterType);

        List<MaterializedViewsBloomFiltersEntity> results = typedQuery.getResultList();

        // Returns null when no row has the type. If several rows share a type, the first row of an
        // unordered result is returned, so which one is not fixed.
        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public List<MaterializedViewsBloomFiltersEntity> getAllBloomFilters() {
        // Has no WHERE or ORDER BY clause: every row comes back in the order the database gives,
        // and an empty table yields an empty list.
        String query = "SELECT materializedViewsBloomFilters"
                + " FROM MaterializedViewsBloomFiltersEntity materializedViewsBloomFilters";

        TypedQuery<MaterializedViewsBloomFiltersEntity> typedQuery = m_entityManager.createQuery(query, MaterializedViewsBloomFiltersEntity.class);
        return typedQuery.getResultList();
    }
}
