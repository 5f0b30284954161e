/*
 * Stores and queries data update job artifacts through JPA, using JPQL against the entity and
 * native SQL against the data_update_job_artifacts table. Each artifact has a numeric state.
 * Writes move rows between states by id, a reaper bulk-deletes DELETED rows, and read methods
 * return names or ids of ACTIVE or DELETED rows. The transactional read methods flush the
 * inherited entity manager first, so pending persists and updates are visible to their queries.
 */
package com.elverel.domain.extracts.dataupdate.artifacts.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;
import com.elverel.domain.extracts.dataupdate.artifacts.dao.IDataUpdateJobArtifactDao;
import com.elverel.domain.extracts.dataupdate.artifacts.entity.DataUpdateJobArtifactEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data Access layer implementation.
 *
 */
@Repository
public class DataUpdateJobArtifactDaoJpa extends BaseDaoJpa<DataUpdateJobArtifactEntity> implements
    IDataUpdateJobArtifactDao {

  /**
   * Creates Data update JPA Dao object.
   */
  protected DataUpdateJobArtifactDaoJpa() {
    super(DataUpdateJobArtifactEntity.class);
  }

  @Override
  public DataUpdateJobArtifactEntity createEntry(String name, long size, int siteId,
      IDataUpdateJobArtifact.FileType fileType, int jobId) {
    DataUpdateJobArtifactEntity artifactEntity =
        new DataUpdateJobArtifactEntity(name, size, siteId, fileType, jobId);
    // The caller gets back the same instance that was persisted, so it stays managed in the
    // current persistence context.
    persist(artifactEntity);
    return artifactEntity;
  }

  @Override
  public int setArtifactsStateByIds(Collection<Integer> ids, IDataUpdateJobArtifact.State state) {
    // A native bulk update skips the persistence context, so entities already loaded keep their
    // old state and updatedAt. The state is stored as its numeric value, updated_at is set to the
    // JVM's current time, and the result is the number of rows changed.
    return m_entityManager.createNativeQuery(
        "UPDATE data_update_job_artifacts SET state = :state,"
      + "     updated_at = :updatedAt WHERE id IN (:ids)")
        .setParameter("state", state.getValue())
        .setParameter("updatedAt", new Date())
        .setParameter("ids", ids)
        .executeUpdate();
  }

  @Override
  public int reapDeletedArtifacts() {
    // A JPQL bulk delete that returns the number of rows removed. Like the update above, it does
    // not detach or change managed entities.
    return m_entityManager.createQuery("DELETE FROM DataUpdateJobArtifactEntity e "
                                     + "WHERE e.state = :state")
            .setParameter("state", IDataUpdateJobArtifact.State.DELETED.getValue())
            .executeUpdate();
  }

  @Override
  public List<Integer> getArtifactIdsByJobIds(Collection<Integer> jobIds) {
    // Ids come back in ascending order, so the result is the same across calls for unchanged data.
    TypedQuery<Integer> query = m_entityManager.createQuery(
        "SELECT e.id FROM DataUpdateJobArtifactEntity e "
      + "WHERE e.jobId IN (:jobIds) ORDER BY e.id",
        Integer.class);
    query.setParameter("jobIds", jobIds);
    return ensureNotNull(query.getResultList());
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public List<Object[]> getAllActiveNamesWithSiteInfoPaged(int startId, int pageSize) {
    // Flush pending changes so the query sees them
    m_entityManager.flush();

    // Keyset pagination: rows with id above startId, at most pageSize of them.
    // Each row is an Object[] of (name, site_id, id).
    Query query = m_entityManager.createNativeQuery(
        "SELECT name, site_id, id FROM data_update_job_artifacts "
      + "WHERE state = :state AND id > :startId "
      + "ORDER BY id");

    // Keyset paging: the caller passes the last id of the previous page. For example, if a page
    // ended at id 250, startId 250 returns the next rows with id above 250, and setMaxResults caps
    // them at pageSize.
    query.setParameter("state", com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact.State.ACTIVE.getValue());
    query.setParameter("startId", startId);
    query.setMaxResults(pageSize);

    // The raw list is returned unchecked; the element types inside each Object[] depend on the
    // JDBC driver's column mapping.
    return query.getResultList();
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public List<String> getAllActiveNames() {
    // Flush pending changes so the query sees them
    m_entityManager.flush();

    // There is no ORDER BY, so name order is unspecified.
    TypedQuery<String> query = m_entityManager.createQuery(
        "SELECT e.name FROM DataUpdateJobArtifactEntity e WHERE e.state = :state",
        String.class);
    query.setParameter("state", com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact.State.ACTIVE.getValue());
    return query.getResultList();
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public List<String> getNamesOfActiveArtifactsCreatedAfter(Date createdAt) {
    // Flush pending changes so the query sees them
    m_entityManager.flush();

    // The bound is inclusive, so an artifact created exactly at createdAt is included.
    TypedQuery<String> query = m_entityManager.createQuery(
        "SELECT e.name FROM DataUpdateJobArtifactEntity e "
            + "WHERE e.createdAt >= :createdAt AND e.state = :state",
        String.class);
    query.setParameter("createdAt", createdAt);
    // Only active artifacts
    query.setParameter("state", IDataUpdateJobArtifact.State.ACTIVE.getValue());
    return ensureNotNull(query.getResultList());
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public List<String> getNamesOfArtifactsDeletedAfter(Date lastUpdatedTime) {
    // Flush pending changes so the query sees them
    m_entityManager.flush();

    // Matches on updatedAt, which setArtifactsStateByIds refreshes when marking rows DELETED.
    // Names disappear from this result once reapDeletedArtifacts removes the rows.
    TypedQuery<String> query = m_entityManager.createQuery(
        "SELECT e.name FROM DataUpdateJobArtifactEntity e "
      + "WHERE e.updatedAt >= :lastUpdatedTime AND e.state = :state",
        String.class);
    query.setParameter("lastUpdatedTime", lastUpdatedTime);
    query.setParameter("state", IDataUpdateJobArtifact.State.DELETED.getValue());
    return ensureNotNull(query.getResultList());
  }

  /**
   * Turns a null result into an empty mutable list, so callers never receive null.
   */
  private static <T> List<T> ensureNotNull(List<T> list) {
    return list == null ? new ArrayList<T>() : list;
  }
}
