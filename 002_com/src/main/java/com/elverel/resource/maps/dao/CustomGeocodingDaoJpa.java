package com.elverel.resource.maps.dao;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.resource.maps.ICustomGeocodingDescriptor;
import com.elverel.resource.maps.entity.CustomGeocodingDescriptor;
import com.elverel.resource.usage.ResourceType;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Dao for custom geocoding databases.
 */
@Repository
public class CustomGeocodingDaoJpa extends BaseDaoJpa<CustomGeocodingDescriptor> {
  /**
   * One hour, which is 3,600,000 ms.
   */
  private static final long NEW_DB_GRACE_PERIOD_MS = TimeUnit.HOURS.toMillis(1);

  CustomGeocodingDaoJpa() {
    super(CustomGeocodingDescriptor.class);
  }

  /**
   * Creates a geocoding entry for the given site and SOS id.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public CustomGeocodingDescriptor createEntry(int siteId, String sosId, long size) {
    // Site id 0 and a null or empty SOS id are rejected with IllegalArgumentException before
    // anything is persisted.
    Preconditions.checkArgument(siteId != 0);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(sosId));

    CustomGeocodingDescriptor entity = new CustomGeocodingDescriptor(siteId, sosId, size);
    persist(entity);
    return entity;
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<SosItemIdentifier> getAllSosIds() {
    return fillSosItemIdentifierList(m_entityManager.createQuery("SELECT e.sosId, e.siteId FROM CustomGeocodingDescriptor e", Object[].class).getResultList());
  }

  /**
  * Deletes custom geocoding databases older than the grace period that are not referenced by resource_usage rows.
  *
  * Returns a list of geocoding sos item identifiers for those resources that were deleted.
  */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<SosItemIdentifier> reapUnusedDatabases() {
    // flush ensures that the code below reflects real work that is done on the entity, not what has been cached from
    // the DB
    m_entityManager.flush();
    // Rows created within the last hour are kept even when nothing references them, so an entry
    // whose resource_usage row does not exist yet is not reaped. At 12:00 the cutoff is 11:00, and
    // only rows created at or before 11:00 qualify.
    Date createdBefore = Date.from(Instant.now().minusMillis(NEW_DB_GRACE_PERIOD_MS));
    // Deleting and reporting the removed rows happen in one statement. RETURNING yields sos_id
    // before site_id, the order fillSosItemIdentifierList reads.
    List<Object[]> list = m_entityManager.createNativeQuery(
            "DELETE FROM geocoding " +
                "WHERE created_at <= :createdBefore " +
                "  AND NOT EXISTS(" +
                    "SELECT 1 " +
                    "FROM resource_usage                  " +
                    "WHERE resource_type = :resourceType " +
                        "AND resource_id = geocoding.id" +
                ")" +
            "RETURNING sos_id, site_id")
        .setParameter("createdBefore", createdBefore)
        .setParameter("resourceType", ResourceType.Geocoding.getId())
        .getResultList();
    return fillSosItemIdentifierList(list);
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public ICustomGeocodingDescriptor findEntryBySosId(String sosId) {
    return queryForSingleResult(" SELECT e FROM CustomGeocodingDescriptor e WHERE e.sosId = ?1", sosId);
  }

  private List<SosItemIdentifier> fillSosItemIdentifierList(List<Object[]> list) {
    // Each row must hold the SOS id at index 0 and the site id, as an Integer, at index 1. Both
    // queries in this class select in that order.
    return list.stream().map(result -> new SosItemIdentifier(new SosSiteContext((Integer)result[1]), (String)result[0])).collect(Collectors.toList());
  }
}
