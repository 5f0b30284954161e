/*
 * Serves the filestore node's Thrift transfer API. Reads hand out file chunks from a folder's
 * final location, and writes put chunks into a transferring location. finishTransferringFolder
 * moves that transferring folder into place and reports the folder's status to the controller
 * service. Other calls expose crawler listings, local paths, reconciliation triggers, node state
 * and the reap hold-off time. Chunk writes, scheduling, force sync and on-host folder finishing
 * first pass checkForReadOnlyStates. Each method logs any failure and rethrows it wrapped in a
 * TException, so remote callers see a single error type.
 */
package com.elverel.tdfs.filestore;

import com.google.common.io.Files;
import com.elverel.tdfs.common.FileStorePath;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.Validator;
import com.elverel.tdfs.filestore.controller.ControllerService;
import com.elverel.tdfs.filestore.controller.TimeService;
import com.elverel.tdfs.filestore.crawlers.FileStoreCrawler;
import com.elverel.tdfs.thrift.interfaces.filestore.FileInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.LocalFolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;
import com.elverel.tdfs.thrift.interfaces.filestore.RemoteFileChunk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Responsible for responding to requests related to some file transferring activity for performing
 * inter/intra host transfer
 */
@Component
public class FileStoreServiceHandler implements FileTransferManagerService.Iface {

  private static final Logger S_LOGGER = Logger.getLogger(FileStoreServiceHandler.class);

  private final FileStoreSettings m_fileStoreSettings;
  private final FileReconciliationService m_fileReconciliationService;
  private final FileStorePath m_fileStorePath;
  private final FileStoreCrawler m_fileStoreCrawler;
  private final HostLocator m_hostLocator;
  private final ControllerService m_controllerService;
  private final Decommissioner m_decommissioner;
  private final TimeService m_timeService;

  @Autowired
  public FileStoreServiceHandler(FileStoreSettings fileStoreSettings,
      FileReconciliationService fileReconciliationService, FileStorePath fileStorePath,
      FileStoreCrawler fileStoreCrawler, HostLocator hostLocator,
      ControllerService controllerService, Decommissioner decommissioner,
      TimeService timeService) {
    S_LOGGER.info("Instantiated FileStoreServiceHandler");
    m_fileStoreSettings = fileStoreSettings;
    m_fileReconciliationService = fileReconciliationService;
    m_fileStorePath = fileStorePath;
    m_fileStoreCrawler = fileStoreCrawler;
    m_hostLocator = hostLocator;
    m_controllerService = controllerService;
    m_decommissioner = decommissioner;
    m_timeService = timeService;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService.Iface#
   * receiveFileChunkFromServer(com.elverel.tdfs.thrift.interfaces.filestore.FileInfo, long, int)
   */
  @Override
  public RemoteFileChunk receiveFileChunkFromServer(FileInfo fileInfo, long locationInFile,
      int maxBytesToReturn) throws TException {
    Validator.validateFileInfo(fileInfo);

    RemoteFileChunk chunk = new RemoteFileChunk();
    RandomAccessFile fileToRead = null;
    try {
      // Open file handle
      fileToRead =
          FileHandleCache.getCachedFileHandle(m_fileStorePath.getFinalFilePath(fileInfo), "r");
      byte[] fileBuffer = null;
      // Read from file
      fileToRead.seek(locationInFile);
      // Bytes from the requested offset to the end of the file decide the buffer size. For
      // example, with length 1000, offset 900 and max 256, the remainder is 100, so a 100-byte
      // buffer is allocated instead of 256.
      long remainingBytesInFile = fileToRead.length() - locationInFile;
      if (remainingBytesInFile >= maxBytesToReturn) {
        fileBuffer = new byte[maxBytesToReturn];
      } else {
        // The cast cannot truncate here because this branch runs only when the remainder is below
        // maxBytesToReturn, an int. An offset past the end makes the remainder negative, and the
        // array allocation then fails and is returned as a TException.
        fileBuffer = new byte[(int) remainingBytesInFile];
      }
      chunk.bytesInBuffer = fileToRead.read(fileBuffer);
      chunk.dataBuffer = ByteBuffer.wrap(fileBuffer);

      // Set result
      chunk.locationInFile = locationInFile;
      // Continuing the example, 1000 - (100 + 900) = 0 bytes left, which tells the caller the file
      // has been fully read.
      chunk.bytesLeft = fileToRead.length() - (chunk.bytesInBuffer + locationInFile);

      fileToRead.close();
    } catch (IOException e) {
      S_LOGGER.warn("receiveFileChunkFromServer", e);
      throw new TException(e);
    } catch (Exception ex) {
      S_LOGGER.warn("receiveFileChunkFromServer", ex);
      throw new TException(ex);
    }

    return chunk;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService.Iface#
   * sendFileChunk( com.elverel.tdfs.thrift.interfaces.filestore.RemoteFileChunk)
   */
  @Override
  public void sendFileChunk(RemoteFileChunk fileChunk) throws TException {
    try {
      // The read-only check runs before validation and before any file handle is opened, so a
      // read-only host rejects the chunk without touching disk.
      checkForReadOnlyStates();
      Validator.validateRemoteFileChunk(fileChunk);

      RandomAccessFile fileToWrite = null;
      File finalFolder =
          new File(m_fileStorePath.getFinalFolderPath(fileChunk.fileInfo.folderInfo));
      // Chunks are accepted only while the folder has not yet been moved to its final path by
      // finishTransferringFolder.
      if (finalFolder.exists()) {
        throw new RuntimeException("The folder has already been transferred before");
      }
      String tempFile = m_fileStorePath.getTransferringFilePath(fileChunk.getFileInfo());
      // Open file handle
      fileToWrite = FileHandleCache.getCachedFileHandle(tempFile, "rw");
      // Write file chunk to file
      fileToWrite.seek(fileChunk.locationInFile);
      // Each chunk carries its own offset, so where it lands depends only on locationInFile and
      // not on earlier writes. Only the first getBytesInBuffer bytes of the buffer are written.
      fileToWrite.write(fileChunk.getDataBuffer(), 0, fileChunk.getBytesInBuffer());
      fileToWrite.close();
    } catch (Throwable ex) {
      S_LOGGER.warn("sendFileChunk", ex);
      throw new TException(ex);
    }
  }


  /**
   * Serves to expose to controller the local state of this filestore
   */
  @Override
  public List<LocalFolderInfo> listAllLocalFolders(String fileType) throws TException {
    try {
      // No read-only check is needed because this only reports what the crawler finds locally.
      return m_fileStoreCrawler.getAllFolderData(fileType);
    } catch (Throwable e) {
      S_LOGGER.warn("listAllLocalFolders", e);
      throw new TException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService.Iface#
   * getLocalFolderPath( com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo)
   */
  @Override
  public String getLocalFolderPath(FolderInfo folderInfo) throws TException {
    try {

      Validator.validateFolderInfo(folderInfo);

      File localFile = new File(m_fileStorePath.getFinalFolderPath(folderInfo));
      if (!localFile.exists()) {
        // An absent folder is reported as an empty string rather than an error.
        return "";
      }
      return localFile.getAbsolutePath();
    } catch (Throwable ex) {
      S_LOGGER.warn("getLocalFolderPath", ex);
      throw new TException(ex);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService.Iface#
   * getLocalFilePath( com.elverel.tdfs.thrift.interfaces.filestore.FileInfo)
   */
  @Override
  public String getLocalFilePath(FileInfo fileInfo) throws TException {
    try {
      Validator.validateFileInfo(fileInfo);
      File localFile = new File(m_fileStorePath.getFinalFilePath(fileInfo));
      if (!localFile.exists()) {
        return "";
      }
      return localFile.getAbsolutePath();
    } catch (Throwable ex) {
      S_LOGGER.warn("getLocalFilePath", ex);
      throw new TException(ex);
    }
  }

  /**
   * Hands the scheduled folders of the given file type to the reconciliation service
   */
  @Override
  public void getScheduledFolders(String fileType) throws TException {
    try {
      checkForReadOnlyStates();
      // This is treated as a write operation and is refused on read-only hosts by the check above.
      m_fileReconciliationService.getScheduledFolders(fileType);
    } catch (Throwable ex) {
      S_LOGGER.warn("getScheduledFolders", ex);
      throw new TException(ex);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService.Iface#
   * getFolderManifest( com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo)
   */
  @Override
  public List<FileInfo> getFolderManifest(FolderInfo folderInfo) throws TException {
    try {
      Validator.validateFolderInfo(folderInfo);

      List<String> filePathsInFolder = m_fileStoreCrawler.getAllFilesInFolder(folderInfo);

      // A null result is an error, while an empty list yields an empty manifest.
      if (filePathsInFolder == null) {
        throw new RuntimeException("No files found in folder. " + folderInfo.getFolderId());
      }

      List<FileInfo> filesInFolder = new ArrayList<>();
      for (int i = 0; i < filePathsInFolder.size(); i++) {

        // Every path the crawler returned is paired with the same folderInfo.
        filesInFolder.add(new FileInfo(folderInfo, filePathsInFolder.get(i)));
      }

      return filesInFolder;

    } catch (Throwable ex) {
      S_LOGGER.warn("getFolderManifest", ex);
      throw new TException(ex);
    }
  }

  /**
   * Should be called after a folder transfer (or creation) is complete. When on host, moves the
   * folder from its temporary location to its final destination. Then notifies the controller
   * service that the folder is ready.
   */
  @Override
  public void finishTransferringFolder(FolderInfo folderInfo, boolean onHost) throws TException {
    try {
      // Only the on-host branch changes local disk, so read-only hosts may still report a folder
      // as created in the system.
      if (onHost) {
        checkForReadOnlyStates();
      }
      Validator.validateFolderInfo(folderInfo);
      // The reporter identifies this node by the host name and port taken from the settings.
      FolderStatusReporter statusReporter = new FolderStatusReporter(m_fileStoreSettings, m_controllerService);
      if (onHost) {
        File finalFolder = new File(m_fileStorePath.getFinalFolderPath(folderInfo));
        File tempFolder = new File(m_fileStorePath.getTransferringFolderPath(folderInfo));
        // If neither the transferring folder nor the final folder exists, no chunk was ever
        // written for this folder.
        if (!finalFolder.exists() && !tempFolder.exists()) {
          throw new RuntimeException("The folder transfer has never been initiated");
        }

        // The move happens only when the final folder is still missing. A repeated call after a
        // successful move skips it and just reports again. If both folders exist, the transferring
        // copy is left in place.
        if (tempFolder.exists() && !finalFolder.exists()) {
          Files.move(tempFolder, finalFolder);
        }
        statusReporter.reportCreatedOnLocalhost(folderInfo);
      } else {
        statusReporter.reportCreatedInSystem(folderInfo);
      }
    } catch (Throwable ex) {
      S_LOGGER.error("finishTransferringFolder", ex);
      throw new TException(ex);
    }
  }

  @Override
  public int forceSync(List<String> folderList, String fileType) throws TException {
    try {
      checkForReadOnlyStates();
      // The returned int is whatever count the reconciliation service produces for the given
      // folders.
      return m_fileReconciliationService.fetchMissingFolders(folderList, fileType);
    } catch (Throwable ex) {
      S_LOGGER.error("forceSync", ex);
      throw new TException(ex);
    }
  }

  @Override
  public long getFileStoreTimestamp() throws TException {
    try {
      return this.m_timeService.getTimeFromZookeeper();
    }
    catch (Throwable ex) {
      S_LOGGER.error("getFileStoreTimestamp", ex);
      throw new TException(ex);
    }
  }

  @Override
  public void setNodeState(NodeState state) throws TException {
    try {
      Throwable decommissioningError = null;
      // This state is produced only below, when a requested decommission throws. Callers may not
      // set it directly.
      if (NodeState.DecommissionFailedReadOnly.equals(state)) {
        throw new IllegalArgumentException("Cannot explicitly set state to DecommissionFailedReadOnly");
      }
      if (NodeState.DecommissionedReadOnly.equals(state)){
        try {
          this.m_decommissioner.decommission();
        }
        catch (Throwable ex) {
          decommissioningError = ex;
          // The failure is remembered, and the state is swapped so the controller records the
          // failed decommission instead of a successful one.
          state = NodeState.DecommissionFailedReadOnly;
        }
      }
      // The controller is updated before the decommission error is rethrown. For example, a
      // request for DecommissionedReadOnly whose decommission throws stores
      // DecommissionFailedReadOnly, and the caller still receives a TException wrapping the
      // original error.
      this.m_controllerService.setFileStoreState(state);
      if (decommissioningError != null) {
        throw decommissioningError;
      }
    } catch (Throwable ex) {
      S_LOGGER.error("setNodeState", ex);
      throw new TException(ex);
    }
  }

  @Override
  public NodeState getNodeState() throws TException {
    try {
      return this.m_controllerService.getFileStoreState();
    } catch (Throwable ex) {
      S_LOGGER.warn("getNodeState", ex);
      throw new TException(ex);
    }
  }

  /**
   * Holds off reaps until the given number of seconds from now has passed.
   */
  @Override
  public void holdOffReaps(int secondsToHoldOff) throws TException {
    try {
      // The 1000L forces long arithmetic. For example, 3,000,000 seconds gives 3,000,000,000 ms,
      // which would overflow an int. Zero or negative seconds set a time at or before now.
      m_fileStoreSettings.setHoldOffReapUntilTime(System.currentTimeMillis()
          + (secondsToHoldOff * 1000L));
    } catch (Throwable ex) {
      S_LOGGER.error("holdOffReaps", ex);
      throw new TException(ex);
    }
  }

  private void checkForReadOnlyStates() throws Exception {
    // The host's read-only status decides whether any of the guarded write operations may proceed.
    if (m_hostLocator.isHostReadOnly()) {
      throw new RuntimeException(
          "Cannot write to this filestore host as it is in one of the readonly states");
    }
  }
}
