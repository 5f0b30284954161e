package com.elverel.tdfs.filestore;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.filestore.controller.ControllerService;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;

/**
 * Job Status Reporter Class
 */
public class JobStatusReporter {

  private FileStoreSettings m_fileStoreSettings;
  private FileStoreNodeInfo m_fsNodeInfo;
  private ControllerService m_controllerService;

  /**
   * Constructor
   * 
   * @param fileStoreSettings
   *          Settings
   * @param controllerService
   *          Controller
   */
  public JobStatusReporter(FileStoreSettings fileStoreSettings,
      ControllerService controllerService) {
    this.m_fileStoreSettings = fileStoreSettings;
    this.m_controllerService = controllerService;
    this.m_fsNodeInfo =
        new FileStoreNodeInfo(this.m_fileStoreSettings.getFileStoreHostName(),
            this.m_fileStoreSettings.getFileStorePort());
  }

  /**
   * Report the missing folder sync job status.
   * 
   * @param remainingCount
   *          Count
   * @throws Throwable
   *           Error
   */
  public void reportMissingFoldersSyncJobStatus(int remainingCount) throws Throwable {
    this.m_controllerService.reportMissingFoldersSyncRemaining(remainingCount, m_fsNodeInfo);
  }
}
