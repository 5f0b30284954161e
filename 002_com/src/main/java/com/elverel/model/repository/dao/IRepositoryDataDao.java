package com.elverel.model.repository.dao;

import com.elverel.model.repository.RepositoryData;
import com.elverel.model.repository.RepositoryDataId;

import java.util.List;

import org.hibernate.LobHelper;

/**
 * Access to the rows of the repository_data table.
 */
public interface IRepositoryDataDao {

    /**
     * @return the item with the given id, or null if there is none.
     */
    RepositoryData findById(Long id);

    void persist(RepositoryData entry);

    RepositoryData merge(RepositoryData entry);

    /**
     * Reloads the entry from the database.
     */
    void refresh(RepositoryData entry);

    void flush();

    /**
     * @return the helper that makes large objects for the content of an entry.
     */
    LobHelper getLobHelper();

    /**
     * @return the ids of the items created more than the given number of minutes ago that no
     *         content refers to.
     */
    List<Long> getOrphanedRecords(int expirationInMinutes);

    /**
     * Deletes the rows with the given ids; null ids are skipped.
     */
    void deleteListOfIds(List<Long> ids);

    /**
     * @param migrated false for the items whose content is still held in the database, true for
     *        the items whose content has moved to a storage keyed by tracking id.
     * @return the ids of those items, in id order.
     */
    List<RepositoryDataId> getIdsByMigrationStatus(boolean migrated);

    /**
     * @return the ids of the items whose content is still held in the database, in id order.
     */
    List<Long> getNonMigratedIds();

    /**
     * Clears the content held in the database for the given item.
     */
    void nullContentValue(Long id);
}
