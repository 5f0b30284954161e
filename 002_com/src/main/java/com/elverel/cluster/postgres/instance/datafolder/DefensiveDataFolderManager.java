package com.elverel.cluster.postgres.instance.datafolder;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data folder manager delegate thats attempts to replace any bad data folder before starting a
 * Postgres instance
 */
public class DefensiveDataFolderManager extends SimpleDataFolderManager {
  private final Logger m_logger = LoggerFactory.getLogger(DefensiveDataFolderManager.class);
  private final String m_finalDataFolder;
  private final String m_backupFolder;

  /**
   * Create a data folder manager that attempts to replace any possibly invalid folder before
   * starting a postgres instance
   *
   * @param dataFolder the data folder
   * @param backupFolder the backup folder
   */
  public DefensiveDataFolderManager(String dataFolder, String backupFolder) {
    super(backupFolder);
    m_backupFolder = backupFolder;
    m_finalDataFolder = dataFolder;
  }

  /**
   * Replace the data folder with the backup regardless of health or consistency if any problem
   * arises.
   */
  @Override
  public boolean prepareDataFolder() {
    try {
      File dataFolder = new File(m_finalDataFolder);
      // FileUtils.deleteDirectory does nothing if the folder is missing. The target has to be gone
      // first because moveDirectory refuses an existing destination. If the move then fails, the
      // old data folder has already been deleted and false is returned.
      FileUtils.deleteDirectory(dataFolder);
      // The backup folder is moved, not copied, so a second call finds no backup and fails.
      FileUtils.moveDirectory(new File(m_backupFolder), dataFolder);
      return true;
    } catch (IOException e) {
      m_logger.error("Cannot replace the the data folder", e);
    }

    // Could not replace the data folder
    return false;
  }
}
