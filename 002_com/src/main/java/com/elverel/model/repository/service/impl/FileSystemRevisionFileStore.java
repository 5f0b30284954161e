/*
 * Keeps revision files on the local file system under one root directory. The bean is active when
 * the configuration key revisionfilestore.type is "filesystem". DefaultIdToPathTransformer maps
 * each file ID to a path relative to the root. A put moves the caller's file to that path. A get
 * returns a read-only wrapper, or null when the file is absent. Deletes run as a batch, and
 * cleanup walks the whole tree with a FileDeleteVisitor to remove orphaned files older than a
 * cutoff.
 */
package com.elverel.model.repository.service.impl;

import com.google.common.io.Files;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.model.repository.service.IRevisionFileStoreService;
import com.elverel.model.repository.service.ReadOnlyFile;
import com.elverel.sos.DefaultIdToPathTransformer;
import com.elverel.utils.file.FileDeleteVisitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "revisionfilestore.type", value = "filesystem")
public class FileSystemRevisionFileStore implements IRevisionFileStoreService {
  private static final Logger LOGGER = LoggerFactory.getLogger(FileSystemRevisionFileStore.class);

  private final Path m_root;
  private final long m_cleanupBackoffMillis;

  /**
   * Reads the root path and the cleanup backoff in seconds from application configuration, then
   * delegates to the path-based constructor.
   */
  @Autowired
  public FileSystemRevisionFileStore(IAppConfig app) throws IOException {
    this(Paths.get(app.getString("revisionfilestore.filesystem.root")),
        app.getLong("revisionfilestore.cleanup.backoffseconds"));
  }

  /**
   * All revision files will be stored under the argument root.
   * @param root The directory where the revision files are stored in
   * @param deleteBackoffSeconds How long before the cleanup start time a file must be untouched to be deleted
   * @throws IOException 
   */
  public FileSystemRevisionFileStore(Path root, long deleteBackoffSeconds) throws IOException {
    LOGGER.info(String.format("Creating FileSystemRevisionFileStore with root [%s] and backoff [%s seconds]", root, deleteBackoffSeconds));
    this.m_root = root;
    // Stored in milliseconds to match Date arithmetic in cleanup; for example, 300 seconds becomes
    // 300000.
    this.m_cleanupBackoffMillis = deleteBackoffSeconds * 1000;

    // The root must already exist and be a directory; unlike a cache root, it is never created
    // here.
    if (!root.toFile().exists()) {
      String message = "Root location for revisions does not exist [" + root + "]";
      LOGGER.error(message);
      throw new IllegalArgumentException(message);
    }
    if(!root.toFile().isDirectory()) {
      String message = "Root of the revision file store must be a directory [" + root + "]";
      LOGGER.error(message);
      throw new IllegalArgumentException(message);
    }
  }

  @Override
  public File putRevisionFile(String fileId, File file) throws Exception {
    LOGGER.info("Saving revision content, key [" + fileId + "], path [" + file.getAbsolutePath() + "]");
    File absoluteFilePath = getAbsoluteFilePath(fileId).toFile();

    // The canonical parent is checked, so a path with symbolic links or ".." segments is tested at
    // its real location.
    File parent = absoluteFilePath.getCanonicalFile().getParentFile();
    if (!parent.exists()) {
      //not atomic operation
      com.google.common.io.Files.createParentDirs(absoluteFilePath);
    }

    // this is atomic operation
    java.nio.file.Files.createFile(absoluteFilePath.toPath());

    // The createFile call just before this throws if a file for this ID already exists, so a
    // second put for the same ID fails instead of overwriting; the move then puts the caller's
    // content in place of the empty placeholder and removes it from its original path.
    com.google.common.io.Files.move(file, absoluteFilePath);

    return absoluteFilePath;
  }

  @Override
  public ReadOnlyFile getRevisionFile(String fileId) throws Exception {
    LOGGER.info("Retrieving revision content, key [" + fileId + "]");
    File absoluteFile = getAbsoluteFilePath(fileId).toFile();

    // A missing file yields null rather than an exception, so callers must handle null.
    return absoluteFile.exists() ? new ReadOnlyFile(absoluteFile, true) : null;
  }

  @Override
  public void deleteRevisionFile(String fileId) throws Exception {
    // Single deletes reuse the batch path, so a failure surfaces as the same generic Exception.
    deleteRevisionFiles(Collections.singletonList(fileId));
  }

  @Override
  public void deleteRevisionFiles(List<String> fileIds) throws Exception {
    LOGGER.info(String.format("Removing [%d] revision files", fileIds.size()));
    // One failed delete does not stop the rest; deleteIfExists treats an already-absent file as
    // success.
    boolean success = true;
    for (String fileId : fileIds) {
      Path absoluteFilePath = getAbsoluteFilePath(fileId);
      try {
        LOGGER.debug("Deleting file " + absoluteFilePath.toString());
        java.nio.file.Files.deleteIfExists(absoluteFilePath);
      } catch (IOException e) {
        success = false;
        LOGGER.warn("Error deleting file " + absoluteFilePath, e);
      }
    }
    if (!success) {
      // Thrown only after every ID has been attempted, so some files may already be gone.
      throw new Exception("Failed to delete all files. Some of them may have been deleted");
    }
  }

  @Override
  public void cleanupOrphanedFiles(List<String> validFileIds, Date startTime) throws Exception {
    // The cutoff is startTime minus the backoff; for example, a start of 10:00:00 with a
    // 300-second backoff gives 09:55:00. Duplicate valid IDs collapse in the set. Which files are
    // removed is decided by FileDeleteVisitor from the root, this cutoff and the valid IDs.
    FileDeleteVisitor visitor = new FileDeleteVisitor(m_root, FileTime.fromMillis(startTime.getTime() - m_cleanupBackoffMillis), new HashSet<>(validFileIds));
    java.nio.file.Files.walkFileTree(m_root, visitor);

    LOGGER.info(visitor.results());
  }

  @Override
  public Date getFileStoreTimestamp() {
    // Reports the current time of this process on each call; nothing is read from disk.
    return new Date();
  }

  private Path getAbsoluteFilePath(String fileId) {
    String relativePath = DefaultIdToPathTransformer.fileIdToPath(fileId);
    return m_root.resolve(relativePath);
  }
}
