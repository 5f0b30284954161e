package com.elverel.model.repository.virtualfolders.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntity;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderIdentifier;
import com.elverel.sos.core.SiteDeletionStorageResult;

import java.util.List;

/**
 * Access to the rows of the virtual_folders table.
 */
public interface IVirtualFolderDao extends IBaseDao<VirtualFolderEntity> {

    /** @return the folder, or null if there is none */
    VirtualFolderEntity findBySiteIdAndSosTypeAndSosId(int siteId, String sosType, String sosId);

    /** @return whether a folder of the type has the id, on any site */
    boolean existsBySosTypeAndSosId(String sosType, String sosId);

    /** Deletes the folder and its entries; @return the number of folders deleted */
    int deleteBySiteIdAndSosTypeAndSosId(int siteId, String sosType, String sosId);

    List<VirtualFolderIdentifier> listAllIdentifiers(String sosType);

    List<SiteDeletionStorageResult.TypeAndId> listVirtualFolderForSite(int siteId);
}
