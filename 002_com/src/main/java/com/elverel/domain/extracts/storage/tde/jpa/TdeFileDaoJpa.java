package com.elverel.domain.extracts.storage.tde.jpa;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extracts.storage.tde.entity.TdeFileEntity;
import com.elverel.resource.usage.ResourceType;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.utils.logging.StructuredLogMessage;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class TdeFileDaoJpa extends BaseDaoJpa<TdeFileEntity> {

  private final Logger                m_logger                 = LoggerFactory.getLogger(getClass());

  /*
   * Newly created DBs are counted as being used for this long even if they're not yet expressed as resource
   * usages (e.g. a DB has just been added to a datasource/workbook connection but the publish has not yet finished).
   */
  private static final long           NEW_DB_GRACE_PERIOD_MS   = TimeUnit.HOURS.toMillis(1);

  private final IAppConfig            m_appConfig;

  @Autowired
  public TdeFileDaoJpa(IAppConfig appConfig) {
    super(TdeFileEntity.class);
    m_appConfig = appConfig;
  }

  /**
   * REQUIRED joins the caller's transaction if there is one. Any exception, checked or not, rolls
   * back the deletion.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<String> reapUnused() {
    // Same deletion as reapUnusedWithSiteInfo, but only each identifier's id is returned and the
    // site context is dropped.
    List<SosItemIdentifier> reapedNames = reapUnusedWithSiteInfo();
    return reapedNames.stream().map(SosItemIdentifier::getId).collect(Collectors.toList());
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<SosItemIdentifier> reapUnusedWithSiteInfo() {
    // Flush pending inserts and updates first so the native DELETE sees them; otherwise a usage or
    // file persisted earlier in this transaction would be invisible to the SQL, and an in-use file
    // could be reaped.
    m_entityManager.flush();
    // we include NEW_DB_GRACE_PERIOD_MS here so that we can account for data sources that were just published to,
    // but did not yet finish publishing
    Date createdBefore = Date.from(Instant.now().minusMillis(NEW_DB_GRACE_PERIOD_MS));

    // "not exists" as opposed to a normal anti-join so short-circuit as soon as we find any usage.
    List<Object[]> reapedFilesNamesAndIds = m_entityManager
      .createNativeQuery("DELETE FROM tde_files "
                         + "WHERE created_at <= :createdBefore "
                         + "   AND NOT EXISTS(SELECT 1 FROM resource_usage "
                         + "                  WHERE resource_type = :resourceType AND resource_id = tde_files.id) "
                         + "RETURNING id, name, site_id")
      .setParameter("createdBefore", createdBefore)
      .setParameter("resourceType", ResourceType.TDE.getId())
      .getResultList();

    // Rows are already deleted here. If the surrounding transaction later rolls back, these log
    // lines remain even though the rows are restored.
    for (Object[] objs : reapedFilesNamesAndIds) {
      m_logger.info(StructuredLogMessage.event(getClass().getName() + ".reapUnused",
                          "type", "tde",
                          "id", objs[0],
                          "name", objs[1],
                          "site_id", objs[2]));
    }

    // Columns come back in RETURNING order (id, name, site_id), so res[2] is the site id and
    // res[1] the name. The identifier is built from site and name, not from the row id.
    return reapedFilesNamesAndIds.stream()
             .map(res -> new SosItemIdentifier(new SosSiteContext((Integer)res[2]), (String)res[1]))
             .collect(Collectors.toList());
  }

  /**
   * Returns a list of TDE names that have been updated within the propagation window and were either created within
   * the grace period or have a usage reference. If the propagation window is not positive, all non-orphan names are
   * returned instead.
   *
   * @return a list of TDE names updated within the propagation window.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<String> getRecentNonOrphanNames() {
    // Read on every call rather than cached in this class.
    int windowSeconds = m_appConfig.getInt("extract.propagation.window_in_seconds");
    // Zero or a negative window means "no window", so every non-orphan name is returned instead of
    // an empty list.
    if (windowSeconds <= 0) {
      return getAllNonOrphanNames();
    }

    // Flush before the native SELECT so entries persisted in this transaction are counted.
    m_entityManager.flush();
    // For a 300-second window this is now minus 300000 ms. Only rows updated strictly after that
    // instant match.
    Date updatedAfter = new Date(System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(windowSeconds));
    // we include NEW_DB_GRACE_PERIOD_MS here so that we can account for data sources that were just published to,
    // but did not yet finish publishing

    Date createdBefore = new Date(System.currentTimeMillis() - NEW_DB_GRACE_PERIOD_MS);

    // Semi-join because we only care about names within refs, not the refs themselves.
    List<String> jobNames =
      m_entityManager.createNativeQuery("SELECT name "
                                        + "FROM tde_files "
                                        + "WHERE updated_at > :updatedAfter "
                                        + "   AND (created_at > :createdBefore "
                                        + "        OR EXISTS(SELECT 1 FROM resource_usage "
                                        + "                  WHERE resource_type = :resourceType AND resource_id = tde_files.id))")
                     .setParameter("updatedAfter", updatedAfter)
                     .setParameter("createdBefore", createdBefore)
                     .setParameter("resourceType", ResourceType.TDE.getId())
                     .getResultList();
    return jobNames;
  }

  /**
   * Returns a list of all TDE names that are in use or that are so new we don't technically know that they're
   * used yet.
   *
   * @return a list of TDE names in use.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<String> getAllNonOrphanNames() {
    // Flush before the native SELECT so entries persisted in this transaction are counted.
    m_entityManager.flush();
    // we include NEW_DB_GRACE_PERIOD_MS here so that we can account for data sources that were just published to,
    // but did not yet finish publishing
    Date createdBefore = new Date(System.currentTimeMillis() - NEW_DB_GRACE_PERIOD_MS);

    // Semi-join because we only care about names within refs, not the refs themselves.
    List<String> jobNames =
        m_entityManager.createNativeQuery("SELECT name "
                                          + "FROM tde_files "
                                          + "WHERE created_at > :createdBefore "
                                          + "   OR EXISTS(SELECT 1 FROM resource_usage "
                                          + "             WHERE resource_type = :resourceType AND resource_id = tde_files.id)")
                       .setParameter("resourceType", ResourceType.TDE.getId())
                       .setParameter("createdBefore", createdBefore)
                       .getResultList();

    return jobNames;
  }

  /**
   * @param name find TdeFileEntity entity object with name
   * @return TdeFileEntity object.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public TdeFileEntity findByName(String name) {
    return this.<TdeFileEntity> queryForSingleResult("SELECT e FROM TdeFileEntity e WHERE e.name = ?1", name);
  }

  /**
   * Returns a page of every TDE that is in use or still within the grace period, along with the data that's
   * needed to figure out where that TDE is supposed to live.
   *
   * @param lastEndIndex
   *     Only rows with an id greater than this are returned. Rows are ordered by id.
   * @param pageSize
   *     The maximum number of rows to return.
   * @return rows of TDE name, site id and id.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<Object[]> getAllNonOrphanNamesWithSiteInfoPaged(int lastEndIndex, int pageSize) {
    // Flush before the native SELECT so entries persisted in this transaction are counted.
    m_entityManager.flush();
    // we include NEW_DB_GRACE_PERIOD_MS here so that we can account for data sources that were just published to,
    // but did not yet finish publishing
    Date createdBefore = Date.from(Instant.now().minusMillis(NEW_DB_GRACE_PERIOD_MS));

    // Keyset paging: pass the id (third column) of the last row of the previous page as
    // lastEndIndex. Ordering by id keeps pages stable when rows are added or reaped between calls.
    // A page shorter than pageSize is the last one.
    List<Object[]> nameAndSiteIdRows
      = m_entityManager.createNativeQuery("SELECT name, site_id, id "
                                          + "FROM tde_files "
                                          + "WHERE id > :lastEndIndex "
                                          + "   AND (created_at > :createdBefore "
                                          + "        OR EXISTS(SELECT 1 FROM resource_usage "
                                          + "                  WHERE resource_type = :resourceType AND resource_id = tde_files.id)) "
                                          + "ORDER BY id")
                       .setParameter("resourceType", ResourceType.TDE.getId())
                       .setParameter("createdBefore", createdBefore)
                       .setParameter("lastEndIndex", lastEndIndex)
                       .setMaxResults(pageSize)
                       .getResultList();

    return nameAndSiteIdRows;
  }

  /**
   * Creates a new TdeFileEntity object and persists it to the database, based on the site it belongs to, the file name,
   * and the size of the file.
   *
   * @param siteId
   *          the id of the site this tde belongs to
   * @param name
   *          The name of the tde file
   * @param size
   *          The size of the tde file
   *
   * @return TdeFileEntity object.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public TdeFileEntity createEntry(int siteId, String name, long size) {
    // Store the metadata entry in the DB.
    TdeFileEntity entity = new TdeFileEntity(siteId, name, size);
    // The row is visible to the native queries in this class only after a flush, which each of
    // them performs first.
    persist(entity);
    return entity;
  }
}
