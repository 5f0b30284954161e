/*
 * JPA repository for command-job mappings that finds and bulk-deletes rows by background job id.
 * It runs JPQL through the entity manager inherited from the base DAO.
 */
package com.elverel.domain.extractdata.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extractdata.dao.ICommandJobMappingDao;
import com.elverel.domain.extractdata.entity.CommandJobMapping;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CommandJobMappingDaoJpa extends BaseDaoJpa<CommandJobMapping> implements ICommandJobMappingDao {

  protected CommandJobMappingDaoJpa() {
    super(CommandJobMapping.class);
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public CommandJobMapping getCommandJopMappingByBackgroundJobId(int backgroundJobId) {
    return getCommandJopMappingInTransaction(this, backgroundJobId);
  }

  @Override
  public void deleteByBackgroundJobId(int backgroundJobId) {
    // Pending changes are flushed first because the bulk JPQL delete runs directly in the database
    // and skips the persistence context. It needs an active transaction, or JPA throws
    // TransactionRequiredException.
    m_entityManager.flush();
    String sql = "DELETE FROM CommandJobMapping mp "
                    + "WHERE mp.backgroundJobId = :backgroundJobId";
    Query query = m_entityManager.createQuery(sql);
    query.setParameter("backgroundJobId", backgroundJobId);
    query.executeUpdate();
  }

  // Runs inside the transaction opened by getCommandJopMappingByBackgroundJobId.
  protected static CommandJobMapping getCommandJopMappingInTransaction(CommandJobMappingDaoJpa dao, int backgroundJobId) {
    String sql = "SELECT mp FROM CommandJobMapping mp WHERE mp.backgroundJobId = :backgroundJobId ";
    TypedQuery<CommandJobMapping> query = dao.m_entityManager.createQuery(sql, CommandJobMapping.class);
    query.setParameter("backgroundJobId", backgroundJobId);
    // getSingleResult throws NoResultException when no row matches and NonUniqueResultException
    // when several rows match.
    return query.getSingleResult();
  }
}
