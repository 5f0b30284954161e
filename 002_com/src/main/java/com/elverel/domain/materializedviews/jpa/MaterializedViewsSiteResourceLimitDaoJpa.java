/*
 * Looks up the resource limit record of a site through a JPQL query on
 * MaterializedViewsSiteResourceLimitEntity, using the entity manager inherited from BaseDaoJpa.
 */
package com.elverel.domain.materializedviews.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSiteResourceLimitDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSiteResourceLimitEntity;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The JPA implementation of the DAO for accessing site resource limits
 */
@Repository
public class MaterializedViewsSiteResourceLimitDaoJpa extends BaseDaoJpa<MaterializedViewsSiteResourceLimitEntity> implements IMaterializedViewsSiteResourceLimitDao {

  protected MaterializedViewsSiteResourceLimitDaoJpa() {
    super(MaterializedViewsSiteResourceLimitEntity.class);
  }

  /**
   * Runs in a read-only transaction, and an exception thrown here does not mark that transaction
   * for rollback.
   */
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public MaterializedViewsSiteResourceLimitEntity findBySiteId(int siteId) {
    String query = "SELECT sheetLimit FROM MaterializedViewsSiteResourceLimitEntity sheetLimit"
                   + " WHERE sheetLimit.siteId = :siteId";

    final TypedQuery<MaterializedViewsSiteResourceLimitEntity> q = m_entityManager.createQuery(query, MaterializedViewsSiteResourceLimitEntity.class)
    .setParameter("siteId", siteId);
    // Returns null when the site has no limit record. If several exist, the first row returned is
    // used, and because there is no ORDER BY the database decides which row that is.
    return q.getResultList().stream().findFirst().orElse(null);
  }
}
