package com.elverel.pgsql.actions;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Interface for a class that executes actions related to a postgres restore.
 */
public interface IPostgresRestoreAction {

    /**
     * Perform the sql actions.
     *
     * @param extraEnv The extra environment that needs to be set for the
     * command to be executed.
     * @param passwordFile Password file to be used when executing sql
     * statements.
     */
    public void performAction(Properties extraEnv, Path passwordFile);
}
