package com.elverel.model.repository.virtualfolders.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntryEntity;

import java.util.Collection;
import java.util.List;

/**
 * Access to the rows of the virtual_folder_entries table.
 */
public interface IVirtualFolderEntryDao extends IBaseDao<VirtualFolderEntryEntity> {

    /** @return every entry of the type, in any folder */
    List<VirtualFolderEntryEntity> listAllSosIds(String sosType);

    /** @return those of the given file ids that some folder of the type already holds */
    List<String> findExistingSosIds(String sosType, Collection<String> sosIds);
}
