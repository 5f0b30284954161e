/*
 * Implements the background-job cancel DAO on JPA. Lookups by job id go through the base class's
 * single-result query helper. The age-based purge builds a bulk JPQL delete on the inherited
 * entity manager and returns the row count.
 */
package com.elverel.domain.backgroundjobs.jpa;

import com.google.common.base.Preconditions;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;
import com.elverel.domain.backgroundjobs.dao.IBackgroundJobCancelDao;

import java.util.Date;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class BackgroundJobCancelDaoJpa extends BaseDaoJpa<BackgroundJobCancelEntity> implements IBackgroundJobCancelDao {
  /**
   * Passes the entity class so the base DAO knows which entity type it manages.
   */
  protected BackgroundJobCancelDaoJpa() {
    super(BackgroundJobCancelEntity.class);
  }

  @Override
       public BackgroundJobCancelEntity findByBackgroundJobId(int backgroundJobId) {
    // The ?1 placeholder binds the first element of the array. The result is taken as a
    // BackgroundJobCancelEntity, which relies on the select returning only such rows.
    return queryForSingleResult("select backgroundJobCancel from BackgroundJobCancelEntity backgroundJobCancel "
        + "where backgroundJobCancel.backgroundJobId = ?1 ", new Object[]{backgroundJobId});
  }

  @Override
  public int deleteCancelRequestsCreatedBefore(Date date) {
    // A null cutoff fails here with a NullPointerException before any query is built.
    Preconditions.checkNotNull(date);
    Query query = m_entityManager.createQuery(
          "DELETE FROM BackgroundJobCancelEntity backgroundJobCancel WHERE backgroundJobCancel.createdAt < :date");
    query.setParameter("date", date);
    // Runs as one bulk delete and returns the number of rows removed. The comparison is strict, so
    // a request created exactly at the cutoff is kept.
    return query.executeUpdate();
  }
}
