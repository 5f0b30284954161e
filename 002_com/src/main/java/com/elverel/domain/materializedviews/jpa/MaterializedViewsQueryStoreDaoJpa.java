/*
 * Reads and deletes stored query records, held as MaterializedViewsQueryStoreEntity rows, through
 * the JPA entity manager inherited from BaseDaoJpa. Lookups filter either by workbook and save
 * time or by hash index. The delete removes every record saved at or after a cutoff. Each method
 * builds its own JPQL query and binds named parameters, so the entity manager is the only state
 * the calls share.
 */
package com.elverel.domain.materializedviews.jpa;

import com.google.common.collect.Maps;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsQueryStoreDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsQueryStoreEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The JPA implementation of the DAO for accessing tableau server queries during planning
 * of materialized views
 */
@Repository
public class MaterializedViewsQueryStoreDaoJpa extends BaseDaoJpa<MaterializedViewsQueryStoreEntity> implements IMaterializedViewsQueryStoreDao {

  protected MaterializedViewsQueryStoreDaoJpa() {
    super(MaterializedViewsQueryStoreEntity.class);
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<MaterializedViewsQueryStoreEntity> getByWorkbookLuid(String workbookLuid, Date earliest) {
    // Both conditions must hold. The savedAt bound is inclusive, so a record saved exactly at
    // earliest is returned. The query has no ORDER BY, so the database decides the order of the
    // results.
    final TypedQuery<MaterializedViewsQueryStoreEntity> query = m_entityManager.createQuery(
        "SELECT materializedViewsQueryStore FROM MaterializedViewsQueryStoreEntity materializedViewsQueryStore " +
            "WHERE workbookLuid = :workbookLuid AND savedAt >= :earliest", MaterializedViewsQueryStoreEntity.class);
    query.setParameter("workbookLuid", workbookLuid);
    query.setParameter("earliest", earliest);
    return query.getResultList();
  }

  @Override
  @Transactional
  public int deleteQueriesSince(Date earliest) {
    // A bulk JPQL delete runs straight against the database and bypasses the persistence context.
    // Entities already loaded stay in that context after the delete even though their rows are
    // gone.
    m_entityManager.flush();   // Make sure the JPA context has executed all updates to sync it with database
    // Removes rows saved at or after earliest, which keeps the older records rather than the newer
    // ones, and returns the number of rows deleted.
    return m_entityManager.createQuery(
        "DELETE FROM MaterializedViewsQueryStoreEntity materializedViewsQueryStore " +
            "WHERE materializedViewsQueryStore.savedAt >= :earliest").
            setParameter("earliest", earliest).executeUpdate();
  }

  @Override
  public Map<String, MaterializedViewsQueryStoreEntity> findByHashIndices(Collection<String> hashes) {
    final TypedQuery<MaterializedViewsQueryStoreEntity> query = m_entityManager.createQuery(
        "SELECT materializedViewsQueryStore FROM MaterializedViewsQueryStoreEntity materializedViewsQueryStore "
            + "WHERE hashIndex in (:hashes)",
        MaterializedViewsQueryStoreEntity.class);
    query.setParameter("hashes", hashes);
    List<MaterializedViewsQueryStoreEntity> entities = query.getResultList();
    // Results are keyed by hash index, and if two records share a hash index, the one put last
    // wins. A requested hash with no matching record gets no key, so callers must handle missing
    // keys.
    Map<String, MaterializedViewsQueryStoreEntity> result = Maps.newHashMap();
    if (entities != null) {
      entities.forEach(e -> result.put(e.getHashIndex(), e));
    }
    return result;
  }
}
