/*
 * Reads, creates, updates and deletes data quality trigger records through JPA, and every query is
 * restricted to one site id, so rows from other sites never match. Single lookups go by numeric id
 * or by the random UUID assigned at creation. List lookups go by content id and content type,
 * either for one content item or for several at once grouped into a map. Creation persists a new
 * entity through the base class, while update and delete run bulk JPQL statements and return the
 * number of rows affected.
 */
package com.elverel.domain.dataquality.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.dataquality.dao.IDataQualityTriggerDao;
import com.elverel.domain.dataquality.entity.DataQualityTriggerEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class DataQualityTriggerDaoJpa extends BaseDaoJpa<DataQualityTriggerEntity> implements IDataQualityTriggerDao {

  protected DataQualityTriggerDaoJpa() {
    super(DataQualityTriggerEntity.class);
  }
  
  @Override
  @Transactional
  public DataQualityTriggerEntity getDataQualityTrigger(int siteId, long id) {
    TypedQuery<DataQualityTriggerEntity> query = m_entityManager.createQuery(
      "SELECT dqt FROM DataQualityTriggerEntity dqt " +
      " WHERE dqt.siteId = :siteId AND dqt.id = :id", DataQualityTriggerEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("id", id);
    // getSingleResult throws NoResultException when no trigger has this id on this site, and
    // NonUniqueResultException when more than one matches, so callers get an exception for a
    // missing row, not null.
    return query.getSingleResult();
  }
  
  @Override
  @Transactional
  public DataQualityTriggerEntity getDataQualityTrigger(int siteId, UUID luid) {
    TypedQuery<DataQualityTriggerEntity> query = m_entityManager.createQuery(
      "SELECT dqt FROM DataQualityTriggerEntity dqt " +
      " WHERE dqt.siteId = :siteId AND dqt.luid = :luid", DataQualityTriggerEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("luid", luid);
    // Same rule as the id lookup: a luid absent for this site throws rather than returning null.
    return query.getSingleResult();
  }
  
  @Override
  @Transactional
  public List<DataQualityTriggerEntity> getDataQualityTriggers(int siteId, int contentId, String contentType) {
    TypedQuery<DataQualityTriggerEntity> query = m_entityManager.createQuery(
      "SELECT dqt FROM DataQualityTriggerEntity dqt " +
      " WHERE dqt.siteId = :siteId AND dqt.contentId = :contentId AND dqt.contentType = :contentType", DataQualityTriggerEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("contentId", contentId);
    query.setParameter("contentType", contentType);
    // Yields an empty list, not null, when nothing matches.
    return query.getResultList();
  }

  @Override
  @Transactional
  public Map<Integer, List<DataQualityTriggerEntity>> getDataQualityTriggers(int siteId, Collection<Integer> contentIds,
      String contentType) {
    TypedQuery<DataQualityTriggerEntity> query = m_entityManager.createQuery(
      "SELECT dqt FROM DataQualityTriggerEntity dqt" +
      " WHERE dqt.siteId = :siteId AND dqt.contentType = :contentType AND dqt.contentId IN (:contentIds)", DataQualityTriggerEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("contentType", contentType);
    query.setParameter("contentIds", contentIds);
    List<DataQualityTriggerEntity> entities = query.getResultList();
    // groupingBy keys each list by contentId, so a requested id with no triggers gets no key at
    // all and callers must treat a missing key as empty; for example, contentIds {5, 9} with two
    // triggers on 5 gives {5=[t1, t2]}.
    return entities.stream()
                   .filter(Objects::nonNull)
                   .collect(Collectors.groupingBy(DataQualityTriggerEntity::getContentId));
  }
  
  @Override
  @Transactional
  public DataQualityTriggerEntity createDataQualityTrigger(int siteId, int contentId, String contentType, int userId,
      String userDisplayName, String message, String triggerType, boolean isActive, boolean isSevere) {
    // Set created/updated timestamps and properties
    Date date = new Date();

    // Use entity manager to add a new DataQualityTriggerEntity
    DataQualityTriggerEntity entity = new DataQualityTriggerEntity();
    // The luid is set here before persist, so the returned entity can be looked up by UUID
    // straight away.
    entity.setLuid(UUID.randomUUID());
    entity.setSiteId(siteId);
    entity.setContentId(contentId);
    entity.setContentType(contentType);
    entity.setUserId(userId);
    entity.setUserDisplayName(userDisplayName);
    entity.setMessage(message);
    entity.setTriggerType(triggerType);
    entity.setIsActive(isActive);
    // Both timestamps share one Date instance, so a new trigger starts with createdAt equal to
    // updatedAt.
    entity.setCreatedAt(date);
    entity.setUpdatedAt(date);
    entity.setIsSevere(isSevere);
    super.persist(entity);

    return entity;
  }

  /**
   * As a bulk JPQL update this writes straight to the database, so an entity already loaded in the
   * current persistence context keeps its old values. contentId, contentType, triggerType and
   * createdAt are never changed here. The result is 0 when the id does not exist on this site.
   */
  @Override
  @Transactional
  public int updateDataQualityTrigger(int siteId, long id, int userId, String userDisplayName, String message,
      boolean isActive, boolean isSevere) {
    // Set updated timestamps
    Date now = new Date();

    // Use entity manager to update an existing DataQualityTriggerEntity
    return m_entityManager.createQuery(
      "UPDATE DataQualityTriggerEntity dqt " +
      " SET dqt.userId = :userId, dqt.userDisplayName = :userDisplayName, dqt.message = :message, " +
      " dqt.isActive = :isActive, dqt.updatedAt = :now, dqt.isSevere = :isSevere " +
      " WHERE dqt.siteId = :siteId AND dqt.id =:id")
      .setParameter("userId", userId)
      .setParameter("userDisplayName", userDisplayName)
      .setParameter("message", message)
      .setParameter("isActive", isActive)
      .setParameter("now", now)
      .setParameter("isSevere", isSevere)
      .setParameter("siteId", siteId)
      .setParameter("id", id)
      .executeUpdate();
  }
  
  /**
   * Returns the deleted row count, 0 when the id is absent for this site; being a bulk delete, it
   * leaves any already loaded entity in the persistence context untouched.
   */
  @Override
  @Transactional
  public int deleteDataQualityTrigger(int siteId, long id) {
    // Use entity manager to delete an existing DataQualityTriggerEntity
    return m_entityManager.createQuery(
      "DELETE FROM DataQualityTriggerEntity dqt " +
      " WHERE dqt.siteId = :siteId AND dqt.id = :id")
      .setParameter("siteId", siteId)
      .setParameter("id", id)
      .executeUpdate();
  }

  /**
   * Removes every trigger for one content item and type on the site and returns how many went,
   * which may be 0.
   */
  @Override
  @Transactional
  public int deleteDataQualityTriggers(int siteId, int contentId, String contentType) {
    // Use entity manager to delete all DataQualityTriggerEntity for a contentId
    return m_entityManager.createQuery(
      "DELETE FROM DataQualityTriggerEntity dqt " +
      " WHERE dqt.siteId = :siteId AND dqt.contentId = :contentId AND dqt.contentType = :contentType")
      .setParameter("siteId", siteId)
      .setParameter("contentId", contentId)
      .setParameter("contentType", contentType)
      .executeUpdate();
  }
}
