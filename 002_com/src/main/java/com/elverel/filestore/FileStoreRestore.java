/*
 * Restores the data engine's extract files from a backup in two stages. begin copies the backup's
 * "dataengine" directory into a staging folder under the service temp directory. commit moves each
 * staged file and subdirectory into the data engine database directory, replacing same-named
 * entries, then deletes the staging folder and the internal file-type folders. rollback only
 * deletes the staging folder. All three find the staging folder through getStagedRestoreDir, so
 * commit moves something only if begin staged it first.
 */
package com.elverel.filestore;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.restore.RestoreCommandHandler;
import com.elverel.tabadmin.restore.RestoreManifestOnDisk;
import com.elverel.tabadmin.restore.RestoreRequirements;
import com.elverel.tabadmin.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for restoring the file store
 */
public class FileStoreRestore extends RestoreCommandHandler {
  static private Logger s_logger = LoggerFactory.getLogger(FileStoreRestore.class);

  private final ServiceEnvironment m_serviceEnvironment;
  /**
   * Destination for commit and parent of the internal folders removed afterwards; resolved once
   * from the settings at construction.
   */
  final Path m_dataEngineDatabaseDir;

  public FileStoreRestore(ServiceEnvironment serviceEnvironment, IConfigurationSettings settings) {
    m_serviceEnvironment = serviceEnvironment;
    m_dataEngineDatabaseDir = BackupRestoreUtils.getDataEngineDatabaseDir(settings);
  }

  @Override
  public void begin(final Path backupPath){
    final Path dataEngineBackupDir = Paths.get("dataengine");
    if (ZipUtils.contains(backupPath, dataEngineBackupDir)) {
      Path staging = getStagedRestoreDir();
      s_logger.info("Copying dataengine extract files from backup at {} to staging location {}", dataEngineBackupDir, staging);
      try {
        ZipUtils.copyDirectoryFromPossibleArchive(backupPath, dataEngineBackupDir, staging.resolve("dataengine"));
      }
      catch (IOException ex) {
        // The overridden begin declares no checked exceptions, so copy failures are rethrown
        // unchecked.
        throw new RuntimeException(ex);
      }
    }
    else {
      s_logger.info("No dataengine directory found in backup at {}. Skipping.", dataEngineBackupDir);
    }
  }

  @Override
  public void commit(Path backupPath) {
    Path staging = getStagedRestoreDir();
    // The staging folder exists only when begin found a dataengine directory in the backup;
    // otherwise commit leaves the database directory untouched.
    if (Files.exists(staging)) {
      Path dataengineFolder = staging.resolve("dataengine");
      s_logger.info("Moving {} to {}.", dataengineFolder, m_dataEngineDatabaseDir);
      try {
        // Top-level files are moved directly, while subdirectories are merged recursively so that
        // their existing contents at the destination are kept.
        for (File file : dataengineFolder.toFile().listFiles()) {
          if (file.isFile()) {
            s_logger.debug("Moving {} to {}", file, m_dataEngineDatabaseDir.resolve(file.getName()));
            // REPLACE_EXISTING lets a restored file overwrite a current file of the same name;
            // files absent from the backup stay in place.
            Files.move(file.toPath(), m_dataEngineDatabaseDir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
          }
          else {
            moveDirectoryToDirectory(file.toPath(), m_dataEngineDatabaseDir);
          }
        }
      }
      catch (IOException ex) {
        throw new RuntimeException(ex);
      }
      // By this point the files have already been moved, so a failed deletion of the staging
      // folder is only logged.
      try {
        FileUtils.deleteDirectory(staging.toFile());
      } catch (IOException ex) {
        s_logger.warn(ex.getMessage());
      }

      // Runs after the move, so folders with internal file-type names are removed even if they
      // were just restored.
      cleanupInternalDirs();
    }
    else {
      s_logger.info("No staged dataengine restore directory at {}. Skipping.", staging);
    }
  }

  /**
   * Move a directory tree to a destination location.  All directories in the tree will be created
   * at the destination.  All files will be moved (replacing any files with same name/relative
   * path already at the destination).
   * 
   * @param srcDir the directory to traverse
   * @param destParentDir the destination location for the directory tree
   * @throws IOException
   */
  static void moveDirectoryToDirectory(Path srcDir, final Path destParentDir) throws IOException {
    Files.walkFileTree(srcDir, new FileVisitor<Path>() {
      @Override
      public FileVisitResult preVisitDirectory(Path subdir, BasicFileAttributes attrs) throws IOException {
        // Relativizing against the parent keeps srcDir's own name: for srcDir /t/dataengine/abc
        // and subdir /t/dataengine/abc/d the result is abc/d, created as destParentDir/abc/d.
        Path relPathFromBase = srcDir.getParent().relativize(subdir);
        s_logger.debug("Creating {}", destParentDir.resolve(relPathFromBase));
        // Directories are created before their children are visited, so each file move below
        // already has a parent directory.
        Files.createDirectories(destParentDir.resolve(relPathFromBase));
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(Path fileInSubDir, BasicFileAttributes attrs) throws IOException {
        Path relPathFromBase = srcDir.getParent().relativize(fileInSubDir);
        s_logger.debug("Moving {} to {}", fileInSubDir, destParentDir.resolve(relPathFromBase));
        Files.move(fileInSubDir, destParentDir.resolve(relPathFromBase), StandardCopyOption.REPLACE_EXISTING);
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // An unreadable entry is logged and skipped, so a move can finish partially without
        // throwing.
        s_logger.warn("Error traversing {}.  Message: {}.  Continuing...", file, exc.getMessage());
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        // Emptied source directories stay in place; commit removes them when it deletes the
        // staging folder.
        return FileVisitResult.CONTINUE;
      }
    });
  }
  
  @Override
  public void rollback(final Path backupPath) {
    Path staging = getStagedRestoreDir();
    s_logger.info("Deleting staged dataengine restore directory at " + staging);
    // deleteQuietly tolerates a missing folder, so rollback works whether or not begin staged
    // anything.
    FileUtils.deleteQuietly(staging.toFile());
  }

  @Override
  public RestoreRequirements determineRequired(final Path manifestPath) {
    try {
      // Both predicates select only the manifest entry named "dataengine".
      return RestoreManifestOnDisk.toRestoreRequirements(manifestPath,
                                                         fileName -> fileName.equals("dataengine"),
                                                         RestoreRequirements.withUnchangedFileSize(fileName -> fileName.equals("dataengine")),
                                                         0L);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  Path getStagedRestoreDir() {
    // Fixed folder name under the service temp directory, shared by begin, commit and rollback.
    return m_serviceEnvironment.getTempDir().resolve("dataengine_restored");
  }

  void cleanupInternalDirs() {
    // Each internal folder is deleted on its own; a failure is logged and the remaining folders
    // are still processed.
    for (String fileType : DataEngineDataFilterUtil.INTERNAL_FILETYPES) {
      try {
        s_logger.info("Delete file store internal folder {} under {}", fileType, m_dataEngineDatabaseDir);
        FileUtils.deleteDirectory(m_dataEngineDatabaseDir.resolve(fileType).toFile());
      }
      catch (IOException ex) {
        s_logger.warn(ex.getMessage());
      }
    }
  }
}
