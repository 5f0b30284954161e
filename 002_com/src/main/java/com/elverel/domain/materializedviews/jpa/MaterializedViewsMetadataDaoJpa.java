/*
 * Finds and deletes metadata rows by their key string through the entity manager inherited from
 * BaseDaoJpa. The lookup has no @Transactional annotation, while the delete runs in a transaction
 * and reports how many rows it removed.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsMetadataDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsMetadataEntity;

import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA-based DAO for materialized views level metadata.
 */
@Repository
public class MaterializedViewsMetadataDaoJpa extends BaseDaoJpa<MaterializedViewsMetadataEntity>
    implements IMaterializedViewsMetadataDao
{
  public MaterializedViewsMetadataDaoJpa()
  {
    super(MaterializedViewsMetadataEntity.class);
  }

  @Override
  public MaterializedViewsMetadataEntity findByKey(String key)
  {
    final String queryString = "SELECT materializedViewsMetadata " +
        "FROM MaterializedViewsMetadataEntity materializedViewsMetadata WHERE " +
        "materializedViewsMetadata.key = :key";
    final TypedQuery<MaterializedViewsMetadataEntity> typedQuery = m_entityManager.createQuery(queryString, MaterializedViewsMetadataEntity.class)
        .setParameter("key", key);
    List<MaterializedViewsMetadataEntity> results = typedQuery.getResultList();
    // Unlike getSingleResult, this returns null when the key is missing instead of throwing. When
    // several rows share the key, it takes the first one, and the query sets no order.
    return results.isEmpty() ? null : results.get(0);
  }

  @Override
  @Transactional
  public int deleteByKey(String key)
  {
    final String queryString = "DELETE FROM MaterializedViewsMetadataEntity " +
        "materializedViewsMetadata WHERE materializedViewsMetadata.key = :key";
    // Returns the count of deleted rows, which is 0 for an unknown key. Unlike the connection DAO,
    // nothing is flushed first, and entities already loaded are not removed from the persistence
    // context.
    return m_entityManager.createQuery(queryString)
        .setParameter("key", key)
        .executeUpdate();
  }
}
