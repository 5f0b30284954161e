package com.elverel.filestore;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.nio.file.Paths;

public class BackupRestoreUtils 
{
    public static final String DATAENGINE_BACKUP_DIR = "dataengine";

    public static final String DATAENGINE_DATABASE_DIR_KEY = "dataengine.database_dir";

    /**
     * Get the database directory for the local dataengine instance.
     *
     * @param settings
     * @return Io.Path to the database directory.
     */
    public static Path getDataEngineDatabaseDir(IConfigurationSettings settings)
    {
        String databaseDirConfigValue = settings.getString(DATAENGINE_DATABASE_DIR_KEY);
        // Paths.get only builds the path and does not check that it exists, so callers such as the
        // backup builder check that themselves.
        return Paths.get(databaseDirConfigValue);
    }
}
