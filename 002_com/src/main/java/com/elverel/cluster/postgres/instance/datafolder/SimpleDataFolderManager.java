package com.elverel.cluster.postgres.instance.datafolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages one fixed data folder path. The default prepareDataFolder does nothing and reports the
 * folder as ready.
 */
public class SimpleDataFolderManager implements IDataFolderManager {
  private final Logger m_logger = LoggerFactory.getLogger(SimpleDataFolderManager.class);
  private final String m_dataFolder;

  /**
   * Create a new data folder manager manages a single data folder
   *
   * @param dataFolder the data folder path
   */
  public SimpleDataFolderManager(String dataFolder) {
    m_dataFolder = dataFolder;
  }

  /** Get the current data folder path */
  @Override
  public String getDataFolder() {
    return m_dataFolder;
  }

  /**
   * Delete the data folder.
   *
   * @return true if the data folder has been deleted, false otherwise
   */
  @Override
  public boolean deleteDataFolder() {
    return deleteDataFolder(m_dataFolder);
  }

  /**
   * Delete the data folder
   *
   * @param dataFolder the data folder to delete
   * @return true if the data folder has been deleted, false otherwise
   */
  @Override
  public boolean deleteDataFolder(String dataFolder) {
    m_logger.info(String.format("Deleting %s data folder", dataFolder));
    try {
      // A folder that does not exist counts as deleted and returns true. Only an IOException
      // reports false.
      FileUtils.deleteDirectory(new File(dataFolder));
      return true;
    } catch (IOException e) {
      m_logger.error("Cannot delete the data folder", e);
      return false;
    }
  }

  /**
   * Check that the data folder is sane, but verifying that a PG_VERSION file exist in that folder
   */
  @Override
  public boolean checkDataFolderConsistency() {
    m_logger.info(String.format("Checking consistency of %s data folder", m_dataFolder));
    // Only checks that a PG_VERSION entry exists; its contents and the rest of the folder are not
    // inspected. A null folder path throws from Paths.get instead of returning false.
    return Paths.get(m_dataFolder, "PG_VERSION").toFile().exists();
  }

  /**
   * Called prior to postgres start to allow the data folder to be prepared. This method does
   * nothing by default.
   *
   * @return true if the data folder is ready, false otherwise
   */
  @Override
  public boolean prepareDataFolder() {
    // nothing to do here
    return true;
  }
}
