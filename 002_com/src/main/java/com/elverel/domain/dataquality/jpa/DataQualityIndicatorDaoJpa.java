/*
 * Stores and queries data quality indicators tied to one piece of content on a site. Lookups by id
 * or luid run a JPQL select and pass the list to firstOrNull. The methods that take one content id
 * wrap it in a set and call their set-based twins, so each short-circuit lives in one place.
 * Creates persist a built entity, while updates and deletes are bulk JPQL statements that report
 * how many rows they touched.
 */
package com.elverel.domain.dataquality.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.dataquality.dao.IDataQualityIndicatorDao;
import com.elverel.domain.dataquality.entity.DataQualityIndicatorEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every query filters on siteId, so no method here reads or changes another site's indicators.
 * Unlike the trigger DAO, a lookup by id or luid answers null when nothing matches: the service
 * turns null into its not-found error.
 */
@Repository
public class DataQualityIndicatorDaoJpa extends BaseDaoJpa<DataQualityIndicatorEntity> implements IDataQualityIndicatorDao {

  protected DataQualityIndicatorDaoJpa() {
    super(DataQualityIndicatorEntity.class);
  }

  @Override
  @Transactional
  public DataQualityIndicatorEntity getDataQualityIndicator(int siteId, long id) {
    TypedQuery<DataQualityIndicatorEntity> query = m_entityManager.createQuery(
      "SELECT dqi FROM DataQualityIndicatorEntity dqi " +
      " WHERE dqi.siteId = :siteId AND dqi.id = :id", DataQualityIndicatorEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("id", id);
    // getResultList is used instead of getSingleResult, which throws NoResultException when
    // nothing matches. Here an empty list becomes null, and if several rows matched, the first is
    // kept.
    return firstOrNull(query.getResultList());
  }

  @Override
  @Transactional
  public DataQualityIndicatorEntity getDataQualityIndicator(int siteId, UUID luid) {
    TypedQuery<DataQualityIndicatorEntity> query = m_entityManager.createQuery(
      "SELECT dqi FROM DataQualityIndicatorEntity dqi " +
      " WHERE dqi.siteId = :siteId AND dqi.luid = :luid", DataQualityIndicatorEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("luid", luid);
    return firstOrNull(query.getResultList());
  }

  /**
   * An empty type set matches no indicator (the service passes the names of the asked categories).
   */
  @Override
  @Transactional
  public Collection<DataQualityIndicatorEntity> getDataQualityIndicators(int siteId, int contentId, String contentType,
      Set<String> dataQualityIndicatorTypes) {
    // Set.of wraps the single id in an immutable one-element set. This routes the call through the
    // set version, so its empty-types check applies here too.
    return getDataQualityIndicators(siteId, Set.of(contentId), contentType, dataQualityIndicatorTypes);
  }

  @Override
  @Transactional
  public Collection<DataQualityIndicatorEntity> getDataQualityIndicators(int siteId, Set<Integer> contentIds,
      String contentType, Set<String> dataQualityIndicatorTypes) {
    // Returning early skips the database call and keeps an empty collection out of the IN clauses.
    // For example, contentIds {5} with no types gives an empty list, not a query.
    if (contentIds.isEmpty() || dataQualityIndicatorTypes.isEmpty()) {
      return Collections.emptyList();
    }
    TypedQuery<DataQualityIndicatorEntity> query = m_entityManager.createQuery(
      "SELECT dqi FROM DataQualityIndicatorEntity dqi" +
      " WHERE dqi.siteId = :siteId AND dqi.contentType = :contentType AND dqi.contentId IN (:contentIds)" +
      " AND dqi.dataQualityType IN (:types)", DataQualityIndicatorEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("contentType", contentType);
    query.setParameter("contentIds", contentIds);
    query.setParameter("types", dataQualityIndicatorTypes);
    return query.getResultList();
  }

  /**
   * As in the trigger DAO, the content comes before the owner (the order the service passes them).
   */
  @Override
  @Transactional
  public DataQualityIndicatorEntity createDataQualityIndicator(int siteId, int contentId, String contentType,
      Integer userId, String userDisplayName, String message, String dataQualityIndicatorType, boolean isActive,
      boolean isSevere, String metadata) {
    // One Date instance feeds both timestamps, so a new row starts with createdAt equal to
    // updatedAt.
    Date date = new Date();
    DataQualityIndicatorEntity entity = new DataQualityIndicatorEntity();
    // The luid is generated here, so callers never supply it. It gives the second lookup key that
    // getDataQualityIndicator(siteId, luid) searches on.
    entity.setLuid(UUID.randomUUID());
    entity.setSiteId(siteId);
    entity.setContentId(contentId);
    entity.setContentType(contentType);
    entity.setUserId(userId);
    entity.setUserDisplayName(userDisplayName);
    entity.setMessage(message);
    entity.setDataQualityType(dataQualityIndicatorType);
    entity.setIsActive(isActive);
    entity.setIsSevere(isSevere);
    entity.setMetadata(metadata);
    entity.setCreatedAt(date);
    entity.setUpdatedAt(date);
    // The entity passed to persist is the one returned, so the caller gets the managed instance
    // with the values set above.
    super.persist(entity);
    return entity;
  }

  /**
   * Bulk JPQL update of the owner, message, type, flags and metadata; the content stays. Returns
   * the rows changed, 0 when the id is not on this site.
   */
  @Override
  @Transactional
  public int updateDataQualityIndicator(int siteId, long id, Integer userId, String userDisplayName, String message,
      String indicatorType, boolean isActive, boolean isSevere, String metadata) {
    // A bulk JPQL update goes straight to the database and skips the persistence context. An
    // entity already loaded in the same EntityManager keeps its old field values until it is
    // refreshed. updatedAt takes the time of this call, and contentId, contentType, luid and
    // createdAt are left unchanged.
    return m_entityManager.createQuery(
      "UPDATE DataQualityIndicatorEntity dqi " +
      " SET dqi.userId = :userId, dqi.userDisplayName = :userDisplayName, dqi.message = :message, " +
      " dqi.dataQualityType = :indicatorType, dqi.isActive = :isActive, dqi.isSevere = :isSevere, " +
      " dqi.metadata = :metadata, dqi.updatedAt = :now " +
      " WHERE dqi.siteId = :siteId AND dqi.id = :id")
      .setParameter("userId", userId)
      .setParameter("userDisplayName", userDisplayName)
      .setParameter("message", message)
      .setParameter("indicatorType", indicatorType)
      .setParameter("isActive", isActive)
      .setParameter("isSevere", isSevere)
      .setParameter("metadata", metadata)
      .setParameter("now", new Date())
      .setParameter("siteId", siteId)
      .setParameter("id", id)
      .executeUpdate();
  }

  @Override
  @Transactional
  public int deleteDataQualityIndicator(int siteId, long id) {
    // The return value is the number of rows removed. It is 0 when no indicator with this id
    // exists on the site.
    return m_entityManager.createQuery(
      "DELETE FROM DataQualityIndicatorEntity dqi WHERE dqi.siteId = :siteId AND dqi.id = :id")
      .setParameter("siteId", siteId)
      .setParameter("id", id)
      .executeUpdate();
  }

  @Override
  @Transactional
  public int deleteDataQualityIndicators(int siteId, int contentId, String contentType) {
    // The single id is wrapped with Set.of so the set-based delete below does the work.
    return deleteDataQualityIndicators(siteId, Set.of(contentId), contentType);
  }

  @Override
  @Transactional
  public int deleteDataQualityIndicators(int siteId, Set<Integer> contentIds, String contentType) {
    // An empty id set returns 0 without running a statement, matching the early return in the
    // set-based getter.
    if (contentIds.isEmpty()) {
      return 0;
    }
    // All indicators of the given content type whose contentId is in the set are removed, whatever
    // their type or active flag. For example, ids {5, 7} delete the indicators of both items and
    // return their combined count.
    return m_entityManager.createQuery(
      "DELETE FROM DataQualityIndicatorEntity dqi " +
      " WHERE dqi.siteId = :siteId AND dqi.contentType = :contentType AND dqi.contentId IN (:contentIds)")
      .setParameter("siteId", siteId)
      .setParameter("contentType", contentType)
      .setParameter("contentIds", contentIds)
      .executeUpdate();
  }

  /**
   * The JPQL selects have no ORDER BY, so when several rows match, which one comes first is up to
   * the database.
   */
  private static DataQualityIndicatorEntity firstOrNull(List<DataQualityIndicatorEntity> entities) {
    return entities.isEmpty() ? null : entities.get(0);
  }
}
