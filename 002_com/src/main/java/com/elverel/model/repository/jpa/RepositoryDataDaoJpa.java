/*
 * Serves repository_data rows through one injected EntityManager: single-row operations pass
 * straight to it, while the list and delete methods run queries. Migration status comes from the
 * content column alone. A non-null content means the item is still held in the database, and a
 * null content with a tracking id means it has moved out. Orphan detection is the one native SQL
 * query, checking every table column listed in ORPHANS_QUERY for a reference.
 */
package com.elverel.model.repository.jpa;

import com.elverel.model.repository.RepositoryData;
import com.elverel.model.repository.RepositoryDataId;
import com.elverel.model.repository.dao.IRepositoryDataDao;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TemporalType;

import org.hibernate.LobHelper;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA implementation of {@link IRepositoryDataDao}. It runs in the transaction of its caller;
 * {@link #nullContentValue} opens one when its caller has none (the repository migrator).
 */
@Repository
public class RepositoryDataDaoJpa implements IRepositoryDataDao {

    /**
     * Items are orphaned when none of these columns refers to them.
     */
    private static final String ORPHANS_QUERY =
            "SELECT rd.id FROM repository_data rd"
            + " WHERE rd.created_at < ?1"
            + " AND NOT EXISTS (SELECT 1 FROM workbooks w WHERE w.repository_data_id = rd.id OR w.repository_extract_data_id = rd.id)"
            + " AND NOT EXISTS (SELECT 1 FROM datasources d WHERE d.repository_data_id = rd.id OR d.repository_extract_data_id = rd.id)"
            + " AND NOT EXISTS (SELECT 1 FROM views v WHERE v.repository_data_id = rd.id)"
            + " AND NOT EXISTS (SELECT 1 FROM customized_views cv WHERE cv.repository_data_id = rd.id OR cv.repository_thumbnail_data_id = rd.id)"
            + " AND NOT EXISTS (SELECT 1 FROM metrics_data md WHERE md.repository_data_id = rd.id)"
            + " AND NOT EXISTS (SELECT 1 FROM sheet_images si WHERE si.data_storage_id = rd.id)"
            + " AND NOT EXISTS (SELECT 1 FROM workbook_exports we WHERE we.data_storage_id = rd.id)"
            + " ORDER BY rd.id";

    /**
     * Spring injects a proxy bound to the current transaction, so this one field can serve
     * concurrent calls.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    public RepositoryData findById(final Long id) {
        // A null id returns null without touching the EntityManager, whose find rejects a null key
        // with IllegalArgumentException.
        return id == null ? null : m_entityManager.find(RepositoryData.class, id);
    }

    @Override
    public void persist(final RepositoryData entry) {
        m_entityManager.persist(entry);
    }

    @Override
    public RepositoryData merge(final RepositoryData entry) {
        return m_entityManager.merge(entry);
    }

    @Override
    public void refresh(final RepositoryData entry) {
        m_entityManager.refresh(entry);
    }

    @Override
    public void flush() {
        m_entityManager.flush();
    }

    @Override
    public LobHelper getLobHelper() {
        // The LobHelper comes from the Hibernate Session beneath the EntityManager, since JPA
        // itself does not expose one. It builds the Blob values stored in the content column.
        return m_entityManager.unwrap(Session.class).getLobHelper();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Long> getOrphanedRecords(final int expirationInMinutes) {
        // The cutoff is now minus the expiration. With 60, an item created at 09:00 counts only
        // when the query runs after 10:00. A negative value moves the cutoff into the future.
        final Calendar expiration = Calendar.getInstance();
        expiration.add(Calendar.MINUTE, -expirationInMinutes);
        // The driver may return the id column as Integer, Long or BigInteger, so results are read
        // as Number and converted with longValue.
        final List<Number> ids = m_entityManager.createNativeQuery(ORPHANS_QUERY)
                .setParameter(1, expiration.getTime(), TemporalType.TIMESTAMP)
                .getResultList();
        return ids.stream().map(Number::longValue).collect(Collectors.toList());
    }

    @Override
    public void deleteListOfIds(final List<Long> ids) {
        // A null list, or one holding only nulls, returns without a query, because the IN clause
        // needs at least one value.
        if (ids == null) {
            return;
        }
        final List<Long> present = ids.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (present.isEmpty()) {
            return;
        }
        // A bulk JPQL delete skips the persistence context, so RepositoryData instances already
        // loaded for these ids stay in memory. executeUpdate also needs an active transaction.
        m_entityManager.createQuery("DELETE FROM RepositoryData r WHERE r.id IN (:ids)")
                .setParameter("ids", present)
                .executeUpdate();
    }

    @Override
    public List<RepositoryDataId> getIdsByMigrationStatus(final boolean migrated) {
        // migrated=true matches a null content with a tracking id, and false matches any non-null
        // content. A row with neither content nor tracking id is in neither list.
        final String query = migrated
                ? "SELECT new com.elverel.model.repository.RepositoryDataId(r.id, r.trackingId) FROM RepositoryData r"
                  + " WHERE r.content IS NULL AND r.trackingId IS NOT NULL ORDER BY r.id"
                : "SELECT new com.elverel.model.repository.RepositoryDataId(r.id, r.trackingId) FROM RepositoryData r"
                  + " WHERE r.content IS NOT NULL ORDER BY r.id";
        // The constructor expression builds each RepositoryDataId inside the query, so no entity
        // or Blob is loaded.
        return m_entityManager.createQuery(query, RepositoryDataId.class).getResultList();
    }

    @Override
    public List<Long> getNonMigratedIds() {
        // Same selection as getIdsByMigrationStatus(false), but returning bare ids.
        return m_entityManager
                .createQuery("SELECT r.id FROM RepositoryData r WHERE r.content IS NOT NULL ORDER BY r.id", Long.class)
                .getResultList();
    }

    @Override
    @Transactional
    public void nullContentValue(final Long id) {
        // A missing id, or an entry whose content is already null, is left untouched, so calling
        // this twice for one item changes nothing the second time.
        final RepositoryData entry = findById(id);
        if (entry != null && entry.getContent() != null) {
            entry.setContent(null);
            m_entityManager.merge(entry);
        }
    }
}
