/*
 * Deletes transfer folders that stalled. run sweeps the two internal types first, then each
 * configured type. For each type it asks the crawler for transfer folder ids with no recent file
 * and has the reconciliation service delete each one as a folder of that type. Any throwable ends
 * the sweep and is only logged, so the remaining types wait for the next run.
 */
package com.elverel.tdfs.filestore.jobs;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.filestore.FileReconciliationService;
import com.elverel.tdfs.filestore.crawlers.FileStoreCrawler;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FailedTransfersReaper {
  private static final Logger S_LOGGER = Logger.getLogger(FailedTransfersReaper.class);
  private final FileStoreSettings m_fileStoreSettings;
  private final FileStoreCrawler m_fileStoreCrawler;
  private final FileReconciliationService m_fileReconciliationService;
  
  @Autowired
  public FailedTransfersReaper(FileStoreSettings fileStoreSettings,
      FileStoreCrawler fileStoreCrawler,
      FileReconciliationService fileReconciliationService) {
    m_fileStoreSettings = fileStoreSettings;
    m_fileStoreCrawler = fileStoreCrawler;
    m_fileReconciliationService = fileReconciliationService;
  }
  
  public void run() {
    try {
      reapFailedTransfers("allValidFolderIds");
      reapFailedTransfers("someValidFolderIds");
      List<String> fileTypes = m_fileStoreSettings.getFileTypes();
      for (String fileType : fileTypes) {
        // The trimmed name is used both for the crawl and as the type in each FolderInfo passed to
        // deletion.
        reapFailedTransfers(fileType.trim());
      }
    } catch(Throwable t) {
      S_LOGGER.error("Failed to reap failed transfers", t);
    }
  }

  private void reapFailedTransfers(String fileType) throws Throwable {
    Collection<String> failedFolderIds = m_fileStoreCrawler.getAllFailedTransferringFolders(fileType);
    if(failedFolderIds!=null) {
      for (String folderId : failedFolderIds) {
        // The id arrives from the visitor with the transfer suffix already removed.
        m_fileReconciliationService.deleteFolder(new FolderInfo(fileType, folderId));
      }
    }
  }
}
