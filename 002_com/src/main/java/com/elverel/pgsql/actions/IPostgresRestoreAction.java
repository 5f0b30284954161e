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
     * @param state The restore state, which the actions read and update and
     * which is saved between the restore steps.
     * @param passwordFile Password file to be used when executing sql
     * statements.
     */
    public void performAction(Properties state, Path passwordFile);
}
