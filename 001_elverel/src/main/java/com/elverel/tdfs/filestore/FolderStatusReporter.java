package com.elverel.tdfs.filestore;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.filestore.controller.ControllerService;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderStatus;

/**
 * Folder Status Reporter Class
 */
public class FolderStatusReporter {

  private long m_lastTimeTransferringStatusReported = 0;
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
  public FolderStatusReporter(FileStoreSettings fileStoreSettings,
      ControllerService controllerService) {
    this.m_fileStoreSettings = fileStoreSettings;
    this.m_controllerService = controllerService;
    this.m_fsNodeInfo =
        new FileStoreNodeInfo(this.m_fileStoreSettings.getFileStoreHostName(),
            this.m_fileStoreSettings.getFileStorePort());
  }

  /**
   * Report the folder is stable.
   * 
   * @param folderInfo
   *          Info
   * @throws Throwable
   *           Error
   */
  public void reportStable(FolderInfo folderInfo) throws Throwable {
    this.m_controllerService.reportFolderStatus(folderInfo, FolderStatus.Stable, m_fsNodeInfo);
  }

  /**
   * Report the folder is created on the local host.
   * 
   * @param folderInfo
   *          Info
   * @throws Throwable
   *           Error
   */
  public void reportCreatedOnLocalhost(FolderInfo folderInfo) throws Throwable {
    this.m_controllerService.reportFolderStatus(folderInfo, FolderStatus.CreatedOnHost, m_fsNodeInfo);
  }

  /**
   * Report the folder is created in the system.
   * 
   * @param folderInfo
   *          Info
   * @throws Throwable
   *           Error
   */
  public void reportCreatedInSystem(FolderInfo folderInfo) throws Throwable {
    this.m_controllerService.reportFolderStatus(folderInfo, FolderStatus.CreatedInSystem, m_fsNodeInfo);
  }

  /**
   * Report the folder is transferring.
   * 
   * @param folderInfo
   *          Info
   * @throws Throwable
   *           Error
   */
  public void reportTransferring(FolderInfo folderInfo) throws Throwable {
    if ((System.currentTimeMillis() - this.m_lastTimeTransferringStatusReported) > this.m_fileStoreSettings
        .getFileTransferReportIntervalMilliSeconds()) {
      this.m_controllerService.reportFolderStatus(folderInfo, FolderStatus.Transferring, m_fsNodeInfo);
      this.m_lastTimeTransferringStatusReported = System.currentTimeMillis();
    }
  }
}
