/*
 * Stores and queries global geocoding descriptors through JPA: it creates entries, switches their
 * active flag, lists sosIds or active entries, and deletes inactive rows of one storage type while
 * returning their sosIds. Writing methods join any existing transaction and roll back on any
 * exception, while queries run read-only. An entry becomes eligible for reapUnusedDatabases only
 * after setActive marks it inactive.
 */
package com.elverel.resource.maps.dao;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.resource.maps.entity.GlobalGeocodingDescriptor;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class GlobalGeocodingDaoJpa extends BaseDaoJpa<GlobalGeocodingDescriptor> {

    GlobalGeocodingDaoJpa() {
        super(GlobalGeocodingDescriptor.class);
    }

    @PostConstruct
    private void postConstruct() {}

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public GlobalGeocodingDescriptor createEntry(Short storageType,
                                                 String sosId,
                                                 String version,
                                                 long size) {
        // A null or empty sosId throws IllegalArgumentException before anything is built or
        // persisted; storageType and version are not checked here.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(sosId));
        final GlobalGeocodingDescriptor entity =
                new GlobalGeocodingDescriptor(storageType, sosId, version, size);
        persist(entity);

        return entity;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setActive(int id, boolean active) {
        GlobalGeocodingDescriptor entity = findById(id);
        // An id with no matching row throws IllegalStateException rather than silently doing
        // nothing.
        Preconditions.checkState(entity != null);
        entity.setActive(active);
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllSosIds(Short storageType) {
        // Returns sosIds of both active and inactive entries. A null storageType compares as
        // unknown in SQL, so no rows match.
        return m_entityManager.createQuery("SELECT e.sosId FROM GlobalGeocodingDescriptor e WHERE e.storageType = ?1", String.class)
                .setParameter(1, storageType).getResultList();
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<GlobalGeocodingDescriptor> getAllActiveEntries() {
        return m_entityManager.createQuery("SELECT e FROM GlobalGeocodingDescriptor e WHERE e.active = TRUE", GlobalGeocodingDescriptor.class).getResultList();
    }

    /**
     * Deletes all inactive global geocoding database entries of the given storage type
     * and returns a list of their sosIds.
     *
     * @return a list of sosIds of the deleted global geocoding databases
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<String> reapUnusedDatabases(Short storageType) {
        // Write pending changes to the database so the native delete sees them
        m_entityManager.flush();
        // RETURNING yields one sos_id per deleted row, so an empty list means nothing was removed.
        // Because this is a native statement, it bypasses entities already loaded in the
        // persistence context.
        return m_entityManager.createNativeQuery("DELETE FROM global_geocoding WHERE NOT active AND storage_type = ?1 RETURNING sos_id")
                .setParameter(1, storageType).getResultList();
    }

}
