/*
 * Two scheduled entry points that ask the reconciliation service to get scheduled folders.
 * periodicFilesGet does this for each configured file type, and periodicInternalFilesGet does it
 * for the two internal types. Both skip all work when the host is read-only. Both catch any
 * Throwable and only log it, so a failure never reaches the scheduler but ends the remaining calls
 * for that run.
 */
package com.elverel.tdfs.filestore.jobs;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.filestore.FileReconciliationService;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The job that gets scheduled folders.
 */
@Service("ScheduledFoldersFetcher")
public class ScheduledFoldersFetcher {
  
  private static final Logger S_LOGGER = Logger.getLogger(ScheduledFoldersFetcher.class);
  
  private final FileStoreSettings m_fileStoreSettings;  
  private final HostLocator m_hostLocator;
  private final FileReconciliationService m_fileReconciliationService;
 
  @Autowired
  public ScheduledFoldersFetcher(FileStoreSettings fileStoreSettings,  
      HostLocator hostLocator,
      FileReconciliationService fileReconciliationService) {
    m_fileStoreSettings = fileStoreSettings;
    m_hostLocator = hostLocator;
    m_fileReconciliationService = fileReconciliationService;    
  }

  /**
   * Runs the job for all configured file types, unless the host is read-only.
   */
  public void periodicFilesGet() {    

    S_LOGGER.debug("Scheduled Folders Fetcher job started.");
    
    try {
      
      // Read-only hosts are checked on every run, so the job resumes by itself once the host
      // leaves those states.
      if (m_hostLocator.isHostReadOnly()) {
        S_LOGGER.debug("Scheduled Folders Fetcher job  skipping as the host is in one of the readonly states.");
      } else {
        List<String> fileTypes = m_fileStoreSettings.getFileTypes();
                
        // Names are trimmed before use; one type that throws stops the loop, and the later types
        // wait for the next run.
        for (String fileType : fileTypes) {
          m_fileReconciliationService.getScheduledFolders(fileType.trim());
        }
      }
    } catch (Throwable ex){
      // Catching Throwable keeps errors away from the scheduler; the finishing debug line still
      // runs.
      S_LOGGER.error("Encountered a problem running the Scheduled Folders Fetcher job.", ex);
    }
    
    S_LOGGER.debug("Scheduled Folders Fetcher job  finished.");
  }
  
  
  /**
   * Runs the job for internal folders (someValid/allValid), unless the host is read-only.
   */
  public void periodicInternalFilesGet(){
    S_LOGGER.debug("Scheduled Folders Fetcher job for internal folders started.");
    
    try {
      if (m_hostLocator.isHostReadOnly()) {
        S_LOGGER.debug("Scheduled Folders Fetcher job for internal folders skipping as the host is in one of the readonly states.");
      } else {
        // someValidFolderIds is requested before allValidFolderIds, and if the first call throws,
        // the second is skipped for this run.
        m_fileReconciliationService.getScheduledFolders("someValidFolderIds");
        m_fileReconciliationService.getScheduledFolders("allValidFolderIds");
      }
    } catch (Throwable ex){
      S_LOGGER.error("Encountered a problem running the ScheduledFolders Fetcher job for internal folders.", ex);
    }
    
    S_LOGGER.debug("Scheduled Folders Fetcher job  for internal folders finished.");
  }
  
}
