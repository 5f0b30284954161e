/*
 * Stores, looks up and garbage-collects rows of the hyper_databases table, using the JPA entity
 * manager inherited from BaseDaoJpa for both entity persistence and native SQL. A row counts as an
 * orphan when it is older than a one-hour grace period, has a kind other than FUTURE, and no
 * resource_usage row with a matching resource type points at its id. reapUnusedWithSiteInfo
 * deletes exactly those rows, while the three read queries select the logical negation of that
 * condition, optionally narrowed by update time or by id page. Each query method flushes first so
 * that entities persisted earlier in the same transaction are seen by native SQL.
 */
package com.elverel.domain.hyper.jpa;

import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.hyper.HyperDatabaseKind;
import com.elverel.domain.hyper.entity.HyperDatabaseEntity;
import com.elverel.resource.usage.ResourceType;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.utils.logging.StructuredLogMessage;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for hyper database entries.
 */
@Repository
public class HyperDatabaseDaoJpa extends BaseDaoJpa<HyperDatabaseEntity> {
    private final Logger m_logger = LoggerFactory.getLogger(HyperDatabaseDaoJpa.class);
    /**
     * One hour, 3,600,000 ms; shared by every query so the delete and the reads agree on which
     * rows are still too new to judge.
     */
    private static final long NEW_DB_GRACE_PERIOD_MS = TimeUnit.HOURS.toMillis(1);
    private final IAppConfig m_appConfig;
    /**
     * Short dbValue of every kind but FUTURE, bound to the :kinds list parameter; rows whose kind
     * is outside this list are never reaped.
     */
    private final Collection<Short> m_knownKinds;
    /**
     * Short ids of the ResourceType of each kind but FUTURE, bound to :resourceTypes when checking
     * resource_usage for a reference.
     */
    private final Collection<Short> m_knownResourceTypes;

    @Autowired
    HyperDatabaseDaoJpa(final IAppConfig appConfig) {
        // Gives the base DAO the entity class it manages, which persist and queryForSingleResult
        // rely on.
        super(HyperDatabaseEntity.class);
        m_appConfig = appConfig;

        // All kinds except FUTURE; a stream can only be consumed once, so each list gets its own
        m_knownResourceTypes = ImmutableList.copyOf(Arrays.stream(HyperDatabaseKind.values())
                                                        .filter(v -> v != HyperDatabaseKind.FUTURE)
                                                        .map(HyperDatabaseKind::getResourceType)
                                                        .map(ResourceType::getId)
                                                        .iterator());

        m_knownKinds = ImmutableList.copyOf(Arrays.stream(HyperDatabaseKind.values())
                                                .filter(v -> v != HyperDatabaseKind.FUTURE)
                                                .map(HyperDatabaseKind::getDbValue).iterator());
    }

    /**
     * Runs in the caller's transaction if there is one, so the new row is only committed with it.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public HyperDatabaseEntity createEntry(final int siteId, final HyperDatabaseKind kind, final String name,
                                           final long size) {
        final HyperDatabaseEntity result = new HyperDatabaseEntity(siteId, kind, name, size);
        // Persisting does not by itself write the row; later native queries in this class flush
        // first so they can see it.
        persist(result);
        return result;
    }

    /**
     * Deletes unused hyper databases that are older than the grace period.
     *
     * @return List of the names of the deleted databases
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<String> reapUnused() {
        // Keeps only the id of each identifier from reapUnusedWithSiteInfo, dropping the site
        // context.
        return reapUnusedWithSiteInfo().stream().map(SosItemIdentifier::getId).collect(Collectors.toList());
    }

    /**
     * Deletes unused hyper databases that are older than the grace period.
     *
     * @return List of the names of the deleted databases with the site information
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<SosItemIdentifier> reapUnusedWithSiteInfo() {
        // Ensure that created entities are visible to subsequent native queries
        m_entityManager.flush();

        // With now at 12:00 the cutoff is 11:00, and a row created exactly at 11:00 is deleted
        // because the test is <=, matching the reads, which keep only created_at > cutoff.
        final Date createdBefore = Date.from(Instant.now().minusMillis(NEW_DB_GRACE_PERIOD_MS));

        // The DELETE carries a RETURNING clause, so getResultList yields one Object[] per removed
        // row in the order id, kind, name, site_id.
        @SuppressWarnings("unchecked")
        final List<Object[]> results = m_entityManager.createNativeQuery(
            "DELETE FROM hyper_databases" +
            " WHERE created_at <= :createdBefore" +
            "    AND kind IN :kinds" +
            "    AND NOT EXISTS(SELECT 1 FROM resource_usage" +
            "                   WHERE resource_type IN :resourceTypes AND resource_id = hyper_databases.id)" +
            " RETURNING id, kind, name, site_id")
            .setParameter("createdBefore", createdBefore)
            .setParameter("resourceTypes", m_knownResourceTypes)
            .setParameter("kinds", m_knownKinds)
            .getResultList();

        for (final Object[] result : results) {
            // One structured log event per deleted row; result[1] is cast to Short to match the
            // dbValue type that fromDbValue expects.
            m_logger.info(StructuredLogMessage.event(this.getClass().getName() + ".reapUnused",
                                                       "kind", HyperDatabaseKind.fromDbValue(((Short) result[1])).getName(),
                                                       "id", result[0],
                                                       "name", result[2]));
        }

        // site_id at index 3 becomes the site context and name at index 2 the identifier; the row
        // id is used only in the log above.
        return results.stream().map(result -> new SosItemIdentifier(new SosSiteContext((Integer)result[3]), (String)result[2]))
                      .collect(Collectors.toList());
    }

    /**
     * Returns the names of the non-orphaned hyper databases updated within the configured
     * propagation window.
     *
     * @return List of the database names. Never null.
     */

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getRecentNonOrphanNames() {
        // Window length in seconds; zero or a negative value means no update-time filter.
        final int replicationDelaySeconds = m_appConfig.getInt("extract.propagation.window_in_seconds");

        // No propagation window is set, so return all non-orphaned database names.
        if (replicationDelaySeconds <= 0) {
            return getAllNonOrphanNames();
        }

        // Ensure that created entities are visible to subsequent native queries
        m_entityManager.flush();

        // A window of 300 seconds gives updatedAfter equal to now minus 300,000 ms, so only rows
        // updated in the last five minutes qualify.
        final Date updatedAfter = new Date(System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(replicationDelaySeconds));
        final Date createdBefore = new Date(System.currentTimeMillis() - NEW_DB_GRACE_PERIOD_MS);

        // Adds the updated_at filter to the same non-orphan test used by getAllNonOrphanNames.
        @SuppressWarnings("unchecked")
        final List<String> results = m_entityManager.createNativeQuery(
            "SELECT name FROM hyper_databases" +
            " WHERE updated_at > :updatedAfter" +
            "    AND (created_at > :createdBefore" +
            "         OR (kind IN :kinds" +
            "             AND EXISTS(SELECT 1 FROM resource_usage" +
            "                        WHERE resource_type IN :resourceTypes AND resource_id = hyper_databases.id))" +
            "         OR kind NOT IN :kinds)")
            .setParameter("updatedAfter", updatedAfter)
            .setParameter("createdBefore", createdBefore)
            .setParameter("resourceTypes", m_knownResourceTypes)
            .setParameter("kinds", m_knownKinds)
            .getResultList();
        return results;
    }

    /**
     * Returns list of all non-orphaned hyper database names.
     *
     * @return list of all non-orphaned hyper database names. Never null.
     */

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllNonOrphanNames() {
        // Ensure that created entities are visible to subsequent native queries
        m_entityManager.flush();

        final Date createdBefore = new Date(System.currentTimeMillis() - NEW_DB_GRACE_PERIOD_MS);

        // Keeps rows inside the grace period, known-kind rows that are referenced in
        // resource_usage, and all rows of other kinds; this is the logical negation of the reap
        // condition.
        @SuppressWarnings("unchecked")
        final List<String> results = m_entityManager.createNativeQuery(
            "SELECT name FROM hyper_databases" +
            " WHERE created_at > :createdBefore" +
            "    OR (kind IN :kinds" +
            "            AND EXISTS(SELECT 1 FROM resource_usage" +
            "                       WHERE resource_type IN :resourceTypes AND resource_id = hyper_databases.id))" +
            "    OR kind NOT IN :kinds")
            .setParameter("resourceTypes", m_knownResourceTypes)
            .setParameter("kinds", m_knownKinds)
            .setParameter("createdBefore", createdBefore)
            .getResultList();

        return results;
    }

    /**
     * Keyset paging: pass 0 for the first page, then the id (third column) of the last row
     * returned as startId for the next; each row is name, site_id, id.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Object[]> getAllNonOrphanNamesWithSiteInfoPaged(final int startId, final int pageSize) {
        // Ensure that created entities are visible to subsequent native queries
        m_entityManager.flush();

        final Date createdBefore = Date.from(Instant.now().minusMillis(NEW_DB_GRACE_PERIOD_MS));

        @SuppressWarnings("unchecked") Query query = m_entityManager.createNativeQuery(
            "SELECT name, site_id, id FROM hyper_databases" +
            " WHERE id > :startId AND "+
            "(created_at > :createdBefore" +
            "    OR (kind IN :kinds" +
            "            AND EXISTS(SELECT 1 FROM resource_usage" +
            "                       WHERE resource_type IN :resourceTypes AND resource_id = hyper_databases.id))" +
            "    OR kind NOT IN :kinds) ORDER BY id");

        query.setParameter("resourceTypes", m_knownResourceTypes);
        query.setParameter("kinds", m_knownKinds);
        query.setParameter("createdBefore", createdBefore);
        query.setParameter("startId", startId);
        // Caps the page size; a page shorter than pageSize shows that no rows with a higher id are
        // left.
        query.setMaxResults(pageSize);

        return query.getResultList();
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public HyperDatabaseEntity findByName(final String name) {
        // JPQL over the entity with positional parameter ?1 bound to name.
        return queryForSingleResult("SELECT e FROM HyperDatabaseEntity e WHERE e.name = ?1", name);
    }
}
