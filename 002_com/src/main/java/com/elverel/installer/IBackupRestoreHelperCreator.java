package com.elverel.installer;

import com.elverel.installer.operations.BackupRestoreRepositoryHelper;

/**
 * A factory interface for creating {@link BackupRestoreRepositoryHelper}s.
 */
public interface IBackupRestoreHelperCreator {

  /**
   * Constructs and returns a {@link BackupRestoreRepositoryHelper}.
   */
  public abstract BackupRestoreRepositoryHelper createBackupRestoreRepositoryHelper();

}
