/*
 * Serves files by ID from a local cache directory and fetches missing ones through a subclass
 * download hook. getFile returns a cached file and refreshes its modification time. Otherwise it
 * tries the serveFormStorage hook, and failing that downloads. Concurrent requesters for the same
 * ID coordinate through a ".progress" marker file next to the target: one creates it and
 * downloads, and the others poll it. Subclasses must implement requestFileFromStorage and may
 * override serveFormStorage.
 */
package com.elverel.model.repository.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.elverel.sos.DefaultIdToPathTransformer;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LocalFileCache {

  private final Logger m_logger = LoggerFactory.getLogger(LocalFileCache.class);

  private final File m_root;
  /**
   * Holds total attempts, not retries.
   */
  private final int m_retryOnCreate;
  private final int m_waitOnCreate;

  public LocalFileCache(String root, int retryOnCreate, int waitOnCreate) {
    Preconditions.checkArgument(retryOnCreate > 0);
    Preconditions.checkArgument(waitOnCreate > 0);
    // A missing root is created; the result of mkdirs is not checked.
    this.m_root = FileSystems.getDefault().getPath(root).toFile();
    if (!this.m_root.exists()) {
      this.m_root.mkdirs();
    }
    // For example, retryOnCreate 2 gives 3 attempts in requestFromStorage.
    this.m_retryOnCreate = 1 + retryOnCreate; // +1 for the initial attempt
    // Converted to milliseconds for Thread.sleep; for example, 5 becomes 5000.
    this.m_waitOnCreate = waitOnCreate * 1000;
    m_logger.info("Configured: root [" + m_root.getAbsolutePath() + "], retry [" + this.m_retryOnCreate + "], wait [" + this.m_waitOnCreate + "]");
  }

  /**
   * Returns milliseconds, although the constructor took seconds.
   */
  public int getWaitTimeout() {
    return m_waitOnCreate;
  }

  protected abstract void requestFileFromStorage(String fileId, File destinationFile) throws Exception;

  /**
   * The default returns null so getFile falls through to a download; overriding lets a subclass
   * return a file held elsewhere.
   */
  protected File serveFormStorage(String fileId) {
    return null;
  }

  /**
   * Returns file from cache, blocks and waits till "get command" will download
   * it from the storage.
   * 
   * @param fileId - fileId to be returned.
   * 
   * @return - returns a File from cache directory.
   * @throws Exception - In the case of error.
   */
  public File getFile(String fileId) throws Exception {
    // A null ID returns null instead of throwing.
    if (null == fileId) {
      m_logger.info("FileId was null");
      return null;
    }
    m_logger.info("File with fileId [" + fileId + "] is requested");
    File fileToReturn = getInCacheFileObject(fileId);

    // if exists - return
    if (fileToReturn.exists()) {
      // Touching the modification time on a hit marks the entry as recently used.
      fileToReturn.setLastModified(new Date().getTime());
      m_logger.debug("Serving file [" + fileId + "] from cache");
      return fileToReturn;
    }

    File fileInLocalStorage = serveFormStorage(fileId);
    if (fileInLocalStorage != null) {
      m_logger.debug("File [" + fileId + "] is in local storage [" + fileInLocalStorage.getAbsolutePath() + "]");
      return fileInLocalStorage;
    }

    m_logger.debug("File [" + fileId + "] is not in cache, requesting from storage");
    // The returned File may not exist, because requestFromStorage only logs a warning when all
    // attempts fail.
    requestFromStorage(fileId, fileToReturn);
    return fileToReturn;
  }

  private void requestFromStorage(String fileId, File file) throws Exception {
    Files.createParentDirs(file);
    // The marker sits next to the target so every requester for the same ID checks the same path.
    File inProgressFile = new File(file.getAbsolutePath() + ".progress");

    for (int retriesLeft = m_retryOnCreate; retriesLeft > 0; retriesLeft--) {
      // createNewFile is atomic, so only one caller wins the marker; the winner passes the marker
      // as the download destination and deletes it afterward. If the download throws, the marker
      // stays and the exception propagates.
      if (inProgressFile.createNewFile()) {
        m_logger.debug("Created file [" + inProgressFile.getAbsolutePath() + "]");
        requestFileFromStorage(fileId, inProgressFile);
        inProgressFile.delete();
        return;
      }

      // someone is already downloading the file to cache, so wait for the file
      // to be downloaded
      long prevLastModified = 0;
      // prevLastModified starts at 0, so the loop waits at least once while the marker exists; if
      // the marker vanished, lastModified returns 0 and the wait is skipped.
      long newLastModified = inProgressFile.lastModified();
      m_logger.debug("Start waiting for file [" + file.getAbsolutePath() + "] to be created");
      while (prevLastModified < newLastModified) {
        try {
          Thread.sleep(m_waitOnCreate);
        } catch (InterruptedException ex) {
          // Restores the interrupt flag; later sleeps then return at once, so the loop ends up
          // polling without waiting.
          Thread.currentThread().interrupt();
        }
        // The target appearing means another caller finished the download, so the wait ends
        // successfully.
        if (file.exists()) {
          m_logger.debug("File [" + file.getAbsolutePath() + "] is available");
          return;
        }
        prevLastModified = newLastModified;
        newLastModified = inProgressFile.lastModified();
        m_logger.debug("Waiting for file [" + file.getAbsolutePath() + "] to be created: [" + prevLastModified + ", " + newLastModified + "]");
      }
      // The marker's time did not change over one full wait period, so it is treated as abandoned
      // and deleted; the next attempt tries to create it again.
      m_logger.debug("No progress discovered on [" + file.getAbsolutePath() + "] file, retries left [" + retriesLeft + "]");
      inProgressFile.delete();
    }
    // Gives up without an exception; the caller receives a File that may not exist.
    m_logger.warn("All request attempts failed for file [" + file.getAbsolutePath() + "]");
  }

  public File putIntoLocalCache(String fileId, File fileToPut) throws IOException {
    File preparedFile = getInCacheFileObject(fileId);
    Files.createParentDirs(preparedFile);
    m_logger.info("Put file into local cache [" + fileToPut.getAbsolutePath() + "]");
    // When the source's parent folder has the same name as the file, for example /tmp/abc/abc, the
    // file is copied and the source kept; otherwise, for example /tmp/x/abc, it is moved.
    if (fileToPut.getAbsoluteFile().getParentFile().getName().compareTo(fileToPut.getName()) == 0) {
      m_logger.debug("Copy file into [" + preparedFile.getAbsolutePath() + "]");
      com.google.common.io.Files.copy(fileToPut, preparedFile);
    } else {
      m_logger.debug("Move file into [" + preparedFile.getAbsolutePath() + "]");
      com.google.common.io.Files.move(fileToPut, preparedFile);
    }
    return preparedFile;
  }

  private File getInCacheFileObject(String fileId) {
    // The cache path is the transformer's relative path under the root, the same mapping used by
    // the revision file store.
    return new File(m_root, DefaultIdToPathTransformer.fileIdToPath(fileId));
  }
}
