/*
 * Reads and deletes virtual folder rows through the query helpers of BaseDaoJpa and the shared
 * entity manager. Every JPQL query binds its arguments as positional parameters, ?1 onward, in the
 * order they are passed.
 */
package com.elverel.model.repository.virtualfolders.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.model.repository.virtualfolders.dao.IVirtualFolderDao;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntity;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderIdentifier;
import com.elverel.sos.core.SiteDeletionStorageResult;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class VirtualFolderDaoJpa extends BaseDaoJpa<VirtualFolderEntity> implements IVirtualFolderDao {

    public VirtualFolderDaoJpa() {
        super(VirtualFolderEntity.class);
    }

    @Override
    public VirtualFolderEntity findBySiteIdAndSosTypeAndSosId(int siteId, String sosType, String sosId) {
        return queryForSingleResult(
            "SELECT f FROM VirtualFolderEntity f WHERE f.siteId = ?1 AND f.sosType = ?2 AND f.sosId = ?3",
            siteId, sosType, sosId);
    }

    @Override
    public boolean existsBySosTypeAndSosId(String sosType, String sosId) {
        // Counts across every site, so it returns true if any site holds a folder of that type and
        // id; for example, a count of 2 gives true.
        return queryForCount("SELECT count(f) FROM VirtualFolderEntity f WHERE f.sosType = ?1 AND f.sosId = ?2",
            sosType, sosId) > 0;
    }

    @Override
    public int deleteBySiteIdAndSosTypeAndSosId(int siteId, String sosType, String sosId) {
        // Deleting goes through the entity, not a bulk JPQL delete, so the cascade and orphan
        // removal on files also delete the folder's entries.
        VirtualFolderEntity folder = findBySiteIdAndSosTypeAndSosId(siteId, sosType, sosId);
        if (folder == null) {
            return 0;
        }
        remove(folder);
        // Flushing here runs the deletes at once, so a database failure surfaces in this call
        // rather than at commit.
        flush();
        return 1;
    }

    @Override
    public List<VirtualFolderIdentifier> listAllIdentifiers(String sosType) {
        // The constructor expression builds each VirtualFolderIdentifier from sosId and siteId; it
        // needs the fully qualified name and a (String, int) constructor.
        return m_entityManager.createQuery(
                "SELECT new com.elverel.model.repository.virtualfolders.entity.VirtualFolderIdentifier(f.sosId, f.siteId)"
                    + " FROM VirtualFolderEntity f WHERE f.sosType = ?1", VirtualFolderIdentifier.class)
            .setParameter(1, sosType)
            .getResultList();
    }

    @Override
    public List<SiteDeletionStorageResult.TypeAndId> listVirtualFolderForSite(int siteId) {
        // A two-column select returns each row as an Object[] in select order: row[0] is the type
        // and row[1] the id.
        return m_entityManager.createQuery(
                "SELECT f.sosType, f.sosId FROM VirtualFolderEntity f WHERE f.siteId = ?1", Object[].class)
            .setParameter(1, siteId)
            .getResultList().stream()
            .map(row -> new SiteDeletionStorageResult.TypeAndId((String) row[0], (String) row[1]))
            .collect(Collectors.toList());
    }
}
