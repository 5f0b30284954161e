package com.elverel.model.repository.service.impl;

import com.elverel.model.repository.RepositoryData;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.tdfs.client.FileStoreService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Moves one repository item at a time from the database storage into the file store, keeping its id:
 * {@link #getFile} copies the item's database content into a file, {@link #insertById} stores that file
 * in the file store under the item's id.
 */
@Service
public class RepositoryMigrationService {

    private final IRepositoryDataDao m_repositoryDataDao;
    private final DbRepositoryStorage m_dbStorage;
    private final TdfsRepositoryStorage m_tdfsStorage;

    @Autowired
    public RepositoryMigrationService(IRepositoryDataDao repositoryDataDao, FileStoreService tdfs) {
        m_repositoryDataDao = repositoryDataDao;
        m_dbStorage = new DbRepositoryStorage(repositoryDataDao);
        m_tdfsStorage = new TdfsRepositoryStorage(tdfs);
    }

    /** Writes the database content of the item into the file at filePath. */
    @Transactional(rollbackFor = Exception.class)
    public void getFile(String filePath, long id) throws RepositoryException {
        RepositoryData entry = findEntry(id);
        boolean found;
        try (OutputStream out = new FileOutputStream(filePath)) {
            found = m_dbStorage.get(entry.getCompositeId(), out);
        } catch (Exception e) {
            throw new RepositoryException(String.format("Failed to retrieve %d into file %s", id, filePath), e);
        }
        if (!found) {
            throw new RepositoryException(String.format("%d has no content in the database", id));
        }
    }

    /** Stores the file at filePath in the file store as the content of the item. */
    @Transactional(rollbackFor = Exception.class)
    public void insertById(String filePath, long id) throws RepositoryException {
        RepositoryData entry = findEntry(id);
        try (InputStream in = new FileInputStream(filePath)) {
            m_tdfsStorage.insert(entry.getCompositeId(), in);
        } catch (Exception e) {
            throw new RepositoryException(String.format("Failed to insert file %s as %d", filePath, id), e);
        }
    }

    private RepositoryData findEntry(long id) throws RepositoryException {
        RepositoryData entry = m_repositoryDataDao.findById(id);
        if (entry == null) {
            throw new RepositoryException(String.format("%d does not exist", id));
        }
        return entry;
    }
}
