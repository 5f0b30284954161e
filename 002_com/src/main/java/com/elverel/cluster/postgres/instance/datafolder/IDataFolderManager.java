package com.elverel.cluster.postgres.instance.datafolder;

/** Base abstraction of a data folder */
public interface IDataFolderManager {
  /**
   * Get the current data folder path
   *
   * @return Should never be null
   */
  String getDataFolder();

  /**
   * Delete the data folder folder.
   *
   * @return true if the data folder has been deleted, false otherwise
   */
  boolean deleteDataFolder();

  /**
   * Delete the data folder folder.
   *
   * @param dataFolder the data folder to delete
   * @return true if the data folder has been deleted, false otherwise
   */
  boolean deleteDataFolder(String dataFolder);

  /**
   * Check that the data folder is sane.
   *
   * @return true if data folder passes a sanity test, false otherwise
   */
  boolean checkDataFolderConsistency();

  /**
   * Called prior to postgres start to allow the data folder to be prepared.
   *
   * @return true if the data folder is ready, false otherwise
   */
  boolean prepareDataFolder();
}
