package com.elverel.sos.virtualfolders;

import com.elverel.sos.core.SiteDeletionStorageResult;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/**
 * Keeps track of virtual folders: folders whose files are stored as separate items of a type and
 * put together again when the folder is read.
 */
public interface IVirtualFolderManager {
    String getName();

    FolderResponseMetadata createVirtualFolder(String typeName, FolderRequestMetadata folderMetadata);

    boolean deleteVirtualFolder(String typeName, String id, int siteId);

    boolean updateVirtualFolder(String typeName, String folderId, int siteId, String siteLuid,
                                Collection<FileRequestMetadata> filesToDelete, Collection<FileRequestMetadata> filesToAdd);

    FolderResponseMetadata getVirtualFolder(String typeName, String id, int siteId);

    /** Every virtual folder of the type. */
    List<FolderIdentifierResponse> listVirtualFolderIds(String typeName);

    /** The ids of every file of every virtual folder of the type. */
    List<SosItemIdentifier> listVirtualFolderFileIds(String typeName);

    List<String> listFileIdsInVirtualFolder(String typeName, String id, int siteId);

    boolean backUpToArchive(Path archiveRoot);

    boolean restoreFromArchive(Path archiveRoot);

    SiteDeletionStorageResult deleteSite(ISosSiteContext siteContext);
}
