/*
 * Keeps virtual folders and their file entries in the database through two DAOs, with a helper
 * that checks requests, edits entities and builds responses. Creation checks that the folder and
 * its files are absent, builds the folder entity, then persists, flushes and refreshes it before
 * converting it to a response. Update loads the folder, removes the requested entries, checks the
 * additions against the paths that remain, then adds files and sets the timestamp. Site deletion
 * lists the site's folders, deletes each one through deleteVirtualFolder, then lists them again to
 * find any left over. Archive backup and restore do nothing and report success.
 */
package com.elverel.model.repository.virtualfolders;

import com.google.common.base.Preconditions;
import com.elverel.model.repository.virtualfolders.dao.IVirtualFolderDao;
import com.elverel.model.repository.virtualfolders.dao.IVirtualFolderEntryDao;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntity;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntryEntity;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderIdentifier;
import com.elverel.sos.core.SiteDeletionStorageResult;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.virtualfolders.FileRequestMetadata;
import com.elverel.sos.virtualfolders.FolderIdentifierResponse;
import com.elverel.sos.virtualfolders.FolderRequestMetadata;
import com.elverel.sos.virtualfolders.FolderResponseMetadata;
import com.elverel.sos.virtualfolders.IVirtualFolderManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of a virtualfolders provider where
 * the database is used to keep track of "virtual folders".
 */
@Component
public class DatabaseVirtualFolderManager implements IVirtualFolderManager
{
    /**
     * Only deleteSite writes to this logger.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Does the existence and uniqueness checks, adds and removes entries on entities, and converts
     * entities into response objects.
     */
    private final DatabaseVirtualFolderHelper m_databaseVirtualFolderHelper;
    private final IVirtualFolderDao m_virtualFolderDao;
    private final IVirtualFolderEntryDao m_virtualFolderEntryDao;

    @Autowired
    DatabaseVirtualFolderManager(DatabaseVirtualFolderHelper helper, IVirtualFolderDao virtualFolderDao, IVirtualFolderEntryDao virtualFolderEntryDao)
    {
        m_databaseVirtualFolderHelper = helper;
        m_virtualFolderDao = virtualFolderDao;
        m_virtualFolderEntryDao = virtualFolderEntryDao;
    }

    @Override
    public String getName()
    {
        // Name this provider reports through getName.
        return "Database";
    }

    /**
     * Creates a virtual folder with the given files after checking that neither the folder
     * nor its files are already in the database.
     *
     * @param folderMetadata the metadata object detailing the virtual folder we want to create.
     *
     * @return a FolderResponse that details a successfully created virtual folder
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public FolderResponseMetadata createVirtualFolder(String typeName, FolderRequestMetadata folderMetadata)
    {
        // A null file list becomes an empty list, so the checks and the loop below always get a
        // list.
        List<FileRequestMetadata> filesToAdd = nullToEmptyList(folderMetadata.getFiles());
        // Both checks run before any entity is built, so a rejected request persists nothing and
        // the transaction rolls back on the exception.
        m_databaseVirtualFolderHelper.assertAbsenceFromDatabase(typeName, folderMetadata);
        m_databaseVirtualFolderHelper.assertUniquenessAndAbsenceFromDatabase(typeName, filesToAdd);

        int siteId = folderMetadata.getSiteId();
        // A null site luid stays null, while a malformed one makes UUID.fromString throw
        // IllegalArgumentException and rolls back the transaction.
        UUID siteLuid = convertToUUID(folderMetadata.getSiteLuid());
        VirtualFolderEntity virtualFolder = new VirtualFolderEntity();
        virtualFolder.setSiteId(siteId);
        virtualFolder.setSiteLuid(siteLuid);
        virtualFolder.setSosId(folderMetadata.getId());
        virtualFolder.setSosType(typeName);
        virtualFolder.setLastUpdatedAt(new Date());

        for (FileRequestMetadata metadata : filesToAdd) {
            m_databaseVirtualFolderHelper.addFileMetadataToEntity(metadata, siteId, siteLuid, typeName, virtualFolder);
        }

        // save the new virtual folder and reload it
        m_virtualFolderDao.persist(virtualFolder);
        // Flushing forces the insert to run now, so the refresh can reload the stored row,
        // including values the database filled in, before the response is built from it.
        m_virtualFolderDao.flush();
        m_virtualFolderDao.refresh(virtualFolder);
        return m_databaseVirtualFolderHelper.entityToResponse(virtualFolder);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteVirtualFolder(String typeName, String id, int siteId)
    {
        // A folder that does not exist deletes zero rows, so the method returns false instead of
        // throwing.
        int affectedRows = m_virtualFolderDao.deleteBySiteIdAndSosTypeAndSosId(siteId, typeName, id);
        return affectedRows > 0;
    }

    /**
     * @param filesToDelete  collection of files that should be deleted from the virtual folder.
     * @param filesToAdd  collection of files to add to the virtual folder. if the folder changes, its
     *                    last updated timestamp is set.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateVirtualFolder(String folderTypeName, String folderId, int siteId, String siteLuid, final Collection<FileRequestMetadata> filesToDelete, Collection<FileRequestMetadata> filesToAdd)
    {
        // The parameter is final, so the null-safe copy goes into a new variable.
        Collection<FileRequestMetadata> filesToDeleteNN = nullToEmptyList(filesToDelete);
        filesToAdd = nullToEmptyList(filesToAdd);

        VirtualFolderEntity virtualFolder = m_databaseVirtualFolderHelper.tryGetVirtualFolder(siteId, folderTypeName, folderId);

        // The size is taken before removal so that a shrink can be detected afterwards.
        int initialFolderSize = virtualFolder.getFiles().size();
        // Removes matching entries from the entity and returns the relative paths still in the
        // folder.
        Set<String> remainingRelativePaths = m_databaseVirtualFolderHelper.removeDeletedEntriesFromEntity(virtualFolder, filesToDeleteNN);

        // Additions are checked against the paths left after deletion, not against the original
        // set, so deletion must come before this check.
        m_databaseVirtualFolderHelper.assertUniquenessAndAbsenceFromDatabase(folderTypeName, filesToAdd, remainingRelativePaths);

        // For example, a folder with 5 entries that loses 2 of them leaves 3 paths, and 3 < 5
        // marks the folder as changed.
        boolean changed = (remainingRelativePaths.size() < initialFolderSize);

        // The timestamp is updated only when something was removed or something is being added;
        // deleting files that do not match any entry, with nothing to add, returns false and
        // leaves the timestamp unchanged.
        if(changed || filesToAdd.isEmpty() == false) {
            UUID siteUUID = convertToUUID(siteLuid);
            for(FileRequestMetadata metadata: filesToAdd) {
                m_databaseVirtualFolderHelper.addFileMetadataToEntity(metadata, siteId, siteUUID, folderTypeName, virtualFolder);
            }
            virtualFolder.setLastUpdatedAt(new Date());
            // Needed so that a call that only adds files also reports a change.
            changed = true;
        }

        return changed;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public FolderResponseMetadata getVirtualFolder(String typeName, String id, int siteId)
    {
        VirtualFolderEntity virtualFolder = m_databaseVirtualFolderHelper.tryGetVirtualFolder(siteId, typeName, id);
        return m_databaseVirtualFolderHelper.entityToResponse(virtualFolder);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<FolderIdentifierResponse> listVirtualFolderIds(String typeName)
    {
        List<VirtualFolderIdentifier> virtualFolders = m_virtualFolderDao.listAllIdentifiers(typeName);
        // A null result from the DAO becomes an empty response list.
        return m_databaseVirtualFolderHelper.entityToResponse(nullToEmptyList(virtualFolders));
    }

    /**
     * Keeps the List type for callers that need a List; the Collection overload below handles
     * other collections.
     */
    private <T> List<T> nullToEmptyList(List<T> list)
    {
        return list != null ? list :  Collections.<T>emptyList();
    }

    private <T> Collection<T> nullToEmptyList(Collection<T> list)
    {
        return list != null ? list :  Collections.<T>emptyList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<SosItemIdentifier> listVirtualFolderFileIds(String typeName)
    {
        // Wraps each site id and item id pair from the DAO in a SosItemIdentifier with a new
        // SosSiteContext.
        return nullToEmptyList(m_virtualFolderEntryDao.listAllSosIds(typeName)).stream()
                .map(x -> new SosItemIdentifier(new SosSiteContext(x.getSiteId()), x.getSosId()))
                .collect(Collectors.toList());
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<String> listFileIdsInVirtualFolder(String typeName, String id, int siteId)
    {
        VirtualFolderEntity virtualFolder = m_databaseVirtualFolderHelper.tryGetVirtualFolder(siteId, typeName, id);
        // A folder whose file collection is null gives an empty id list.
        Collection<VirtualFolderEntryEntity> entries = nullToEmptyList(virtualFolder.getFiles());
        return entries.stream().map(VirtualFolderEntryEntity::getSosId).collect(Collectors.toList());
    }

    @Override
    public boolean backUpToArchive(Path archiveRoot) {
        // no-op
        return true;
    }

    @Override
    public boolean restoreFromArchive(Path archiveRoot) {
        // no-op
        return true;
    }

    @Override
    public SiteDeletionStorageResult deleteSite(ISosSiteContext siteContext) {
        // Fails with IllegalArgumentException when the context is null or has no site id.
        Preconditions.checkArgument(siteContext != null && siteContext.getSiteId().isPresent(), "site id is null");
        int count = 0;
        int errors = 0;

        List<SiteDeletionStorageResult.TypeAndId> items = listVirtualFolderForSite(siteContext.getSiteId().get());
        List<SiteDeletionStorageResult.TypeAndId> notDeletedItems = new ArrayList<>();
        // Each folder is deleted separately, so one failure is logged and recorded in
        // notDeletedItems while the loop goes on to the rest.
        for (SiteDeletionStorageResult.TypeAndId item : items) {
            try {
                m_logger.info("Delete virtual folder:" + item);
                if (deleteVirtualFolder(item.getType(), item.getId(), siteContext.getSiteId().get())) {
                    // Counts only deletions that removed at least one row.
                    count++;
                }
            }
            catch (Exception ex) {
                notDeletedItems.add(item);
                errors++;
                m_logger.warn("Failed to delete item " + item, ex);
            }
        }

        // The second listing runs only when no deletion threw. Otherwise notDeletedItems keeps the
        // items that failed. Leftover folders add a single error however many of them remain.
        if (errors == 0) {
            notDeletedItems = listVirtualFolderForSite(siteContext.getSiteId().get());
            if (!notDeletedItems.isEmpty()) {
                m_logger.warn("Failed to delete all items for the site");
                m_logger.warn("Not deleted items: " + notDeletedItems);
                errors++;
            }
        }

        return SiteDeletionStorageResult.builder()
                .withCount(count)
                .withNotDeletedItems(notDeletedItems)
                .withErrors(errors)
                .build();
    }

    /**
     * Read-only listing that joins the caller's transaction if one is active.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class, readOnly = true)
    protected List<SiteDeletionStorageResult.TypeAndId>  listVirtualFolderForSite(int siteId)
    {
        return nullToEmptyList(m_virtualFolderDao.listVirtualFolderForSite(siteId));
    }

    private UUID convertToUUID(String siteLuid)
    {
        // A null luid is passed through as null instead of being parsed.
        return siteLuid != null ? UUID.fromString(siteLuid) : null;
    }
}
