package com.elverel.tdfs.filestore;

import com.elverel.tdfs.common.FileStorePath;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.filestore.controller.ControllerService;
import com.elverel.tdfs.filestore.crawlers.FileStoreCrawler;
import com.elverel.tdfs.thrift.interfaces.filestore.FileInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderStatus;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderTransferInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.LocalFolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.RemoteFileChunk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service with methods for fetching folders spread out across other
 * FileStore nodes and methods for cleaning up extra folders/files
 * that no longer need to be stored on this node.
 */
@Component
public class FileReconciliationService
{
    private static final Logger S_LOGGER = Logger.getLogger(FileReconciliationService.class);
    /**
     * 2097152 bytes is 2 MiB (2 * 1024 * 1024). It is the most data asked for in each
     * receiveFileChunkFromServer call, so one write moves at most this much.
     */
    private static final int RECEIVE_BUFFER_SIZE = 2097152;
    /**
     * This is static, so it is built once and shared by every instance. Whichever instance calls
     * getThisFileStoreNodeInfo first decides its host and port.
     */
    private static FileStoreNodeInfo s_thisHost = null;

    private final FileStoreSettings m_fileStoreSettings;
    private final FileStorePath m_fileStorePath;
    private final FileStoreCrawler m_fileStoreCrawler;
    private final ControllerService m_controllerService;

    /**
     * Constructor for the FileReconciliationService
     * @param fileStoreSettings the file store settings from configuartion, injected
     * @param fileStorePath the path services for the filestore, injected
     * @param fileStoreCrawler the file store crawler, injected
     * @param controllerService the controller service, injected
     */
    @Autowired
    public FileReconciliationService(FileStoreSettings fileStoreSettings, FileStorePath fileStorePath,
        FileStoreCrawler fileStoreCrawler, ControllerService controllerService)
    {
        m_fileStorePath = fileStorePath;
        m_fileStoreSettings = fileStoreSettings;
        m_fileStoreCrawler = fileStoreCrawler;
        m_controllerService = controllerService;
    }

    /**
     * Ask the controller for any folders which were determined by the Controller to be
     * missing or greatly under-replicated on this node somehow and try to fetch them
     * from other nodes in case any appear.
     * @param fileType the file type to be fetched
     */
    public void getScheduledFolders(String fileType) throws Throwable {
        // The controller is asked again until it returns null or an empty list. A failure on one
        // folder is logged and skipped, so it does not stop the rest of the batch.
        List<FolderTransferInfo> foldersToGet = null;
        do {
            foldersToGet = m_controllerService.getFoldersToFetch(getThisFileStoreNodeInfo(), fileType);
            if (foldersToGet != null) {
                for (FolderTransferInfo folderTransferInfo : foldersToGet) {
                    try
                    {
                        getFolder(folderTransferInfo);
                    }
                    catch(Throwable t) {
                        S_LOGGER.warn("Unable to fetch folder (id=" + folderTransferInfo.getFolderInfo().getFolderId() + ", type=" + folderTransferInfo.getFolderInfo().getFileType() + ")", t);
                    }
                }
            }
        } while ((foldersToGet != null) && (foldersToGet.size() > 0));
    }

    /**
     * Get a folder from another filestore node.
     * @param folderTransferInfo containing the folder information to fetch
     * @throws Throwable
     */
    private void getFolder(FolderTransferInfo folderTransferInfo) throws Throwable
    {
        // The reporter is created outside the try so the finally block reports the folder stable
        // on every exit. That includes the early returns, a folder that already exists, and
        // exceptions.
        FolderStatusReporter statusReporter = new FolderStatusReporter(m_fileStoreSettings, m_controllerService);

        try {
            String finalFolderLocation = m_fileStorePath.getFinalFolderPath(folderTransferInfo.getFolderInfo());
            String transferringFolderLocation = m_fileStorePath.getTransferringFolderPath(folderTransferInfo.getFolderInfo());
            Path finalFolderPath = Paths.get(finalFolderLocation);

            List<FileInfo> filesToFetchInThisFolder = null;
            int fileBeingFetchedIndex = 0;

            // If the final folder already exists, nothing is fetched. So a folder whose move at
            // the end has completed is never transferred again.
            if (Files.notExists(finalFolderPath)) {
                if (folderTransferInfo.getFromHosts().size() != 0) {
                    // Hosts are tried in list order. The index moves on only when a host returns
                    // an empty manifest or throws a TException.
                    int hostToFetchFromIndex = 0;
                    // TODO for now get all files from the folder, we should randomly select hosts to walk through the folder in
                    getWholeFolder:
                    do {
                        FileStoreNodeInfo hostToFetchFrom = folderTransferInfo.getFromHosts().get(hostToFetchFromIndex);

                        // Only a TException moves on to the next host. Any other exception, such
                        // as an IOException from the local write, leaves getFolder at once, and
                        // the finally block still runs.
                        try {
                            try (FileStoreServiceProvider fsProvider = new FileStoreServiceProvider(hostToFetchFrom))
                            {
                                // The manifest is taken from the first host that returns a
                                // non-empty one. Later hosts keep that manifest and resume at
                                // fileBeingFetchedIndex.
                                if ((filesToFetchInThisFolder == null) || (filesToFetchInThisFolder.size() == 0))
                                    filesToFetchInThisFolder = fsProvider.getFolderManifest(folderTransferInfo.getFolderInfo());

                                if ((filesToFetchInThisFolder == null) || (filesToFetchInThisFolder.size() == 0)) {
                                    ++hostToFetchFromIndex;
                                    // In a do-while, continue jumps to the loop condition, so the
                                    // host-index bound is still checked.
                                    continue getWholeFolder;
                                }

                                // Each pass through the outer loop fetches a single file over a
                                // new provider connection. It then loops back for the next file.
                                FileInfo fileToFetch = filesToFetchInThisFolder.get(fileBeingFetchedIndex);
                                // The offset restarts at 0 for every attempt. After a host switch,
                                // a partly written file is fetched again from its start and
                                // overwritten in place.
                                long locationInFile = 0;
                                String tempFileLocation = m_fileStorePath.getTransferringFilePath(fileToFetch);

                                // get cached RandomAccessFile object
                                try (RandomAccessFile fileToWrite = FileHandleCache.getCachedFileHandle(tempFileLocation, "rw")) {
                                    do {
                                        statusReporter.reportTransferring(folderTransferInfo.getFolderInfo());
                                        RemoteFileChunk chunk = fsProvider.receiveFileChunkFromServer(fileToFetch, locationInFile, RECEIVE_BUFFER_SIZE);
                                        // The seek uses the offset reported in the chunk, not the
                                        // local counter.
                                        fileToWrite.seek(chunk.locationInFile);
                                        fileToWrite.write(chunk.getDataBuffer(), 0, chunk.getBytesInBuffer());

                                        // The final chunk's data is written before this check, so
                                        // no bytes are lost when the loop breaks.
                                        if (chunk.bytesLeft == 0) {
                                            // done reading the file, so move to the next one, or break out of the folder
                                            ++fileBeingFetchedIndex;
                                            break;
                                        }

                                        // The offset advances by the bytes actually returned,
                                        // which can be fewer than RECEIVE_BUFFER_SIZE. For a 5 MiB
                                        // file, chunks start at 0, 2 MiB and 4 MiB, and the last
                                        // one holds 1 MiB with bytesLeft 0.
                                        locationInFile += chunk.getBytesInBuffer();
                                    } while (true);
                                }
                            } // try with resources fsProvider
                        }
                        catch (TException tex) {
                            // went wrong near the transfer, inner transfer error messages are probably all going to be TException
                            ++hostToFetchFromIndex;
                        }
                    } while ((hostToFetchFromIndex < folderTransferInfo.getFromHostsSize()) 
                            && ((filesToFetchInThisFolder == null) || (filesToFetchInThisFolder.size() == 0) || (fileBeingFetchedIndex < filesToFetchInThisFolder.size())));

                    // This check comes first because running out of hosts means the file set may
                    // be incomplete, even when a manifest was received.
                    if (hostToFetchFromIndex >= folderTransferInfo.getFromHostsSize()) {
                        // none of the other hosts could supply the folder
                        S_LOGGER.error("Unable to fetch data from any other host. This may indicate a lost folder. (id=" + folderTransferInfo.getFolderInfo().getFolderId() + ", type=" + folderTransferInfo.getFolderInfo().getFileType() + ")");
                        return;
                    }
                    if ((filesToFetchInThisFolder == null) || (filesToFetchInThisFolder.size() == 0)) {
                        S_LOGGER.error("Folder contains no files to transfer (id=" + folderTransferInfo.getFolderInfo().getFolderId() + ", type=" + folderTransferInfo.getFolderInfo().getFileType() + ")");
                        return; // empty folders are bogus
                    }
                    // The transferring folder becomes the final folder only after every file in
                    // the manifest has been written. That way Files.notExists on the final path
                    // also stands for "not fully fetched".
                    com.google.common.io.Files.move(new File(transferringFolderLocation), new File(finalFolderLocation));
                } else {
                    // folderTransferInfo.getFromHostsSize() == 0
                    S_LOGGER.error("No other hosts found to get the data from. This may indicate a lost folder. (id=" + folderTransferInfo.getFolderInfo().getFolderId() + ", type=" + folderTransferInfo.getFolderInfo().getFileType() + ")");
                } // if (folderTransferInfo.getFromHosts().size() != 0)
            } // if (Files.notExists(finalFolderPath))
        } finally {
            // executes just before method returns
            statusReporter.reportStable(folderTransferInfo.getFolderInfo());
        }
    }

    /**
     * Delete all folders whose contents have not been modified since the listGenerationTimestamp.
     * By this, it means folders not in the validFoldersList.
     * @param validFoldersList the list of valid folder to preserve
     * @param listGenerationTimestamp the list generation time in milliseconds
     * @param fileType the file type to clean up
     * @throws Throwable if there are errors reaping
     * @return int representing the number of folders deleted
     */
    public int deleteUnwantedFolders(List<String> validFoldersList, long listGenerationTimestamp, String fileType) throws Throwable
    {
        int deletedCount = 0;
        // Protect the folder contents if they have been updated after this time.
        long cutoffTime  = listGenerationTimestamp- m_fileStoreSettings.getFolderReapHoldoffIntervalMilliSeconds();

        List<LocalFolderInfo> existingFolders = m_fileStoreCrawler.getAllFolderData(fileType);
        // Both lists must be in the same String order for the merge walk below. Note that
        // validFoldersList is sorted in place, so the caller's list changes.
        Collections.sort(existingFolders, new Comparator<LocalFolderInfo>() {
            @Override
            public int compare(LocalFolderInfo f1, LocalFolderInfo f2) {
                return f1.folderId.compareTo(f2.folderId);
            }
        });
        Collections.sort(validFoldersList);

        S_LOGGER.info(String.format("Considering %d local folders against %d folders from the valid list", existingFolders.size(), validFoldersList.size()));

        int existingIndex = 0;
        int validIndex = 0;
        while (existingIndex < existingFolders.size() && validIndex < validFoldersList.size())
        {
            // The hold-off setting is checked before each folder, so a reap can stop partway
            // through. The count returned covers only the folders handled so far.
            if (checkForReapStop())
                return deletedCount;

            int comparisonIndex = existingFolders.get(existingIndex).folderId.compareTo(validFoldersList.get(validIndex));
            // If the local id sorts after the valid id, that valid id is absent locally.
            if (comparisonIndex > 0) {
                // A valid folder we don't have locally; fetching is not done here.
                ++validIndex;

            } else if (comparisonIndex < 0) {
                // Local folder not in the valid list, candidate for deletion
                LocalFolderInfo localInfo = existingFolders.get(existingIndex);
                FolderInfo fInfo = new FolderInfo(fileType, localInfo.getFolderId());
                String finalFolderPath = m_fileStorePath.getFinalFolderPath(fInfo);
                // Ensure the existing folder contents are old enough!
                long mostRecentContents = getMostRecentModificationTime(finalFolderPath, localInfo.lastModifiedTimestamp);
                // The comparison is strict, so contents stamped exactly at the cutoff are kept.
                if (mostRecentContents < cutoffTime) {
                    if (!isFolderInUse(finalFolderPath)) {
                        deleteFolder(fInfo);
                        ++deletedCount;
                    } else
                        S_LOGGER.info("Skipped in use folderId '" + fInfo.getFolderId() + "' of type '" + fInfo.getFileType() + "'");
                }

                ++existingIndex;

            } else {
                // The ids match, so the local folder is wanted and kept.
                ++validIndex;
                ++existingIndex;
            }
        }

        // we have all the folders in the valid list, now just see what if any folders we have that we can reap
        while(existingIndex < existingFolders.size())
        {
            if (checkForReapStop())
                return deletedCount;

            // The valid list is used up, so every remaining local folder is absent from it. The
            // age and in-use checks apply here.
            LocalFolderInfo localInfo = existingFolders.get(existingIndex);
            FolderInfo fInfo = new FolderInfo(fileType, localInfo.getFolderId());
            String finalFolderPath = m_fileStorePath.getFinalFolderPath(fInfo);
            long mostRecentContents = getMostRecentModificationTime(finalFolderPath, localInfo.lastModifiedTimestamp);
            if (mostRecentContents < cutoffTime) {
                if (!isFolderInUse(finalFolderPath)) {
                    deleteFolder(fInfo);
                    ++deletedCount;
                } else
                    S_LOGGER.info("Skipped in use folderId '" + fInfo.getFolderId() + "' of type '" + fInfo.getFileType() + "'");
            }

            ++existingIndex;
        }

        return deletedCount;
    }

    /**
     * Walk the folder at path to get the most recent modification time.
     * @param path folder to get the modification time
     * @param mostRecentTime the most recent time to seed this, in milliseconds
     * @return the most recent modification time
     * @throws IOException
     */
    static long getMostRecentModificationTime(String path, long mostRecentTime) throws IOException {
        // walk the folder structure to get the most recent modification time
        try (DirectoryStream<Path> contents = Files.newDirectoryStream(new File(path).toPath()))
        {
            // Only the direct children are read, not the whole tree. With NOFOLLOW_LINKS, a
            // symbolic link contributes its own time, not its target's. For example, a seed of
            // 1,000 with children at 800 and 1,500 returns 1,500.
            for (Path p : contents)
            {
                long time = Files.getLastModifiedTime(p, LinkOption.NOFOLLOW_LINKS).toMillis();
                mostRecentTime = Math.max(time, mostRecentTime);
            }
        } catch (NoSuchFileException fileNotFoundException) {
            // If we're trying to clean up the folder it may not exist.
        }

        // If the folder is missing or empty, the seed is returned unchanged.
        return mostRecentTime;
    }

    private boolean isFolderInUse(String path) throws IOException {
        // A missing folder makes newDirectoryStream throw an IOException. That error propagates
        // out of deleteUnwantedFolders.
        File dir = new File(path);
        // A folder that still has files is not treated as in use.
        try (DirectoryStream<Path> contents = Files.newDirectoryStream(dir.toPath()))
        {
            Iterator<Path> files = contents.iterator();
            if (files.hasNext())
                return false;
            // Empty folder: in use if it was touched within the in-use holdoff interval
            return FileUtils.isFileNewer(dir, (System.currentTimeMillis() - m_fileStoreSettings.getInUseFolderReapHoldoffIntervalMilliSeconds()));
        }
    }

    public void deleteFolder(FolderInfo fInfo) throws Throwable {
        try {
            // update controller with folder status as it may look to put this replica on another node
            m_controllerService.reportFolderStatus(fInfo, FolderStatus.Deleted, getThisFileStoreNodeInfo());

            m_fileStorePath.deleteFolder(fInfo);

            S_LOGGER.info("Reaped " + getFolderInfoLogString(fInfo));
        } catch (FileNotFoundException fileNotFoundException) {
            S_LOGGER.info("Skipped reaping non-existing " + getFolderInfoLogString(fInfo), fileNotFoundException);
        } catch (Throwable t) {
            // Errors are logged and not rethrown, so callers go on to the next folder.
            S_LOGGER.error("Failed to reap " + getFolderInfoLogString(fInfo), t);
        }
    }

    public void deleteFolderUptoRoot(FolderInfo fInfo) {
        try {
            // update controller with folder status as it may look to put this replica on another node
            m_controllerService.reportFolderStatus(fInfo, FolderStatus.Deleted, getThisFileStoreNodeInfo());

            // The reporting order and the error handling are the same as in deleteFolder.
            m_fileStorePath.deleteFolderUptoRoot(fInfo);

            S_LOGGER.info("Reaped " + getFolderInfoLogString(fInfo));
        } catch (FileNotFoundException fileNotFoundException) {
            S_LOGGER.info("Skipped reaping non-existing " + getFolderInfoLogString(fInfo), fileNotFoundException);
        } catch (Throwable t) {
            S_LOGGER.error("Failed to reap " + getFolderInfoLogString(fInfo), t);
        }

    }

    /**
     * Get the missing folders from the peer filestore nodes.
     * @param folderList the folder list to fetch from the peer filestore nodes
     * @param fileType the file type to be fetched
     * @return int the number of failed folder syncs
     */
    public int fetchMissingFolders(List<String> folderList, String fileType) throws Throwable
    {
        m_failedCount = 0;
        List<LocalFolderInfo> existingFolders = m_fileStoreCrawler.getAllFolderData(fileType);
        Collections.sort(existingFolders, new Comparator<LocalFolderInfo>() {
            @Override
            public int compare(LocalFolderInfo f1, LocalFolderInfo f2) {
                return f1.folderId.compareTo(f2.folderId);
            }
        });
        // folderList is sorted in place, which changes the caller's list.
        Collections.sort(folderList);

        List<FolderInfo> foldersToFetch = new ArrayList<>();

        int existingIndex = 0;
        int validIndex = 0;
        while (existingIndex < existingFolders.size() && validIndex < folderList.size())
        {
            int comparisonIndex = existingFolders.get(existingIndex).folderId.compareTo(folderList.get(validIndex));
            // If the local id sorts after the list id, the list id is missing here and must be
            // fetched.
            if (comparisonIndex > 0) {
                foldersToFetch.add(new FolderInfo(fileType, folderList.get(validIndex)));
                ++validIndex;

            } else {
                // The local folder is either not in the list or already matches it; move past it.
                ++existingIndex;
                if (comparisonIndex == 0)
                    ++validIndex;
            }
        }

        // Add all the folders we decided we wanted, but don't have, to the list.
        while (validIndex < folderList.size())
            foldersToFetch.add(new FolderInfo(fileType, folderList.get(validIndex++)));

        // The total is reported first, then the number left after each folder. For 3 folders the
        // reports are 3, 2, 1, 0.
        JobStatusReporter jobStatusReporter = new JobStatusReporter(m_fileStoreSettings, m_controllerService);
        jobStatusReporter.reportMissingFoldersSyncJobStatus(foldersToFetch.size());
        for (int i = 0; i < foldersToFetch.size(); ++i)
        {
            // locateAndGetFolder catches everything, so one failed folder never stops the loop.
            locateAndGetFolder(foldersToFetch.get(i));
            try {
                jobStatusReporter.reportMissingFoldersSyncJobStatus(foldersToFetch.size() - i - 1);
            }
            catch(Throwable t) {
                S_LOGGER.warn(String.format("Unable to report status for fetch."), t);
            }
        }

        return m_failedCount;
    }

    private int m_failedCount = 0;

    private void locateAndGetFolder(FolderInfo folderToFetch)
    {
        try {
            // The controller chooses which nodes to fetch from. An empty result reaches getFolder
            // as a transfer with no hosts.
            List<FileStoreNodeInfo> nodesToGetFileFrom = m_controllerService.getNodesToFetchFolderFrom(getThisFileStoreNodeInfo(), folderToFetch);
            FolderTransferInfo transferInfo = new FolderTransferInfo(folderToFetch, nodesToGetFileFrom);
            getFolder(transferInfo);
        }
        catch(Throwable t) {
            S_LOGGER.warn(String.format("Unable to fetch folder (id=%s, type=%s)", folderToFetch.getFolderId(), folderToFetch.getFileType()), t);
            ++m_failedCount;
        }
    }

    private FileStoreNodeInfo getThisFileStoreNodeInfo()
    {
        if (s_thisHost == null)
            s_thisHost = new FileStoreNodeInfo(m_fileStoreSettings.getFileStoreHostName(), m_fileStoreSettings.getFileStorePort());
        
        return s_thisHost;
    }

    private boolean checkForReapStop() {
        // The hold-off time is read from settings on each call, compared with the current epoch
        // milliseconds.
        if (m_fileStoreSettings.getHoldOffReapUntilTime() > System.currentTimeMillis())
        {
            S_LOGGER.info("Terminating reaping as asked to hold off until " + new Date(m_fileStoreSettings.getHoldOffReapUntilTime()).toString());
            return true;
        }

        return false;
    }

    private String getFolderInfoLogString(FolderInfo fInfo) {
        return String.format("folderId '%s' of type '%s'", fInfo.getFolderId(), fInfo.getFileType());
    }
}
