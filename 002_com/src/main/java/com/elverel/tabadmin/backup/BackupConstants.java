package com.elverel.tabadmin.backup;

/**
 * Names shared by the code that backs up and restores the repository.
 */
public final class BackupConstants {

    /** The start of the names of backup files the installer takes; the name is this project's choice. */
    public static final String BACKUP_FILE_NAME = "repository_backup";

    private BackupConstants() {
    }
}
