/*
 * Deletes the configured path with Apache Commons IO, logging the attempt and returning early when
 * nothing exists there.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;

import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes a temporary file or directory, including its contents, if it exists.
 */
public class CleanupTempDirectoriesOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(CleanupTempDirectoriesOperation.class);
  /**
   * Set once in the constructor; it may name either a file or a directory.
   */
  private Path m_pathToClean;

  public CleanupTempDirectoriesOperation(InstallerConfiguration config, Path pathToClean) {
    super(config);
    m_pathToClean = pathToClean;
  }

  @Override
  public void perform() {
    s_logger.info("Trying to delete {}", m_pathToClean.toAbsolutePath().toString());
    if (!m_pathToClean.toFile().exists()) {
      s_logger.info("Temp file not found.");
      return;
    }
    s_logger.info("Deleting everything under {}", m_pathToClean.toString());
    // deleteQuietly removes directories recursively and swallows any failure, returning false
    // instead of throwing, so a partly failed delete does not stop the installer.
    FileUtils.deleteQuietly(m_pathToClean.toFile());
  }
}
