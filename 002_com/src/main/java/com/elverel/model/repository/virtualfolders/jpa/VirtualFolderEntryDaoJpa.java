/*
 * Looks up virtual folder entry rows by stored type. It lists every entry of a type, or finds
 * which ids from a given set have entries of that type.
 */
package com.elverel.model.repository.virtualfolders.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.model.repository.virtualfolders.dao.IVirtualFolderEntryDao;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntryEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class VirtualFolderEntryDaoJpa extends BaseDaoJpa<VirtualFolderEntryEntity> implements IVirtualFolderEntryDao {

    public VirtualFolderEntryDaoJpa() {
        super(VirtualFolderEntryEntity.class);
    }

    @Override
    public List<VirtualFolderEntryEntity> listAllSosIds(String sosType) {
        return queryForMultipleResults("SELECT e FROM VirtualFolderEntryEntity e WHERE e.sosType = ?1", sosType);
    }

    @Override
    public List<String> findExistingSosIds(String sosType, Collection<String> sosIds) {
        // With nothing to look up, the method returns an empty list without running a query.
        if (sosIds == null || sosIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Yields one id per matching row, so an id held by two entries appears twice, and the
        // order need not follow sosIds.
        return m_entityManager.createQuery(
                "SELECT e.sosId FROM VirtualFolderEntryEntity e WHERE e.sosType = ?1 AND e.sosId IN ?2", String.class)
            .setParameter(1, sosType)
            .setParameter(2, sosIds)
            .getResultList();
    }
}
