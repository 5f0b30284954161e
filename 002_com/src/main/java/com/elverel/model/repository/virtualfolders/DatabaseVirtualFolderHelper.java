/*
 * Validation and entity/response conversion for virtual folders, backed by the folder and
 * folder-entry DAOs. The uniqueness check runs in two stages. Clashes within the request are
 * caught in memory with IllegalArgumentException, then the collected ids are checked against
 * stored entries with ItemAlreadyExistsException. The entity methods edit a VirtualFolderEntity's
 * file collection in place and leave saving it to the caller. The response methods copy entity
 * fields into metadata objects.
 */
package com.elverel.model.repository.virtualfolders;

import com.elverel.model.repository.virtualfolders.dao.IVirtualFolderDao;
import com.elverel.model.repository.virtualfolders.dao.IVirtualFolderEntryDao;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntity;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderEntryEntity;
import com.elverel.model.repository.virtualfolders.entity.VirtualFolderIdentifier;
import com.elverel.sos.ItemAlreadyExistsException;
import com.elverel.sos.virtualfolders.FileRequestMetadata;
import com.elverel.sos.virtualfolders.FolderIdentifierResponse;
import com.elverel.sos.virtualfolders.FolderRequestMetadata;
import com.elverel.sos.virtualfolders.FolderResponseMetadata;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks and conversions for {@link DatabaseVirtualFolderManager}.
 */
@Component
public class DatabaseVirtualFolderHelper {

    private final IVirtualFolderDao m_virtualFolderDao;
    private final IVirtualFolderEntryDao m_virtualFolderEntryDao;

    @Autowired
    DatabaseVirtualFolderHelper(IVirtualFolderDao virtualFolderDao, IVirtualFolderEntryDao virtualFolderEntryDao) {
        m_virtualFolderDao = virtualFolderDao;
        m_virtualFolderEntryDao = virtualFolderEntryDao;
    }

    /** Throws ItemAlreadyExistsException when a folder of the type already has the folder's id. */
    public void assertAbsenceFromDatabase(String typeName, FolderRequestMetadata folderMetadata) {
        // The check covers the type across all sites, so a folder id taken on one site cannot be
        // created on another for the same type.
        if (m_virtualFolderDao.existsBySosTypeAndSosId(typeName, folderMetadata.getId())) {
            throw new ItemAlreadyExistsException(typeName, folderMetadata.getId());
        }
    }

    public void assertUniquenessAndAbsenceFromDatabase(String typeName, Collection<FileRequestMetadata> files) {
        // With no existing paths, only clashes inside files and with stored entries are reported.
        assertUniquenessAndAbsenceFromDatabase(typeName, files, Collections.<String>emptySet());
    }

    /**
     * Throws when two of the files share an id or a relative path, when a file's relative path is one of
     * existingRelativePaths, or when a folder of the type already holds one of the files.
     */
    public void assertUniquenessAndAbsenceFromDatabase(String typeName, Collection<FileRequestMetadata> files,
                                                       Set<String> existingRelativePaths) {
        Set<String> ids = new HashSet<>();
        // Seeding the path set with the existing paths makes a new file that reuses a kept path
        // fail like a duplicate in the request. For example, existing {"a/x"} with files [(1,
        // "a/x")] throws on the first file.
        Set<String> paths = new HashSet<>(existingRelativePaths);
        for (FileRequestMetadata file : files) {
            // The id is checked before the path, so a file repeating both reports the id.
            if (!ids.add(file.getId())) {
                throw new IllegalArgumentException("file " + file.getId() + " is given more than once");
            }
            // Paths compare as exact strings, so "A/x" and "a/x" count as different.
            if (!paths.add(file.getRelativePath())) {
                throw new IllegalArgumentException("relative path " + file.getRelativePath() + " is given more than once");
            }
        }
        // The database is asked once for all ids, and only after every in-memory check passes. The
        // exception names just the first id returned.
        List<String> existing = m_virtualFolderEntryDao.findExistingSosIds(typeName, ids);
        if (!existing.isEmpty()) {
            throw new ItemAlreadyExistsException(typeName, existing.get(0));
        }
    }

    public void addFileMetadataToEntity(FileRequestMetadata metadata, int siteId, UUID siteLuid, String typeName,
                                        VirtualFolderEntity virtualFolder) {
        // The entry is linked both ways, to the folder and into its file list, so the in-memory
        // folder and entry agree before anything is saved. No duplicate check is made here.
        VirtualFolderEntryEntity entry = new VirtualFolderEntryEntity();
        entry.setSiteId(siteId);
        entry.setSiteLuid(siteLuid);
        entry.setSosId(metadata.getId());
        entry.setSosType(typeName);
        entry.setRelativePath(metadata.getRelativePath());
        entry.setVirtualFolder(virtualFolder);
        virtualFolder.getFiles().add(entry);
    }

    /**
     * Removes from the folder the entries whose file id and relative path match one of filesToDelete.
     *
     * @return the relative paths of the entries that remain
     */
    public Set<String> removeDeletedEntriesFromEntity(VirtualFolderEntity virtualFolder,
                                                      Collection<FileRequestMetadata> filesToDelete) {
        // Copying into a HashSet gives quick lookups; whether an entry matches depends on how
        // FileRequestMetadata defines equals and hashCode.
        Set<FileRequestMetadata> toDelete = new HashSet<>(filesToDelete);
        Set<String> remaining = new HashSet<>();
        // Removal goes through the iterator, because removing from a standard collection while
        // looping over it throws ConcurrentModificationException.
        for (Iterator<VirtualFolderEntryEntity> it = virtualFolder.getFiles().iterator(); it.hasNext();) {
            VirtualFolderEntryEntity entry = it.next();
            if (toDelete.contains(new FileRequestMetadata(entry.getSosId(), entry.getRelativePath()))) {
                it.remove();
            } else {
                // Collecting kept paths in the same pass yields a set fit to pass as
                // existingRelativePaths to the three-argument uniqueness check.
                remaining.add(entry.getRelativePath());
            }
        }
        return remaining;
    }

    /** @return the folder; throws IllegalArgumentException when there is none */
    public VirtualFolderEntity tryGetVirtualFolder(int siteId, String typeName, String id) {
        // Unlike assertAbsenceFromDatabase, this lookup is limited to one site, so a folder with
        // this id on another site is reported as missing.
        VirtualFolderEntity folder = m_virtualFolderDao.findBySiteIdAndSosTypeAndSosId(siteId, typeName, id);
        if (folder == null) {
            throw new IllegalArgumentException("no virtual folder " + typeName + "/" + id + " on site " + siteId);
        }
        return folder;
    }

    public FolderResponseMetadata entityToResponse(VirtualFolderEntity folder) {
        // Entries are mapped back into FileRequestMetadata in the file collection's iteration
        // order.
        List<FileRequestMetadata> files = folder.getFiles().stream()
            .map(e -> new FileRequestMetadata(e.getSosId(), e.getRelativePath()))
            .collect(Collectors.toList());
        // A null site LUID stays null in the response instead of failing on toString.
        String siteLuid = folder.getSiteLuid() != null ? folder.getSiteLuid().toString() : null;
        return new FolderResponseMetadata(folder.getSosId(), folder.getSiteId(), siteLuid, folder.getLastUpdatedAt(), files);
    }

    public List<FolderIdentifierResponse> entityToResponse(List<VirtualFolderIdentifier> identifiers) {
        // Each identifier becomes one response with its id and site id, in the same order.
        return identifiers.stream()
            .map(x -> new FolderIdentifierResponse(x.getSosId(), x.getSiteId()))
            .collect(Collectors.toList());
    }
}
