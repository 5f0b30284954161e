/*
 * Scheduled job that reads the list files left under someValidFolderIds and acts on them per file
 * type. For each type it picks the old enough list files whose first line names that type, applies
 * their delete operations, and asks the reconciliation service to fetch the listed folders. It
 * also turns FULL lists into a sync status. Statuses from all types are merged and written to
 * ZooKeeper once at the end, only if some type produced a timestamp. Every list folder that was
 * processed is handed to deleteFolderUptoRoot afterwards, whether processing succeeded or not.
 */
package com.elverel.tdfs.filestore.jobs;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.elverel.tdfs.common.FileStorePath;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.FolderList;
import com.elverel.tdfs.common.FolderListHelper;
import com.elverel.tdfs.common.FolderOperation;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.ListType;
import com.elverel.tdfs.common.ZkConnection;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.filestore.FileReconciliationService;
import com.elverel.tdfs.filestore.crawlers.FileStoreCrawler;
import com.elverel.tdfs.filestore.status.GlobalSyncStatus;
import com.elverel.tdfs.filestore.status.SyncStatusZKTool;
import com.elverel.tdfs.thrift.interfaces.filestore.FileInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.LocalFolderInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The job that gets missing folders listed in the some-valid folder files.
 */
@Service("MissingFoldersFetcher")
public class MissingFoldersFetcher {
  
  private static final Logger S_LOGGER = Logger.getLogger(MissingFoldersFetcher.class);
  
  private final FileStoreSettings m_fileStoreSettings;  
  private final FileStorePath m_fileStorePath;
  private final FileReconciliationService m_fileReconciliationService;
  private final HostLocator m_hostLocator;
  private final FileStoreCrawler m_fileStoreCrawler;
  private final ZkConnectionProvider m_zkConnectionProvider;
  private final SyncStatusZKTool m_syncStatusZKTool;
  
  @Autowired
  public MissingFoldersFetcher(FileStoreSettings fileStoreSettings,  
      FileStorePath fileStorePath,
      FileReconciliationService fileReconciliationService,
      HostLocator hostLocator,
      FileStoreCrawler fileStoreCrawler,
      ZkConnectionProvider zkConnectionProvider,
      SyncStatusZKTool syncStatusZKTool) {
    m_fileStoreSettings = fileStoreSettings;
    m_fileStorePath = fileStorePath;
    m_fileReconciliationService = fileReconciliationService;
    m_hostLocator = hostLocator;
    m_fileStoreCrawler = fileStoreCrawler; 
    m_zkConnectionProvider  = zkConnectionProvider;
    m_syncStatusZKTool = syncStatusZKTool;
  }

  /**
   * Runs the job.  
   */
  public void run() {    
    S_LOGGER.debug("Missing Folders Fetcher job started.");
    
    try {
      
      // Read-only hosts do no fetching and write no status.
      if (m_hostLocator.isHostReadOnly()) {
        S_LOGGER.debug("Missing Folders Fetcher job skipping as the host is in one of the readonly states.");
      } else {
        List<String> fileTypes = m_fileStoreSettings.getFileTypes();
        // A timestamp of -1 marks no sync seen yet, so any real timestamp from a type replaces it
        // when merged.
        GlobalSyncStatus globalSyncStatus = new GlobalSyncStatus(-1, 0, 0, 0);
                
        for (String fileType : fileTypes) {
          GlobalSyncStatus statusForType = fetch(fileType.trim());
          globalSyncStatus = aggregateStatus(globalSyncStatus, statusForType);
        }
        
        // try-with-resources closes the connection after the write; a write failure is logged as a
        // warning, separate from job failures.
        try(ZkConnection zkConnection  = m_zkConnectionProvider.getConnection()) {
          // Written only when at least one type processed a FULL list with a positive start time.
          if (globalSyncStatus.getSyncTimestamp() > 0) {
            m_syncStatusZKTool.write(globalSyncStatus,
                zkConnection.getClient(),
                zkConnection.getAuthProvider().getAclProvider().getDefaultAcl()); 
          }
        } catch (Exception ex){
          S_LOGGER.warn("Encountered a problem writing sync status", ex);
        }
      }
    } catch (Exception ex){
      S_LOGGER.error("Encountered a problem running the Missing Folders Fetcher.", ex);
    }
    
    S_LOGGER.debug("Missing Folders Fetcher job finished.");
  }
  
  private GlobalSyncStatus fetch(String fileType) {
    // Each type starts from the empty status, so a type with no FULL list adds nothing when
    // merged.
    GlobalSyncStatus fileTypeSyncStatus = new GlobalSyncStatus(-1, 0, 0, 0);
    try {
      List<FileInfo> missingFoldersFileList = getMissingDataFileList(fileType);

      if (missingFoldersFileList != null) {
        for (FileInfo missingFoldersFileInfo : missingFoldersFileList) {
          String missingFoldersFile = m_fileStorePath.getFinalFilePath(missingFoldersFileInfo);
          try {
            FolderList folderList = FolderListHelper.readFolderList(Paths.get(missingFoldersFile));
            
            if (folderList.getFolderOperations() != null){
              for (FolderOperation op: folderList.getFolderOperations()){
                // Deletes are skipped while the hold-off-until time is still ahead, but the listed
                // folders are still fetched.
                if (op.getType() == FolderOperation.Type.Delete && canFolderBeReaped(op.getFolderId())){
                  m_fileReconciliationService.deleteFolder(new FolderInfo(fileType, op.getFolderId()));
                }
              }
            }
            
            // This check runs after the deletes, so a count mismatch stops the fetch while leaving
            // those deletes in place.
            if (folderList.getFolderNames().size() != folderList.getNumberOfRecords()){
              throw new IllegalArgumentException("The number of records in the file is incorrect");
            }
            // Returns how many of the listed folders could not be fetched.
            int foldersFailed = m_fileReconciliationService.fetchMissingFolders(
                folderList.getFolderNames(), fileType);
            
            //if it's a full list update the sync time to the latest one 
            if (ListType.FULL.equals(folderList.getListType())
                && folderList.getStartTime() > fileTypeSyncStatus.getSyncTimestamp()) {
              
              // The range check allows the casts below. Example: 100 records with 3 failed gives
              // total 100, synced 97, failed 3.
              if (folderList.getNumberOfRecords() >= 0 && folderList.getNumberOfRecords() <= Integer.MAX_VALUE) {
                fileTypeSyncStatus = new GlobalSyncStatus(folderList.getStartTime(),
                   (int)folderList.getNumberOfRecords(), (int)(folderList.getNumberOfRecords() - foldersFailed), foldersFailed);
              } else {
                S_LOGGER.warn(String.format("Cannot cast the record count value to an integer, unable to update sync status: %d", 
                    folderList.getNumberOfRecords()));
              }
            }
            
          } catch(Exception e) { 
            // A failure is logged and the loop moves on to the next list file.
            S_LOGGER.error(String.format("Problem encountered processing missing folders file %s", missingFoldersFile), e);              
          } finally {
              // Runs whether processing succeeded or failed.
              m_fileReconciliationService.deleteFolderUptoRoot(missingFoldersFileInfo.getFolderInfo());
          }
        }
      }
    } catch (Throwable ex) {
      // Whatever status was built before the failure is still returned.
      S_LOGGER.error(String.format("Encountered a problem fetching missing folders for type %s", fileType), ex);
    }
    
    return fileTypeSyncStatus;
  }
 
  
  private List<FileInfo> getMissingDataFileList(String fileType) throws Exception {
    // Crawls all someValidFolderIds folders again for every file type, since this is called once
    // per type.
    List<LocalFolderInfo> folders = m_fileStoreCrawler.getAllFolderData("someValidFolderIds");
    long cutoffTime = System.currentTimeMillis() - m_fileStoreSettings.getSomeFileHoldOffIntervalMilliSeconds();
    
    // Returning null makes fetch do nothing for this type.
    if (folders == null || folders.size() == 0) { //nothing to do
      return null;
    }
    
    List<FileInfo> missingDataFileList = new ArrayList<FileInfo>();
    
    for (int i = 0; i < folders.size(); i++ ){
      LocalFolderInfo folderBeingParsed = folders.get(i);  
      
      File directory = new File(m_fileStorePath.getFinalFolderPath((new FolderInfo("someValidFolderIds", folderBeingParsed.folderId)))); 
      File[] files = directory.listFiles();
      File chosenFile = null;
      
      //clean up all but one potential failed file
      for (File file : files) {
        if (chosenFile == null && file.isFile()) {
          chosenFile = file;
        } else {
          FileUtils.forceDelete(file);
        }
      }

      //no file found 
      if (chosenFile == null) {
        continue; 
      }
      
      // Only files not modified after the cut-off are taken, so a file still being written within
      // the hold-off is left for a later run.
      if (!FileUtils.isFileNewer(chosenFile, cutoffTime)) {
        // the first line of the file holds its file type
        String typeInFile = Files.readFirstLine(chosenFile, Charset.defaultCharset());
        
        //ok, the file was good - we should remember it for having failed folders to get                            
        if (!Strings.isNullOrEmpty(typeInFile) && typeInFile.compareTo(fileType) == 0) {
          missingDataFileList
              .add(new FileInfo(new FolderInfo(
                  "someValidFolderIds", folderBeingParsed.getFolderId()), 
                  chosenFile.getName()));
        } 
      }
    }
    
    return missingDataFileList;
  }
  
  /**
   * Keeps the later timestamp and sums the counts, e.g. (-1,0,0,0) merged with (500,100,97,3)
   * gives (500,100,97,3).
   */
  private GlobalSyncStatus aggregateStatus(GlobalSyncStatus status1, GlobalSyncStatus status2){
    return new GlobalSyncStatus(status2.getSyncTimestamp()  > status1.getSyncTimestamp() ? status2.getSyncTimestamp() : status1.getSyncTimestamp(), 
        status1.getTotalFolders() + status2.getTotalFolders(), 
        status1.getFoldersSynced() + status2.getFoldersSynced(),
        status1.getFoldersFailed() + status2.getFoldersFailed());
  }
  
  private boolean canFolderBeReaped(String folderIdToReap){
    // Reaping is blocked only while the configured time lies in the future; a past value lets
    // every delete through.
    if (m_fileStoreSettings.getHoldOffReapUntilTime() > System.currentTimeMillis()){
      S_LOGGER.info("Not reaping folder " + folderIdToReap + " as asked to hold off until " + new Date(m_fileStoreSettings.getHoldOffReapUntilTime()).toString());
      return false;
    }
    
    return true;
  }
}
