/*
 * Implements IMruListDao with JPA. The finders use JPQL through BaseDaoJpa helpers with positional
 * parameters. Each delete runs as a bulk statement, which skips the persistence context. For that
 * reason each delete first flushes pending changes, and instances already loaded are not evicted
 * by it.
 */
package com.elverel.domain.content.recents.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.recents.ObjectType;
import com.elverel.domain.content.recents.dao.IMruListDao;
import com.elverel.domain.content.recents.entity.MruList;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class MruListDaoJpa extends BaseDaoJpa<MruList> implements IMruListDao {

  /**
   * Constructor to pass the entity class type to the parent class.
   */
  protected MruListDaoJpa() {
    super(MruList.class);
  }

  //------------------------------------------------------------------------------------------------------------------
  //  Finders.
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public MruList findByUserIdAndType(int userId, ObjectType listType) {
    return (MruList) queryForSingleResult("SELECT l from MruList l WHERE l.userId = ?1 AND l.listType = ?2", new Object[]{userId, listType});
  }

  @Override
  public List<MruList> findByUser(int userId) {
    return queryForMultipleResults("Select l from MruList l WHERE  l.userId = ?1", new Object[]{userId});
  }

  @Override
  public void deleteByUserId(int userId) {
    // Flushing first writes any pending inserts or updates, so the bulk delete sees them and a
    // later flush does not rewrite rows already deleted.
    m_entityManager.flush();
    m_entityManager
      .createQuery("DELETE FROM MruList l WHERE l.userId = :userId")
      .setParameter("userId", userId)
      .executeUpdate();
  }

  @Override
  public void cleanRecordsForSite(int siteId) {
    m_entityManager.flush();
    // Only mru_lists rows are removed here; entries keep their own site_id and are removed
    // separately by MruListEntryDaoJpa.cleanRecordsForSite.
    Query query = m_entityManager.createNativeQuery("DELETE FROM mru_lists WHERE site_id = :siteId");
    query.setParameter("siteId", siteId);
    query.executeUpdate();
  }
}
